/*
 * Extension container tagged "EXT"; its code form drops a channel prefix that sits before the
 * first slash.
 */
package it.garlevan.app.queuemetrics.liveData.actions;

/**
 * Represents an extension containers
 */
public class PExtension extends StringContainer {


    @Override
    public String getContainerName() {
        return "EXT";
    }

    public PExtension(String pId) {
        super(pId);
    }


    public String asCode() {
        return getChannelNumber(getId());
    }

    public static String getChannelNumber(String pCh) {
        String ris = pCh;
        int i1 = pCh.indexOf("/");
        // The slash must be at index 2 or later, so "SIP/200" gives "200", while "A/200" and
        // "/200" stay whole.
        if (i1 > 1) {
            ris = pCh.substring(i1 + 1);
        }
        return ris;
    }
}
