/*
 * Serves a recording to the user by looking up its real URL, proxying it through
 * HttpRangeStreamerProxy, and then logging the outcome. setRequest must supply the request before
 * generateResponse, which does all the work, while processRequest returns nothing. The config keys
 * mediaproxy.header and mediaproxy.token choose which extra headers are sent upstream. Each
 * outcome, whether success, HTTP failure or denial, is written through SysLog.
 */
package ch.garlevan.app.queuemetrics.platform.playback;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.app.queuemetrics.callListen.listeners.RecordingsTracker;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.transaction.servlets.svc.BaseTpfSvcProcessor;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servlet-like entity that proxy-streams a recording playback file
 * from a URL provided by the platform to the user
 */
public class PlaybackStreamer extends BaseTpfSvcProcessor<Object> {

    private static final Logger logger = LoggerFactory.getLogger(PlaybackStreamer.class);

    /**
     * Set by setRequest and cleared in dispose; generateResponse reads the id parameter, the
     * client address and the headers to relay from it.
     */
    HttpServletRequest req = null;

    public void setRequest(HttpServletRequest request) throws TpfException {
        this.req = request;
    }

    @Override
    public void dispose() {
        super.dispose();
        this.req = null;
    }

    /**
     * There is no separate processing step; the whole response is produced in generateResponse.
     */
    public Object processRequest() throws TechException {
        return null;
    }

    /**
     * Find the URL of the recordingid, and stream it locally
     * @param resp
     * @throws TpfException
     */
    public void generateResponse(HttpServletResponse resp) throws TpfException {
        SysLog L = SysLog.build(getUser(), req, getServletContext());

        String recordingId = Str.s(req.getParameter("id"));
        LProperties fa = FA.props(getServletContext());
        Connection dbConn = this.getConnection();
        // "NONE" suppresses all extra upstream headers; an empty name sends only the two
        // X-Application-QM headers; any other name also sends a header of that name with the token
        // as its value.
        String headerName = fa.getS("mediaproxy.header", "");
        String headerToken = fa.getS("mediaproxy.token", "");

        try {
            // Obtain the real URL for the recording
            String recordingURL = RecordingsTracker.findListeningURL(dbConn, recordingId, this.getUser(), Web.getRealRemoteIp(req));
            // With a malformed URL, build receives null and throws IllegalArgumentException, which
            // reaches the catch below and is logged as a denial.
            HttpRangeStreamerProxy streamer = HttpRangeStreamerProxy.build(recordingURL);

            if (!headerName.equalsIgnoreCase("NONE")) {
                streamer
                        .withHeader("X-Application-QM-remoteIp", Web.getRealRemoteIp(req))
                        .withHeader("X-Application-QM-remoteUser", this.getUser().getLogin());
                if (!headerName.isEmpty()) {
                    streamer.withHeader(headerName, headerToken);
                }
            }

            // Now copy the output across
            streamer.stream(req, resp);

            // stream leaves status at -1 when no response code was obtained, so that case is also
            // logged as a failure; only 200 and 206, the partial content answer to Range requests,
            // count as success.
            if (streamer.status != 200 && streamer.status != 206) {
                // HTTP error
                L.mediaproxyPlaybackFailed(
                        dbConn,
                        recordingURL,
                        streamer.status,
                        streamer.totalDurationMs(),
                        recordingId);
            } else {
                // HTTP success
                L.mediaproxyPlaybackOK(
                        dbConn,
                        recordingURL,
                        streamer.bytesThrough,
                        streamer.totalDurationMs()
                );
            }

        } catch (IllegalArgumentException e) {
            // Recording ID was wrong or user was not authorized to listen to it
            L.mediaproxyPlaybackDenied(
                    dbConn,
                    e.getMessage(),
                    recordingId
                    );
        }
    }

}
