/*
 * Renders a licence type's label as escaped cell text, or BaseCell's red error message when the
 * row has no licence type.
 */
package ch.garlevan.app.GarlevanKeyring.client.widget;

import ch.garlevan.app.GarlevanKeyring.shared.dto.LicenceTypeDto;

import com.google.gwt.safehtml.shared.SafeHtmlBuilder;

/**
 * Show just the label of the product
 * 
 */
public class LicenceTypeCell extends BaseCell<LicenceTypeDto> {

    public LicenceTypeCell() {}

	@Override
	public void render(Context context, LicenceTypeDto value, SafeHtmlBuilder sb) {
		if (value == null) {
			renderError(sb);
			return;
		}
		sb.appendEscaped(String.valueOf(value.getLabel()));
	}
}
