/*
 * Holds a case's xref, its name and the xref of its client, and build is the only way to create
 * one. It maps itself to a QM_CASE key and reports its client as an implied QM_CLIENT key, so
 * resolving a case also queues its client for lookup. Equality and hashing cover all three fields,
 * nulls included.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VarCase implements VarItem, Serializable {
	private String xref;
	private String name;
	private String clientXref;


	/**
	 * Private, so the static build is the only way to create an instance.
	 */
	private VarCase() { }


	public static VarCase build(final String name, final String xref, final String clientXref) {
		VarCase out = new VarCase();
		out.name = name;
		out.xref = xref;
		out.clientXref = clientXref;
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

	public String getClientXref() {
		return clientXref;
	}

	@Override
	public List<VKey> impliesVars() {
		List<VKey> out= new ArrayList<>();
		// Added even when clientXref is null, which gives a QM_CLIENT key with a null value.
		out.add(new VKey(QmVariable.QM_CLIENT, clientXref));
		return out;
	}

	@Override
	public VKey asVkey() {
		return new VKey(QmVariable.QM_CASE, xref);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("DbCase{");
		sb.append("xref='").append(xref).append('\'');
		sb.append(", name='").append(name).append('\'');
		sb.append(", clientXref='").append(clientXref).append('\'');
		sb.append('}');
		return sb.toString();
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final VarCase dbCase = (VarCase) o;

		if (xref != null ? !xref.equals(dbCase.xref) : dbCase.xref != null) return false;
		if (name != null ? !name.equals(dbCase.name) : dbCase.name != null) return false;
		return clientXref != null ? clientXref.equals(dbCase.clientXref) : dbCase.clientXref == null;

	}

	@Override
	public int hashCode() {
		// Combines the three field hashes with a factor of 31, counting null as 0, over the same
		// fields that equals compares.
		int result = xref != null ? xref.hashCode() : 0;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (clientXref != null ? clientXref.hashCode() : 0);
		return result;
	}
}
