/*
 * Carries one customer's fields between the GWT client and the server (IsSerializable), as plain
 * getters and setters with no checks of their own. Customer.fromDto copies every field into the
 * server object, and Customer.toDto fills every text here, turning nulls into "".
 */
package ch.garlevan.app.GarlevanKeyring.shared.dto;

import ch.garlevan.tpf.gwt.shared.containers.DTO;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A customer, as the client edits it. Id 0 is a customer not saved yet; the texts are never
 * null.
 */
public class CustomerDto implements DTO, IsSerializable {

    /**
     * Stays 0 until the customer is saved; Customer.fromDto keeps the server object's own id when
     * it gets 0, so a fresh DTO never wipes a saved id.
     */
    private int idCustomer = 0;
    /**
     * The texts start as "" so that a new DTO sent to the server has no null text. The setters
     * store whatever they are given.
     */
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

    public void setIdCustomer(int idCustomer) {
        this.idCustomer = idCustomer;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
