/*
 * Main page of the application: a row of links to the other panels, an editable list of
 * QmInstanceDto records and a button that starts the key-update batch on the server. The
 * constructor builds everything once through composePanelForLoggedInUser, which also sends
 * requests for the licence-type and customer lists. The replies, and the results of generate,
 * URL-check and batch operations, come back through dispatch. dispatch hands the lists to the list
 * presentation and shows the results in UserPopup dialogs.
 */
package ch.garlevan.app.GarlevanKeyring.client.panels;

import ch.garlevan.app.GarlevanKeyring.client.panels.pres.QmInstanceListPresentation;
import ch.garlevan.app.GarlevanKeyring.client.widget.UserPopup;
import ch.garlevan.app.GarlevanKeyring.shared.dto.QmInstanceDto;
import ch.garlevan.app.GarlevanKeyring.shared.msg.CustomerListDto_GetMsg;
import ch.garlevan.app.GarlevanKeyring.shared.msg.LicenceTypeListDto_GetMsg;
import ch.garlevan.app.GarlevanKeyring.shared.msg.QmCheckQmUrl_Msg;
import ch.garlevan.app.GarlevanKeyring.shared.msg.QmGenerateNowLic_Msg;
import ch.garlevan.app.GarlevanKeyring.shared.msg.QmInstanceBatch_Msg;
import ch.garlevan.tpf.gwt.cli.TpfConsole;
import ch.garlevan.tpf.gwt.cli.component.PtOE.PtObjectEditor;
import ch.garlevan.tpf.gwt.cli.component.PtOE.PtObjectEditorCfg;
import ch.garlevan.tpf.gwt.cli.component.SecureLink;
import ch.garlevan.tpf.gwt.cli.panels.SecurePanel;
import ch.garlevan.tpf.gwt.shared.containers.GwtLUser;
import ch.garlevan.tpf.gwt.shared.containers.SecurePanelConfig;
import ch.garlevan.tpf.gwt.shared.messages.SecurePanelMsg;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.logging.Logger;

/**
 * The login panel
 */
public class LoginPanel
        extends VerticalPanel
        implements SecurePanel {

    /**
     * Inner container that holds all visible content; composePanelForLoggedInUser clears and
     * refills it, leaving this panel's own children untouched.
     */
    private VerticalPanel layout = new VerticalPanel();

    public LoginPanel() {
        setWidth("100%");
        add(layout);
        // Field initializers such as console have already run by now, so the composition can use
        // the console and register the editor.
        composePanelForLoggedInUser();
    }

    /* ********** C O N S O L E ********** */
    TpfConsole console = TpfConsole.getConsole();

    /* ********** C O N F I G     H E L P E R ********** */
    static final Logger logger = Logger.getLogger(LoginPanel.class.getName());
    /**
     * Static, so every LoginPanel shares one config; composePanelForLoggedInUser overwrites its
     * titles on each construction.
     */
    static SecurePanelConfig spConfig = new SecurePanelConfig()
            .setLocalAddress("HOME")
            .setShortTitle("Home")
            .setFullTitle("Login Panel");

    public SecurePanelConfig getSecurePanelConfig() {
        return spConfig;
    }

    /* ********** D I S P A T C H E R ********** */

    private QmInstanceListPresentation keyListPres;
    /**
     * Created in composePanelForLoggedInUser; the generate and URL-check branches of dispatch use
     * it without a null check, so they rely on the constructor having run that method.
     */
    private PtObjectEditor<QmInstanceDto> keyList;

    /** Dispatch local messages */
    public void dispatch(TpfMsg msg) {

        if (msg instanceof SecurePanelMsg) {
            SecurePanelMsg spm = (SecurePanelMsg) msg;
            switch (spm.cmd) {
                case PANEL_REGISTERED:
                    break;
                case PANEL_UNREGISTERED:
                    break;
            }
        }
        else if (msg instanceof LicenceTypeListDto_GetMsg) {
            LicenceTypeListDto_GetMsg msg2 = (LicenceTypeListDto_GetMsg) msg;
            if (keyListPres != null) {
                // keyListPres is null only before composition, so a list arriving earlier is
                // dropped rather than stored.
                keyListPres.setAvailableLicences(msg2.getList());
            }
        }
        else if (msg instanceof CustomerListDto_GetMsg) {
            CustomerListDto_GetMsg msg2 = (CustomerListDto_GetMsg) msg;
            if (keyListPres != null) {
                keyListPres.setAvailableCustomers(msg2.getList());
            }
        }
        else if (msg instanceof QmGenerateNowLic_Msg) {

            keyList.setDependentRule(null);
            QmGenerateNowLic_Msg msg2 = (QmGenerateNowLic_Msg) msg;
            // For example, 3 generated and 2 activated gives "Generated 3 licence. Activated 2
            // licence."
            String stMessage = "Generated " + msg2.getNumOfLicGenerated() + " licence. Activated " + msg2.getNumOfLicActivated() + " licence." ;
            UserPopup popup = new UserPopup("Operation Result", stMessage, null, null);
            popup.showMessage();
        }
        else if (msg instanceof QmCheckQmUrl_Msg) {

            keyList.setDependentRule(null);
            QmCheckQmUrl_Msg msg2 = (QmCheckQmUrl_Msg) msg;
            if (msg2 == null || msg2.isError()) {
                UserPopup popup = new UserPopup("Test was not successful", "Error when checking QueueMetrics", null, null);
                popup.showMessage();
            } else {
                UserPopup popup = new UserPopup("Test was successful", "IT WORKED! Current license: " + msg2.getCurrentUser(), null, null);
                popup.showMessage();
            }

        }
        else if (msg instanceof QmInstanceBatch_Msg) {
            QmInstanceBatch_Msg msg2 = (QmInstanceBatch_Msg) msg;

            // The batch counts as failed when the failed list is missing or holds any entry; only
            // an empty list is success.
            if (msg2 == null || msg2.getFailed() == null || !msg2.getFailed().isEmpty()) {
                HTML m = new HTML("Error when running the batch")   ;
                if (msg2.htmlOut != null) {
                    m = new HTML(m.toString()+ "<br>" + msg2.htmlOut);
                }
                UserPopup popup = new UserPopup("Operation Result: Error", m, null, null);
                popup.showMessage();
            } else {

                // On success a popup appears only when the server sent HTML output; otherwise
                // nothing is shown.
                if (msg2.htmlOut != null) {
                    UserPopup popup = new UserPopup("Operation Result", new HTML(msg2.htmlOut), null, null);
                    popup.showMessage();
                }

            }

        }
        else {
            // Any message type not matched above, including replies with an error status, is only
            // logged.
            logger.warning("Unknown message " + msg.toString());
        }
    }

    /* ********** P A N E L      C O M P O S I T I O N ********** */

    /**
     * Composes the panel when the user is logged in
     */

    private void composePanelForLoggedInUser() {

        // Changes the shared static config, so the "Home"/"Login Panel" titles set at class load
        // are replaced before the editor prefs below are built from it.
        spConfig
                .setShortTitle("Main")
                .setFullTitle("Main Page");

        layout.clear();

        HorizontalPanel h = new HorizontalPanel();
        h.setSpacing(15);
        layout.add(h);

        h.add(SecureLink.getLink(console, "", "Manage Customers", "CUSTOMERS"));
        h.add(SecureLink.getLink(console, "", "Manage Licences", "LICENCES"));
        h.add(SecureLink.getLink(console, "", "Manage Users", "USER-CLASS-EDITOR"));
        h.add(SecureLink.getLink(console, "SYSLOG", "View syslog", "SYSLOGVIEWER"));

        keyListPres = new QmInstanceListPresentation();
        // Preferences derive from this panel's config and are then widened to allow delete, edit,
        // create and search with 15 rows per page.
        keyListPres.setPrefs(PtObjectEditorCfg.buildSelectableList(getSecurePanelConfig()));
        keyListPres.getPrefs().canDelete = true;
        keyListPres.getPrefs().canEdit = true;
        keyListPres.getPrefs().canCreateNew = true;
        keyListPres.getPrefs().canSearch = true;
        keyListPres.getPrefs().numRows = 15 ;

        keyList = new PtObjectEditor<QmInstanceDto>(keyListPres);
        layout.add(keyList);

        // Link to manually trigger the batch
        Button triggerBatch = new Button("Manually trigger KeyUpdater Batch");
        layout.add(triggerBatch);

        triggerBatch.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent clickEvent) {
                startBatch();
            }
        });

        // Register the editor with the console
        console.register(keyList);

        // Sent last, after keyListPres exists, so the replies handled in dispatch find a
        // presentation to fill.
        refreshInfo();

    }

    /**
     * Both requests are addressed to "HOME", the local address in spConfig, so their replies come
     * back to this panel's dispatch.
     */
    private void refreshInfo() {
        TpfMsg msg1 = new LicenceTypeListDto_GetMsg();
        msg1.toPanel = "HOME";
        console.sendMessage(msg1);

        TpfMsg msg2 = new CustomerListDto_GetMsg();
        msg2.toPanel = "HOME";
        console.sendMessage(msg2);
    }

    /**
     * Attaches the current user's login and password when someone is logged on; otherwise the
     * batch message goes out with no credentials. lockUntilComplete is set for the console while
     * the batch runs, and the outcome arrives in dispatch as a QmInstanceBatch_Msg.
     */
    private void startBatch() {
        QmInstanceBatch_Msg msg = new QmInstanceBatch_Msg();
        GwtLUser u = console.getLUser();
        if (u!=null) {
            msg.addParm("user", u.stLogin);
            msg.addParm("pass", u.stPassword);
        }
        msg.toPanel = "HOME";
        msg.lockUntilComplete = true;
        console.sendMessage(msg);
    }

}
