package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.rewriters;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.RigaLog;

import java.util.List;

/**
 * A step of the analyser that changes the agent of the rows it reads, e.g. a channel into the
 * agent that stands behind it.
 */
public interface AgentRowRewriter {

    /**
     * The row as the call and session trackers must see it: the same row, a rewritten copy,
     * or null when the row is used up here and must go no further.
     */
    RigaLog rewriteThisRow(RigaLog row);

    /** The channels that currently stand for the agent (none: an empty list). */
    List<String> getChannelsForAlias(String agent);
}
