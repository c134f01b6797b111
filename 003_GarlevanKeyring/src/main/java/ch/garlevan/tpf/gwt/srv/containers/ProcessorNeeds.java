package ch.garlevan.tpf.gwt.srv.containers;

/**
 * What a processor needs from the message servlet: a Hibernate session and transaction, the
 * session's user, a logged-on user (else the message comes back with status LOGIN_REQD), and
 * whether its transaction is rolled back instead of committed.
 */
public class ProcessorNeeds {

    public boolean requiresDbConnection = true;
    public boolean requiresUserSession = true;
    public boolean userMustBeloggedIn = true;
    public boolean readOnly = false;

    /** All but readOnly. */
    public static ProcessorNeeds buildDefault() {
        return new ProcessorNeeds();
    }

    public static ProcessorNeeds build(boolean requiresDbConnection, boolean requiresUserSession,
                                       boolean userMustBeloggedIn, boolean readOnly) {
        ProcessorNeeds n = new ProcessorNeeds();
        n.requiresDbConnection = requiresDbConnection;
        n.requiresUserSession = requiresUserSession;
        n.userMustBeloggedIn = userMustBeloggedIn;
        n.readOnly = readOnly;
        return n;
    }
}
