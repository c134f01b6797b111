/*
 * Variable-name container tagged "VAR", built either from a plain string or from a QmVariable's
 * qlogValue field.
 */
package it.garlevan.app.queuemetrics.liveData.actions;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.QmVariable;

/**
 * Represents a var(name) container
 */
public class PVarName extends StringContainer {

    public static final String BLANK_VARIABLE = "?";

    @Override
    public String getContainerName() {
        return "VAR";
    }

    public PVarName(String pId) {
        super(pId);
    }

    public PVarName(QmVariable pVar) {
        super(pVar.qlogValue);
    }

    public static PVarName build(String pVar) {
        return new PVarName(pVar);
    }

    @Override
    public String getQlogSafeValue() {
        // An empty qlog-safe value is replaced by "?", the same text as BLANK_VARIABLE, so an
        // empty name is written as a placeholder instead of nothing.
        String ris = super.getQlogSafeValue();
        if (ris.isEmpty()) {
            ris = "?";
        }
        return ris;
    }
}
