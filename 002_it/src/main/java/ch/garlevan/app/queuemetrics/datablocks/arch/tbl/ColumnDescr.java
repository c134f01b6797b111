/*
 * Describes one table column by display title, key name, value type and optional recap type; the
 * getters fall back when the title or the recap type is unset.
 */
package ch.garlevan.app.queuemetrics.datablocks.arch.tbl;

import it.garlevan.tpf.common.containers.LDecoder;

public class ColumnDescr {

    public String textName = "";
    public String name = "";
    public Col type = Col.INT;
    public Col recapType = null;

    public String getTitleAsIntlString(LDecoder oDec) {
        // A non-empty textName is returned as is; otherwise the name key is translated through the
        // decoder.
        if (this.textName.length() > 0) {
            return this.textName;
        } else {
            return oDec.k(this.name);
        }
    }

    public String getTitleAsString () {
        return this.textName.length() > 0 ? this.textName : this.name;
    }
    
    public Col getType() {
        return this.type;
    }
    
    public Col getRecapType() {
        return this.recapType == null ? this.type : this.recapType;
    }

}
