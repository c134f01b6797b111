package ch.garlevan.app.GarlevanKeyring.client.widget;

import ch.garlevan.app.GarlevanKeyring.client.Icons;
import ch.garlevan.app.GarlevanKeyring.shared.dto.LicenceDto;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.ValueUpdater;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.ui.Image;

/**
 * <p>Shows an icon to tell us that the current licence has an assigned customer. Don't show anything
 * if the licence is still null</p>
 * 
 */
public class LicenceInfoIconCell extends AbstractCell<LicenceDto> {

	ValueUpdater<LicenceDto> valueUpdater = null;
	
	public LicenceInfoIconCell(ValueUpdater<LicenceDto> valueUpdater) {
		// Only click and keydown events are delivered to onBrowserEvent.
		super("click", "keydown");
		// We need to be notified about an icon click event
		this.valueUpdater = valueUpdater;
	}

	
	@Override
	public void onBrowserEvent(Cell.Context context, Element parent, LicenceDto value,
			NativeEvent event, ValueUpdater<LicenceDto> valueUpdater) {
		// Every delivered event, click or keydown, passes the row value to the updater given in
		// the constructor; the updater passed in by the table is not used.
		if (this.valueUpdater != null) {
			this.valueUpdater.update(value);
		}
	}


	@Override
	public void render(Cell.Context context, LicenceDto value, SafeHtmlBuilder sb) {
		if (value == null) {
			return;
		}
		
		// Only licences with an assigned customer get the icon; otherwise the cell stays empty.
		if (value.getAssignedTo() != null) {
			Image img = new Image(Icons.BUNDLE.iconLinkGo());
			sb.appendHtmlConstant("<img src=\"" + img.getUrl() + "\"/>");
		}
		
	}

	
	
}
