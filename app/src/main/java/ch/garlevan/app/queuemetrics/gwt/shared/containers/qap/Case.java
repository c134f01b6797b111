package ch.garlevan.app.queuemetrics.gwt.shared.containers.qap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A case of the CRM (table qm_cases), as the agent page gets it: its client's name comes with it,
 * and, when loaded "with transactions", its notes and events.
 */
public class Case implements Serializable {

    private int id;
    private String title;
    private String externalRef;
    private int clientId;
    private String clientName;
    private String contact;
    private String email;
    private int status;
    private String notes;
    private String optilock;
    private String securityKey;
    private List<ItemNote> transactions = new ArrayList<ItemNote>();

    public Case() {
    }

    public static Case build(int id, String title, String externalRef, int clientId, String contact,
                             String email, int status, String notes, String optilock, String clientName,
                             String securityKey) {
        Case c = new Case();
        c.id = id;
        c.title = title;
        c.externalRef = externalRef;
        c.clientId = clientId;
        c.contact = contact;
        c.email = email;
        c.status = status;
        c.notes = notes;
        c.optilock = optilock;
        c.clientName = clientName;
        c.securityKey = securityKey;
        return c;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getExternalRef() {
        return externalRef;
    }

    public int getClientId() {
        return clientId;
    }

    public String getClientName() {
        return clientName;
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
     * The sys_optilock of the row, sent back unchanged when the case is saved.
     */
    public String getOptilock() {
        return optilock;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    public List<ItemNote> getTransactions() {
        return transactions;
    }

    public void setTransactions(List<ItemNote> transactions) {
        this.transactions = transactions;
    }

    @Override
    public String toString() {
        return "Case{id=" + id + ", externalRef='" + externalRef + "', title='" + title + "', clientId=" + clientId + "}";
    }
}
