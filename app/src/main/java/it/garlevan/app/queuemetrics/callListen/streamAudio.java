package it.garlevan.app.queuemetrics.callListen;

import ch.garlevan.app.queuemetrics.platform.pbxs.EnswitchConsole;
import ch.garlevan.app.queuemetrics.platform.pbxs.enswitch.EnswitchInputFileCoder;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.transaction.servlets.svc.BaseTpfSvcProcessor;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Plays a recording that a listener found, named by the query string of the link:
 * qm_popup_streamAudio.do?&lt;file&gt; (LocalFiles, LocalFilesByDay: a file of the folders of
 * default.monitored_calls and cluster.&lt;server&gt;.monitored_calls, up to their first %
 * placeholder; any other file is refused) or qm_popup_streamAudio_enswitch.do?&lt;name&gt; (a
 * recording of the Enswitch platform, see EnswitchInputFileCoder). Answers 404 for a recording
 * it cannot give.
 */
public class streamAudio extends BaseTpfSvcProcessor<Object> {

    HttpServletRequest req = null;

    @Override
    public void setRequest(HttpServletRequest request) throws TpfException {
        this.req = request;
    }

    @Override
    public Object processRequest() throws TechException {
        return null;
    }

    @Override
    public void generateResponse(HttpServletResponse resp) throws TpfException {
        String name = URLDecoder.decode(Str.s(req.getQueryString()), StandardCharsets.UTF_8);
        LProperties props = FA.props(getServletContext());
        try {
            byte[] audio;
            if (req.getServletPath().endsWith("_enswitch.do")) {
                EnswitchInputFileCoder rec = EnswitchInputFileCoder.fromFilename(name);
                EnswitchConsole console = new EnswitchConsole();
                console.setUp(getUser(), props, null);
                audio = console.fetchRecording(rec);
                name = rec.recordingId;
            } else {
                File f = new File(name).getCanonicalFile();
                if (!f.isFile() || !isMonitored(f, props)) {
                    resp.sendError(404, "No such recording");
                    return;
                }
                audio = Files.readAllBytes(f.toPath());
            }
            resp.setContentType(name.toLowerCase().endsWith(".mp3") ? "audio/mpeg" : "audio/wav");
            resp.setContentLength(audio.length);
            resp.getOutputStream().write(audio);
        } catch (IOException | IllegalArgumentException e) {
            throw new TechException("Cannot play " + name + ": " + e.getMessage(), e);
        }
    }

    /** Whether the file lies in a folder of the recordings (setting *.monitored_calls). */
    static boolean isMonitored(File f, LProperties props) throws IOException {
        for (String k : props.keySet()) {
            if (k.equals("default.monitored_calls") || (k.startsWith("cluster.") && k.endsWith(".monitored_calls"))) {
                String folder = props.getS(k, "");
                int p = folder.indexOf('%');
                folder = (p < 0 ? folder : folder.substring(0, p)).trim();
                if (!folder.isEmpty() && f.getPath().startsWith(new File(folder).getCanonicalPath() + File.separator)) {
                    return true;
                }
            }
        }
        return false;
    }
}
