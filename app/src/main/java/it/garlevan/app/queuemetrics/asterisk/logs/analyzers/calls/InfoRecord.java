package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.CallEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.CallTagEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.DeletedFeatureEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.DeletedVarSetEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.FeatureEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.IvrEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.SkillEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.VarSetEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.intern.Interner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What is known of a call from its call id: where it came from and the events it went through
 * (IVR digits, features, variables, skills, tags...). A call that never reached a queue stays an
 * InfoRecord; queued calls are BasicCalls.
 * <p>Features, variables, skills, the call tag and the IVR path are not stored apart: they are
 * read from the event list, in the order the events were queued.</p>
 */
public class InfoRecord implements Serializable, Cloneable {

    private String astCallId = "";
    private String caller = "";
    private String queue = "";
    private String serverId = "";
    private String dnis = "";
    /** When the call was first seen (0 if unknown). */
    private int tstStart = 0;
    private List<CallEvent> callEvents = new ArrayList<>();

    /**
     * A record that only carries the given events, so that features, variables and the like can
     * be read from an event list kept in a table cell. A null list gives an empty record.
     */
    public static InfoRecord buildDummyForEvents(List<CallEvent> events) {
        InfoRecord ir = new InfoRecord();
        ir.setCallEvents(events);
        return ir;
    }

    /**
     * Appends an event to the call.
     */
    public void queue(CallEvent ce) {
        callEvents.add(ce);
    }

    /**
     * Active features, code to description. A DeletedFeatureEvent removes the code; a code added
     * twice keeps the last description.
     */
    public Map<String, String> getFeatures() {
        Map<String, String> m = new LinkedHashMap<>();
        for (CallEvent ce : callEvents) {
            if (ce instanceof DeletedFeatureEvent) {
                m.remove(((FeatureEvent) ce).getCode());
            } else if (ce instanceof FeatureEvent) {
                FeatureEvent fe = (FeatureEvent) ce;
                m.put(fe.getCode(), fe.getEvDescription());
            }
        }
        return m;
    }

    /**
     * Variables set on the call, name to value; a later set overwrites, a DeletedVarSetEvent
     * removes.
     */
    public Map<String, String> getVariables() {
        Map<String, String> m = new LinkedHashMap<>();
        for (CallEvent ce : callEvents) {
            if (ce instanceof DeletedVarSetEvent) {
                m.remove(((VarSetEvent) ce).getName());
            } else if (ce instanceof VarSetEvent) {
                VarSetEvent ve = (VarSetEvent) ce;
                m.put(ve.getName(), ve.getValue());
            }
        }
        return m;
    }

    /**
     * Skills requested for the call, skill to level; a skill requested again keeps its last level.
     */
    public Map<String, Integer> getSkills() {
        Map<String, Integer> m = new LinkedHashMap<>();
        for (CallEvent ce : callEvents) {
            if (ce instanceof SkillEvent) {
                SkillEvent se = (SkillEvent) ce;
                m.put(se.getSkillRequested(), se.getSkillValue());
            }
        }
        return m;
    }

    /**
     * The code of the last tag event, or "" for an untagged call.
     */
    public String getCallTag() {
        String tag = "";
        for (CallEvent ce : callEvents) {
            if (ce instanceof CallTagEvent) {
                tag = ((CallTagEvent) ce).getCode();
            }
        }
        return tag;
    }

    /**
     * The IVR path: each IVR_DIGIT appends its digit, an IVR_ALLDIGITS replaces the whole path
     * with its own. Example: digits "1" then "3" give "13". "" when no digit was pressed.
     */
    public String ivrChoice() {
        StringBuilder sb = new StringBuilder();
        for (CallEvent ce : callEvents) {
            if (ce instanceof IvrEvent) {
                IvrEvent ie = (IvrEvent) ce;
                if (ie.getType() == IvrEvent.Type.IVR_DIGIT) {
                    sb.append(ie.getDigit());
                } else if (ie.getType() == IvrEvent.Type.IVR_ALLDIGITS) {
                    sb.setLength(0);
                    sb.append(ie.getDigit());
                }
            }
        }
        return sb.toString();
    }

    /**
     * The goal reached in the IVR (the last IVR_GOAL), or "" when none was reached.
     */
    public String ivrGoal() {
        String goal = "";
        for (CallEvent ce : callEvents) {
            if (ce instanceof IvrEvent && ((IvrEvent) ce).getType() == IvrEvent.Type.IVR_GOAL) {
                goal = ((IvrEvent) ce).getDigit();
            }
        }
        return goal;
    }

    /**
     * Seconds spent in the IVR: from the start of the record to the end of its last event. Example:
     * start 1000, last event at 1030 lasting 5 gives 35. 0 without a start or without events.
     */
    public int getIvrTime() {
        if (tstStart <= 0) return 0;
        int end = tstStart;
        for (CallEvent ce : callEvents) {
            int e = ce.getTimestamp() + ce.getEventDuration();
            if (e > end) end = e;
        }
        return end - tstStart;
    }

    /**
     * Seconds of all the IVR events of the call, or -1 when the call has none (shown blank).
     */
    public int getIvrWait() {
        int tot = -1;
        for (CallEvent ce : callEvents) {
            if (ce instanceof IvrEvent) {
                if (tot < 0) tot = 0;
                tot += ((IvrEvent) ce).getDuration();
            }
        }
        return tot;
    }

    /** makes sure all relevant strings for this record get "intern"ed */
    public void forceIntern() {
        setQueue(xIntern(getQueue()));
        setServerId(xIntern(getServerId()));
        setDnis(xIntern(getDnis()));
    }

    protected static String xIntern(String s) {
        return Interner.intern(s);
    }

    /**
     * A shallow copy with its own event list, so that events added to or removed from the copy
     * don't show in the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        InfoRecord ir = (InfoRecord) super.clone();
        ir.callEvents = new ArrayList<>(callEvents);
        return ir;
    }

    public String getAstCallId() {
        return astCallId;
    }

    public void setAstCallId(String astCallId) {
        this.astCallId = astCallId;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getQueue() {
        return queue;
    }

    public void setQueue(String queue) {
        this.queue = queue;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getDnis() {
        return dnis;
    }

    public void setDnis(String dnis) {
        this.dnis = dnis;
    }

    public int getTstStart() {
        return tstStart;
    }

    public void setTstStart(int tstStart) {
        this.tstStart = tstStart;
    }

    /**
     * The live list: changes to it change the record. Never null.
     */
    public List<CallEvent> getCallEvents() {
        return callEvents;
    }

    /**
     * The list is kept as given (not copied); null becomes an empty list.
     */
    public void setCallEvents(List<CallEvent> callEvents) {
        this.callEvents = callEvents == null ? new ArrayList<>() : callEvents;
    }

    @Override
    public String toString() {
        return "InfoRecord{" +
                "astCallId='" + astCallId + '\'' +
                ", caller='" + caller + '\'' +
                ", queue='" + queue + '\'' +
                ", serverId='" + serverId + '\'' +
                ", dnis='" + dnis + '\'' +
                ", tstStart=" + tstStart +
                ", callEvents=" + callEvents.size() +
                '}';
    }
}
