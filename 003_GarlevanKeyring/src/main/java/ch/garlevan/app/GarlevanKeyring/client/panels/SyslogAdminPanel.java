package ch.garlevan.app.GarlevanKeyring.client.panels;

import ch.garlevan.app.GarlevanKeyring.shared.enums.KeyringSyslogEnum;
import ch.garlevan.tpf.gwt.cli.TpfConsole;
import ch.garlevan.tpf.gwt.cli.component.PtOE.PtObjectEditor;
import ch.garlevan.tpf.gwt.cli.panels.SecurePanel;
import ch.garlevan.tpf.gwt.cli.panels.ptoe.SyslogDTO_Presentation;
import ch.garlevan.tpf.gwt.shared.containers.SecurePanelConfig;
import ch.garlevan.tpf.gwt.shared.containers.dto.SyslogDTO;
import ch.garlevan.tpf.gwt.shared.messages.PtObjectEditorEventMsg;
import ch.garlevan.tpf.gwt.shared.messages.SecurePanelMsg;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;

import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * Panel that shows the system log
 */

public class SyslogAdminPanel extends VerticalPanel
        implements SecurePanel
 {

    /* ********** C O N S O L E ********** */
    TpfConsole console = TpfConsole.getConsole();

    /* ********** C O N F I G     H E L P E R ********** */
    public static final String ADDRESS = "SYSLOGVIEWER";
    
    static SecurePanelConfig spConfig = new SecurePanelConfig()
                .setLocalAddress(ADDRESS) 
                .setShortTitle("Log")
                .setFullTitle("System log viewer");

    public SecurePanelConfig getSecurePanelConfig() {
        return spConfig;
    }

    /* ********** D I S P A T C H E R ********** */

    
    /** Dispatch local messages */    
    public void dispatch(TpfMsg msg) {

        if (msg instanceof SecurePanelMsg) {
            SecurePanelMsg spm = (SecurePanelMsg) msg;
            switch (spm.cmd) {
                case PANEL_REGISTERED: 
                    console.register(syslogPanel);
                    break;
                case PANEL_UNREGISTERED: 
                    console.unregister(syslogPanel); 
                    break;
            }
        }
        else if (msg instanceof PtObjectEditorEventMsg) {
            // Ignore anything that is coming from the object editor
        }
    }

    /* ********** P A N E L      C O M P O S I T I O N ********** */

    PtObjectEditor<SyslogDTO> syslogPanel = null ;
    								    
    /** Constructor that compose the panel */										
    public SyslogAdminPanel() {
    	syslogPanel = SyslogDTO_Presentation.buildPanel(new KeyringSyslogEnum());
    	syslogPanel.setWidth("90%");
        add(new Label(getSecurePanelConfig().getFullTitle()));
        add(syslogPanel);
    }


}
