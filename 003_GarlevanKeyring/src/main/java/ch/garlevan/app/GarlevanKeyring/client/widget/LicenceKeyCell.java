/*
 * Renders a licence's purchased key as escaped cell text; a null licence leaves the cell empty
 * instead of showing the error message.
 */
package ch.garlevan.app.GarlevanKeyring.client.widget;

import ch.garlevan.app.GarlevanKeyring.shared.dto.LicenceDto;

import com.google.gwt.safehtml.shared.SafeHtmlBuilder;

/**
 * Shows just the key.
 * 
 */
public class LicenceKeyCell extends BaseCell<LicenceDto> {

    public LicenceKeyCell() {}

	@Override
	public void render(Context context, LicenceDto value, SafeHtmlBuilder sb) {
		if (value == null) return;
		sb.appendEscaped(String.valueOf(value.getPurchasedKey()));
	}
}
