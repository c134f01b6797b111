/*
 * Starts the browser application by building a page with a login bar, a multi-panel area and a
 * bottom banner, then swapping panels in that area in response to history tokens and login
 * changes. The entry point registers itself and the panel area with the shared console, which
 * carries messages between panels. Once loaded, it sends an initialisation message to its own
 * "ROOT" address. dispatch answers that message by starting the login bar's login, and a later
 * USER_UPDATED command rebuilds the panel area to match the current user.
 */
package ch.garlevan.app.GarlevanKeyring.client;

import ch.garlevan.app.GarlevanKeyring.client.panels.CustomersPanel;
import ch.garlevan.app.GarlevanKeyring.client.panels.LicencesPanel;
import ch.garlevan.app.GarlevanKeyring.client.panels.LoggedOffPanel;
import ch.garlevan.app.GarlevanKeyring.client.panels.LoginPanel;
import ch.garlevan.app.GarlevanKeyring.client.panels.MainLoginBar;
import ch.garlevan.app.GarlevanKeyring.client.panels.SyslogAdminPanel;
import ch.garlevan.app.GarlevanKeyring.shared.msg.Init_Msg;
import ch.garlevan.tpf.gwt.cli.TpfConsole;
import ch.garlevan.tpf.gwt.cli.component.TpfDialog;
import ch.garlevan.tpf.gwt.cli.panels.MdiPanel;
import ch.garlevan.tpf.gwt.cli.panels.SecurePanel;
import ch.garlevan.tpf.gwt.cli.panels.UserClassAdminPanel;
import ch.garlevan.tpf.gwt.shared.containers.GwtLUser;
import ch.garlevan.tpf.gwt.shared.containers.SecurePanelConfig;
import ch.garlevan.tpf.gwt.shared.messages.SecurePanelMsg;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.RunAsyncCallback;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.logging.Logger;

/**
 * Client-side main entry point.
 * Defines the class to load into the browser
 *
 * @category client
 */
public class mainEntryPoint implements EntryPoint, SecurePanel {

    static final Logger logger = Logger.getLogger(mainEntryPoint.class.getName());

    public void onModuleLoad() {


        // Registration comes first so the console knows this panel and the MDI area before any
        // message is sent. The fields used here are already set, because instance initialisers run
        // before this method even though they are declared below it.
        console.register(this);
        console.register(mdi);
        // The area starts with the logged-off panel until a login state is known.
        mdi.addSecurePanel(new LoggedOffPanel(), false);
        loginBar.setWidth("100%");
        loginBar.setHeight("30px");
        mdi.setWidth("100%");
        mdi.setHeight("600px");

        // This should always be invoked unless you
        // build a zillion modules under compilation.
        Icons.BUNDLE.css().ensureInjected();

        VerticalPanel rootPanel = new VerticalPanel();
        rootPanel.setHeight("100%");
        rootPanel.setWidth("100%");
        rootPanel.add(loginBar);
        rootPanel.add(mdi);
        rootPanel.add(drawBottomBanner());


        RootPanel.get().add(rootPanel);

        // Each history token is compared case-insensitively with the Places names, and a token
        // that matches no branch changes nothing. Only the login page is added with false as the
        // second argument; the other pages pass true.
        History.addValueChangeHandler(new ValueChangeHandler<String>() {

            public void onValueChange(ValueChangeEvent<String> event) {
                String tok = event.getValue();
                logger.info("History changed:" + tok);

                if (tok.equalsIgnoreCase(Places.loginPage)) {
                    // GWT.runAsync marks a code-split point, so the panel's code can be fetched
                    // when it is needed. If that download fails, onFailure only logs the error and
                    // no panel is added.
                    GWT.runAsync(new RunAsyncCallback() {

                        public void onFailure(Throwable thrwbl) {
                            logger.severe(thrwbl.toString());
                        }

                        public void onSuccess() {
                            mdi.addSecurePanel(new LoginPanel(), false);
                        }
                    });
                }

                if (tok.equalsIgnoreCase(Places.customerPage)) {
                    GWT.runAsync(new RunAsyncCallback() {

                        public void onFailure(Throwable thrwbl) {
                            logger.severe(thrwbl.toString());
                        }

                        public void onSuccess() {
                            mdi.addSecurePanel(new CustomersPanel(), true);
                        }
                    });
                }

                if (tok.equalsIgnoreCase(Places.licencePage)) {
                    GWT.runAsync(new RunAsyncCallback() {

                        public void onFailure(Throwable thrwbl) {
                            logger.severe(thrwbl.toString());
                        }

                        public void onSuccess() {
                            mdi.addSecurePanel(new LicencesPanel(), true);
                        }
                    });
                }


                if (tok.equalsIgnoreCase(Places.userPanel)) {
                    GWT.runAsync(new RunAsyncCallback() {

                        public void onFailure(Throwable thrwbl) {
                            logger.severe(thrwbl.toString());
                        }

                        public void onSuccess() {
                            mdi.addSecurePanel(new UserClassAdminPanel(), true);
                        }
                    });
                }

                if (tok.equalsIgnoreCase(Places.syslogPanel)) {
                    GWT.runAsync(new RunAsyncCallback() {

                        public void onFailure(Throwable thrwbl) {
                            logger.severe(thrwbl.toString());
                        }

                        public void onSuccess() {
                            mdi.addSecurePanel(new SyslogAdminPanel(), true);
                        }
                    });
                }


            }
        });


        // Remove the loading popup
        //
        TpfDialog.removeSplashPage();

        logger.info("Page loaded completely");

        // The message is addressed to "ROOT", the local address set in spConfig below, and
        // dispatch reacts to an Init_Msg by calling the login bar's doLogin.
        TpfMsg m = new Init_Msg();
        m.toPanel = "ROOT";

        console.sendMessage(m);


    }
    private final MainLoginBar loginBar = new MainLoginBar();
    private final MdiPanel mdi = new MdiPanel();
    private final TpfConsole console = TpfConsole.getConsole();

    /**
     * Static and shared by every instance; setLoginUpdateRequested(true) is set here but in none
     * of the panel configurations in this document.
     */
    static SecurePanelConfig spConfig = new SecurePanelConfig().
            setLocalAddress("ROOT").
            setShortTitle("root").
            setFullTitle("root").
            setLoginUpdateRequested(true);

    public SecurePanelConfig getSecurePanelConfig() {
        return spConfig;
    }

    public void dispatch(TpfMsg msg) {
        // Only the USER_UPDATED command is acted on. Other secure-panel commands fall through the
        // switch silently, while any other message type is logged as severe.
        if (msg instanceof SecurePanelMsg) {
            SecurePanelMsg spm = (SecurePanelMsg) msg;
            switch (spm.cmd) {
                case USER_UPDATED:
                    userUpdated();
                    break;
            }
        } else if (msg instanceof Init_Msg) {
            loginBar.doLogin();
        } else {
            logger.severe("Got unknown message " + msg);
        }
    }

    /**
     * Clears the MDI area, then adds exactly one panel based on the console's current user. A null
     * user, or one whose userLoggedOn() is false, gets the LoggedOffPanel. A logged-on user gets
     * the LoginPanel.
     */
    public void userUpdated() {
        mdi.closeAllPanels();
        GwtLUser lUser = console.getLUser();


        boolean showLogin = true;
        if (lUser == null) {
            showLogin = true;
        } else {
            if (lUser.userLoggedOn() == false) {
                showLogin = true;
            } else {
                mdi.addSecurePanel(new LoginPanel(), false);
                showLogin = false;
            }
        }

        if (showLogin) {
            mdi.addSecurePanel(new LoggedOffPanel(), false);
        }
    }

    /**
     * Returns an empty Label, which fills the third row of the root panel under the MDI area.
     */
    private Widget drawBottomBanner() {
        Label l = new Label();
        return l;
    }
}
