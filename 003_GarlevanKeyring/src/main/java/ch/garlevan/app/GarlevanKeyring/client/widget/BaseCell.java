package ch.garlevan.app.GarlevanKeyring.client.widget;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;

/**
 * Common parent for cells; subclasses call renderError when they receive a null value.
 */
public abstract class BaseCell<T> extends AbstractCell<T> {

	public BaseCell() {
		super();
	}
	
	/**
	 * Helper method that shows an error message
	 * @param sb SafeHtmlBuilder that will show the error
	 */
	protected void renderError(SafeHtmlBuilder sb) {
		sb.appendHtmlConstant("<div style=\"color: red;\">ERROR RETRIEVING DATA</div>");
	}

}
