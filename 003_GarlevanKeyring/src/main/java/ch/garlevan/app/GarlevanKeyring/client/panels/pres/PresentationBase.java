/*
 * Serves as a DialogBox base for the presentation dialogs; mkFld places a 150px caption label,
 * with a colon appended, beside any field widget.
 */
package ch.garlevan.app.GarlevanKeyring.client.panels.pres;

import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

public class PresentationBase extends DialogBox {

	public Widget mkFld(String caption, Widget fld) {
		HorizontalPanel hp = new HorizontalPanel();
		Label lbl = new Label(caption + ":");
		lbl.setWidth("150px");
		hp.add(lbl);
		hp.add(fld);
		return hp;
	}
}
