package ch.garlevan.app.GarlevanKeyring.client.widget;

import ch.garlevan.app.GarlevanKeyring.client.Icons;

import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.ui.Image;

/**
 * This class should be used to show a nice and simple true / false information to the viewer
 * 
 */
public class YesNoIconCell extends BaseCell<Boolean> {

    public YesNoIconCell() {}

	/*
	 * (non-Javadoc)
	 * @see com.google.gwt.cell.client.AbstractCell#render(com.google.gwt.cell.client.Cell.Context, java.lang.Object, com.google.gwt.safehtml.shared.SafeHtmlBuilder)
	 */
	@Override
	public void render(Context context, Boolean value, SafeHtmlBuilder sb) {
		// The cross is the default; a true value swaps it for the tick, so every row shows one of
		// the two icons.
		Image img = new Image( Icons.BUNDLE.iconCross() );
		if (value) {
			img = new Image( Icons.BUNDLE.iconTick() );
		}
		
		// Only the image URL is used, written into a plain img tag.
		sb.appendHtmlConstant("<img src=\"" + img.getUrl() + "\"/>");
		
	}

}
