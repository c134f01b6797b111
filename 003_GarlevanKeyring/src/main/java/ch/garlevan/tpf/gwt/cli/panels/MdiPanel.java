/*
 * Keeps the list open parallel to the TabPanel's tabs, index for index, so a tab position maps to
 * its panel. Adding, closing and clearing change both together and register or unregister the
 * panel with the console in step. Selecting a tab writes that panel's address as the history token
 * without firing a history event.
 */
package ch.garlevan.tpf.gwt.cli.panels;

import ch.garlevan.tpf.gwt.cli.TpfConsole;
import ch.garlevan.tpf.gwt.shared.containers.SecurePanelConfig;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TabPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * The panels in tabs, one tab for each local address. A panel is registered with the console
 * while its tab is open. The history token follows the tab shown, so a link to a panel whose tab
 * was closed works again.
 */
public class MdiPanel extends TabPanel implements SecurePanel {

    private final TpfConsole console = TpfConsole.getConsole();
    /**
     * In tab order: entry i is the panel shown in tab i.
     */
    private final List<SecurePanel> open = new ArrayList<SecurePanel>();
    private final SecurePanelConfig spConfig = new SecurePanelConfig()
            .setLocalAddress("++MDI++").setShortTitle("mdi").setFullTitle("mdi");

    public MdiPanel() {
        addSelectionHandler(new SelectionHandler<Integer>() {
            public void onSelection(SelectionEvent<Integer> event) {
                // false changes the token without firing a ValueChangeEvent to history handlers.
                History.newItem(open.get(event.getSelectedItem()).getSecurePanelConfig().getLocalAddress(), false);
            }
        });
    }

    public SecurePanelConfig getSecurePanelConfig() {
        return spConfig;
    }

    /**
     * Messages for the tab container itself are ignored.
     */
    public void dispatch(TpfMsg msg) {
    }

    /** A panel whose address is open already only gets its tab selected. */
    public void addSecurePanel(final SecurePanel p, boolean closable) {
        String a = p.getSecurePanelConfig().getLocalAddress();
        // Linear search by address; a second panel object under an open address is not added, its
        // tab is only selected.
        for (int i = 0; i < open.size(); i++) {
            if (open.get(i).getSecurePanelConfig().getLocalAddress().equals(a)) {
                selectTab(i);
                return;
            }
        }
        HorizontalPanel tab = new HorizontalPanel();
        tab.setSpacing(2);
        tab.add(new Label(p.getSecurePanelConfig().getShortTitle()));
        if (closable) {
            Button x = new Button("x");
            x.addClickHandler(new ClickHandler() {
                public void onClick(ClickEvent event) {
                    // Keeps the click from reaching the tab, so closing does not also select it.
                    event.stopPropagation();
                    close(p);
                }
            });
            tab.add(x);
        }
        // open must hold p before selectTab fires the selection handler, which looks the panel up
        // by index.
        open.add(p);
        add((Widget) p, tab);
        console.register(p);
        selectTab(open.size() - 1);
    }

    public void closeAllPanels() {
        for (SecurePanel p : new ArrayList<SecurePanel>(open)) {
            // Each panel gets PANEL_UNREGISTERED before all tabs are removed.
            console.unregister(p);
        }
        open.clear();
        clear();
    }

    private void close(SecurePanel p) {
        int i = open.indexOf(p);
        // A panel that is not open, e.g. after a second click on its close button, is ignored.
        if (i < 0) {
            return;
        }
        console.unregister(p);
        open.remove(i);
        remove(i);
        if (!open.isEmpty()) {
            // Selects the tab left of the closed one, or the first when tab 0 was closed; e.g.
            // closing tab 2 of 4 selects tab 1.
            selectTab(Math.max(0, i - 1));
        }
    }
}
