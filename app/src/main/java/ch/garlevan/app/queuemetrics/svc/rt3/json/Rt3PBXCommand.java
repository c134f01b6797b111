package ch.garlevan.app.queuemetrics.svc.rt3.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A PBX action asked by the agent page (join/remove a queue, pause, dial, monitor...), as read
 * from the "parameters" JSON of the platform action service.
 */
public class Rt3PBXCommand implements Serializable {

    /** the action, e.g. "join", "remove", "pause" */
    public String action = "";
    public String agentCode = "";
    public String agentExtension = "";
    public String server = "";
    /** the queues, separated by "|" */
    public String queue = "";
    /** the pause code */
    public String pause = "";
    /** the call the action is about */
    public String call = "";
    /** the extension that receives the action (e.g. the supervisor's, when monitoring) */
    public String localExtension = "";
    /** how to monitor a call, as PBXConsole.SpyMode reads it */
    public String monitorMode = "";
    /** further values for the action */
    public List<String> optValues = new ArrayList<String>();
}
