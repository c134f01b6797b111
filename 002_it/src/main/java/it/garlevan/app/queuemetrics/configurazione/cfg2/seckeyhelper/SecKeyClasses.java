/*
 * Root JSON object for the list of classes and their security keys.
 * SecKeyConfigParser.getClassesSecurityKeys fills the live list from getClasses and then
 * serializes this object.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2.seckeyhelper;

import java.util.ArrayList;
import java.util.List;

public class SecKeyClasses extends SecKeyBase {
    public static final String secKeyClasses = "classes";
    private List<SecKeyClass> classes = new ArrayList<>();

    public SecKeyClasses() {
        // This keeps the field equal to the subtype name that SecKeyJsonMixIn registers for this
        // class.
        super.setBlockId(secKeyClasses);
    }

    public List<SecKeyClass> getClasses() {
        return this.classes;
    }

    public void setClasses(List<SecKeyClass> list) {
        this.classes = list;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SecKeyClasses{");
        sb.append("blockId='").append(blockId).append('\'');
        sb.append(", classes=").append(classes);
        sb.append('}');
        return sb.toString();
    }
}
