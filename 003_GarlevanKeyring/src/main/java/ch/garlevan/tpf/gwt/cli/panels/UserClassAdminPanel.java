/*
 * Holds two PtObjectEditors, one for users and one for classes, whose settings make this panel
 * their owner, so their addresses begin with ADDRESS and their events come to this panel. The
 * editors join and leave the console together with the panel, driven by the register and
 * unregister notices the console sends it. A save or delete event from either editor reloads the
 * user list and resends the user presentation's init messages.
 */
package ch.garlevan.tpf.gwt.cli.panels;

import ch.garlevan.tpf.gwt.cli.TpfConsole;
import ch.garlevan.tpf.gwt.cli.component.PtOE.PtObjectEditor;
import ch.garlevan.tpf.gwt.cli.component.PtOE.PtObjectEditorCfg;
import ch.garlevan.tpf.gwt.cli.panels.ptoe.ClassDTO_Presentation;
import ch.garlevan.tpf.gwt.cli.panels.ptoe.UserDTO_Presentation;
import ch.garlevan.tpf.gwt.shared.containers.SecurePanelConfig;
import ch.garlevan.tpf.gwt.shared.containers.dto.ClassDTO;
import ch.garlevan.tpf.gwt.shared.containers.dto.UserDTO;
import ch.garlevan.tpf.gwt.shared.messages.PtObjectEditorEventMsg;
import ch.garlevan.tpf.gwt.shared.messages.SecurePanelMsg;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;

import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * The users and their classes, each in an editor; a change of the classes reloads both.
 */
public class UserClassAdminPanel extends VerticalPanel implements SecurePanel {

    public static final String ADDRESS = "USER-CLASS-EDITOR";

    private final TpfConsole console = TpfConsole.getConsole();
    private final SecurePanelConfig spConfig = new SecurePanelConfig()
            .setLocalAddress(ADDRESS).setShortTitle("Users").setFullTitle("Users and classes");
    private final UserDTO_Presentation userPres = new UserDTO_Presentation();
    private final ClassDTO_Presentation classPres = new ClassDTO_Presentation();
    private final PtObjectEditor<UserDTO> users;
    private final PtObjectEditor<ClassDTO> classes;

    public UserClassAdminPanel() {
        // buildSelectableList makes this panel the owner, so the editors' events come to dispatch
        // and their addresses start with "USER-CLASS-EDITOR/".
        userPres.setPrefs(editable(PtObjectEditorCfg.buildSelectableList(spConfig)));
        classPres.setPrefs(editable(PtObjectEditorCfg.buildSelectableList(spConfig)));
        // The editors are built after setPrefs, since their constructors read the settings to
        // build buttons and address.
        users = new PtObjectEditor<UserDTO>(userPres);
        classes = new PtObjectEditor<ClassDTO>(classPres);
        add(new Label("Users"));
        add(users);
        add(new Label("Classes"));
        add(classes);
    }

    /**
     * Turns on New, Edit and Delete; Refresh keeps canSearch's default of true.
     */
    private static PtObjectEditorCfg editable(PtObjectEditorCfg c) {
        c.canCreateNew = true;
        c.canEdit = true;
        c.canDelete = true;
        return c;
    }

    public SecurePanelConfig getSecurePanelConfig() {
        return spConfig;
    }

    public void dispatch(TpfMsg msg) {
        if (msg instanceof SecurePanelMsg) {
            switch (((SecurePanelMsg) msg).cmd) {
                case PANEL_REGISTERED:
                    // The editors are not tabs of their own, so they reach the console only
                    // through this panel's registration notice.
                    console.register(users);
                    console.register(classes);
                    break;
                case PANEL_UNREGISTERED:
                    console.unregister(users);
                    console.unregister(classes);
                    break;
                default:
                    break;
            }
        } else if (msg instanceof PtObjectEditorEventMsg) {
            // Events of both editors end here; the user list is fetched again and its init
            // messages resent, addressed to the user editor so their answers reach its
            // presentation.
            users.setDependentRule(null);
            for (TpfMsg m : userPres.sendMessagesOnInit()) {
                m.toPanel = users.getSecurePanelConfig().getLocalAddress();
                console.sendMessage(m);
            }
        }
    }
}
