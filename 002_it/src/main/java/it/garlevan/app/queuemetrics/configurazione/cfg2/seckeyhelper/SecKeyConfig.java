/*
 * Root JSON object of the security-key file, holding its categories. SecKeyConfigParser reads this
 * object, translates the category and key descriptions in place, and serializes it again.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2.seckeyhelper;

import java.util.ArrayList;
import java.util.List;

public class SecKeyConfig extends SecKeyBase {
    public static final String rootName = "config";
    private List<SecKeyCategory> categories = new ArrayList<>();

    public SecKeyConfig() {
        // This keeps blockId equal to the subtype name config that SecKeyJsonMixIn maps to this
        // class.
        super.setBlockId(rootName);
    }

    public List<SecKeyCategory> getCategories() {
        return this.categories;
    }

    public void setCategories(List<SecKeyCategory> list) {
        this.categories = list;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SecKeyConfig{");
        sb.append("blockId='").append(blockId).append('\'');
        sb.append(", categories=").append(categories);
        sb.append('}');
        return sb.toString();
    }
}
