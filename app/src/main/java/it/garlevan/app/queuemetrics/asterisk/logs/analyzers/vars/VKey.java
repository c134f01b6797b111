package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars;

import java.io.Serializable;

/**
 * Lookup key of a known variable: its type and its value (the xref). Two keys are equal when
 * both type and value are equal, so it can be used in sets and as a map key.
 */
public class VKey implements Serializable {
	public final QmVariable var;
	public final String val;

	public VKey(QmVariable var, String val) {
		this.var = var;
		this.val = val;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		final VKey k = (VKey) o;
		if (var != k.var) return false;
		return val != null ? val.equals(k.val) : k.val == null;
	}

	@Override
	public int hashCode() {
		int result = var != null ? var.hashCode() : 0;
		result = 31 * result + (val != null ? val.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "VKey{" + var + "=" + val + '}';
	}
}
