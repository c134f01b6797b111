package it.garlevan.app.queuemetrics.asterisk.manager;

import it.garlevan.tpf.Str;

import java.util.ArrayList;
import java.util.List;

/**
 * An action of the Asterisk manager interface: "Action: X", its ActionID and "Key: Value" lines,
 * ended by a blank line (CRLF line ends).
 * <p>
 * Actions that answer with a list of events (QueueStatus, Agents) keep their completion event
 * ("QueueStatusComplete"); the others answer with one Success or Error block and have no
 * completion event. Build them with the static factories.
 */
public class MgrAction extends GenericPbxCommand {

    public static final String CRLF = "\r\n";

    /** The "Key: Value" lines after Action and ActionID, in order. */
    private final List<String> headers = new ArrayList<>();

    private MgrAction(String action, boolean listAction) {
        setAction(action);
        if (!listAction) {
            setActionComplete("");
        }
        setActionId();
    }

    private MgrAction add(String key, String value) {
        headers.add(Str.str(key, ": ", oneLine(value)));
        return this;
    }

    private MgrAction addIfPresent(String key, String value) {
        return Str.notEmpty(value) ? add(key, value) : this;
    }

    /** A value can't break the action into more lines: line breaks become blanks. */
    private static String oneLine(String v) {
        return Str.s(v).replace('\r', ' ').replace('\n', ' ');
    }

    /**
     * The answer is read up to the completion event, if the action has one, else up to its own
     * ActionID; in both cases to the blank line that ends that block.
     */
    @Override
    public String waitForStopWord() {
        if (getActionComplete().length() > 0) {
            return "Event: " + getActionComplete();
        }
        return "ActionID: " + getActionID();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Action: ").append(getAction()).append(CRLF);
        sb.append("ActionID: ").append(getActionID()).append(CRLF);
        for (String h : headers) {
            sb.append(h).append(CRLF);
        }
        return sb.append(CRLF).toString();
    }

    // ------------------------------------------------------------------
    // Factories
    // ------------------------------------------------------------------

    /**
     * Logs in; with events false the manager sends no unsolicited events on this session.
     */
    public static MgrAction Login(String login, String pwd, boolean events) {
        return new MgrAction("Login", false)
                .add("Username", login)
                .add("Secret", pwd)
                .add("Events", events ? "on" : "off");
    }

    public static MgrAction LogOff() {
        return new MgrAction("Logoff", false);
    }

    /** Reads a variable of a channel: the answer's Success block has it in "Value". */
    public static MgrAction GetVar(String channel, String variable) {
        return new MgrAction("Getvar", false)
                .add("Channel", channel)
                .add("Variable", variable);
    }

    /** The queues: events QueueParams, QueueMember and QueueEntry. */
    public static MgrAction QueueStatus() {
        return new MgrAction("QueueStatus", true);
    }

    /** The agents: one Agents event each. */
    public static MgrAction Agents() {
        return new MgrAction("Agents", true);
    }

    /** A configuration file of the PBX, one Success block with Category-N and Line-N-M fields. */
    public static MgrAction GetConfig(String fileName) {
        return new MgrAction("GetConfig", false)
                .add("Filename", fileName);
    }

    /**
     * Places a call from the channel to exten@context, priority 1. The answer (Success when the
     * call is queued) comes at once: the call itself goes on without the manager session.
     *
     * @param callerId  the caller id shown, or "" for the PBX's own
     * @param variables channel variables as "NAME=value" items separated by "|", or ""; each
     *                  item becomes a Variable line
     */
    public static MgrAction Originate(String channel, String exten, String context, String callerId, String variables) {
        MgrAction a = new MgrAction("Originate", false)
                .add("Channel", channel)
                .add("Exten", exten)
                .add("Context", context)
                .add("Priority", "1")
                .addIfPresent("CallerID", callerId)
                .add("Async", "true");
        for (String v : Str.split(variables, "|")) {
            a.addIfPresent("Variable", v.trim());
        }
        return a;
    }
}
