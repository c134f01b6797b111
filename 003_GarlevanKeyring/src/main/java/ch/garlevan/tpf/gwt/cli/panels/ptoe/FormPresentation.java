/*
 * Serves both as the record form and as the presentation: it is itself the modal DialogBox, built
 * in the constructor with a FlexTable for fields and Close and Save buttons. editRecord keeps the
 * record in current, fills the form through toForm and shows it; Save copies the fields back
 * through fromForm and passes a new server message and the record to the callback the editor set.
 * Subclasses add fields with field, in the order of their rows, and columns with column. getPrefs
 * stamps the table name onto the settings, from which the editor builds its address.
 */
package ch.garlevan.tpf.gwt.cli.panels.ptoe;

import ch.garlevan.tpf.gwt.cli.component.PtOE.PtObjectEditor;
import ch.garlevan.tpf.gwt.cli.component.PtOE.PtObjectEditorCfg;
import ch.garlevan.tpf.gwt.cli.component.PtOE.PtObjectEditorPresentation;
import ch.garlevan.tpf.gwt.shared.containers.DTO;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;

import com.google.gwt.cell.client.TextCell;
import com.google.gwt.editor.client.SimpleBeanEditorDriver;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.Collections;
import java.util.List;

/**
 * A presentation whose record is edited in a modal form of captioned fields, with Close and
 * Save; the subclasses give the columns, the fields and the message.
 */
public abstract class FormPresentation<T extends DTO> extends DialogBox implements PtObjectEditorPresentation<T> {

    /** A text of a record, for a column. */
    public interface Text<T> {
        String get(T rec);
    }

    protected final FlexTable form = new FlexTable();
    /**
     * Set by PtObjectEditor in its constructor; while null, Save only copies the fields and
     * closes.
     */
    protected PtObjectEditor.PtoeCallback callback = null;
    /**
     * Replaced by setPrefs; the default has no owner, so the editor's address is the bare table
     * name.
     */
    protected PtObjectEditorCfg cfg = PtObjectEditorCfg.buildDefault();
    /**
     * The record the form shows; set by editRecord and changed in place by Save.
     */
    protected T current = null;
    private final String tableName;

    protected FormPresentation(String title, String tableName) {
        this.tableName = tableName;
        Button close = new Button("Close");
        close.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                hide();
            }
        });
        Button save = new Button("Save");
        save.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // fromForm writes into current itself, so a record from editNewRecord is filled in
                // before it is sent.
                fromForm(current);
                if (callback != null) {
                    // Each save gets a new message from getServerMessage; the editor sets op
                    // COMMIT on it.
                    callback.onSave(getServerMessage(), current);
                }
                hide();
            }
        });
        HorizontalPanel row = new HorizontalPanel();
        row.setSpacing(10);
        row.add(close);
        row.add(save);
        VerticalPanel vp = new VerticalPanel();
        form.setCellSpacing(5);
        vp.add(form);
        vp.add(row);
        setWidget(vp);
        setText(title);
        // Modal, so input outside the dialog is ignored while a record is edited.
        setModal(true);
    }

    protected abstract T newRecord();

    protected abstract void toForm(T rec);

    protected abstract void fromForm(T rec);

    /** Adds a captioned field as the next row of the form. */
    protected <W extends Widget> W field(String caption, W w) {
        // getRowCount is the next free row, e.g. the third field goes to row 2 with its caption in
        // column 0.
        int r = form.getRowCount();
        form.setWidget(r, 0, new Label(caption));
        form.setWidget(r, 1, w);
        return w;
    }

    protected Column<T, String> column(final Text<T> text) {
        // Each column shows the Text's string in a read-only TextCell.
        return new Column<T, String>(new TextCell()) {
            public String getValue(T rec) {
                return text.get(rec);
            }
        };
    }

    public void editNewRecord() {
        // New and Edit share one form; only the record differs.
        editRecord(newRecord());
    }

    @SuppressWarnings("unchecked")
    public void editRecord(DTO rec) {
        // The unchecked cast relies on the editor passing only records of T.
        current = (T) rec;
        toForm(current);
        center();
    }

    public SimpleBeanEditorDriver getDriver() {
        // No editor driver: the fields are copied by toForm and fromForm instead.
        return null;
    }

    public void setCallback(PtObjectEditor.PtoeCallback callback) {
        this.callback = callback;
    }

    /**
     * No init messages are sent, so dispatchMessage below has nothing of its own to receive and
     * ignores all.
     */
    public List<TpfMsg> sendMessagesOnInit() {
        return Collections.<TpfMsg>emptyList();
    }

    public void dispatchMessage(TpfMsg message) {
    }

    public void setPrefs(PtObjectEditorCfg prefs) {
        cfg = prefs;
    }

    public PtObjectEditorCfg getPrefs() {
        // The table name is written on every call, so settings given through setPrefs take it too
        // before the editor builds its address.
        cfg.tableName = tableName;
        return cfg;
    }

    /**
     * Never vetoes, so a confirmed Delete is always sent.
     */
    public boolean deleteRecord(DTO rec) {
        return true;
    }
}
