package ch.garlevan.tpf.gwt.shared.containers;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * The logged-on user as the client sees it, filled by the logon processor. User id 0 means that
 * nobody is logged on. A masterkey user holds every key.
 */
public class GwtLUser implements IsSerializable {

    public int inUserId = 0;
    public String stRealName = "";
    public String stDesClasse = "";
    public String stLogin = "";
    public String stPassword = "";
    /** The keys of the user and of the user's class, separated by spaces. */
    public String stKeys = "";
    public boolean boMasterKey = false;

    public boolean userLoggedOn() {
        return inUserId > 0;
    }

    /** An empty key is held by everybody logged on. */
    public boolean hasKey(String key) {
        if (!userLoggedOn()) {
            return false;
        }
        if (key == null || key.trim().isEmpty() || boMasterKey) {
            return true;
        }
        return (" " + stKeys + " ").contains(" " + key.trim() + " ");
    }
}
