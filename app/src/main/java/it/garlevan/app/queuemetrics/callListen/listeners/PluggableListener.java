package it.garlevan.app.queuemetrics.callListen.listeners;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.app.queuemetrics.callListen.BasePluggableListener;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the recordings of one completed call. The module is the class that setting audio.server
 * names (a class of this package by its simple name, or any class by its full name); the caller
 * sets the call with setCallId and asks isCallPresent / getCallUrls, then reset() before the next
 * call and close() at the end.
 *
 * Rows of the result: 0 file name, 1 URL, 2 player type (0 audio, 1 video, 2 other), 4 whether
 * the browser's HTML5 player can play it (1).
 */
public abstract class PluggableListener extends BasePluggableListener {

    private static final Logger logger = LoggerFactory.getLogger(PluggableListener.class);

    /** The call: server, id on that server, start (epoch seconds), queue, agent, direction. */
    public String stServer = "";
    public String stAstClid = "";
    public int callStart = 0;
    public String stQueue = "";
    public String stAgent = "";
    public boolean incoming = true;

    /** The web app's URL ending with "/" (relative links of a module hang from it). */
    public String baseUrl = "";
    /** The server's URL the web app runs on, without the web app's path. */
    public String baseQmWebapp = "";
    public Connection conn = null;
    /** The address of the browser that asks. */
    public String clientIp = "";

    /**
     * The module that setting audio.server names, set up for the user who asks through the
     * request.
     */
    public static PluggableListener pluggableListenerFactory(LProperties props, LUser u, HttpServletRequest request, Connection conn) {
        String webapp = Web.getWebappUrl(request, true);
        String server = webapp.substring(0, webapp.length() - request.getContextPath().length());
        return pluggableListenerFactory(props, u, FA.getPublicQmBaseUrlWithSlash(request, props), server, conn,
                Web.getRealRemoteIp(request));
    }

    /**
     * The module that setting audio.server names, initialised; ErrorDummyListener (no recording)
     * when that class cannot be made.
     */
    public static PluggableListener pluggableListenerFactory(LProperties props, LUser u, String baseUrl, String baseQmWebapp,
            Connection conn, String clientIp) {
        String name = props.getS("audio.server", "LocalFiles").trim();
        if (name.indexOf('.') < 0) {
            name = PluggableListener.class.getPackage().getName() + "." + name;
        }
        PluggableListener pl;
        try {
            pl = (PluggableListener) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            logger.error("Cannot create the recordings listener {}: {}", name, e.toString());
            pl = new ErrorDummyListener();
        }
        pl.props = props;
        pl.setUser(u);
        pl.baseUrl = baseUrl;
        pl.baseQmWebapp = baseQmWebapp;
        pl.conn = conn;
        pl.clientIp = clientIp;
        pl.init();
        return pl;
    }

    /** Set-up after the settings are in; nothing by default. */
    public void init() {
    }

    /** Forgets the last search; nothing by default. */
    public void reset() {
    }

    /** Frees what the module holds; nothing by default. */
    public void close() {
    }

    public void setCallId(QMUId callId, int callStart, String queue, String agent, boolean incoming) {
        this.stServer = callId.getServer();
        this.stAstClid = callId.getASTUId();
        this.callStart = callStart;
        this.stQueue = queue;
        this.stAgent = agent;
        this.incoming = incoming;
    }

    public abstract boolean _isCallPresent() throws TechException;

    public abstract LTable _getCallUrls() throws TechException;

    public boolean isCallPresent() throws TechException {
        return _isCallPresent();
    }

    /**
     * The module's rows, with column 4 set (1: an audio file the HTML5 player can play, when
     * audio.html5player is on) and, when mediaproxy.enabled is on, each http(s) URL replaced by a
     * link to the playback proxy.
     */
    public LTable getCallUrls() throws TechException {
        LTable lt = _getCallUrls();
        if (lt == null) {
            return null;
        }
        boolean html5 = props.getB("audio.html5player", false);
        boolean proxy = props.getB("mediaproxy.enabled", false);
        for (int i = 0; i < lt.numRows(); i++) {
            String name = lt.getS(i, 0);
            boolean playable = html5 && lt.getI(i, 2) == 0 && (name.endsWith(".mp3") || name.endsWith(".wav"));
            lt.putI(i, 4, playable ? 1 : 0);
            String url = lt.getS(i, 1);
            if (proxy && (url.startsWith("http://") || url.startsWith("https://"))) {
                lt.putS(i, 1, baseUrl + "PlaybackStreamer.do?id=" + RecordingsTracker.track(url, obU, clientIp));
            }
        }
        return lt;
    }

    /**
     * The rows with full URLs: a link that isn't absolute (no scheme, as "qm_popup_streamAudio.do?...")
     * gets the base URL in front.
     */
    public LTable getFQCallUrls() throws TechException {
        LTable lt = getCallUrls();
        for (int i = 0; lt != null && i < lt.numRows(); i++) {
            String url = lt.getS(i, 1);
            if (!url.isEmpty() && !url.matches("(?s)[A-Za-z][A-Za-z0-9+.-]*:.*")) {
                lt.putS(i, 1, baseUrl + url);
            }
        }
        return lt;
    }

    /**
     * A setting of the call's server: for "default.x", cluster.&lt;server&gt;.x when the call has a
     * server and that is set, else default.x.
     */
    public String getAudioSystemParameters(String key, String def) {
        if (stServer.length() > 0 && key.startsWith("default.")) {
            String v = props.getS("cluster." + stServer + key.substring("default".length()), "");
            if (v.length() > 0) {
                return v;
            }
        }
        return props.getS(key, def);
    }

    /**
     * The files of the folder whose name holds the call id, full paths, by name.
     */
    public ArrayList<String> listFiles(String folder, String callId) {
        ArrayList<String> res = new ArrayList<>();
        File[] files = folder.length() == 0 || callId.length() == 0 ? null : new File(folder).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (f.isFile() && f.getName().contains(callId)) {
                    res.add(f.getPath());
                }
            }
        }
        return res;
    }

    /**
     * The name to show for a file path or URL: its last part.
     */
    public String bonificaNomeFile(String path) {
        int p = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(p + 1);
    }
}
