package ch.garlevan.tpf.gwt.cli.component.PtOE;

import ch.garlevan.tpf.gwt.shared.containers.SecurePanelConfig;

/**
 * What a PtObjectEditor offers (new, edit, delete, list), its page size, and where it lives:
 * the panel that holds it (which gets its events) and its table name.
 */
public class PtObjectEditorCfg {

    public boolean canDelete = false;
    public boolean canEdit = false;
    public boolean canCreateNew = false;
    public boolean canSearch = true;
    public int numRows = 15;
    public String tableName = "";
    /** The local address of the panel holding the editor; "" for none. */
    public String ownerAddress = "";

    public static PtObjectEditorCfg buildDefault() {
        return new PtObjectEditorCfg();
    }

    /** An editor held by the panel, whose rows can be picked for edit and delete. */
    public static PtObjectEditorCfg buildSelectableList(SecurePanelConfig owner) {
        PtObjectEditorCfg c = buildDefault();
        c.ownerAddress = owner.getLocalAddress();
        return c;
    }

    public PtObjectEditorCfg setRowCount(int numRows) {
        this.numRows = numRows;
        return this;
    }

    /** The editor's own local address. */
    public String getAddress() {
        return ownerAddress.isEmpty() ? tableName : ownerAddress + "/" + tableName;
    }
}
