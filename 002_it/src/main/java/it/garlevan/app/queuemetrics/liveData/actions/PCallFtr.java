package it.garlevan.app.queuemetrics.liveData.actions;

import it.garlevan.tpf.Str;

/**
 * Represents a call Free Text Reason
 */
public class PCallFtr {

    // Identifier for this FTR
    private String id;

    // Free text message, if present
    private String freeText;

    /**
     * Build a new call FTR
     *
     * @param pId code
     * @param pMessage free text message, can be null or empty...
     */
    public PCallFtr(String pId, String pMessage) {
        id = Str.s(pId);
        freeText = Str.s(pMessage);
    }

    public void setId(String pId) {
        id = pId;
    }

    public String getId() {
        return id;
    }

    public void setFreeText(String pFreeText) {
        freeText = pFreeText;
    }

    public String getFreeText() {
        return freeText;
    }

    @Override
    public String toString() {
        if (freeText.isEmpty()) {
            return Str.str("FTR:", id);
        } else {
            return Str.str("FTR:", id, "/", freeText);
        }
    }

    public String toCodeAndMessage() {
        String remark = getQlogSafeFreeText();
        if (remark.isEmpty()) {
            return getId();
        } else {
            return Str.str(getId(), "|", remark);
        }
    }

    public String getQlogSafeFreeText() {
        return StringContainer.makeQlogSafeValue(getFreeText());
    }


}
