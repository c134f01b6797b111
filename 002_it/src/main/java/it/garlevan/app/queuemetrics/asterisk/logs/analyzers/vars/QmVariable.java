package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars;

import it.garlevan.app.queuemetrics.liveData.actions.PVarName;
import it.garlevan.tpf.Str;

import java.io.Serializable;

/** Represents one of the several variable types which are known.
  */
public enum QmVariable implements Serializable {
	QM_CASE("QM_CASEID"),
	QM_CLIENT("QM_CLIENTID"),
	QM_AMO_NUMBER("QM_NUMID"),
	UNKNOWN("?");

	/** This is the internal name for the variable. */
	public final String qlogValue;

	/**
	 * Values go through Str.lc. buildIfKnown matches with a plain equals, so callers must pass
	 * names in that same form.
	 */
	QmVariable(String qlogValue) {
		this.qlogValue = Str.lc(qlogValue);
	}

	public PVarName asPVar() {
		return new PVarName(qlogValue);
	}

	/**
	 * An empty name or no match gives UNKNOWN. A null name throws NullPointerException at isEmpty.
	 */
	public static QmVariable buildIfKnown(final String qlog) {
		if (qlog.isEmpty()) {
			return UNKNOWN;
		}
		for (QmVariable var : QmVariable.values()) {
			if (var.qlogValue.equals(qlog)) {
				return var;
			}
		}
		return QmVariable.UNKNOWN;
	}
}
