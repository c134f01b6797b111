/*
 * Shows the customer list in a generic object editor set up for selection, search, editing,
 * creation and deletion, with numRows set to 15. When the editor reports a successful update or
 * delete, the panel sends a fresh customer list request. All other editor events and every
 * secure-panel command are ignored.
 */
package ch.garlevan.app.GarlevanKeyring.client.panels;

import ch.garlevan.app.GarlevanKeyring.client.Places;
import ch.garlevan.app.GarlevanKeyring.client.panels.pres.CustomerListPresentation;
import ch.garlevan.app.GarlevanKeyring.shared.dto.CustomerDto;
import ch.garlevan.app.GarlevanKeyring.shared.msg.CustomerListDto_GetMsg;
import ch.garlevan.tpf.gwt.cli.TpfConsole;
import ch.garlevan.tpf.gwt.cli.component.PtOE.PtObjectEditor;
import ch.garlevan.tpf.gwt.cli.component.PtOE.PtObjectEditorCfg;
import ch.garlevan.tpf.gwt.cli.panels.SecurePanel;
import ch.garlevan.tpf.gwt.shared.containers.SecurePanelConfig;
import ch.garlevan.tpf.gwt.shared.messages.PtObjectEditorEventMsg;
import ch.garlevan.tpf.gwt.shared.messages.SecurePanelMsg;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;

import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.logging.Logger;

/**
 * @category client
 */
public class CustomersPanel extends VerticalPanel implements SecurePanel {

    public CustomersPanel() {

        // The prefs are filled in on the presentation before the editor is built from it, and the
        // editor is then registered with the console like the panel itself.
        customerListPres.setPrefs(PtObjectEditorCfg.buildSelectableList(getSecurePanelConfig()));
        customerListPres.getPrefs().canDelete = true;
        customerListPres.getPrefs().canEdit = true;
        customerListPres.getPrefs().canCreateNew = true;
        customerListPres.getPrefs().canSearch = true;
        customerListPres.getPrefs().numRows = 15;
        customerList = new PtObjectEditor<CustomerDto>(customerListPres);

        layout.add(customerList);
        console.register(customerList);

        add(layout);
    }
    TpfConsole console = TpfConsole.getConsole();
    static final Logger logger = Logger.getLogger(CustomersPanel.class.getName());
    private VerticalPanel layout = new VerticalPanel();
    private CustomerListPresentation customerListPres = new CustomerListPresentation();
    private PtObjectEditor<CustomerDto> customerList;

    /**
     * Static, so every CustomersPanel shares the address CUSTOMERS and these titles.
     */
    static SecurePanelConfig spConfig = new SecurePanelConfig().
            setLocalAddress(Places.customerPage).
            setShortTitle("Customers").
            setFullTitle("Handle Customers");

    public SecurePanelConfig getSecurePanelConfig() {
        return spConfig;
    }

    public void dispatch(TpfMsg msg) {
        if (msg instanceof SecurePanelMsg) {
            SecurePanelMsg spm = (SecurePanelMsg) msg;
            switch (spm.cmd) {
            }
        } else if (msg instanceof PtObjectEditorEventMsg) {
            PtObjectEditorEventMsg poeMsg = (PtObjectEditorEventMsg) msg;
            // Only UPDATE_SUCCEDED and DELETE_SUCCEDED lead to a new request; any other editor
            // event is dropped without a log line.
            if ((poeMsg.event == PtObjectEditorEventMsg.Event.UPDATE_SUCCEDED)
                    || (poeMsg.event == PtObjectEditorEventMsg.Event.DELETE_SUCCEDED)) {

                // Inform all dataLookup components that data is changed
                TpfMsg cmsg = new CustomerListDto_GetMsg();
                // The request is addressed to the HOME place, not to this panel's own CUSTOMERS
                // address.
                cmsg.toPanel = Places.loginPage;
                console.sendMessage(cmsg);

            }
        } else {
            logger.warning("Unknown message " + msg.toString());
        }
    }
}
