package it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.Details;

import java.io.Serializable;

/**
 * One taken call as OD07_TalkAndIdleTimes sees it; times are unix timestamps, durations seconds.
 */
public class TalkIdleDetails implements Serializable {
    public String queue = "";
    public String agent = "";
    public String caller = "";
    public String uid = "";
    /** entered the queue */
    public int enter;
    /** the call started (before its IVR) */
    public int ivr;
    /** answered by the agent */
    public int connect;
    public int end;
    public int ivrDur;
    public int wait;
    public int talk;
    /** from the start of the call to its end */
    public int totDur;
    /** the agent's time without calls before this one */
    public int idle;
}
