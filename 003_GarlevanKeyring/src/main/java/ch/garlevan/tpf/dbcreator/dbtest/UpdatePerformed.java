package ch.garlevan.tpf.dbcreator.dbtest;

/**
 * One step a module took, and how it went.
 */
public class UpdatePerformed {

    public enum State {
        OK, SKIPPED, ERROR
    }

    public String description;
    public State state;

    public static UpdatePerformed build(String description, State state) {
        UpdatePerformed u = new UpdatePerformed();
        u.description = description;
        u.state = state;
        return u;
    }
}
