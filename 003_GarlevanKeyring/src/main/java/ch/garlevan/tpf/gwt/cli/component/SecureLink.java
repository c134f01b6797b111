package ch.garlevan.tpf.gwt.cli.component;

import ch.garlevan.tpf.gwt.cli.TpfConsole;
import ch.garlevan.tpf.gwt.shared.containers.GwtLUser;

import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Widget;

/**
 * A link to a history token, shown only to a logged-on user who holds the key ("" for none).
 */
public class SecureLink {

    public static Widget getLink(TpfConsole console, String requiredKey, String caption, String historyToken) {
        Hyperlink l = new Hyperlink(caption, historyToken);
        GwtLUser u = console.getLUser();
        l.setVisible(u != null && u.hasKey(requiredKey));
        return l;
    }
}
