package ch.garlevan.app.queuemetrics.platform.playback;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple class to handle playback proxy to a set of URLs
 */
public class HttpRangeStreamerProxy {

    private static final Logger logger = LoggerFactory.getLogger(HttpRangeStreamerProxy.class);

    // Local parms
    URL url = null;
    String filename = null;
    Map<String,String> headers = new HashMap<>();

    // Report parms
    int status = -1;
    long bytesThrough = 0;
    int chunksThrough = 0;
    /**
     * Starts true and is cleared only when a status from 200 to 300 arrives. Any failure before
     * that leaves it true.
     */
    boolean connectionError = true;
    boolean streamingError = false;
    Map<String,List<String>> responseHeaders = new HashMap<>();
    long startedAt = 0L;
    long connectedAt = 0L;
    long finishedAt = 0L;

    /**
     * Main entrypoint -- it constructs the object for a given actial URL.
     * @param url
     */
    public static HttpRangeStreamerProxy build(URL url) {
        // A null URL throws IllegalArgumentException. The fixed User-Agent is a normal entry in
        // the headers map, so a later withHeader with the same name replaces it.
        HttpRangeStreamerProxy xx = new HttpRangeStreamerProxy();

        if (url != null) {
            xx.url = url;
            logger.info("HttpRangeStreamer created for: " + url.toString());
            xx.withHeader("User-Agent", "Examplesoft QueueMetrics 26.01.1 4 - 2026.01.16-15:58 - 3e6e47e1263@rel_26_01_m");
        } else {
            throw new IllegalArgumentException("URL cannot be null");
        }
        return xx;
    }

    /**
     * Main entrypoint -- build an instance from an URL in string form
     * @param s
     * @return
     */
    public static HttpRangeStreamerProxy build(String s) {
        // A malformed string is logged and null is passed on, so it ends in the same
        // IllegalArgumentException.
        URL url = null;
        try {
            url = new URL(s);
        } catch (MalformedURLException ex) {
            logger.error("Malformed URL: '" + s + "'");
        }
        return build(url);
    }

    public HttpRangeStreamerProxy withFilename(String filename) {
        this.filename = filename;
        return this;
    }

    /**
     * Headers are a map keyed by exact name: a second value for the same name replaces the first.
     * Only the name is logged, never the value.
     */
    public HttpRangeStreamerProxy withHeader(String name, String value) {
        logger.info("Adding: " + name);
        headers.put(name, value);
        return this;
    }

    /**
     * Take the request, execute it, relay the response. Conte è facile.
     * @param sRequest
     * @param sResponse
     * @return
     */
    public long stream(HttpServletRequest sRequest, HttpServletResponse sResponse) {

        // Request headers must be copied before openConnection, because it sends them and reads
        // the status in one go.
        startedAt = System.currentTimeMillis();

        HttpURLConnection connection = null;

        try {
            // Relay request headers
            transferRequestHeaders(sRequest,
                    "Accept",
                    "Range",
                    "If-Range",
                    "Cookie",
                    "accept-language",
                    "referer"
                    );

            // Open the pipe
            connection = openConnection();
            connectedAt = System.currentTimeMillis();

            // Relay response headers if OK, otherwise send the error along
            sResponse.setStatus(connection == null ? HttpServletResponse.SC_BAD_GATEWAY : status);

            // Outside 200 to 300, only the status is relayed. Upstream headers and body are not
            // copied.
            if (status >= 200 && status <=300) {
                connectionError = false;
                transferResponseHeaders(sResponse,
                        "Accept-Ranges",
                        "Content-Range",
                        "Content-Length",
                        "Transfer-Encoding",
                        "Cache-Control",
                        "Content-Type");

                // Both headers carry the same name, so the client shows the file inline under that
                // name.
                if (filename != null) {
                    sResponse.setHeader("Content-Location", filename);
                    sResponse.setHeader("Content-Disposition", "inline; filename=\"" + filename + "\"");
                }

                // Stream out data
                copyDataBackToBack(connection, sResponse);

            } else {
                connectionError = true;
                logger.error("HTTP Error:" + status + " Response headers: " + responseHeaders);
            }

        } catch (Throwable e) {
            // Any failure ends here as a log entry. The caller learns the outcome from status and
            // the error flags, not from an exception.
            logger.error("Unexpected error in main loop",e);
        } finally {
            // The connection is null when openConnection failed or was never reached.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Throwable t) {
                    logger.error("When closing connection",t);
                }
            }
        }

        // The byte count is returned even after a partial transfer.
        return bytesThrough;
    }

    /**
     * Open connection to target server and put across all the request headers
     * @returns The connection to be streamed back, or null on error
     */
    protected HttpURLConnection openConnection() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            // Redirects are followed, so the status and headers are those of the final target.
            conn.setInstanceFollowRedirects(true);
            conn.setRequestMethod("GET");

            for (Map.Entry<String,String> kv : headers.entrySet()) {
                conn.setRequestProperty(kv.getKey(), kv.getValue());
            }

            conn.setDoOutput(false);
            conn.setDoInput(true);

            // getResponseCode sends the request, so every request property must be set above this
            // line.
            status = conn.getResponseCode();
            responseHeaders = conn.getHeaderFields();

        } catch (IOException e) {
            streamingError = true;
            logger.error("Error opening stream", e);
            // On failure null is returned and status keeps its previous value, -1 on first use.
            conn = null;
        }
        return conn;
    }

    /**
     * Transfer some headers across
     * @param response
     * @param headers
     */
    protected void transferResponseHeaders(HttpServletResponse response, String ... headers) {
        for (String name : headers) {
            // setHeader replaces any earlier value, so only the last value of a multi-valued
            // header reaches the client. Header names match whatever their case.
            for (Map.Entry<String,List<String>> kv : responseHeaders.entrySet()) {
                if (name.equalsIgnoreCase(kv.getKey())) {
                    for (String value : kv.getValue()) {
                        response.setHeader(name, value);
                    }
                }
            }
        }
    }

    /**
     * Transfer specified request headers to the local headers
     * @param request
     * @param headers
     */
    protected void transferRequestHeaders(HttpServletRequest request, String ... headers) {
        for (String name : headers) {
            // Every value of a multi-valued request header goes through withHeader, so only the
            // last one is sent upstream.
            List<String> valList = Collections.list(request.getHeaders(name));
            for(String value : valList) {
                withHeader(name, value);
            }
        }
    }

    /**
     * Transfer all the headers from a request to the local hash table
     * @param request
     */
    protected void transferAllRequestHeaders(HttpServletRequest request) {
        // Copies every incoming header name without filtering. As with the method above, only the
        // last value per name is kept.
        List<String> hNames = Collections.list(request.getHeaderNames());
        for (String name : hNames) {
            List<String> headers = Collections.list(request.getHeaders(name));
            for (String value : headers) {
                withHeader(name, value);
            }
        }
    }

    /**
     * Download the data and upload it along to the client
     * @param conn
     * @param resp
     */
    protected void copyDataBackToBack(HttpURLConnection conn, HttpServletResponse resp) {
        // Reset here, so a true value afterwards means the copy itself failed.
        streamingError = false;
        InputStream is = null;
        BufferedInputStream bis = null;
        OutputStream os = null;

        try {
            is = conn.getInputStream();
            bis = new BufferedInputStream(is);
            os = resp.getOutputStream();
            int bytesRead = -1;
            // chunksThrough counts reads, not buffer-sized blocks. A read may return fewer than
            // 4096 bytes, so 10000 bytes take at least 3 chunks (4096+4096+1808).
            byte buffer[] = new byte[4096];

            while ((bytesRead = bis.read(buffer)) != -1) {
                bytesThrough+=bytesRead;
                chunksThrough++;
                os.write(buffer, 0, bytesRead);
            }
            os.flush();
        } catch (IOException e) {
            streamingError = true;
            String sErr = U.stringifyException(e);
            String sBytes = " after " + bytesThrough + " bytes / " + chunksThrough + " chunks.";
            // Client disconnects are recognised from the stringified exception text and logged
            // without a stack trace. Other I/O errors keep the trace.
            if (sErr.contains("Broken pipe")) {
                logger.error("Client aborted (1)"+ sBytes);
            } else if (sErr.contains("ClientAbortException")) {
                logger.error("Client aborted (2)"+ sBytes);
            } else {
                logger.error("Transfer Back2back error" + sBytes, e);
            }
        } finally {
            // Each stream is closed on its own and errors are swallowed, so one failing close does
            // not skip the others.
            closeNoLogging(bis);
            closeNoLogging(is);
            closeNoLogging(os);
        }

        // Set only when the copy ran. It stays 0 otherwise, which totalDurationMs checks.
        finishedAt = System.currentTimeMillis();
    }

    public String report() {
        return Str.str("HTTP Status: " + status," Downloaded:", "" + bytesThrough, " bytes in ", "" + chunksThrough, " chunks\n",
                "Errors: ", "" + connectionError, " Broken dl:" + streamingError, "\n",
                "Took: " + (connectedAt - startedAt),"ms connection - ", (finishedAt - connectedAt) + "ms streaming"
        );
    }

    /**
     * Closes but ignores exceptions
     * @param c
     */
    private static void closeNoLogging(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Throwable t) {}
        }
    }

    /**
     * Total duration of full request
     * @return
     */
    public long totalDurationMs() {
        // When no streaming phase ran, only the time up to connecting is reported.
        if (finishedAt == 0) {
            return connectedAt - startedAt;
        }
        return finishedAt - startedAt;
    }

}
