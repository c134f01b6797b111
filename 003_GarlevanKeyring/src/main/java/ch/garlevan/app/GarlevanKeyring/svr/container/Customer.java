package ch.garlevan.app.GarlevanKeyring.svr.container;

import ch.garlevan.app.GarlevanKeyring.shared.dto.CustomerDto;

/**
 * A customer (table customers), owner of QM instances. Hibernate reads and writes the fields.
 */
public class Customer {

	private int idCustomer;
	private String company = "";
	private String name = "";
	private String surname = "";
	private String email = "";
	private String address = "";
	private String city = "";
	private String zip = "";
	private String state = "";
	private String country = "";

	public int getIdCustomer() {
		return idCustomer;
	}

	public String getCompany() {
		return company;
	}

	public String getName() {
		return name;
	}

	public String getSurname() {
		return surname;
	}

	/**
	 * Merges a DTO into this object; a zero id keeps the current id.
	 */
	public void fromDto(CustomerDto oD) {
		if (oD==null) return;
		if (oD.getIdCustomer()!=0) idCustomer=oD.getIdCustomer();
		company = oD.getCompany();
		name = oD.getName();
		surname = oD.getSurname();
		email = oD.getEmail();
		address = oD.getAddress();
		city = oD.getCity();
		zip = oD.getZip();
		state = oD.getState();
		country = oD.getCountry();
	}

	/**
	 * Null texts (columns left empty) become "".
	 */
	public CustomerDto toDto() {
		CustomerDto oD = new CustomerDto();
		oD.setIdCustomer(idCustomer);
		oD.setCompany(company == null ? "" : company);
		oD.setName(name == null ? "" : name);
		oD.setSurname(surname == null ? "" : surname);
		oD.setEmail(email == null ? "" : email);
		oD.setAddress(address == null ? "" : address);
		oD.setCity(city == null ? "" : city);
		oD.setZip(zip == null ? "" : zip);
		oD.setState(state == null ? "" : state);
		oD.setCountry(country == null ? "" : country);
		return oD;
	}
}
