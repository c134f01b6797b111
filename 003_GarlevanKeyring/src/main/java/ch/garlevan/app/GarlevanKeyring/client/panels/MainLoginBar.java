/*
 * Top bar showing the product logo, the current user's name and class, and a Login or Logoff
 * button. Login state is handled by an anonymous LoginBarBehavior whose refreshUserDisplay
 * callback feeds mostraNome. mostraNome updates the labels and shows exactly one of the two
 * buttons. Logging off reloads the whole page instead of sending a message.
 */
package ch.garlevan.app.GarlevanKeyring.client.panels;

import ch.garlevan.app.GarlevanKeyring.client.Icons;
import ch.garlevan.tpf.gwt.cli.TpfConsole;
import ch.garlevan.tpf.gwt.cli.component.LoginBarBehavior;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;

/**
 * The main login bar
 */
public class MainLoginBar extends HorizontalPanel {

    Image productLogo = new Image(Icons.BUNDLE.productLogo());
    TpfConsole console = TpfConsole.getConsole();

    Label name = new Label("");
    Label classname = new Label("");
    Button logoff = new Button("Logoff");
    Button logon = new Button("Login");

    /**
     * The behavior owns the login dialog and user state; this bar only supplies how user changes
     * are drawn.
     */
    LoginBarBehavior loginLogic = new LoginBarBehavior() {
        @Override
        public void refreshUserDisplay(int inUserId, String stUserName, String stUserClass) {
            mostraNome(inUserId, stUserName, stUserClass);
        }
    };

    public MainLoginBar() {
        setWidth("100%");
        setHeight("30px");

        add(productLogo);
        add(name);
        add(classname);
        add(logon);
        add(logoff);

        logon.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent clickEvent) {
                loginLogic.doLogin("");
            }
        });

        logoff.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent clickEvent) {
                // Force reload of the main window
                Window.Location.reload();
            }
        });

       // Called at the end of the constructor, after the labels and buttons are added, so the
       // first display refresh has widgets to update.
       loginLogic.resetLocalUser();
    }

    /**
     * Any id above zero counts as logged on: id 7 hides Login and shows Logoff, while 0 shows
     * Login and hides Logoff.
     */
    private void mostraNome(int inUserId, String stUserName, String stUserClass) {
        name.setText(stUserName);
        classname.setText(stUserClass);
        if (inUserId > 0) {
            this.logon.setVisible(false);
            this.logoff.setVisible(true);
        } else {
            this.logon.setVisible(true);
            this.logoff.setVisible(false);
        }
    }

    /**
     * Unlike the Login button, which opens the form with no message, this entry point shows "Login
     * required" in the form.
     */
    public void doLogin() {
        loginLogic.doLogin("Login required");
    }

}
