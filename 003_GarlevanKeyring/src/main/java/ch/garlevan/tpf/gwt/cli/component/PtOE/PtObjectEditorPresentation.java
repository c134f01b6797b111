package ch.garlevan.tpf.gwt.cli.component.PtOE;

import ch.garlevan.tpf.gwt.shared.containers.DTO;
import ch.garlevan.tpf.gwt.shared.messages.PtObjectEditorMsg;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;

import com.google.gwt.editor.client.SimpleBeanEditorDriver;
import com.google.gwt.user.cellview.client.CellTable;

import java.util.List;

/**
 * What a PtObjectEditor needs from the app: the columns, the message naming the processor, the
 * form that edits a record (it calls the callback to save), and its settings.
 */
public interface PtObjectEditorPresentation<T> {

    void setupTable(CellTable<T> tbl);

    /** The editor driver of the form, if it uses one. */
    SimpleBeanEditorDriver getDriver();

    /** A new message of the subclass that names the processor. */
    PtObjectEditorMsg getServerMessage();

    void editNewRecord();

    void editRecord(DTO rec);

    void setCallback(PtObjectEditor.PtoeCallback callback);

    /** Messages the editor sends when it starts; their answers come to dispatchMessage. */
    List<TpfMsg> sendMessagesOnInit();

    void dispatchMessage(TpfMsg message);

    void setPrefs(PtObjectEditorCfg prefs);

    PtObjectEditorCfg getPrefs();

    /** False to keep the record. */
    boolean deleteRecord(DTO rec);
}
