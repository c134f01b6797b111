package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors;

import it.garlevan.tpf.Str;

import java.util.ArrayList;
import java.util.List;

/**
 * insertAll: rows to add to the partition (those already there are skipped). The answer's result
 * tells whether PBX actions wait for the token (PENDING/... or NOACTIONS/...).
 */
public class QmQLoaderInsertAllRowsVector extends QmQLoaderVectorBase {

    private List<QlogRow> rows = new ArrayList<>();

    public List<QlogRow> getRows() {
        return rows;
    }

    public void setRows(List<QlogRow> rows) {
        this.rows = rows;
    }

    /** A queue_log row: time (epoch seconds), call id, queue, agent, verb and data1..data5. */
    public static class QlogRow {
        private String timeId = "";
        private String callId = "";
        private String queue = "";
        private String agent = "";
        private String verb = "";
        private List<String> parameters = new ArrayList<>();

        public String getTimeId() {
            return timeId;
        }

        public void setTimeId(String timeId) {
            this.timeId = timeId;
        }

        public String getCallId() {
            return callId;
        }

        public void setCallId(String callId) {
            this.callId = callId;
        }

        public String getQueue() {
            return queue;
        }

        public void setQueue(String queue) {
            this.queue = queue;
        }

        public String getAgent() {
            return agent;
        }

        public void setAgent(String agent) {
            this.agent = agent;
        }

        public String getVerb() {
            return verb;
        }

        public void setVerb(String verb) {
            this.verb = verb;
        }

        public List<String> getParameters() {
            return parameters;
        }

        public void setParameters(List<String> parameters) {
            this.parameters = parameters;
        }

        /** The row as in a queue_log file: time|callid|queue|agent|verb|data... */
        public String toDebug() {
            return Str.str(timeId, "|", callId, "|", queue, "|", agent, "|", verb, "|", String.join("|", parameters));
        }
    }
}
