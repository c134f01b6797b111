/*
 * Looks up the recordings and tag markers of one call and returns them as two lists. setRequest
 * stores the request and loads the JSON "parameters". processRequest then writes the call id,
 * server and the optional queue, entry time and agent into the session LContext, and runs
 * prepareRecInfoTags and then searchAudioFiles against that context. Afterwards it reads
 * POPUP_FILES_TAGS_ltList and POPUP_FILES_ltList back, mapping their rows by column position into
 * MarkerInfo and RecordingInfo. Any exception ends in an ERROR reply carrying its message.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.callListen.prepareRecInfoTags;
import it.garlevan.app.queuemetrics.callListen.searchAudioFiles;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.debug.LTimer;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetInteractionRecordings extends JsonSvcV2_InSessionSvc<GetInteractionRecordings.GetInteractionRecordingsInput> {
    private static final Logger logger = LoggerFactory.getLogger(GetInteractionRecordings.class);

    /**
     * Stored by setRequest and handed to searchAudioFiles, so setRequest has to run before
     * processRequest.
     */
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[0];
    }

    public void setRequest(HttpServletRequest request) throws TpfException {

        httpRequest = request;
        doLoadFromJsonParm(request,"parameters",GetInteractionRecordingsInput.class);
    }

    public Object processRequest() throws TechException {
        new LTimer().label("Processing request");

        GetInteractionRecordings.GetInteractionRecordingsInput inn = (GetInteractionRecordingsInput) getInput();
        LContext c = getLContext();

        // callId and server are written even when null, unlike the three optional fields below.
        c.putS("POPUP_AUDIO_callid",inn.callId);
        c.putS("POPUP_AUDIO_server",inn.server);

        prepareRecInfoTags prep = new prepareRecInfoTags();
        searchAudioFiles srchJsv = new searchAudioFiles();

        GetInteractionRecordingsResponse rsp = new GetInteractionRecordingsResponse();
        // Starts as ERROR, so the reply only becomes OK once both lists have been built.
        rsp.setup(OutputReply.Status.ERROR, 0);

        // A null field leaves its QAE_ key as the context already holds it.
        if (inn.queue != null) {
            c.putS("QAE_queue", inn.queue);
        }
        if (inn.tstEnter != null){
            c.putS("QAE_call_tst", inn.tstEnter);
        }
        if (inn.agent != null){
            c.putS("QAE_agent",inn.agent);
        }
        try {
            // prepareRecInfoTags runs before searchAudioFiles, and both get the same LContext. The
            // two result tables are read from that context after both calls.
            prep.doRunExternal(this.getServletContext(),this.getUser(),this.getLContext(),this.getConnection());
            srchJsv.doRunExternal(this.getServletContext(),this.getLContext(),this.httpRequest,this.getUser(),this.getConnection());
            LTable ltList = getLContext().getLt("POPUP_FILES_ltList");
            List<LRow> files = ltList.rows();
            LTable l_tags = getLContext().getLt("POPUP_FILES_TAGS_ltList");
            List<LRow> lrows_markers = l_tags.rows();
            // Columns 0 to 9 of the tags table map in order onto MarkerInfo.build's parameters, so
            // a change in the table's column order shifts every field.
            List<MarkerInfo> markers = lrows_markers.stream().map(row ->
                    MarkerInfo.build(row.getS(0), // id
                                        row.getS(1), // call_id
                                        row.getS(2), // record_title
                                        row.getS(3), // color
                                        row.getS(4), // time
                                        row.getS(5), // duration
                                        row.getS(6), // message
                                        row.getS(7), // sys_optilock
                                        row.getS(8), // sys_user_creazione
                                        row.getS(9) // sys_dt_creazione
                                        )
            ).collect(Collectors.toList());

            // Assigned before the recordings are mapped, so an exception during that mapping can
            // leave markers in an ERROR reply.
            rsp.markerList = markers;

            // Column 1 is the url and column 0 the name, in that order. Column 2 is the type, and
            // useHtml5 is true only when column 4 equals 1. Column 3 is not read.
            List<RecordingInfo> collect = files.stream().map(row ->
                    RecordingInfo.build(row.getS(1), row.getS(0), row.getS(2) , row.getI(4) == 1)
            ).collect(Collectors.toList());

            rsp.recordingList = collect;
            rsp.setup(OutputReply.Status.OK, 0);
        } catch (Exception e) {
            logger.error("Error searching for recording {}", inn, e);
            rsp.setup(OutputReply.Status.ERROR, 0);
            rsp.message = e.getMessage();
        }
        return rsp;
    }

    public static class GetInteractionRecordingsInput implements Serializable {
        public String interactionId;
        public String callId;
        public String server;
        public String agent;
        public String tstEnter;
        public String queue;

        @Override
        public String toString() {
            // Produces text such as GetInteractionRecordingsInput[interactionId='null',
            // callId='123', ...], which the error log uses.
            return new StringJoiner(", ", GetInteractionRecordingsInput.class.getSimpleName() + "[", "]")
                    .add("interactionId='" + interactionId + "'")
                    .add("callId='" + callId + "'")
                    .add("server='" + server + "'")
                    .add("agent='" + agent + "'")
                    .add("tstEnter='" + tstEnter + "'")
                    .add("queue='" + queue + "'")
                    .toString();
        }
    }

    public static class GetInteractionRecordingsResponse extends OutputReply implements Serializable {
        /**
         * Both lists default to immutable empty lists and are replaced wholesale when mapping
         * succeeds.
         */
        public List<RecordingInfo> recordingList = Collections.emptyList();
        public List<MarkerInfo> markerList = Collections.emptyList();

        /**
         * The three-argument setup also stamps srvTime with the current time in milliseconds.
         */
        public void setup(OutputReply.Status newStatus, int newRunTimeMs, String newMessage) {
            status = newStatus;
            runTimeMs = newRunTimeMs;
            message = newMessage;
            srvTime = System.currentTimeMillis();
        }
    }


    public static class RecordingInfo implements Serializable {
        public String url;
        public String name;
        public String type;
        public boolean useHtml5;

        /**
         * Copies its four arguments one-to-one. processRequest supplies url from column 1 and name
         * from column 0.
         */
        public static RecordingInfo build(String url, String name, String type, boolean useHtml5){
            RecordingInfo ri = new RecordingInfo();
            ri.url = url;
            ri.name = name;
            ri.type = type;
            ri.useHtml5 = useHtml5;
            return ri;
        }
    }

    public static class MarkerInfo implements Serializable {
        public String id;                       // ID
        public String call_id;                  // CALL_ID
        public String record_title;             // RECORD_TITLE
        public String color;                    // COLOR
        public String time;                     // TIME
        public String duration;                 // DURATION
        public String message;                  // MESSAGE
        public String sys_optilock;             // SYS_OPTILOCK
        public String sys_user_creazione;       // SYS_USER_CREAZIONE
        public String sys_dt_creazione;         // SYS_DT_CREAZIONE

        /**
         * Copies its ten arguments one-to-one, all as strings taken unchanged from the tags table.
         */
        public static MarkerInfo build(String id, String call_id, String record_title, String color, String time, String duration, String message,String sys_optilock,String sys_user_creazione,String sys_dt_creazione){
            MarkerInfo mi = new MarkerInfo();
            mi.id = id;
            mi.call_id = call_id;
            mi.record_title =record_title;
            mi.color = color;
            mi.time = time;
            mi.duration = duration;
            mi.message = message;
            mi.sys_optilock = sys_optilock;
            mi.sys_user_creazione = sys_user_creazione;
            mi.sys_dt_creazione = sys_dt_creazione;
            return mi;
        }
    }
}
