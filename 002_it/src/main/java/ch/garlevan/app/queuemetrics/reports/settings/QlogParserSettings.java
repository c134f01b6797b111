package ch.garlevan.app.queuemetrics.reports.settings;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A collection of configuration parameters that is used when parsing queue log files,
 * both for batch and for realtime data.
 */
public class QlogParserSettings {

    /**
     * Field defaults apply only to instances built directly; fromProps overwrites every field
     * except boInferAgentSetFromFilter, which it resets to false.
     */
    public boolean boPermanentCallbackAgents = true;        // True = if not closed, a ring session will keep on ringing
    public boolean boRewriteLocalChannels = false;          // True = rewrite SIP/XXXXX as local/XXXX@LOCAL_PAT if found
    public boolean boRewriteLocalChannelsWQN = false;  // True = rewrite SIP/XXXXX as local/XXXX@WQN if found
    public boolean boIgnoreQueueStarts = false;             // True = do not close multiple QueueStarts with QueueStops
    public boolean boUseEndingChannelName = true;           // True = use the old AST ending channel name instead of legacy one
    public boolean boStripChannels = true;                  // True = remove anything which is not the agent number from SIP/* etc
    public boolean boInferAgentSetFromFilter = false;       // True = enable agent extraction from filters (sent by ACR)
    public boolean boSubQueueModeEnabled = false;           // True = do not track queue+call_id, but only call_id, and allow to join one or more queues
    public boolean boExitOnAgentDumpSyscompat = false;      // True = asterisk queuelogmanager 1.6 compatibility
    public boolean boIgnoreRingNoAnswer = false;            // True = for asterisk 1.6 compat (never pass true)
    public boolean boDnisAreTags = false;                   // True = assume that the DNIS are actully tags (for 1.6 ONLY, do not use)
    public boolean boRewriteHotdeskingChannels = true;      // True = apply hotdesking to Real Time data
    public boolean boRemoveDoubleClosures = true;           // True = Cleanup closure calls which are too close to other closures

    /**
     * 0 or less means no cap is applied.
     */
    public int maxOngoingWaitTime = 0;              // if > 0, maximum waiting time for an ongoing call in real time
    public int maxOngoingTalkTime = 0;              // if > 0, maximum talk time for an ongoing call in real time
    public int maxCallStatusTimeout = 1800;    // the amount of time upon which a call is considered incomplete
    public boolean boUseRawAgentSessions = false;       // use raw agent sessions for reporting purposes
    public boolean boCloseIncompleteEntities = true;    // Whether to terminate any lagging sessions / calls etc. upon rotation of a queue log file

    public boolean boLogonAlwaysUnpaused = false;   // When true, consider ONLY unpaused as agents considered as logged on, and PAUSED has no effect

    public boolean useRamRowCache = false;  // When TRUE, use RAM cache instead of SQL table
    public int lookbackHotdesking = 0;      // how many hours upstream hotdesking should be applied (12 = 12 hours before)

    /**
     * Starts as an immutable empty map, so getSqlTablePreset throws for every name until fromProps
     * fills it.
     */
    public Map<String,QLogTableSettings> sqlPresets = Collections.emptyMap();

    // If > 0, clean up realtime data for agents > N seconds
    public int realtime_max_bytes_agent = 0;

    // If filled in, realtime info will start with data from midnight. Use HH:MM to get data
    // as found in server hour; for example "10:00" will generate a realtime session with data
    // which we received after that time of the day.
    public String realtime_startHour = "";

    /**
     * Maps each cluster server name to its queuelog location; empty and immutable until fromProps
     * runs.
     */
    public Map<String, String> cluster = Collections.emptyMap();

    // How many rows are acceptable in an audit without requiring restrictions?
    // An audit is forced with restrictions whenever this number or deltaT is reached
    public int maxRowsFetchedWithoutAudit = 1000000;
    /**
     * Audit limit on report duration, paired with maxRowsFetchedWithoutAudit: reaching either one
     * forces restrictions.
     */
    public int maxDurationWithoutAudit = 30000;

    // After so many ms we consider that certain status from tight presentialist
    // is too old and not to be trusted anymore. This value is used when NO
    // end comes from the agent. This includes junk calls.
    public int presentialistAgentTimeout = 1500;

    // After so many ms we consider that certain status from tight presentialist
    // is too old and not to be trusted anymore. This value is used when calls are
    // considered expired. For mysterious reasons this setting is comprised in the RT
    // settings.
    public int presentialistRealtimeTimeout = 1500;

    // Which queues will be ignored in the computation of realtime data?
    public Set<String> queuesToIgnoreForRT = Str.iSetOf();


    /**
     * Builds settings from properties. Text flags count as true only when the value equals "true"
     * ignoring case, so "yes" or "1" gives false even where the default is "true".
     */
    public static QlogParserSettings fromProps( LProperties L) {
        QlogParserSettings p = new QlogParserSettings();

        p.boPermanentCallbackAgents = L.getS("default.permanentCallBackAgents", "true").equalsIgnoreCase("true");
        p.boRewriteLocalChannels = L.getS("default.rewriteLocalChannels", "false").equalsIgnoreCase("true");
        p.boRewriteLocalChannelsWQN = L.getS("default.rewriteLocalWithQueue", "false").equalsIgnoreCase("true");
        p.boIgnoreQueueStarts = L.getS("default.ignoreQueueStarts", "false").equalsIgnoreCase("true");
        p.boUseEndingChannelName = L.getS("default.useEndingChannelName", "true").equalsIgnoreCase("true");
        p.boStripChannels = L.getS("default.stripChannelNames", "true").equalsIgnoreCase("true");
        p.boLogonAlwaysUnpaused = L.getS("default.alwaysLogonUnpaused", "false").equalsIgnoreCase("true");
        p.boSubQueueModeEnabled = L.getS("default.subqueueModeEnabled", "false").equalsIgnoreCase("true");
        p.boExitOnAgentDumpSyscompat = L.getS("default.exitOnAgentDumpSysCompat", "false").equalsIgnoreCase("true");
        p.boIgnoreRingNoAnswer = L.getS("default.ignoreRingNoAnswer", "false").equalsIgnoreCase("true");
        p.boDnisAreTags = L.getB("default.dnisAreTags", false);
        p.boRewriteHotdeskingChannels = L.getB("default.rewriteHotdeskingChannels", true);
        p.boRemoveDoubleClosures = L.getB("default.removeDoubleClosures", true);

        p.maxOngoingWaitTime = U.cint(L.getS("default.maxOngoingWaitTime", "0"));
        p.maxOngoingTalkTime = U.cint(L.getS("default.maxOngoingTalkTime", "0"));
        p.maxCallStatusTimeout = Props.defaultCallStatusTimeout(L);
        p.boUseRawAgentSessions = L.getS("default.useRawAgentSessions","false").equalsIgnoreCase("true");
        p.boCloseIncompleteEntities = L.getS("default.considerIncompletetEntities","true").equalsIgnoreCase("true");

        p.boLogonAlwaysUnpaused = L.getS("default.alwaysLogonUnpaused", "false").equalsIgnoreCase("true");

        p.useRamRowCache = L.getB("realtime.useRowCache", false);
        p.lookbackHotdesking = Props.hotdeskingWindow(L);

        // Load any preset tables which we will use
        p.sqlPresets = QLogTableSettings.allPresets(L);

        // Prepare the settings for the realtime window
        p.realtime_max_bytes_agent = U.cint(L.getS("realtime.max_bytes_agent"));
        p.realtime_startHour = L.getS("realtime.startHour");

        // Ok, now we want to find out the cluster
        p.cluster = loadClusterInfo(L);

        // Set up behaviour parms for audit
        p.boInferAgentSetFromFilter = false;  // where needed only

        p.maxDurationWithoutAudit = U.cint( L.getS("audit.maxReportTime","30000"));
        p.maxRowsFetchedWithoutAudit = U.cint( L.getS("audit.maxRowsFetched","1000000"));

        // Presentialist configuration
        p.presentialistRealtimeTimeout = 1500;
        // Only the agent timeout is configurable; the realtime timeout above is fixed at 1500 ms
        // whatever the properties say.
        p.presentialistAgentTimeout = Props.agentQapCachedForMs( L);

        p.queuesToIgnoreForRT = Props.realtimeIgnoredQueues(L);

        return p;
    }

    // Look into the context
    public QlogParserSettings applyContextSwitches(LContext L) {
        // Context switches can only turn flags on, never off. The instance is changed in place and
        // returned for chaining, so every holder of this object sees the change.
        if ( L.getS("CODA_forceUseRawAgentSession").compareToIgnoreCase("true") ==0) {
            boUseRawAgentSessions = true;
        }
        if ( L.getS("CODA_forceConsiderIncompleteEntities").compareToIgnoreCase("true") ==0) {
            boCloseIncompleteEntities = true;
        }
        if ( L.getS("CODA_forceLogonAlwaysUnpaused").compareToIgnoreCase("true") ==0) {
            boLogonAlwaysUnpaused = true;
        }
        // Enabled only when the context value is exactly 1.
        if (L.getI("CODA_infer_agent_set_from_filter") == 1) {
            boInferAgentSetFromFilter = true;
        }
        return  this;
    }

    /**
     * Server names come from cluster.servers split on "|"; each maps to cluster.<name>.queuelog,
     * or "" if that key is absent. A repeated name yields one entry.
     */
    private static Map<String,String> loadClusterInfo( LProperties L) {
        Map<String,String> m = new HashMap<>();
        ArrayList<String> all = U.split( L.getS("cluster.servers",""), "|");
        for ( String s : all ) {
            String url = L.getS("cluster." + s + ".queuelog","");
            m.put( s, url);
        }
        return m;
    }

    public QLogTableSettings getSqlTablePreset( String name) {

        // An empty name selects preset "1"; a null name throws NullPointerException here.
        String key = name;
        if ( name.isEmpty() ) key = "1";

        QLogTableSettings q = sqlPresets.get(key);
        // Unknown names fail fast. The message quotes the name as passed, so an empty name shows
        // as '' even though "1" was looked up.
        if ( q == null ) {
            String msg = "Trying to access non-existent SQL table preset '" + name +
                    "' - Possible values: " + sqlPresets.keySet();
            throw new IllegalArgumentException(msg);
        }
        return q;
    }


    @Override
    public String toString() {
        // Lists every field for logging; add new fields here too.
        final StringBuilder sb = new StringBuilder("QlogParserSettings{");
        sb.append("boPermanentCallbackAgents=").append(boPermanentCallbackAgents);
        sb.append(", boRewriteLocalChannels=").append(boRewriteLocalChannels);
        sb.append(", boRewriteLocalChannelsWQN=").append(boRewriteLocalChannelsWQN);
        sb.append(", boIgnoreQueueStarts=").append(boIgnoreQueueStarts);
        sb.append(", boUseEndingChannelName=").append(boUseEndingChannelName);
        sb.append(", boStripChannels=").append(boStripChannels);
        sb.append(", boInferAgentSetFromFilter=").append(boInferAgentSetFromFilter);
        sb.append(", boSubQueueModeEnabled=").append(boSubQueueModeEnabled);
        sb.append(", boExitOnAgentDumpSyscompat=").append(boExitOnAgentDumpSyscompat);
        sb.append(", boIgnoreRingNoAnswer=").append(boIgnoreRingNoAnswer);
        sb.append(", boDnisAreTags=").append(boDnisAreTags);
        sb.append(", boRewriteHotdeskingChannels=").append(boRewriteHotdeskingChannels);
        sb.append(", boRemoveDoubleClosures=").append(boRemoveDoubleClosures);
        sb.append(", maxOngoingWaitTime=").append(maxOngoingWaitTime);
        sb.append(", maxOngoingTalkTime=").append(maxOngoingTalkTime);
        sb.append(", maxCallStatusTimeout=").append(maxCallStatusTimeout);
        sb.append(", boUseRawAgentSessions=").append(boUseRawAgentSessions);
        sb.append(", boCloseIncompleteEntities=").append(boCloseIncompleteEntities);
        sb.append(", boLogonAlwaysUnpaused=").append(boLogonAlwaysUnpaused);
        sb.append(", useRamRowCache=").append(useRamRowCache);
        sb.append(", lookbackHotdesking=").append(lookbackHotdesking);
        sb.append(", sqlPresets=").append(sqlPresets);
        sb.append(", realtime_max_bytes_agent=").append(realtime_max_bytes_agent);
        sb.append(", realtime_startHour='").append(realtime_startHour).append('\'');
        sb.append(", cluster=").append(cluster);
        sb.append(", maxRowsFetchedWithoutAudit=").append(maxRowsFetchedWithoutAudit);
        sb.append(", maxDurationWithoutAudit=").append(maxDurationWithoutAudit);
        sb.append(", presentialistAgentTimeout=").append(presentialistAgentTimeout);
        sb.append(", presentialistRealtimeTimeout=").append(presentialistRealtimeTimeout);
        sb.append(", queuesToIgnoreForRT=").append(queuesToIgnoreForRT);
        sb.append('}');
        return sb.toString();
    }
}
