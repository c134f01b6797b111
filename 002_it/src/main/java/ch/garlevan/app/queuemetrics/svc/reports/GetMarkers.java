/*
 * Reads the tag markers stored for one call from the record_tags table and returns them in a JSON
 * reply. setRequest loads the input. processRequest builds a select filtered on the input's
 * call_id and copies each result row into a MarkerInfo, turning the color into a hex string, then
 * sets OK. On any exception the reply gets ERROR status and a message from the decoder instead of
 * the exception text.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetMarkers extends JsonSvcV2_InSessionSvc<GetMarkers.GetMarkersInput> {

    private static final Logger logger = LoggerFactory.getLogger( GetMarkers.class );

    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[]{};
    }

    public void setRequest( HttpServletRequest req ) throws TpfException {
        httpRequest = req;
        doLoadFromJsonParm( req, "parameters", GetMarkersInput.class );
    }

    public Object processRequest() throws TechException {
        GetMarkersInput inputClient = (GetMarkersInput) getInput();

            GetMarkersResponse response = new GetMarkersResponse();
            try{
                  // The call id goes through SQL.qq before being joined into the statement. The
                  // getS/getI indexes below depend on this select order (message at 3, color at 4,
                  // visible at 7, optilock at 8), which differs from the column note on
                  // MarkerInfo.
                  String query = "select `id`,`call_id`,`record_title` ,`message`, `color` ,`time` ,`duration`, `visible`, `sys_optilock` "+
                        "from record_tags where call_id = "+ SQL.qq(inputClient.call_id);
                  LTable ltList = SQL.selectLt(getConnection(),query);
                  ArrayList<MarkerInfo> res = new ArrayList<MarkerInfo>();
                  for(LRow qi : (List<LRow>) (List) ltList.rows()){
                     MarkerInfo element = new MarkerInfo();
                     element.id = qi.getS(0);
                     element.call_id = qi.getS(1);
                     element.record_title = qi.getS(2);
                     element.message = qi.getS(3);
                     // The integer color is printed as '#' plus at least six upper-case hex
                     // digits, zero-padded: 255 gives "#0000FF", 16711680 gives "#FF0000".
                     element.color = String.format("#%06X", qi.getI(4));
                     element.time = qi.getS(5);
                     element.duration = qi.getS(6);
                     element.visible = qi.getS(7);
                     element.optilock = qi.getS(8);
                     res.add(element);
                  }
                 // Assigned only after every row is converted, so a failure mid-loop leaves the
                 // reply's list empty.
                 response.markerList = res;
                 response.setup( OutputReply.Status.OK, 0 );
            } catch (Exception e){
                QmErrorTracker.notifyError( e, getLContext());
                 // The reply text comes from the decoder entry "record_tags_erroradd", not from
                 // the exception, which is handed to QmErrorTracker.
                 String errorMsg = getDecoder().k("record_tags_erroradd");
                 response.setup( OutputReply.Status.ERROR, 0, errorMsg);
            }

         return response;
    }


    public static class GetMarkersInput implements Serializable {
        public String call_id;
    }

    /**
     * Separate from GetInteractionRecordings.MarkerInfo: it has visible and optilock and none of
     * the sys_ creation fields.
     */
    public static class MarkerInfo  implements Serializable {
        // id | call_id | record_title | color | time | duration | message | sys_optilock
        public String id;
        public String call_id;
        public String record_title;
        public String color;
        public String time;
        public String duration;
        public String message;
        public String visible;
        public String optilock;
      }

    public static class GetMarkersResponse extends OutputReply implements Serializable {
        public List<MarkerInfo> markerList = Collections.emptyList();

        public void setup( Status st, int millis, String msg ) {
            status = st;
            runTimeMs = millis;
            message = msg;
            srvTime = System.currentTimeMillis();
        }
    }
}
