package ch.garlevan.tpf.gwt.shared.containers;

/**
 * How a SecurePanel is known to the console: its local address (messages whose toPanel equals
 * it are handed to the panel), its titles, and whether it is told when the user changes.
 */
public class SecurePanelConfig {

    private String localAddress = "";
    private String shortTitle = "";
    private String fullTitle = "";
    private boolean loginUpdateRequested = false;

    public SecurePanelConfig setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
        return this;
    }

    public SecurePanelConfig setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
        return this;
    }

    public SecurePanelConfig setFullTitle(String fullTitle) {
        this.fullTitle = fullTitle;
        return this;
    }

    /** True: the panel gets a SecurePanelMsg USER_UPDATED each time the user logs on or off. */
    public SecurePanelConfig setLoginUpdateRequested(boolean loginUpdateRequested) {
        this.loginUpdateRequested = loginUpdateRequested;
        return this;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public String getFullTitle() {
        return fullTitle;
    }

    public boolean isLoginUpdateRequested() {
        return loginUpdateRequested;
    }
}
