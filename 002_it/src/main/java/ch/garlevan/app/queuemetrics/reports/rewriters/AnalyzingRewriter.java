/*
 * Collects the distinct non-empty agent names found on the input.tc and input.lc calls into two
 * public sets during rewrite, without writing to output. Callers can then read the taken-call
 * agents, optionally removing MS-Teams artifacts matched by two patterns or a "teams/" prefix, and
 * render any collection of names as one sorted, comma-separated string.
 */
package ch.garlevan.app.queuemetrics.reports.rewriters;

import ch.garlevan.app.queuemetrics.reports.QlogRewriter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.tpf.Str;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnalyzingRewriter extends QlogRewriter {

    private static final Logger logger = LoggerFactory.getLogger(AnalyzingRewriter.class);

    /**
     * Empty until rewrite runs; after that they hold the unmodifiable sets built by
     * getAgentsWithCalls.
     */
    public Set<String> agentsWithTakenCalls = Collections.emptySet();
    public Set<String> agentsWithLostCalls = Collections.emptySet();

    @Override
    public void rewrite() {
        agentsWithTakenCalls = getAgentsWithCalls(input.tc);
        agentsWithLostCalls = getAgentsWithCalls(input.lc);
    }

    public static Set<String> getAgentsWithCalls(List<? extends BasicCall> calls) {
        Set<String> callers = new HashSet<>();
        for (BasicCall bc : calls) {
            // Each agent goes through Str.s and blank results are skipped, so calls without an
            // agent add nothing; repeated agents collapse into one set entry.
            String a = Str.s(bc.getAgent());
            if (!a.isEmpty()) callers.add(a);
        }
        return Collections.unmodifiableSet(callers);
    }


    /**
     * A set of regular expressions designed to stop cluttering up the lists of
     * agents with MS-teams specific users
     */
    public static final Pattern rxpTeamsAgentiSconosciuti = Pattern.compile("(?i)^(agent/)?(teams/)?[0-9a-f]{6}$");
    /**
     * The first pattern matches six hex characters, optionally after "agent/" and/or "teams/",
     * ignoring case, e.g. "Agent/Teams/a1b2c3"; this one matches "+" followed by digits and
     * whitespace, e.g. "agent/+12 345".
     */
    public static final Pattern rxpTeamsNumeroDiTelefono = Pattern.compile("(?i)^(agent/)?\\+[0-9\\s]+$");

    public Set<String> removeMsTeamsAgentArtifacts(Set<String> rawAgents) {
        Set<String> cleaned = rawAgents.stream().filter(s -> {
            if (rxpTeamsAgentiSconosciuti.matcher(s).matches()) return false;
            if (rxpTeamsNumeroDiTelefono.matcher(s).matches()) return false;
            // any remaining agent of the form "teams/..." is removed as well
            if (s.startsWith("teams/")) return false;
            return true;
        }).collect(Collectors.toSet());
        // Warns only when something was dropped; the returned set is a new one in either case.
        if (cleaned.size() != rawAgents.size()) {
            logger.warn("MS-Teams agent artifacts cleanup: " +
                    "from " + rawAgents.size() + " to " + cleaned.size() + " agents");
        }
        return cleaned;
    }

    /**
     * Agents with taken calls, optionally cleaned of MS-Teams artifacts.
     */
    public Set<String> agentsWithTakenCalls(boolean cleanMsTeamsArtifacts) {
        Set<String> agents = agentsWithTakenCalls;
        // Without cleaning, the stored field itself is returned.
        if (cleanMsTeamsArtifacts) agents = removeMsTeamsAgentArtifacts(agents);
        return agents;
    }


    public static String listOfAgentsByName(Collection<String> agents) {
        List<String> as = agents
                .stream()
                .map(Str::lc).sorted().collect(Collectors.toList());

        String s = Str.join(as, ", ");
        return s;
    }
}
