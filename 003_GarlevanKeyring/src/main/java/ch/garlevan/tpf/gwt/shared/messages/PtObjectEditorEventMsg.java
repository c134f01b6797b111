package ch.garlevan.tpf.gwt.shared.messages;

/**
 * Told by a PtObjectEditor to the panel that holds it, after a record was saved or removed.
 */
public class PtObjectEditorEventMsg extends TpfMsg {

    public enum Event {
        UPDATE_SUCCEDED, DELETE_SUCCEDED
    }

    public Event event = null;

    public static PtObjectEditorEventMsg build(String toPanel, Event event) {
        PtObjectEditorEventMsg m = new PtObjectEditorEventMsg();
        m.toPanel = toPanel;
        m.event = event;
        return m;
    }
}
