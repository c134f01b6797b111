/*
 * Looks up the audio recordings and tag markers for one call and returns both in a JSON reply.
 * setRequest keeps the servlet request and loads the input. processRequest then writes the call
 * id, the server and any optional queue, timestamp and agent into the shared LContext. It runs
 * prepareRecInfoTags and searchAudioFiles against that context and reads back the two tables it
 * finds there afterwards. Each marker row becomes a MarkerInfo and each audio row a RecordingInfo.
 * Any exception turns the reply into an ERROR status carrying the exception message.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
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

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetInteractionRecordings extends JsonSvcV2_InSessionSvc<GetInteractionRecordings.GetInteractionRecordingsInput>
{
    private static final Logger logger = LoggerFactory.getLogger( GetInteractionRecordings.class );

    /**
     * Set by setRequest and handed to searchAudioFiles in processRequest, so setRequest has to run
     * first or null is passed on.
     */
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[]{};
    }

    /**
     * Keeps the request for processRequest and passes it, with the parameter name "parameters" and
     * the input class, to doLoadFromJsonParm; processRequest casts getInput() to that same class.
     */
    public void setRequest( HttpServletRequest req ) throws TpfException {
        httpRequest = req;
        doLoadFromJsonParm( req, "parameters", GetInteractionRecordingsInput.class );
    }

    public Object processRequest() throws TechException {
        new LTimer().label("Processing request");

        GetInteractionRecordingsInput in = (GetInteractionRecordingsInput) getInput();

        LContext l = getLContext( );
        // These two keys are always written, even when callId or server is null; the optional
        // fields below are written only when set, so a null one leaves its key as the context
        // already holds it.
        l.putS("POPUP_AUDIO_callid", in.callId );
        l.putS("POPUP_AUDIO_server", in.server );

        it.garlevan.app.queuemetrics.callListen.prepareRecInfoTags preparationTags = new prepareRecInfoTags();
        it.garlevan.app.queuemetrics.callListen.searchAudioFiles searchAudioFiles = new searchAudioFiles();

        GetInteractionRecordingsResponse response = new GetInteractionRecordingsResponse();
        // The reply starts as ERROR and is switched to OK only after both tables have been
        // converted.
        response.setup( OutputReply.Status.ERROR, 0 );

        // setting some other, optional parameters that we may need
        if (in.queue != null) {
            l.putS("QAE_queue", in.queue);
        }

        if (in.tstEnter != null) {
            l.putS("QAE_call_tst", in.tstEnter);
        }

        if (in.agent != null) {
            l.putS("QAE_agent", in.agent);
        }

        try {
            // Both helpers work on the same LContext, and the two tables are fetched from it only
            // after both calls return, so these calls must stay ahead of the getLt lookups.
            preparationTags.doRunExternal(getServletContext(),getUser(),getLContext(), getConnection());
            searchAudioFiles.doRunExternal( getServletContext(), getLContext(), httpRequest, getUser(), getConnection());

            LTable ltAudio = getLContext().getLt("POPUP_FILES_ltList");
            LTable ltMarkers = getLContext().getLt("POPUP_FILES_TAGS_ltList");

            List<MarkerInfo> markerList = new ArrayList<>();

            // Columns 0 to 9 map in order onto the ten MarkerInfo.build arguments, so columns 8
            // and 9 fill sys_user_creazione and sys_dt_creazione.
            for (LRow row : (List<LRow>) (List) ltMarkers.rows( )) {
                markerList.add( MarkerInfo.build( row.getS( 0 ), row.getS( 1 ), row.getS( 2 ), row.getS( 3 ), row.getS( 4 ), row.getS( 5 ), row.getS( 6 ), row.getS( 7 ), row.getS( 8 ), row.getS( 9 )));
            }
            // Assigned before the audio rows are read, so an exception in the audio loop leaves
            // the complete marker list on the ERROR reply.
            response.markerList = markerList;

            List<RecordingInfo> recordingList = new ArrayList<>();
            for (LRow row : (List<LRow>) (List) ltAudio.rows()) {
                // Column 1 is the url, column 0 the name and column 2 the type, while column 3 is
                // not read; useHtml5 is true only when column 4 is exactly 1, so a row with 0 or 2
                // there gets false.
                recordingList.add( RecordingInfo.build( row.getS( 1 ), row.getS( 0 ), row.getS( 2 ), row.getI( 4 ) == 1) );
            }
            response.recordingList = recordingList;
            response.setup( OutputReply.Status.OK, 0 );

        } catch (Exception e) {
            // The input's toString is appended to the error note, so every input field,
            // interactionId included, appears in the report.
            QmErrorTracker.notifyError( e , "Error searching for recording "+in, getLContext());
            response.setup( OutputReply.Status.ERROR, 0 );
            response.message = e.getMessage( );
        }

        return response;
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
              return new java.util.StringJoiner(", ", GetInteractionRecordingsInput.class.getSimpleName() + "[", "]")
              .add("interactionId='" + interactionId + "'")
              .add("callId='" + callId + "'")
              .add("server='" + server + "'")
              .add("agent='" + agent + "'")
              .add("tstEnter='" + tstEnter + "'")
              .add("queue='" + queue + "'")
              .toString( );
        }
    }

    public static class GetInteractionRecordingsResponse extends OutputReply implements Serializable {

      public List<RecordingInfo> recordingList = Collections.emptyList();
      public List<MarkerInfo> markerList = Collections.emptyList();

      /**
       * Sets status, run time and message together and stamps srvTime with
       * System.currentTimeMillis at the moment of the call.
       */
      public void setup( Status st, int millis, String msg ) {
          status  = st;
          runTimeMs = millis;
          message = msg;
          srvTime = System.currentTimeMillis( );
      }
    }

  public static class RecordingInfo implements Serializable {
      public String url;
      public String name;
      public String type;
      public boolean useHtml5;

      /**
       * The argument order is url, name, type, while processRequest reads them from columns 1, 0
       * and 2.
       */
      static public RecordingInfo build( String url, String name,  String type, boolean useHtml5 ) {
          RecordingInfo info = new RecordingInfo( );
          info.url = url;
          info.name = name;
          info.type = type;
          info.useHtml5 = useHtml5;
          return info;
      }
  }


  public  static class MarkerInfo  implements Serializable {
      // id | call_id | record_title | color | time | duration | message | sys_optilock |

      public String id;
      public String call_id;
      public String record_title;
      public String color;
      public String time;
      public String duration;
      public String message;
      public String sys_optilock;

      public String sys_user_creazione;
      public String sys_dt_creazione;

      public static MarkerInfo build( String id, String call_id, String record_title, String color, String time, String duration, String message, String sys_optilock,   String sys_user_creazione,  String sys_dt_creazione) {
          MarkerInfo info = new MarkerInfo( );
          info.id = id;
          info.call_id = call_id;
          info.record_title = record_title;
          info.color = color;
          info.time = time;
          info.duration = duration;
          info.message  = message;
          info.sys_optilock = sys_optilock;

          info.sys_user_creazione = sys_user_creazione;
          info.sys_dt_creazione = sys_dt_creazione;

          return info;
      }
  }
}
