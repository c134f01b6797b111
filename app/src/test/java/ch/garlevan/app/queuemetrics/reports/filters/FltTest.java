/*
 * Tests the filter language: FilterParser reads and prints the parenthesized filter strings, and
 * Flt.fromString builds ComposableFilter trees that accept or reject calls and agent sessions.
 * optimize() folds children of fixed outcome into PASS_ALL or PASS_NONE nodes. rewrite() walks a
 * tree through a FilterRewriter, here one that expands agent-group nodes into agent filters, which
 * must happen before such a tree can be evaluated.
 */
package ch.garlevan.app.queuemetrics.reports.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;
import ch.garlevan.app.queuemetrics.reports.ComposableFilter.MODE;
import ch.garlevan.app.queuemetrics.reports.filters.parser.FilterParser;
import ch.garlevan.app.queuemetrics.reports.filters.parser.TokenizedFilter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FltTest {

    /**
     * A taken call with the given agent, completion code and wait; its caller's digits, 390255501,
     * differ from the number the first test excludes.
     */
    static TakenCall taken(String agent, String outcome, int wait) {
        TakenCall tc = new TakenCall();
        tc.setAgent(agent);
        tc.setComplCode(outcome);
        tc.setWaitLen(wait);
        tc.setCaller("+39 (02) 555-01");
        return tc;
    }

    static AgentSession session(String agent) {
        AgentSession as = new AgentSession();
        as.setAgent(agent);
        return as;
    }

    @Test
    void filterStringRoundTripsAndFiltersCalls() throws Exception {
        // Reads as: agent matching ^agent/10[12]$, and outcome starting with TRANS or a wait of at
        // most 30, and a caller other than 390255502.
        String s = "(and (CODA_F_agenteFiltro ^agent/10[12]$) (or (CODA_F_outcome ^TRANS) (CODA_F_wait_max 30))"
                + " (nor (CODA_F_nrm_caller 390255502)))";
        assertEquals(s, new FilterParser().fromString(s).toString());
        TokenizedFilter quoted = TokenizedFilter.build("CODA_F_variables", "a \"(b)\\", "");
        TokenizedFilter back = new FilterParser().fromString(quoted.toString());
        assertEquals("a \"(b)\\", back.getS_1of2());
        assertEquals("", back.getS_2of2());

        ComposableFilter f = Flt.fromString(s);
        // COMPLETEAGENT fails ^TRANS, but a wait of 30 meets the maximum of 30, so the bound is
        // inclusive.
        assertTrue(f.filter(taken("Agent/101", "COMPLETEAGENT", 30)));
        // Lowercase agent and outcome still match, so both patterns are applied without regard to
        // case.
        assertTrue(f.filter(taken("agent/102", "transfer", 99)));
        assertFalse(f.filter(taken("Agent/101", "COMPLETEAGENT", 31)));
        // The $ anchor rejects Agent/1012.
        assertFalse(f.filter(taken("Agent/1012", "TRANSFER", 0)));
        assertFalse(f.filter((InfoRecord) taken("Agent/101", "TRANSFER", 0)));   // info records have no agent
        // Stripped to digits, 39-02-555-02 equals the number under nor, so this call is rejected.
        TakenCall known = taken("Agent/101", "TRANSFER", 0);
        known.setCaller("39-02-555-02");
        assertFalse(f.filter(known));                                            // normalized caller, negated
        // a bad regex and an empty value restrict nothing
        assertTrue(Flt.fromString("(and (CODA_F_outcome \"^(\") (CODA_F_server \" \"))").filter(new LostCall()));
    }

    @Test
    void malformedFiltersAreRejected() {
        // Each input must throw IllegalArgumentException; the input itself is the failure message.
        for (String bad : new String[] {"", "(and", "()", "((and))", "(and) x", "(and (x \"open)", "(and x)",
                "(CODA_F_outcome a b)", "(CODA_F_outcome (and))", "(nosuchfilter)"}) {
            assertThrows(IllegalArgumentException.class, () -> Flt.fromString(bad), bad);
        }
    }

    @Test
    void optimizeShortcutsFixedFilters() {
        // An and with a pass-none child passes nothing; an or with an empty-valued child, which
        // restricts nothing, passes everything.
        assertEquals(MODE.PASS_NONE, Flt.fromString("(and (=f=) (CODA_F_wait_min 3))").optimize().currentMode());
        assertEquals(MODE.PASS_ALL, Flt.fromString("(or (CODA_F_wait_min 3) (CODA_F_outcome \"\"))").optimize().currentMode());
        assertEquals(MODE.PASS_NONE, Flt.fromString("(or (=f=))").optimize().currentMode());
        // pass-all children drop out of an and, nested ands collapse to the one filter left
        ComposableFilter f = Flt.fromString("(and (=t=) (and (CODA_F_wait_min 3) (=t=)))").optimize();
        assertEquals("(CODA_F_wait_min 3)", f.toString());
        ComposableFilter nor = Flt.fromString("(nor (=t=))");
        // A nor is returned as the same instance, and a nor over a pass-all child rejects every
        // record.
        assertSame(nor, nor.optimize());
        assertFalse(nor.filter(new TakenCall()));
    }

    /**
     * Expands group filters into an or of agent filters, as the agent-group rewriters do.
     */
    static FilterRewriter groups(Map<String, List<String>> agentsByGroup) {
        // Copies every node through dup except group nodes, which become an or of one agent filter
        // per member of the group named in the node's parameters; an unknown group yields an empty
        // or.
        return new FilterRewriter() {
            @Override
            public ComposableFilter rewriteNodeImpl(ComposableFilter node) {
                if (!node.getId().equals("CODA_F_idAgentGroup")) {
                    return dup(node);
                }
                LF_Or or = new LF_Or();
                for (String a : agentsByGroup.getOrDefault(assertPhysicalFilter(node).getParameters(), List.of())) {
                    or.filters.add(PF_CallSessionFilter.agent(a));
                }
                return or;
            }
        };
    }

    @Test
    void agentGroupRewriteFiltersCallsAndSessions() throws Exception {
        FilterRewriter rw = groups(Map.of("3", List.of("Agent/101", "Agent/102")));
        ComposableFilter in = Flt.fromString("(and (CODA_F_idAgentGroup 3) (CODA_F_outcome \"^T\"))");
        ComposableFilter grp = in.rewrite(rw);
        // Group members match without regard to case, and Agent/1010 fails as a longer name.
        assertTrue(grp.filter(taken("agent/102", "T", 0)));
        assertFalse(grp.filter(taken("Agent/1010", "T", 0)));
        assertTrue(grp.filter(session("AGENT/101")));
        assertFalse(grp.filter(session("Agent/103")));
        assertThrows(IllegalArgumentException.class, () -> in.filter(new TakenCall()));   // left unexpanded

        // Under nor, a session of a group member is rejected and any other passes, since the
        // outcome child does not restrict sessions.
        ComposableFilter notGrp = Flt.fromString("(nor (CODA_F_idAgentGroup 3) (CODA_F_outcome X))").rewrite(rw);
        assertFalse(notGrp.filter(session("Agent/101")));
        assertTrue(notGrp.filter(session("Agent/103")));
        // a filter on calls only keeps every session, even negated
        assertTrue(Flt.fromString("(nor (CODA_F_outcome X))").filter(session("Agent/103")));
        // an unknown group expands to an empty or: no call, and no session, passes
        ComposableFilter none = Flt.fromString("(CODA_F_idAgentGroup 9)").rewrite(rw);
        assertFalse(none.filter(taken("Agent/101", "", 0)));
        assertFalse(none.filter(session("Agent/101")));
    }
}
