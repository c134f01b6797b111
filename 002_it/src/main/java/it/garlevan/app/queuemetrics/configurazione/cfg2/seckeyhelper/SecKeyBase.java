/*
 * Common parent of the security-key JSON objects; holds the blockId type name that each subclass
 * sets in its constructor.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2.seckeyhelper;

public class SecKeyBase {
    public static final String blockIdName = "blockId";
    protected String blockId = "";

    public void setBlockId(String s) {
        blockId = s;
    }
}
