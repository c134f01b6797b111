package ch.garlevan.app.GarlevanKeyring.client.widget;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * An OK - Cancel popup that is used to show user messages and ask
 * feedback.
 * 
 */
public class UserPopup extends DialogBox {
	
	private Button btnOK = new Button("OK");
	private Button btnCancel = new Button("Cancel");
	private VerticalPanel panel = new VerticalPanel();
	
	/**
	 * The constructors intakes a handler for the "OK" and for the "Cancel" button
	 * @param title text that will appear in the tithe of the DialogBox
	 * @param html html text to be used
	 * @param okHandler
	 * @param cancelHandler
	 */
	public UserPopup(final String title, HTML html, ClickHandler okHandler, ClickHandler cancelHandler) {
		panel.add(html);
		// The content is added first so it sits above the button row.
		ComposePopup(title, okHandler, cancelHandler);
	}

	/**
	 * The constructors intakes a handler for the "OK" and for the "Cancel" button
	 * @param title text that will appear in the tithe of the DialogBox
	 * @param text simple text to be used
	 * @param okHandler
	 * @param cancelHandler
	 */
	public UserPopup(String title, String text, ClickHandler okHandler, ClickHandler cancelHandler) {
		Label label = new Label(text);
		panel.add(label);
		// The content is added first so it sits above the button row.
		ComposePopup(title, okHandler, cancelHandler);
	}
	
	
	private void ComposePopup(final String title, ClickHandler okHandler, ClickHandler cancelHandler) {
		panel.setSpacing(5);
		panel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		

		// This local HorizontalPanel hides the field of the same name; this.panel below is the
		// outer vertical panel.
		HorizontalPanel panel = new HorizontalPanel();
		panel.setSpacing(5);

		panel.add(btnOK);
		if (okHandler != null) {
			btnOK.addClickHandler(okHandler);
		}
		// Added after okHandler, so the caller's handler runs first and the popup then always
		// closes.
		btnOK.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				onCancel();
			}
		});
		
		// Without a cancel handler no Cancel button is shown, and OK alone closes the popup.
		if (cancelHandler != null) {
			panel.add(btnCancel);
			btnCancel.addClickHandler(cancelHandler);
			btnCancel.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					onCancel();
				}
			});
		}
		
		this.panel.add(panel);
		add(this.panel);
		setText(title);
	}

	public void showMessage() {
		center();
		// The glass covers the page behind the dialog while it is open.
		setGlassEnabled(true);
		show();
	}
	
	private void onCancel() {
		hide();
	}
	
}
