package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars;

import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentCall;
import ch.garlevan.app.queuemetrics.qap.dataStructures.Cases;
import ch.garlevan.app.queuemetrics.qap.dataStructures.Clients;
import ch.garlevan.app.queuemetrics.reports.ComposableFilter;
import ch.garlevan.app.queuemetrics.reports.filters.Flt;
import ch.garlevan.app.queuemetrics.reports.filters.rewriters.FindFiltersBasedOnVariables;
import ch.garlevan.app.queuemetrics.reports.filters.rewriters.FindFiltersBasedOnVariables.VarsInFilter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.StreamU;
import it.garlevan.tpf.common.containers.MiniTimer;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Helper class to take care of decoding all variables and their
 * information.
 * <p>The logic is simple: accumulate variables from various sources,
 * then decode them all at once.
 * <p>The problem it solves is resolving a number of "keys" to a number
 * of "names": e.g. "what's the client name for clientID=1234".</p>
 */
public class VariableDecoder implements Serializable {
	private static final Logger logger= LoggerFactory.getLogger(VariableDecoder.class);

	/**
	 * Max xrefs per database query. For example, 120000 keys make three queries of 50000, 50000
	 * and 20000.
	 */
	public static final int XREF_CHUNK_SIZE = 50000;

	/**
	 * pendingKeys holds keys awaiting lookup and cachedKeys holds resolved items. A key found in
	 * cachedKeys is not queued again by setIfKnownVar.
	 */
	protected Set<VKey> pendingKeys = new HashSet<>();
	protected Map<VKey, VarItem> cachedKeys = new HashMap<>();
	long createdAt = System.currentTimeMillis();


	public static VariableDecoder build() {
		return new VariableDecoder();
	}


	public VariableDecoder addTakenCalls(List<TakenCall> calls) {
		for (TakenCall call : calls) {
			final Map<String, String> variables = call.getVariables();
			addCallVariables(variables);
		}
		return this;
	}


	public VariableDecoder addAgentCalls(List<AgentCall> calls) {
		for (AgentCall call : calls) {
			Map<String, String> vars = call.getCallVariables();
			addCallVariables(vars);
		}
		return this;
	}

	public String quickStats() {
		return Str.str("Pending=", pendingKeys.size()," Cached=", cachedKeys.size());
	}

	public void addCallVariables(final Map<String, String> vars) {
		for (Map.Entry<String, String> entry : vars.entrySet()) {
			setIfKnownVar(entry.getKey(), entry.getValue());
		}
	}


	/**
	 * Unknown variable names are ignored. True means the key is queued, including when it was
	 * already pending. Null or empty values are queued as they are.
	 */
	public boolean setIfKnownVar(String varName, final String value) {
		QmVariable var = QmVariable.buildIfKnown(varName);
		if (var != QmVariable.UNKNOWN) {
			VKey key= new VKey(var, value);
			if (!cachedKeys.containsKey(key)) {
				pendingKeys.add(key);
				return true;
			}
		}
		return false;
	}


	/**
	 * Items from other replace ours under the same key. Anything now resolved is then dropped from
	 * pending.
	 */
	public void merge(VariableDecoder other) {
		cachedKeys.putAll(other.cachedKeys);
		pendingKeys.addAll(other.pendingKeys);
		pendingKeys.removeAll(cachedKeys.keySet());
	}


	/** Takes the accumulated keys and looks them up in the database,
	 *   one variable type at a time.
	 * <p>All the known entities are looked up by XREF.</p>
	 * @throws TechException
	 */
	public VariableDecoder solve(Connection dbc) throws TechException {

		MiniTimer mt= new MiniTimer();

		// Some entries imply more entries in other tables:
		// e.g. a QM_CLIENT implied by QM_CASE

		// 0. QM_CASE
		{
			// Cases go first because loading them queues their clients' keys. The client step
			// below resolves those in the same call. With the order reversed, those keys would
			// remain and the check below would throw.
			List<VKey> vKeys =  removeKeysFor(QmVariable.QM_CASE);
			loadEntries(dbc,vKeys);
		}
		{
			List<VKey> vKeys =  removeKeysFor(QmVariable.QM_CLIENT);
			loadEntries(dbc,vKeys);
		}
		{
			// Not looked up: just discarded
			removeKeysFor(QmVariable.QM_AMO_NUMBER);
		}

		// Any key left at this point has a type with no loader, so solve fails instead of leaving
		// it unresolved.
		if (!pendingKeys.isEmpty()) {
			throw new IllegalArgumentException("Cases are expected to be empty, but I have: " + pendingKeys);
		}

		mt.logSlow(logger, "solve()");

		return this;
	}



	/** Returns the keys for the requested variable, removing them at the same time. */
	private List<VKey> removeKeysFor(QmVariable varName) {
		// All keys of this type are removed, whether or not the lookup finds them.
		List<VKey> keys = pendingKeys.stream().filter(k -> k.var== varName).collect(Collectors.toList());
		pendingKeys.removeAll(keys);
		return keys;
	}


	/** Loads the actual entries from the list, loading them in batches.
	 * @param dbc
	 * @param keys
	 */
	public void loadEntries(Connection dbc, List<VKey> keys) throws TechException {

		if (keys.isEmpty()) {
			return;
		}

		// The first key's type picks the loader for all keys. Callers pass keys of a single type,
		// as removeKeysFor returns.
		final QmVariable var = keys.get(0).var;
		List<List<String>> chunkedXrefs = keys.stream().map(k -> k.val).collect(StreamU.chunked(XREF_CHUNK_SIZE)).collect(Collectors.toList());
		for (List<String> xrefList : chunkedXrefs) {
			MiniTimer mt = new MiniTimer();
			final List<VarItem> vars = loadEntrySet(dbc, var, xrefList);
			// The count logged is the size of the whole key list, not of this chunk.
			mt.logSlow(logger, "Var: {} - Decoded {} entries from {} searched", var, vars.size(), keys.size());
			Set<VKey> morePending = vars.stream().map(VarItem::impliesVars).flatMap(Collection::stream).collect(Collectors.toSet());
			for (VarItem v : vars) {
				// Xrefs the database does not return are neither cached nor pending. The getters
				// then fall back to the raw xref.
				cachedKeys.put(v.asVkey(), v);
			}

			// Implied keys are queued even if already cached, so they are fetched again by the
			// next step.
			pendingKeys.addAll(morePending);
		}
	}


	public List<VarItem> loadEntrySet(Connection dbc, QmVariable var, final List<String> xrefs) throws TechException {
		switch (var) {
			case QM_CASE:
				return Cases.fetchVarCases(dbc,xrefs);
			case QM_CLIENT:
				return Clients.fetchVarClients(dbc,xrefs);
			default:
				throw new IllegalArgumentException("Would not know how to load entries for "+var+" - values:"+xrefs);
		}
	}


	/** Returns the VarItem corresponding to the variable,
	 *  if it exists, or null otherwise.
	 * @param var  QmVariable to lookup
	 * @param key  xref to lookup for
	 * @return The corresponding VarItem, or null
	 */
	public VarItem peek(QmVariable var, final String key) {
		return cachedKeys.get(new VKey(var,key));
	}


	/** Returns the case corresponding to the specified call variables,
	 * or null if they do not contain a QM_CASEID variable.
	 * <p>The QM_CASEID variable might be unresolved: maybe the corresponding
	 *  QCase was not found in the database, maybe this filter result set never
	 *  selected it.</p>
	 */
	public VarCase getCase(Map<String,String> vars) {
		// Call variables are looked up by the lower-cased name held in qlogValue.
		final String caseXref = vars.get(QmVariable.QM_CASE.qlogValue);
		if (emptyName(caseXref)) {
			return null;
		}


		VarItem varCase = cachedKeys.get(new VKey(QmVariable.QM_CASE, caseXref));
		if (varCase != null) {
			// We've seen it
			return (VarCase) varCase;
		}

		// We have not this case, but we know the name
		return VarCase.build(caseXref, caseXref, null);
	}

	public VarCase getCase(InfoRecord ir) {
		return getCase(ir.getVariables());
	}

	public VarCase getCase(AgentCall call) {
		return getCase(call.getCallVariables());
	}

	public VarClient getClient(Map<String, String> vars) {
		final String clientXref= vars.get(QmVariable.QM_CLIENT.qlogValue);
		// Only a missing QM_CLIENTID falls back to the case. An empty one goes straight to
		// decodeClientXref and gives null.
		if (clientXref==null) {
			// Try the parent
			VarCase vCase = getCase(vars);
			if (vCase==null) {
				// Nope, nothing we could do
				return null;
			} else {
				// There's a parent!
				return decodeClientXref(vCase.getClientXref());
			}
		} else {
			// The QM_CLIENTID is set, use that!
			return decodeClientXref(clientXref);
		}
	}

	private VarClient decodeClientXref(String xref) {
		if (emptyName(xref)) {
			return null;
		}

		VarItem vClient = cachedKeys.get(new VKey(QmVariable.QM_CLIENT, xref));
		if (vClient != null) {
			// We've seen it
			return (VarClient) vClient;
		}

		// Not resolved: use the xref as its name
		return VarClient.build(xref,xref);
	}

	private boolean emptyName(final String xref) {
		return xref == null || xref.length()==0;
	}

	public VarClient getClient(InfoRecord ir) {
		return getClient(ir.getVariables());
	}

	public VarClient getClient(AgentCall call) {
		return getClient(call.getCallVariables());
	}


	/** Extracts the client and case vars mentioned in the filter
	 * and looks up their names in the database.
	 */
	public static VarsInFilter decodeAllVarsInFilter(Connection dbc, final String filterText) throws TechException {
		VarsInFilter in= extractAttributesFromFilter(filterText);
		VarsInFilter out= VarsInFilter.build();

		// Ask the DB to read them all
		out.clients= Clients.fetchVarClients(dbc,in.clients.keySet()).stream().collect(Collectors.toMap(VarItem::getXref, VarItem::getName));
		out.cases= Cases.fetchVarCases(dbc,in.cases.keySet()).stream().collect(Collectors.toMap(VarItem::getXref, VarItem::getName));

		return out;
	}


	/** Parses the filter and collects the vars which are
	 *   mentioned inside of it.
	 */
	protected static VarsInFilter extractAttributesFromFilter(final String filterText) {
		// A null or empty filter gives an empty result without parsing.
		if (filterText==null) {
			return VarsInFilter.build();
		}
		if (filterText.isEmpty()) {
			return VarsInFilter.build();
		}

		try {
			// Rip it apart
			ComposableFilter flt= Flt.fromString(filterText);
			FindFiltersBasedOnVariables xx= FindFiltersBasedOnVariables.build();
			flt.rewrite(xx);
			return xx.readValues();
		} catch(Exception e) {
			logger.warn("Cannot extract attributes from incorrect filter {}", filterText, e);
			return VarsInFilter.build();
		}

	}

}
