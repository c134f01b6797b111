/*
 * Edits users in a form and lists them in a table of six columns. On start sendMessagesOnInit asks
 * for the user classes, and their answer reaches dispatchMessage, which fills the class list, so
 * toForm can only select a class once that list is loaded. toForm copies a record into the widgets
 * and fromForm copies them back, with the class carried as its id in the list's item values.
 */
package ch.garlevan.tpf.gwt.cli.panels.ptoe;

import ch.garlevan.tpf.gwt.shared.containers.DTO;
import ch.garlevan.tpf.gwt.shared.containers.dto.ClassDTO;
import ch.garlevan.tpf.gwt.shared.containers.dto.UserDTO;
import ch.garlevan.tpf.gwt.shared.messages.ClassDTO_PtoeMsg;
import ch.garlevan.tpf.gwt.shared.messages.PtObjectEditorMsg;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;
import ch.garlevan.tpf.gwt.shared.messages.UserDTO_PtoeMsg;

import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextBox;

import java.util.Collections;
import java.util.List;

/**
 * Users: login, name, e-mail, class (from the class list), enabled, masterkey (every key), own
 * keys, and a new password (empty keeps the old one).
 */
public class UserDTO_Presentation extends FormPresentation<UserDTO> {

    private final TextBox login = field("Login:", new TextBox());
    private final TextBox realName = field("Name:", new TextBox());
    private final TextBox email = field("E-mail:", new TextBox());
    private final ListBox userClass = field("Class:", new ListBox());
    private final CheckBox enabled = field("Enabled:", new CheckBox());
    private final CheckBox masterKey = field("Masterkey:", new CheckBox());
    private final TextBox keys = field("Own keys:", new TextBox());
    private final PasswordTextBox newPassword = field("New password:", new PasswordTextBox());

    public UserDTO_Presentation() {
        super("Edit user", "UserDTO");
    }

    public void setupTable(CellTable<UserDTO> tbl) {
        tbl.addColumn(column(new Text<UserDTO>() {
            public String get(UserDTO u) {
                return "" + u.idUser;
            }
        }), "ID");
        tbl.addColumn(column(new Text<UserDTO>() {
            public String get(UserDTO u) {
                return u.login;
            }
        }), "Login");
        tbl.addColumn(column(new Text<UserDTO>() {
            public String get(UserDTO u) {
                return u.realName;
            }
        }), "Name");
        tbl.addColumn(column(new Text<UserDTO>() {
            public String get(UserDTO u) {
                return u.className;
            }
        }), "Class");
        tbl.addColumn(column(new Text<UserDTO>() {
            public String get(UserDTO u) {
                // An enabled user with masterkey reads "enabled, masterkey"; a disabled user
                // without it reads just "disabled".
                return (u.enabled ? "enabled" : "disabled") + (u.masterKey ? ", masterkey" : "");
            }
        }), "Status");
        tbl.addColumn(column(new Text<UserDTO>() {
            public String get(UserDTO u) {
                return u.keys;
            }
        }), "Own keys");
    }

    public PtObjectEditorMsg getServerMessage() {
        return new UserDTO_PtoeMsg();
    }

    /** The classes for the form's list; their answer comes to dispatchMessage. */
    public List<TpfMsg> sendMessagesOnInit() {
        ClassDTO_PtoeMsg m = new ClassDTO_PtoeMsg();
        // Asks for up to 1000 classes in a single page from start 0.
        m.count = 1000;
        return Collections.<TpfMsg>singletonList(m);
    }

    public void dispatchMessage(TpfMsg message) {
        if (message instanceof ClassDTO_PtoeMsg) {
            userClass.clear();
            // The blank first item carries value "0", which fromForm parses back to idClass 0 for
            // a user without a class.
            userClass.addItem("", "0");
            for (DTO d : ((ClassDTO_PtoeMsg) message).records) {
                ClassDTO c = (ClassDTO) d;
                // Item values are class ids as text: class 3 named "Admin" shows "Admin" and
                // carries "3".
                userClass.addItem(c.name, "" + c.idClass);
            }
        }
    }

    protected UserDTO newRecord() {
        return new UserDTO();
    }

    protected void toForm(UserDTO u) {
        login.setValue(u.login);
        realName.setValue(u.realName);
        email.setValue(u.email);
        // Starts on the blank item, so an id that is not in the list, or 0, leaves the class
        // empty; if two items carried the same id the later one would win.
        userClass.setSelectedIndex(0);
        for (int i = 0; i < userClass.getItemCount(); i++) {
            if (userClass.getValue(i).equals("" + u.idClass)) {
                userClass.setSelectedIndex(i);
            }
        }
        enabled.setValue(u.enabled);
        masterKey.setValue(u.masterKey);
        keys.setValue(u.keys);
        // Cleared on each load, so saving without typing sends an empty newPassword and the server
        // keeps the old password.
        newPassword.setValue("");
    }

    protected void fromForm(UserDTO u) {
        u.login = login.getValue();
        u.realName = realName.getValue();
        u.email = email.getValue();
        // A negative index means nothing is selected, as when the class list is still empty, and
        // is stored as 0.
        u.idClass = userClass.getSelectedIndex() < 0 ? 0 : Integer.parseInt(userClass.getSelectedValue());
        u.enabled = enabled.getValue();
        u.masterKey = masterKey.getValue();
        u.keys = keys.getValue();
        u.newPassword = newPassword.getValue();
    }
}
