/*
 * Holds a client's xref and name, and build is the only way to create one. It maps to a QM_CLIENT
 * key and implies no further keys, which ends the chain that a case starts. Equality and hashing
 * cover both fields, nulls included.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class VarClient implements VarItem, Serializable {
	private String xref;
	private String name;


	private VarClient() { }

	public static VarClient build(final String name, final String xref) {
		VarClient out = new VarClient();
		out.name = name;
		out.xref = xref;
		return out;
	}

	@Override
	public String getXref() {
		return xref;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public List<VKey> impliesVars() {
		// Returns an empty list, because a client leads to no other variable to look up.
		return Collections.emptyList();
	}

	@Override
	public VKey asVkey() {
		return new VKey(QmVariable.QM_CLIENT, xref);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("DbClient{");
		sb.append("xref='").append(xref).append('\'');
		sb.append(", name='").append(name).append('\'');
		sb.append('}');
		return sb.toString();
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final VarClient dbClient = (VarClient) o;

		if (xref != null ? !xref.equals(dbClient.xref) : dbClient.xref != null) return false;
		return name != null ? name.equals(dbClient.name) : dbClient.name == null;

	}

	@Override
	public int hashCode() {
		// Uses the same 31-based combination as the case, over xref and name only.
		int result = xref != null ? xref.hashCode() : 0;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		return result;
	}
}
