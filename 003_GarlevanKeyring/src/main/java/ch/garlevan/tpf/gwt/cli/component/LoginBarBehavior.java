package ch.garlevan.tpf.gwt.cli.component;

import ch.garlevan.app.GarlevanKeyring.client.panels.LoginBarFunctionality;
import ch.garlevan.tpf.gwt.shared.messages.SvcStatus;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;
import ch.garlevan.tpf.gwt.shared.messages.UserLoggedOnMsg;

/**
 * What a login bar does: the login dialog, the logon message and the logged-on user in the
 * console (all in LoginBarFunctionality, under the address "++LOGIN++"); the bar only shows the
 * user. A refused logon opens the dialog again.
 */
public abstract class LoginBarBehavior extends LoginBarFunctionality {

    /** Called when the user shown must change; id 0 when nobody is logged on. */
    public abstract void refreshUserDisplay(int inUserId, String stUserName, String stUserClass);

    @Override
    public void refreshUserDisplay(int inUserId, String stUserName, String stUserClass, LoginEventType evType) {
        refreshUserDisplay(inUserId, stUserName, stUserClass);
    }

    public void resetLocalUser() {
        resetLocalUser(LoginEventType.LOGIN_EVENT_RESET);
    }

    @Override
    public void dispatch(TpfMsg msg) {
        super.dispatch(msg);
        if (msg instanceof UserLoggedOnMsg && msg.responseStatus == SvcStatus.LOGIN_ERROR) {
            doLogin("Please try again");
        }
    }
}
