/*
 * Drop-down of licence types, showing each label and keying entries by id; setValue skips null
 * values and those with id 0, keeping the current selection.
 */
package ch.garlevan.app.GarlevanKeyring.client.widget;

import ch.garlevan.app.GarlevanKeyring.shared.dto.LicenceTypeDto;

import com.google.gwt.user.client.ui.ValueListBox;
import com.google.gwt.view.client.ProvidesKey;
import com.google.web.bindery.requestfactory.gwt.ui.client.ProxyRenderer;

import java.util.Collection;

/**
 * Shows the list of existing product licences. Might be empty.
 * 
 */
public class LicenceTypeListBox extends ValueListBox<LicenceTypeDto> {

	public LicenceTypeListBox() {
		super(
				new ProxyRenderer<LicenceTypeDto>(null) {
					@Override
					public String render(LicenceTypeDto type) {
						if (type == null) {
							return "--null--";
						}

						return type.getLabel();
					}
				},
				new ProvidesKey<LicenceTypeDto>() {
					public Object getKey(LicenceTypeDto type) {
						// Entries are matched by this id, not by object identity.
						return type.getId();
					}
				}
		);
	}
	
	@Override
	public void setValue(LicenceTypeDto value, boolean fireEvents) {
		if (value == null) return;
		
		// ID different from 0
		if (value.getId() == 0) return;
		
		// Call parent
		super.setValue(value, fireEvents);
	}
	
	@Override
	public void setAcceptableValues(Collection<LicenceTypeDto> values) {
		if (values == null || values.isEmpty()) return;
		// Selects the first type in iteration order before installing the list; null or empty
		// input is ignored.
		super.setValue( values.iterator().next() );
		super.setAcceptableValues(values);
	}
	
}
