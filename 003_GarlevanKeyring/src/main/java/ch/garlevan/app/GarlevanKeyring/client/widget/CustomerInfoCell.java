package ch.garlevan.app.GarlevanKeyring.client.widget;

import ch.garlevan.app.GarlevanKeyring.shared.dto.CustomerDto;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;

/**
 * <p>Display a company and the customer data. If a company is available it is shown
 * together with the customer data, else only the customer name is shown.</p>
 * Format is made of two row:<br>
 * ------- Company<br>
 * ------- <i>name surname</i><br>
 * If we don't have a company, then we just show the plain text.
 *
 */
public class CustomerInfoCell extends BaseCell<CustomerDto> {

    public CustomerInfoCell() {}

	@Override
	public void render(Cell.Context context, CustomerDto value, SafeHtmlBuilder sb) {
		// A null customer shows the error text rather than an empty cell.
		if (value == null) {
			renderError(sb);
			return;
		}
		
		renderCustomerInfo(value, sb);
	}

	private void renderCustomerInfo(CustomerDto customer, SafeHtmlBuilder sb) {
		String company = customer.getCompany();
		String name = customer.getName();
		String surname = customer.getSurname();
		
		// An empty company counts as missing; then only the name is shown, without the surname.
		if (company == null || company.isEmpty()) {
			sb.appendEscaped(safeField(name));
		} else {
			sb.appendEscaped(safeField(company));
			sb.appendHtmlConstant("<br>" +
					"<i>");
			// Name and surname are joined before escaping, so a missing surname still leaves a
			// trailing space, e.g. name "N" gives "N ".
			sb.appendEscaped(safeField(name) + " " + safeField(surname));
			sb.appendHtmlConstant("</i>");
		}
	}

	/**
	 * A null field should be rendered as an empty string  
	 * @param field
	 * @return
	 */
	private String safeField(String field) {
		if (field != null) {
			return field;
		}
		return "";
	}
}
