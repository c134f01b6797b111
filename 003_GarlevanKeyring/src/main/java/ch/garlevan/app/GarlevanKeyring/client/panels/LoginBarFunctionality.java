package ch.garlevan.app.GarlevanKeyring.client.panels;

import ch.garlevan.tpf.gwt.cli.TpfConsole;
import ch.garlevan.tpf.gwt.cli.component.TpfDialog;
import ch.garlevan.tpf.gwt.cli.panels.SecurePanel;
import ch.garlevan.tpf.gwt.shared.containers.GwtLUser;
import ch.garlevan.tpf.gwt.shared.containers.SecurePanelConfig;
import ch.garlevan.tpf.gwt.shared.messages.SecurePanelMsg;
import ch.garlevan.tpf.gwt.shared.messages.SvcStatus;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;
import ch.garlevan.tpf.gwt.shared.messages.UserLoggedOnMsg;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextBox;

/**
 * Functionality for the login bar.
 */
public abstract class LoginBarFunctionality implements SecurePanel {

    /* ********** C U S T O M      M E S S A G E S ********** */
    public static enum LoginEventType {
        LOGIN_EVENT_RESET,
        LOGIN_EVENT_LOGIN,
        LOGIN_EVENT_LOGOFF
    }

    /* ********** C O N S O L E ********** */
    TpfConsole console = TpfConsole.getConsole();

    /* ********** C O N F I G     H E L P E R ********** */
    static SecurePanelConfig spConfig = new SecurePanelConfig()
                .setLocalAddress("++LOGIN++")
                .setShortTitle("Login")
                .setFullTitle("Login");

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
                    break;
                case PANEL_UNREGISTERED:
                    break;
            }
        } else if (msg instanceof UserLoggedOnMsg) {
            gotUserResponse((UserLoggedOnMsg) msg);
        } else if (msg.responseStatus == SvcStatus.LOGIN_REQD) {
            doLogin("Login required");           // Found a login exception when return
        } else if (msg.responseStatus == SvcStatus.LOGIN_ERROR) {
            doLogin("Please try again");
        }
    }

    /** Constructor registers in console to receive messages back */
    public LoginBarFunctionality() {
        console.register(this);
    }

    /* ********** L O G I N      H A N D L E R ********** */
    /** Got a user response from the server */
    public void gotUserResponse(UserLoggedOnMsg userResponse) {

        if (userResponse.responseStatus == SvcStatus.OK) {
            GwtLUser user = userResponse.user;
            if (user != null) {
                console.setLUser(user);
                refreshUserDisplay(user.inUserId
                        , user.stRealName
                        , user.stDesClasse, LoginEventType.LOGIN_EVENT_LOGIN);
            } else {
                console.setLUser(null);
                resetLocalUser(LoginEventType.LOGIN_EVENT_LOGOFF);
            }
        } else {
            resetLocalUser(LoginEventType.LOGIN_EVENT_LOGOFF);  // Unable to logon... we need to reset user
        }
    }

    /** Resets the user */
    public void resetLocalUser(LoginEventType evType) {
        console.setLUser(null);
        refreshUserDisplay(0, "", "", evType);
    }

    /** Called when the user name and class need to be refreshed */
    public abstract void refreshUserDisplay(int inUserId, String stUserName, String stUserClass, LoginEventType evType);

    /** Dialog box component used for login */
    DialogBox db = null;

    /** Opens the login form */
    public void doLogin(String message) {
        resetLocalUser(LoginEventType.LOGIN_EVENT_RESET);   // Delete old data

        db = loginForm(message);
        db.center(); // Will show automatically
    }

    public void hideDialog() {
        if (db != null) {
            db.hide();
            db = null;
        }
    }

    /* ********** Login form ********** */

    /** Builds a login form in a popup window */
    private DialogBox loginForm(String message) {

        final TextBox txtLogin = new TextBox();
        final PasswordTextBox txtPass = new PasswordTextBox();

        Button loginButton = new Button("Login");

        loginButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent clickEvent) {
                String login = txtLogin.getValue();
                String passw = txtPass.getValue();

                hideDialog();
                console.sendMessage(UserLoggedOnMsg.doLogon("++LOGIN++", login, passw));
            }
        });

        FlexTable formLayout = new FlexTable();
        formLayout.setCellSpacing(6);
        FlexTable.FlexCellFormatter cellFormatter = formLayout.getFlexCellFormatter();

        formLayout.setHTML(0, 0, "Login:");
        formLayout.setWidget(0, 1, txtLogin);
        formLayout.setHTML(1, 0, "Password:");
        formLayout.setWidget(1, 1, txtPass);
        formLayout.setWidget(2, 0, loginButton);
        cellFormatter.setColSpan(2, 0, 2);
        cellFormatter.setHorizontalAlignment(2, 0, HasHorizontalAlignment.ALIGN_CENTER);
        if (message.length() > 0) {
            formLayout.setWidget(3, 0, new HTML(message));
            cellFormatter.setColSpan(3, 0, 2);
            cellFormatter.setHorizontalAlignment(3, 0, HasHorizontalAlignment.ALIGN_CENTER);
        }

        return TpfDialog.creteModalDialog("Login now", formLayout, "");
    }

}
