/*
 * Wires a CellTable to the console: the AsyncDataProvider turns each change of the visible range
 * into a FETCH message, and the buttons and the presentation's save callback turn into DELETE and
 * COMMIT messages. Every request leaves through send with this editor's address as toPanel, so the
 * console routes the answers back to dispatch. There FETCH answers fill the rows, COMMIT and
 * DELETE answers reload the page and notify the owner panel, and every other message goes to the
 * presentation. getServerMessage is called for each request and its result is filled in place, so
 * each call is expected to yield a new message.
 */
package ch.garlevan.tpf.gwt.cli.component.PtOE;

import ch.garlevan.tpf.gwt.cli.TpfConsole;
import ch.garlevan.tpf.gwt.cli.panels.SecurePanel;
import ch.garlevan.tpf.gwt.shared.containers.DTO;
import ch.garlevan.tpf.gwt.shared.containers.SecurePanelConfig;
import ch.garlevan.tpf.gwt.shared.messages.PtObjectEditorEventMsg;
import ch.garlevan.tpf.gwt.shared.messages.PtObjectEditorMsg;
import ch.garlevan.tpf.gwt.shared.messages.SecurePanelMsg;
import ch.garlevan.tpf.gwt.shared.messages.SvcStatus;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.DoubleClickEvent;
import com.google.gwt.event.dom.client.DoubleClickHandler;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.view.client.DefaultSelectionEventManager;
import com.google.gwt.user.cellview.client.SimplePager;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.view.client.AsyncDataProvider;
import com.google.gwt.view.client.HasData;
import com.google.gwt.view.client.Range;
import com.google.gwt.view.client.SingleSelectionModel;

import java.util.List;

/**
 * A paged table of records with New, Edit, Delete and Refresh, as its presentation's settings
 * allow. Pages, saves and removals go to the processor that the presentation's message names;
 * the answers come back to this editor (its address is PtObjectEditorCfg.getAddress()), which
 * must be registered with the console. After a save or a removal the panel holding the editor
 * gets a PtObjectEditorEventMsg.
 */
public class PtObjectEditor<T extends DTO> extends VerticalPanel implements SecurePanel {

    /** Called by the presentation's form to save a record. */
    public interface PtoeCallback {
        /**
         * msg is a new server message from the presentation; the editor sets op COMMIT and the
         * record on it before sending.
         */
        void onSave(PtObjectEditorMsg msg, DTO record);
    }

    private final TpfConsole console = TpfConsole.getConsole();
    private final PtObjectEditorPresentation<T> pres;
    /**
     * The presentation's settings, read in the constructor; the buttons are built once from its
     * flags, so later flag changes add or remove none.
     */
    private final PtObjectEditorCfg cfg;
    /**
     * Its address comes from cfg.getAddress(), e.g. owner "USER-CLASS-EDITOR" and table "ClassDTO"
     * give "USER-CLASS-EDITOR/ClassDTO"; answers are routed by it.
     */
    private final SecurePanelConfig spConfig;
    private final CellTable<T> table;
    /**
     * At most one row is selected; Edit, double click and Delete act on it and do nothing when no
     * row is.
     */
    private final SingleSelectionModel<T> selection = new SingleSelectionModel<T>();
    private final AsyncDataProvider<T> provider;

    public PtObjectEditor(PtObjectEditorPresentation<T> presentation) {
        pres = presentation;
        cfg = pres.getPrefs();
        spConfig = new SecurePanelConfig().setLocalAddress(cfg.getAddress())
                .setShortTitle(cfg.tableName).setFullTitle(cfg.tableName);

        // The page size is numRows (15 by default), which is also the count asked for by each
        // FETCH.
        table = new CellTable<T>(cfg.numRows);
        pres.setupTable(table);
        table.setSelectionModel(selection, DefaultSelectionEventManager.<T>createDefaultManager());
        // The pager changes the table's visible range, which calls onRangeChanged and so sends a
        // FETCH for the new page.
        SimplePager pager = new SimplePager();
        pager.setDisplay(table);

        HorizontalPanel buttons = new HorizontalPanel();
        buttons.setSpacing(5);
        if (cfg.canCreateNew) {
            buttons.add(button("New", new ClickHandler() {
                public void onClick(ClickEvent event) {
                    pres.editNewRecord();
                }
            }));
        }
        if (cfg.canEdit) {
            buttons.add(button("Edit", new ClickHandler() {
                public void onClick(ClickEvent event) {
                    editSelected();
                }
            }));
            // A double click anywhere in the table edits the selected row, if there is one.
            table.addDomHandler(new DoubleClickHandler() {
                public void onDoubleClick(DoubleClickEvent event) {
                    editSelected();
                }
            }, DoubleClickEvent.getType());
        }
        if (cfg.canDelete) {
            buttons.add(button("Delete", new ClickHandler() {
                public void onClick(ClickEvent event) {
                    T rec = selection.getSelectedObject();
                    // Short-circuit order: nothing is asked without a selection, and deleteRecord
                    // is consulted only after the user confirmed; a false from it keeps the record
                    // and sends nothing.
                    if (rec != null && Window.confirm("Delete the selected record?") && pres.deleteRecord(rec)) {
                        PtObjectEditorMsg m = pres.getServerMessage();
                        m.op = PtObjectEditorMsg.Op.DELETE;
                        m.record = rec;
                        send(m);
                    }
                }
            }));
        }
        if (cfg.canSearch) {
            buttons.add(button("Refresh", new ClickHandler() {
                public void onClick(ClickEvent event) {
                    reload();
                }
            }));
        }
        add(table);
        add(pager);
        add(buttons);

        pres.setCallback(new PtoeCallback() {
            public void onSave(PtObjectEditorMsg msg, DTO record) {
                msg.op = PtObjectEditorMsg.Op.COMMIT;
                msg.record = record;
                send(msg);
            }
        });
        provider = new AsyncDataProvider<T>() {
            @Override
            protected void onRangeChanged(HasData<T> display) {
                // Start and length of the visible range, e.g. the third page at 15 rows gives
                // start 30 and count 15.
                Range r = display.getVisibleRange();
                PtObjectEditorMsg m = pres.getServerMessage();
                m.op = PtObjectEditorMsg.Op.FETCH;
                m.start = r.getStart();
                m.count = r.getLength();
                send(m);
            }
        };
        // Attaching the table calls onRangeChanged at once, so the first FETCH is sent from inside
        // the constructor.
        provider.addDataDisplay(table);
        // Init messages get this editor as toPanel, so their answers come to dispatch and, unless
        // they are OK answers of the editor's own processor, go on to the presentation.
        for (TpfMsg m : pres.sendMessagesOnInit()) {
            m.toPanel = spConfig.getLocalAddress();
            console.sendMessage(m);
        }
    }

    public SecurePanelConfig getSecurePanelConfig() {
        return spConfig;
    }

    /** Fetches the records again, e.g. after a filter changed; a rule of null only reloads. */
    public void setDependentRule(Object rule) {
        // The rule argument is not read; every call just fetches the current page again.
        reload();
    }

    @SuppressWarnings("unchecked")
    public void dispatch(TpfMsg msg) {
        // The console's register and unregister notices stop here and never reach the
        // presentation.
        if (msg instanceof SecurePanelMsg) {
            return;
        }
        // Only OK answers of this editor's own processor are handled here; ERROR answers never
        // arrive, since the console shows them instead of delivering them.
        if (msg instanceof PtObjectEditorMsg && msg.responseStatus == SvcStatus.OK
                && msg.getProcessor().equals(pres.getServerMessage().getProcessor())) {
            PtObjectEditorMsg m = (PtObjectEditorMsg) msg;
            switch (m.op) {
                case FETCH:
                    // The count is marked exact, so the pager knows the total, e.g. 42 records at
                    // 15 rows give three pages.
                    provider.updateRowCount(m.recordCount, true);
                    // The double cast reads the DTO list as rows of T; they are placed at the
                    // answer's start, not at the current range.
                    provider.updateRowData(m.start, (List<T>) (List<?>) m.records);
                    return;
                case COMMIT:
                    reload();
                    // deliver skips the server; with ownerAddress "" the event goes to a panel
                    // registered under "", if any, else the console only logs a warning.
                    console.deliver(PtObjectEditorEventMsg.build(cfg.ownerAddress, PtObjectEditorEventMsg.Event.UPDATE_SUCCEDED));
                    return;
                case DELETE:
                    // Clearing first keeps the removed record from staying selected for Edit or
                    // Delete.
                    selection.clear();
                    reload();
                    console.deliver(PtObjectEditorEventMsg.build(cfg.ownerAddress, PtObjectEditorEventMsg.Event.DELETE_SUCCEDED));
                    return;
            }
        }
        // anything else (e.g. the answers to sendMessagesOnInit) is the presentation's
        pres.dispatchMessage(msg);
    }

    private void editSelected() {
        T rec = selection.getSelectedObject();
        if (rec != null) {
            pres.editRecord(rec);
        }
    }

    private void reload() {
        // Clearing the data with the same range and forcing the event makes onRangeChanged fetch
        // the current page again.
        table.setVisibleRangeAndClearData(table.getVisibleRange(), true);
    }

    private void send(PtObjectEditorMsg m) {
        // Each request is addressed back to this editor, so its answer reaches dispatch.
        m.toPanel = spConfig.getLocalAddress();
        console.sendMessage(m);
    }

    private static Button button(String caption, ClickHandler h) {
        Button b = new Button(caption);
        b.addClickHandler(h);
        return b;
    }
}
