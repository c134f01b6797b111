package ch.garlevan.tpf.gwt.cli;

import ch.garlevan.tpf.gwt.cli.component.TpfDialog;
import ch.garlevan.tpf.gwt.cli.panels.SecurePanel;
import ch.garlevan.tpf.gwt.shared.containers.GwtLUser;
import ch.garlevan.tpf.gwt.shared.messages.SecurePanelMsg;
import ch.garlevan.tpf.gwt.shared.messages.SvcStatus;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.Label;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * The client's switchboard: panels register under their local address; a message with a
 * processor goes to the message servlet, and every answer (or a message that has none) is handed
 * to the panel whose address is its toPanel. An answer that says a logon is needed goes to the
 * login bar instead; the error of one that failed is shown. The console also keeps the logged-on user.
 */
public class TpfConsole {

    /** The local address of the login bar. */
    public static final String LOGIN_ADDRESS = "++LOGIN++";

    static final Logger logger = Logger.getLogger(TpfConsole.class.getName());
    private static TpfConsole console = null;

    private final Map<String, SecurePanel> panels = new HashMap<String, SecurePanel>();
    private final TpfServiceAsync service = GWT.create(TpfService.class);
    private GwtLUser user = null;
    private DialogBox waitBox = null;
    private int waiting = 0;

    public static TpfConsole getConsole() {
        if (console == null) {
            console = new TpfConsole();
        }
        return console;
    }

    /** A panel registered again under the same address replaces the one before. */
    public void register(SecurePanel p) {
        String a = p.getSecurePanelConfig().getLocalAddress();
        panels.put(a, p);
        p.dispatch(SecurePanelMsg.build(a, SecurePanelMsg.Command.PANEL_REGISTERED));
    }

    public void unregister(SecurePanel p) {
        String a = p.getSecurePanelConfig().getLocalAddress();
        if (panels.get(a) == p) {
            panels.remove(a);
            p.dispatch(SecurePanelMsg.build(a, SecurePanelMsg.Command.PANEL_UNREGISTERED));
        }
    }

    public GwtLUser getLUser() {
        return user;
    }

    /** Tells every panel that asked for it (loginUpdateRequested) that the user changed. */
    public void setLUser(GwtLUser u) {
        user = u;
        for (SecurePanel p : new ArrayList<SecurePanel>(panels.values())) {
            if (p.getSecurePanelConfig().isLoginUpdateRequested()) {
                p.dispatch(SecurePanelMsg.build(p.getSecurePanelConfig().getLocalAddress(),
                        SecurePanelMsg.Command.USER_UPDATED));
            }
        }
    }

    public void sendMessage(TpfMsg m) {
        if (m.getProcessor().isEmpty()) {
            deliver(m);
            return;
        }
        final boolean lock = m.lockUntilComplete;
        if (lock) {
            lock();
        }
        service.sendMessage(m, new AsyncCallback<ArrayList<TpfMsg>>() {

            public void onSuccess(ArrayList<TpfMsg> answers) {
                if (lock) {
                    unlock();
                }
                for (TpfMsg a : answers) {
                    deliver(a);
                }
            }

            public void onFailure(Throwable t) {
                if (lock) {
                    unlock();
                }
                logger.severe("Message failed: " + t);
                TpfDialog.alert("Error", "The server can't be reached: " + t.getMessage());
            }
        });
    }

    /**
     * Hands a message to the panel it is addressed to, on this client; the error of a failed
     * message is shown instead.
     */
    public void deliver(TpfMsg m) {
        if (m.responseStatus == SvcStatus.ERROR) {
            TpfDialog.alert("Error", m.responseDescription);
            return;
        }
        String to = m.toPanel;
        if (m.responseStatus == SvcStatus.LOGIN_REQD) {
            to = LOGIN_ADDRESS;
        }
        SecurePanel p = panels.get(to);
        if (p != null) {
            p.dispatch(m);
        } else {
            logger.warning("No panel " + to + " for " + m);
        }
    }

    private void lock() {
        if (waiting++ == 0) {
            waitBox = TpfDialog.creteModalDialog("Please wait", new Label("Working..."), "");
            waitBox.center();
        }
    }

    private void unlock() {
        if (--waiting == 0 && waitBox != null) {
            waitBox.hide();
            waitBox = null;
        }
    }
}
