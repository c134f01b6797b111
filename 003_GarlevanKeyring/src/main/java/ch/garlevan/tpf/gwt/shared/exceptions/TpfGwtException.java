package ch.garlevan.tpf.gwt.shared.exceptions;

import ch.garlevan.tpf.gwt.shared.messages.SvcStatus;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * An error of a processor. The message servlet hands LOGIN_REQD and LOGIN_ERROR back as the
 * status of the message; any other one reaches the client, which shows its description.
 */
public class TpfGwtException extends Exception implements IsSerializable {

    public SvcStatus status = SvcStatus.ERROR;
    /** What the user is shown. */
    public String description = "";
    /** The details, for the log. */
    public String techDescription = "";

    public TpfGwtException() {
    }

    @Override
    public String getMessage() {
        return description;
    }

    /** An error to show to the user as it is. */
    public static TpfGwtException raiseAlert(String description) {
        return raise(SvcStatus.ERROR, description, description);
    }

    public static TpfGwtException raise(SvcStatus status, String description, String techDescription) {
        TpfGwtException e = new TpfGwtException();
        e.status = status;
        e.description = description;
        e.techDescription = techDescription;
        return e;
    }
}
