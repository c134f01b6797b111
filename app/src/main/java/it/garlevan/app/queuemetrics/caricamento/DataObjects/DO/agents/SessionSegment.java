package it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.agents;

import java.io.Serializable;

/**
 * A stretch of an agent session as AG22_AgentSessionOverview cuts it: a taken call, a ring the
 * agent did not answer, a pause, or the idle time between them. Times are unix timestamps,
 * durations seconds.
 */
public class SessionSegment implements Serializable {

    public static final String CALL = "CALL";
    public static final String RING = "RING";
    public static final String PAUSE = "PAUSE";
    public static final String IDLE = "IDLE";

    public String agent = "";
    /** CALL, RING, PAUSE or IDLE */
    public String type = "";
    public int start;
    public int end;
    public int duration;
    /** the queue, caller and call id of a call or ring; "" for the others */
    public String queue = "";
    public String caller = "";
    public String uid = "";
    /** the pause code of a pause */
    public String pauseCode = "";

    static SessionSegment build(String agent, String type, int start, int end) {
        SessionSegment s = new SessionSegment();
        s.agent = agent;
        s.type = type;
        s.start = start;
        s.end = end;
        s.duration = Math.max(0, end - start);
        return s;
    }
}
