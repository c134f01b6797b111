/*
 * Drop-down of licence statuses: the renderer turns each status into its label, and both setters
 * ignore null or empty input so an existing selection is kept.
 */
package ch.garlevan.app.GarlevanKeyring.client.widget;

import ch.garlevan.app.GarlevanKeyring.shared.enums.LicenceStatus;
import ch.garlevan.app.GarlevanKeyring.shared.enums.LicenceStatusLabel;

import com.google.gwt.user.client.ui.ValueListBox;
import com.google.gwt.view.client.ProvidesKey;
import com.google.web.bindery.requestfactory.gwt.ui.client.ProxyRenderer;

import java.util.Collection;

/**
 * Show the list of available licence status as a listbox for filtering and stuff
 * 
 */
public class LicenceStatusListBox extends ValueListBox<LicenceStatus> {

	public LicenceStatusListBox() {
		super(
				new ProxyRenderer<LicenceStatus>(null) {
					@Override
					public String render(LicenceStatus status) {
						if (status == null) {
							return "--null--";
						}
						// LT_UNKNOWN is shown as the "-- All --" entry instead of its label.
						if (status == LicenceStatus.LT_UNKNOWN) {
							return "-- All --";
						}

						return LicenceStatusLabel.getLabel(status);
					}
				},
				new ProvidesKey<LicenceStatus>() {
					public Object getKey(LicenceStatus status) {
						return status.hashCode();
					}
				}
		);
	}
	
	@Override
	public void setValue(LicenceStatus value, boolean fireEvents) {
		if (value == null) { return; }
		super.setValue(value, fireEvents);
	}
	
	@Override
	public void setAcceptableValues(Collection<LicenceStatus> values) {
		if (values == null || values.isEmpty()) return;
		// The first element in iteration order becomes the selection before the list is installed;
		// a null or empty collection leaves the box unchanged.
		super.setValue( values.iterator().next() );
		super.setAcceptableValues(values);
	}
}
