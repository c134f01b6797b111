package ch.garlevan.app.GarlevanKeyring.client.widget;

import ch.garlevan.app.GarlevanKeyring.shared.dto.CustomerDto;

import com.google.gwt.user.client.ui.ValueListBox;
import com.google.gwt.view.client.ProvidesKey;
import com.google.web.bindery.requestfactory.gwt.ui.client.ProxyRenderer;

import java.util.Collection;

/**
 * Same as {@link CustomerInfoCell} but all in one row.
 *    company: surname name
 * If we deal with a null object or similar we just add a null string
 * 
 */
public class CustomerListBox extends ValueListBox<CustomerDto> {

	/**
	 * Entries are keyed by customer id, so two DTOs with the same id count as the same entry.
	 */
	public CustomerListBox() {
		super(
				new ProxyRenderer<CustomerDto>(null) {
					@Override
					public String render(CustomerDto customer) {
						if (customer == null) {
							return "--null--";
						}

						String company = safeValue(customer.getCompany());
						String name = safeValue(customer.getName());
						String surname = safeValue(customer.getSurname());

						// The company, when present, is a prefix and the surname comes before the
						// name, e.g. company "C", name "N", surname "S" gives "C: S N".
						return (company.isEmpty() ? "" : company + ": ") + surname + " " + name;
					}

					/**
					 * A null field should be rendered as an empty string  
					 * @param field
					 * @return
					 */
					private String safeValue(String field) {
						return (field != null) ? field : "";
					}
				},
				new ProvidesKey<CustomerDto>() {
					@Override
					public Object getKey(CustomerDto object) {
						return object.getIdCustomer();
					}
				}
		);
	}
	
	@Override
	public void setValue(CustomerDto value, boolean fireEvents) {
		// Null, id 0 and an all-empty company, surname and name are ignored, leaving the current
		// selection as it was.
		if (value == null) {
			return;
		}
		
		if (value.getIdCustomer() == 0) return;
		if ((value.getCompany() == null || value.getCompany().isEmpty()) &&
				(value.getSurname() == null || value.getSurname().isEmpty()) &&
				(value.getName() == null || value.getName().isEmpty())) {
			return;
		}
		
		super.setValue(value, fireEvents);
	}
	
	@Override
	public void setAcceptableValues(Collection<CustomerDto> values) {
		if (values == null || values.isEmpty()) return;
		// The first value is selected before the list is filled; a null or empty collection leaves
		// the list unchanged.
		super.setValue( values.iterator().next() );
		super.setAcceptableValues(values);
	}
}
