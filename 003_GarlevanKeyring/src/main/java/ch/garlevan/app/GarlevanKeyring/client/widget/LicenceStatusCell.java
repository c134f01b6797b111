package ch.garlevan.app.GarlevanKeyring.client.widget;

import ch.garlevan.app.GarlevanKeyring.shared.enums.LicenceStatus;
import ch.garlevan.app.GarlevanKeyring.shared.enums.LicenceStatusLabel;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;

/**
 * <p>Cell that renders the licence status translated into a user reabable string</p>
 *
 */
public class LicenceStatusCell extends BaseCell<LicenceStatus> {

    public LicenceStatusCell() {}

	/*
	 * (non-Javadoc)
	 * @see com.google.gwt.cell.client.AbstractCell#render(com.google.gwt.cell.client.Cell.Context, java.lang.Object, com.google.gwt.safehtml.shared.SafeHtmlBuilder)
	 */
	@Override
	public void render(Cell.Context context,
			LicenceStatus value,
			SafeHtmlBuilder sb) {
		// A null status shows the error text.
		if (value == null) {
			renderError(sb);
			return;
		}
		
		// The text comes from LicenceStatusLabel, the same lookup LicenceStatusListBox uses for
		// its entries.
		sb.appendHtmlConstant(LicenceStatusLabel.getLabel(value));
	}
}
