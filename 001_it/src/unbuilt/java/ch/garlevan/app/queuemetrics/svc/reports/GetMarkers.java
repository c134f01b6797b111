/*
 * Reads the tag markers stored for one call id from the record_tags table and returns them.
 * processRequest builds a select whose call_id condition wraps the input value with SQL.qq, and
 * runs it through SQL.selectLt on the session connection. Each row is then mapped by column
 * position into a MarkerInfo. On any exception the reply is ERROR, with the decoder text for
 * record_tags_erroradd and an empty list.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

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
    private static final Logger logger = LoggerFactory.getLogger(GetMarkers.class);

    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[0];
    }

    public void setRequest(HttpServletRequest request) throws TpfException {
        httpRequest = request;
        doLoadFromJsonParm(request,"parameters",GetMarkersInput.class);
    }

    public Object processRequest() throws TechException {

	String sqlString = null;
        GetMarkersInput inn = (GetMarkersInput) getInput();

	GetMarkersResponse resp = new GetMarkersResponse();


	try {
		// The column order in this select fixes the indexes read below: message is column 3 and
		// color is column 4, unlike the field order in MarkerInfo.
		sqlString = "select " +
			    "`id`," +
			    "`call_id`," +
			    "`record_title` ," +
			    "`message`, " +
			    "`color` ," +
			    "`time` ," +
			    "`duration`, " +
			    "`visible`, " +
			    "`sys_optilock` " +
			    "from record_tags where " +
			    "call_id = " + SQL.qq(inn.call_id);

	    	LTable lt = SQL.selectLt(getConnection(), sqlString);

	    	List<MarkerInfo> markers = new ArrayList<>();

	    	List<LRow> rows = lt.rows();

		for(LRow r: rows) {

		    MarkerInfo mi = new MarkerInfo();
		    mi.id = r.getS(0);
		    mi.call_id = r.getS(1);
		    mi.record_title = r.getS(2);
		    mi.message = r.getS(3);
		    // The color column is read as an integer and written as # plus six uppercase hex
		    // digits. For example, 255 gives "#0000FF".
		    mi.color = String.format("#%06X", r.getI(4));
		    mi.time = r.getS(5);
		    mi.duration = r.getS(6);
		    mi.visible = r.getS(7);
		    mi.optilock = r.getS(8);

		    markers.add(mi);
		}

		// Assigned only after every row has been mapped, so an error midway leaves the empty
		// default list in the reply.
		resp.markerList = markers;
		resp.setup(OutputReply.Status.OK, 0);

	} catch (Exception e) {

	    // The exception itself is dropped. The client gets only the decoder text for the key
	    // record_tags_erroradd.
	    resp.setup(OutputReply.Status.ERROR, 0, getDecoder().k("record_tags_erroradd"));

	}

	return resp;
    }

    public static class GetMarkersInput implements Serializable {
        public String call_id;
    }

    public static class GetMarkersResponse extends OutputReply implements Serializable {
        public List<MarkerInfo> markerList = Collections.emptyList();

        public void setup(OutputReply.Status newStatus, int newRunTimeMs, String newMessage) {
            status = newStatus;
            runTimeMs = newRunTimeMs;
            message = newMessage;
            srvTime = System.currentTimeMillis();
        }
    }

    /**
     * Unlike GetInteractionRecordings.MarkerInfo, this type carries visible and optilock and has
     * no creator or creation-date fields.
     */
    public static class MarkerInfo implements Serializable {
        public String id;                       // ID
        public String call_id;                  // CALL_ID
        public String record_title;             // RECORD_TITLE
        public String color;                    // COLOR
        public String time;                     // TIME
        public String duration;                 // DURATION
        public String message;                  // MESSAGE
        public String visible;       		// VISIBLE
	public String optilock;          	// SYS_OPTILOCK 
    }
}
