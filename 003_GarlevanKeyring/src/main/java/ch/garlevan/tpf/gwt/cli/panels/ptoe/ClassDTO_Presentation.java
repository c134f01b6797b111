/*
 * Fills the FormPresentation template for class records: three text fields in the form, four text
 * columns in the table, and ClassDTO_PtoeMsg as the message that names the processor. toForm and
 * fromForm copy the values between the fields and the record being edited.
 */
package ch.garlevan.tpf.gwt.cli.panels.ptoe;

import ch.garlevan.tpf.gwt.shared.containers.dto.ClassDTO;
import ch.garlevan.tpf.gwt.shared.messages.ClassDTO_PtoeMsg;
import ch.garlevan.tpf.gwt.shared.messages.PtObjectEditorMsg;

import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.client.ui.TextBox;

/**
 * User classes: name, description and keys (separated by spaces).
 */
public class ClassDTO_Presentation extends FormPresentation<ClassDTO> {

    /**
     * field adds each box as the next form row, so the order of these fields is their order on
     * screen.
     */
    private final TextBox name = field("Name:", new TextBox());
    private final TextBox description = field("Description:", new TextBox());
    private final TextBox keys = field("Keys:", new TextBox());

    public ClassDTO_Presentation() {
        // The table name "ClassDTO" ends the editor's address, e.g. "USER-CLASS-EDITOR/ClassDTO".
        super("Edit class", "ClassDTO");
    }

    public void setupTable(CellTable<ClassDTO> tbl) {
        tbl.addColumn(column(new Text<ClassDTO>() {
            public String get(ClassDTO c) {
                // Concatenating with "" turns the numeric id into text.
                return "" + c.idClass;
            }
        }), "ID");
        tbl.addColumn(column(new Text<ClassDTO>() {
            public String get(ClassDTO c) {
                return c.name;
            }
        }), "Class");
        tbl.addColumn(column(new Text<ClassDTO>() {
            public String get(ClassDTO c) {
                return c.description;
            }
        }), "Description");
        tbl.addColumn(column(new Text<ClassDTO>() {
            public String get(ClassDTO c) {
                return c.keys;
            }
        }), "Keys");
    }

    public PtObjectEditorMsg getServerMessage() {
        // A new message on every call, since the editor sets op and record on it.
        return new ClassDTO_PtoeMsg();
    }

    protected ClassDTO newRecord() {
        return new ClassDTO();
    }

    protected void toForm(ClassDTO c) {
        name.setValue(c.name);
        description.setValue(c.description);
        keys.setValue(c.keys);
    }

    protected void fromForm(ClassDTO c) {
        // Writes into the record being edited itself; that same object goes to the save callback.
        c.name = name.getValue();
        c.description = description.getValue();
        c.keys = keys.getValue();
    }
}
