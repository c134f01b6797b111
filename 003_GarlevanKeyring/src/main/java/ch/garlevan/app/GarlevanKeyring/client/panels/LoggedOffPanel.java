/*
 * Panel shown by the entry point when no user is logged on. It displays only the text "Please log
 * on" under the address LOGOFF and ignores every message it receives.
 */
package ch.garlevan.app.GarlevanKeyring.client.panels;

import ch.garlevan.tpf.gwt.cli.TpfConsole;
import ch.garlevan.tpf.gwt.cli.panels.SecurePanel;
import ch.garlevan.tpf.gwt.shared.containers.SecurePanelConfig;
import ch.garlevan.tpf.gwt.shared.messages.SecurePanelMsg;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;

import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;

public class LoggedOffPanel extends VerticalPanel implements SecurePanel {

    TpfConsole console = TpfConsole.getConsole();
    static SecurePanelConfig spConfig = new SecurePanelConfig().
            setLocalAddress("LOGOFF").
            setShortTitle("...").
            setFullTitle("...");

    public SecurePanelConfig getSecurePanelConfig() {
        return spConfig;
    }

    /**
     * Unlike the other panels, messages of other types are dropped without a warning, and the
     * secure-panel switch has no cases.
     */
    public void dispatch(TpfMsg msg) {
        if (msg instanceof SecurePanelMsg) {
            SecurePanelMsg spm = (SecurePanelMsg) msg;
            switch (spm.cmd) {
            }
        }
    }

    public LoggedOffPanel() {
        add(new Label("Please log on"));
    }
}
