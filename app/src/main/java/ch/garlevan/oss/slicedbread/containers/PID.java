package ch.garlevan.oss.slicedbread.containers;

/**
 * The id of a process known to the MessagingConsole: a number unique within the console and
 * the name (description) it was registered under. Only the console makes them.
 */
public class PID {

    public final int id;
    public final String description;

    public PID(int id, String description) {
        this.id = id;
        this.description = description;
    }

    @Override
    public String toString() {
        return "<" + id + ":" + description + ">";
    }
}
