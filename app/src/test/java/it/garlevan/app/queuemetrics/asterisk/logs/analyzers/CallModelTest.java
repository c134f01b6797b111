/*
 * Checks the call model. The fields of an InfoRecord are read back from its event list in order,
 * with deletions applied. IVR choice, goal, wait and time are derived from IvrEvents and the
 * call's timestamps. Lost attempts are counted by attempt type, and the answer time and hold (MOH)
 * figures are derived from the call's timestamps and MohEvents.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.AttemptEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.CallTagEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.DeletedFeatureEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.DeletedVarSetEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.FeatureEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.IvrEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.MohEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.VarSetEvent;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Rules of the call model: what is read from the event list, lost attempts, IVR and hold times.
 */
class CallModelTest {

    @Test
    void featuresVariablesAndTagComeFromEventsInOrder() {
        FeatureEvent f1 = FeatureEvent.build(10, "vip", "gold");
        VarSetEvent v1 = VarSetEvent.build(11, "lang", "en");
        // The deletion events come last in the list but still remove the earlier feature and
        // variable.
        InfoRecord ir = InfoRecord.buildDummyForEvents(new java.util.ArrayList<>(Arrays.asList(
                f1, FeatureEvent.build(12, "sale", ""), v1, VarSetEvent.build(13, "lang", "it"),
                VarSetEvent.build(14, "crm", "7"), DeletedFeatureEvent.build(20, f1),
                DeletedVarSetEvent.build(21, VarSetEvent.build(14, "crm", "7")),
                CallTagEvent.build(15, "t1"), CallTagEvent.build(16, "t2"))));

        Map<String, String> feats = ir.getFeatures();
        // vip is deleted by the event that references f1, so only sale is left, with its empty
        // value.
        assertEquals(1, feats.size());
        assertEquals("", feats.get("sale"));
        // The later lang=it replaces lang=en. crm is removed by a delete that wraps a separate but
        // equal event, so the match goes by content, not by identity.
        assertEquals(Map.of("lang", "it"), ir.getVariables());
        // The last tag wins; with a null event list the tag is "".
        assertEquals("t2", ir.getCallTag());
        assertEquals("", InfoRecord.buildDummyForEvents(null).getCallTag());
    }

    @Test
    void ivrPathGoalAndTimes() {
        BasicCall bc = new BasicCall();
        // -1 before any IVR event has been queued.
        assertEquals(-1, bc.getIvrWait());
        bc.setTstStart(1000);
        bc.setTstEnter(1040);
        bc.queue(IvrEvent.build(IvrEvent.Type.IVR_DIGIT, 1005, "9", "main", 5));
        bc.queue(IvrEvent.build(IvrEvent.Type.IVR_ALLDIGITS, 1010, "12", "main", 3));
        bc.queue(IvrEvent.build(IvrEvent.Type.IVR_DIGIT, 1020, "4", "sales", 2));
        bc.queue(IvrEvent.build(IvrEvent.Type.IVR_GOAL, 1030, "order", "", 0));

        // The all-digits 12 takes the place of the earlier 9 on menu main, and the digit 4 on menu
        // sales is then appended.
        assertEquals("124", bc.ivrChoice());
        assertEquals("order", bc.ivrGoal());
        // 10 is the sum of the last argument of each IvrEvent: 5 + 3 + 2 + 0.
        assertEquals(10, bc.getIvrWait());
        // a queued call: time before entering the queue
        assertEquals(40, bc.getIvrTime());

        // an IVR-only record: up to the end of its last event
        InfoRecord ir = InfoRecord.buildDummyForEvents(bc.getCallEvents());
        ir.setTstStart(1000);
        // With no queue entry the IVR time runs to the last event: 1030 - 1000 = 30.
        assertEquals(30, ir.getIvrTime());
    }

    @Test
    void lostAttemptsSkipPendingRingAndRingCancel() {
        BasicCall bc = new BasicCall();
        bc.queue(AttemptEvent.build(AttemptEvent.Type.NOANSWER, "agent/1", 100, 15));
        bc.queue(AttemptEvent.build(AttemptEvent.Type.RINGCANCEL, "agent/2", 120, 3));
        bc.queue(AttemptEvent.build(AttemptEvent.Type.AGENTDUMP, "agent/3", 130, 1));
        bc.queue(AttemptEvent.build(AttemptEvent.Type.RINGING, "agent/4", 140, 0));

        // Only NOANSWER and AGENTDUMP count as lost; RINGCANCEL and a RINGING still pending do
        // not, but the pending one is still the last attempt.
        assertEquals(2, bc.getListOfLostAttempts().size());
        assertTrue(bc.hasLostAttemptFor("agent/3"));
        assertFalse(bc.hasLostAttemptFor("agent/2"));
        assertFalse(bc.hasLostAttemptFor("agent/4"));
        assertEquals("agent/4", bc.getLastAttemptEvent().getAgent());
    }

    @Test
    void answeredTimeAndHolds() {
        BasicCall bc = new BasicCall();
        bc.setTstEnter(1000);
        bc.setWaitLen(25);
        // 0 while no agent is set; once one is, 1025 = enter 1000 + wait 25.
        assertEquals(0, bc.getTstAnswered());
        bc.setAgent("agent/1");
        assertEquals(1025, bc.getTstAnswered());

        MohEvent m1 = MohEvent.build("default", 1030);
        m1.setMohEnd(1050);
        bc.queue(m1);
        bc.queue(MohEvent.build("default", 1070));
        assertEquals(2, bc.getMohEvents());
        // Only the closed hold counts toward duration (1050 - 1030 = 20); the open one started at
        // 1070 shows as mohSince.
        assertEquals(20, bc.getMohDuration());
        assertEquals(1070, bc.getMohSince());
    }

    @Test
    void implicitLoginOnlyForRealAgents() {
        // Only a real agent name needs an implicit login; "none", "" and null do not.
        assertTrue(BasicCall.agentNeedsImplicitLogin("agent/101"));
        assertFalse(BasicCall.agentNeedsImplicitLogin("none"));
        assertFalse(BasicCall.agentNeedsImplicitLogin(""));
        assertFalse(BasicCall.agentNeedsImplicitLogin(null));
    }
}
