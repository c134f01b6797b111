package ch.garlevan.app.queuemetrics.gwt.shared.containers.qap;

import java.io.Serializable;

/**
 * A client of the CRM (table qm_clients), as the agent page gets it.
 */
public class Client implements Serializable {

    private int id;
    private String name;
    private String contact;
    private String email;
    private int status;
    private String notes;
    private String optilock;
    private String externalRef;
    private String secKey;

    public Client() {
    }

    public static Client build(int id, String name, String contact, String email, int status, String notes,
                               String optilock, String externalRef, String secKey) {
        Client c = new Client();
        c.id = id;
        c.name = name;
        c.contact = contact;
        c.email = email;
        c.status = status;
        c.notes = notes;
        c.optilock = optilock;
        c.externalRef = externalRef;
        c.secKey = secKey;
        return c;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContact() {
        return contact;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The database code of a RowStatus.
     */
    public int getStatus() {
        return status;
    }

    public String getNotes() {
        return notes;
    }

    /**
     * The sys_optilock of the row, sent back unchanged when the client is saved.
     */
    public String getOptilock() {
        return optilock;
    }

    public String getExternalRef() {
        return externalRef;
    }

    /**
     * The key a user must hold to see the client (column security_key).
     */
    public String getSecKey() {
        return secKey;
    }

    @Override
    public String toString() {
        return "Client{id=" + id + ", externalRef='" + externalRef + "', name='" + name + "'}";
    }
}
