package ch.garlevan.tpf.gwt.shared.messages;

/**
 * Told by the console to a panel: it was registered, unregistered, or the user changed.
 */
public class SecurePanelMsg extends TpfMsg {

    public enum Command {
        PANEL_REGISTERED, PANEL_UNREGISTERED, USER_UPDATED
    }

    public Command cmd = null;

    public static SecurePanelMsg build(String toPanel, Command cmd) {
        SecurePanelMsg m = new SecurePanelMsg();
        m.toPanel = toPanel;
        m.cmd = cmd;
        return m;
    }
}
