/*
 * Looks up the media files of one call and returns them as JSON arrays. The call is identified by
 * unique id, server, queue, timestamp, agent and direction, all read from the session context.
 * Only a user holding the CALLMONITOR key gets a PluggableListener, which is pointed at that call
 * and, if it finds it, yields a table. The table's first column feeds JSON_mediafiles and its
 * second column feeds JSON_mediafilesURLs, and the whole table is also stored for the popup. A
 * user without the key, or a call that isn't found, gives empty arrays with status "OK".
 */
package it.garlevan.app.queuemetrics.thirdparty.export;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.app.queuemetrics.callListen.listeners.PluggableListener;
import it.garlevan.app.queuemetrics.html.JSON;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Collects the list of media files associated to a call in input
 */
public class runAjaxSearchMediaFiles implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest request, ServletContext application, Connection conn)
            throws TechException, UserException {

        HttpSession session = request.getSession();
        LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser utente = (LUser) session.getAttribute("TPF_USER");

        String uniqueId = ctx.getS("EXPORT_JOB_UNIQUEID");
        String queue = ctx.getS("EXPORT_JOB_Queue");
        int ts = ctx.getI("EXPORT_JOB_TimeStamp");
        String agent = ctx.getS("EXPORT_JOB_Agent");
        String server = ctx.getS("EXPORT_JOB_Server");
        // Only the exact value 1 means outbound; 0, 2 or any other value is treated as not
        // outbound.
        boolean isOutbound = (ctx.getI("EXPORT_JOB_Outbound") == 1);

        LTable list = new LTable();
        String errormsg = "OK";

        LProperties props = FA.props(application);

        try {

            if (utente.hasKey("CALLMONITOR")) {
                PluggableListener pl = PluggableListener.pluggableListenerFactory(props,
                        utente, request, conn);

                // The call key pairs the server with the unique id, and the last argument is the
                // negation of isOutbound.
                pl.setCallId(new QMUId(server, uniqueId), ts, queue, agent, !isOutbound);

                if (pl.isCallPresent()) {
                    list = pl.getCallUrls();
                }
            }

        } catch (Exception t) {
            // On failure the exception text replaces "OK", and list stays the empty table unless
            // getCallUrls had already returned.
            errormsg = U.stringifyException(t) ;
        }


        ctx.putS("JSON_errormsg", errormsg);    // Status of the operation
        ctx.putS("JSON_dataOra",new Date().toString());
        ctx.putS("JSON_mediafiles",renderArrayFromTable(list, 0));
        ctx.putS("JSON_mediafilesURLs",renderArrayFromTable(list, 1));

        ctx.putLt("POPUP_FILES_ltList", list);

    }

    /**
     * Builds a JSON array from one column: each row's cell goes through JSON.serialize and the
     * cells are joined with commas. Two rows give [x,y], and an empty table gives [].
     */
    private String renderArrayFromTable(LTable lt, int col) {
        StringBuffer sb = new StringBuffer();

        sb.append("[");
        for (int iter=0; iter<lt.numRows(); iter++) {
            sb.append(JSON.serialize(lt.getS(iter, col)));
            if (iter<lt.numRows()-1) {
                sb.append(",");
            }
        }
        sb.append("]");

        return sb.toString();

    }
}
