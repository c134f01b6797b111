/*
 * Cell that draws a warning icon when its Boolean value is true and leaves the cell empty when it
 * is false.
 */
package ch.garlevan.app.GarlevanKeyring.client.widget;

import ch.garlevan.app.GarlevanKeyring.client.Icons;

import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.ui.Image;

/**
 * Shows or hides a warning icon
 * 
 */
public class WarningIconCell extends BaseCell<Boolean> {

    public WarningIconCell() {}

	/*
	 * (non-Javadoc)
	 * @see com.google.gwt.cell.client.AbstractCell#render(com.google.gwt.cell.client.Cell.Context, java.lang.Object, com.google.gwt.safehtml.shared.SafeHtmlBuilder)
	 */
	@Override
	public void render(Context context, Boolean value, SafeHtmlBuilder sb) {
		if (value) {
			// The Image is built only to get the bundled icon's URL for a plain img tag.
			Image img = new Image(Icons.BUNDLE.iconWarning());
			sb.appendHtmlConstant("<img src=\"" + img.getUrl() + "\"/>");
		}
	}
}
