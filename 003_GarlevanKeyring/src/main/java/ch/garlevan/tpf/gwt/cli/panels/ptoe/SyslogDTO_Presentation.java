/*
 * Shows syslog rows read-only in a table of seven columns: the date, the user, the action's label
 * and four free texts. buildPanel wraps a new presentation in a PtObjectEditor, which calls
 * setupTable for the columns and fetches rows with the message from getServerMessage. The action
 * column turns each numeric code into a label through the SyslogCodes given to the constructor.
 * The edit, callback and message hooks have empty bodies.
 */
package ch.garlevan.tpf.gwt.cli.panels.ptoe;

import ch.garlevan.tpf.gwt.cli.component.PtOE.PtObjectEditor;
import ch.garlevan.tpf.gwt.cli.component.PtOE.PtObjectEditorCfg;
import ch.garlevan.tpf.gwt.cli.component.PtOE.PtObjectEditorPresentation;
import ch.garlevan.tpf.gwt.shared.containers.DTO;
import ch.garlevan.tpf.gwt.shared.containers.dto.SyslogDTO;
import ch.garlevan.tpf.gwt.shared.messages.PtObjectEditorMsg;
import ch.garlevan.tpf.gwt.shared.messages.SyslogDTO_PtoeMsg;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;
import ch.garlevan.tpf.gwt.shared.syslog.SyslogCodes;

import com.google.gwt.cell.client.DateCell;
import com.google.gwt.cell.client.TextCell;
import com.google.gwt.editor.client.SimpleBeanEditorDriver;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.Column;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The syslog as a read-only list, newest first; actions shown with the app's labels.
 */
public class SyslogDTO_Presentation implements PtObjectEditorPresentation<SyslogDTO> {

    private final SyslogCodes codes;
    /**
     * Twenty rows per page unless setPrefs swaps in another configuration; the constructor adds
     * the table name to this default object.
     */
    private PtObjectEditorCfg cfg = PtObjectEditorCfg.buildDefault().setRowCount(20);

    public SyslogDTO_Presentation(SyslogCodes codes) {
        this.codes = codes;
        cfg.tableName = "SyslogDTO";
    }

    public static PtObjectEditor<SyslogDTO> buildPanel(SyslogCodes codes) {
        return new PtObjectEditor<SyslogDTO>(new SyslogDTO_Presentation(codes));
    }

    public void setupTable(CellTable<SyslogDTO> tbl) {
        tbl.addColumn(new Column<SyslogDTO, Date>(new DateCell(DateTimeFormat.getFormat("yyyy-MM-dd HH:mm:ss"))) {
            public Date getValue(SyslogDTO o) {
                return o.date;
            }
        }, "Date");
        tbl.addColumn(text(0), "User");
        tbl.addColumn(text(1), "Action");
        // Fields 2 to 5 fill the headers Text 1 to Text 4: i = 4 gives field 5, which falls to the
        // default branch and shows text4.
        for (int i = 1; i <= 4; i++) {
            tbl.addColumn(text(i + 1), "Text " + i);
        }
    }

    private Column<SyslogDTO, String> text(final int field) {
        return new Column<SyslogDTO, String>(new TextCell()) {
            public String getValue(SyslogDTO o) {
                switch (field) {
                    case 0: return o.user;
                    // A code with no entry in SyslogCodes shows as the number itself, so action 7
                    // without a label reads "7".
                    case 1: return codes.getLabel(o.action);
                    case 2: return o.text1;
                    case 3: return o.text2;
                    case 4: return o.text3;
                    default: return o.text4;
                }
            }
        };
    }

    public SimpleBeanEditorDriver getDriver() {
        return null;
    }

    public PtObjectEditorMsg getServerMessage() {
        return new SyslogDTO_PtoeMsg();
    }

    public void editNewRecord() {
    }

    public void editRecord(DTO rec) {
    }

    public void setCallback(PtObjectEditor.PtoeCallback callback) {
    }

    public List<TpfMsg> sendMessagesOnInit() {
        return Collections.<TpfMsg>emptyList();
    }

    public void dispatchMessage(TpfMsg message) {
    }

    /**
     * Replaces the whole object, including the tableName set in the constructor.
     */
    public void setPrefs(PtObjectEditorCfg prefs) {
        cfg = prefs;
    }

    public PtObjectEditorCfg getPrefs() {
        return cfg;
    }

    public boolean deleteRecord(DTO rec) {
        return false;
    }
}
