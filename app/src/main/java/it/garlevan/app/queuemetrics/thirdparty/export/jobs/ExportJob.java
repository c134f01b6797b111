package it.garlevan.app.queuemetrics.thirdparty.export.jobs;

import ch.garlevan.app.queuemetrics.platform.pbxs.EnswitchConsole;
import ch.garlevan.app.queuemetrics.platform.pbxs.enswitch.EnswitchInputFileCoder;
import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.app.queuemetrics.callListen.listeners.PluggableListener;
import it.garlevan.app.queuemetrics.caricamento.caricaCodaFast;
import it.garlevan.app.queuemetrics.thirdparty.export.manifest.CallItemInfo;
import it.garlevan.app.queuemetrics.thirdparty.export.manifest.ManifestXML;
import it.garlevan.tpf.Esc;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An export of calls for a third party (a row of export_jobs), run one round at a time by
 * runAjaxExportJob:
 * <ul>
 *   <li>round 0 finds the calls: the taken calls of the report search that the job's parameters
 *       hold, as a query string of the search's keys (e.g. "CODA_dtPeriod=YESTERDAY&amp;CODA_queuesIn=q1"
 *       or CODA_dtInizio / CODA_dtFine; see caricaCodaFast), kept in the session's context
 *       (EXPORT_JOB_calls) for the next rounds;</li>
 *   <li>each next round copies the recordings of {@link #CALLS_PER_ROUND} calls, which the
 *       recordings' listener finds, into the output folder as "callid-n.ext", and lists each call
 *       in export_calls (the job's exported calls);</li>
 *   <li>the round after the last call writes the manifest of the job's handler (ExportJobList)
 *       into the folder.</li>
 * </ul>
 */
public class ExportJob {

    public static final int CALLS_PER_ROUND = 10;

    /** The calls of the job in the session's context: rows of the columns C_* */
    public static final String CTX_CALLS = "EXPORT_JOB_calls";
    static final int C_ID = 0, C_SERVER = 1, C_START = 2, C_QUEUE = 3, C_AGENT = 4, C_TALK = 5, C_STATUS = 6,
            C_OUTBOUND = 7, C_FILES = 8;

    /** The link of a file that a listener finds on this machine (LocalFiles): the path follows */
    static final String LOCAL_STREAM = "qm_popup_streamAudio.do?";
    /** The link of a recording of the Enswitch platform (EnswitchPlatformListener): its coded name follows */
    static final String ENSWITCH_STREAM = "qm_popup_streamAudio_enswitch.do?";

    private final ManifestXML manifest;

    private Connection conn;
    private LUser oU;
    private LProperties oProps;
    private LContext oC;
    private LDecoder oDec;
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private String outDir = "";
    private PluggableListener pl;

    private int statoAvanzamentoDownloads = 0;
    private int statoAvanzamentoManifest = 0;
    private String statusDescription = "";

    public ExportJob(ManifestXML manifest) {
        this.manifest = manifest;
    }

    public ExportJob setConnection(Connection conn) {
        this.conn = conn;
        return this;
    }

    public ExportJob setLUser(LUser u) {
        this.oU = u;
        return this;
    }

    public ExportJob setLProperies(LProperties props) {
        this.oProps = props;
        return this;
    }

    public ExportJob setLContext(LContext ctx) {
        this.oC = ctx;
        return this;
    }

    public ExportJob setDecoder(LDecoder dec) {
        this.oDec = dec;
        return this;
    }

    /** The job's parameters, a query string (name=value&amp;...) */
    public ExportJob setParameters(String s) {
        parameters.putAll(Esc.urldecodeMap(s == null ? "" : s));
        return this;
    }

    public ExportJob setParameter(String name, String value) {
        parameters.put(name, value);
        return this;
    }

    public ExportJob setOutputDirectory(String dir) {
        this.outDir = dir == null ? "" : dir.trim();
        return this;
    }

    public ExportJob setPluggableListener(PluggableListener pl) {
        this.pl = pl;
        return this;
    }

    public int getStatoAvanzamentoDownloads() {
        return statoAvanzamentoDownloads;
    }

    public int getStatoAvanzamentoManifest() {
        return statoAvanzamentoManifest;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    /**
     * Runs round roundNo of job jobId (see the class comment).
     */
    public void run(int jobId, int roundNo) throws TechException, UserException {
        if (outDir.isEmpty()) {
            throw new UserException("The export job has no output folder");
        }
        File dir = new File(outDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new TechException("Cannot create the output folder " + outDir);
        }
        LTable calls = oC.getLt(CTX_CALLS);
        if (roundNo == 0 || !oC.defined(CTX_CALLS)) {
            calls = findCalls();
            oC.putLt(CTX_CALLS, calls);
        }
        int total = calls.numRows();
        int from = Math.max(0, roundNo - 1) * CALLS_PER_ROUND;
        if (roundNo == 0) {
            statusDescription = total + " calls found";
        } else if (from < total) {
            int to = Math.min(total, from + CALLS_PER_ROUND);
            for (int r = from; r < to; r++) {
                exportCall(jobId, calls, r);
            }
            statoAvanzamentoDownloads = to * 100 / total;
            statusDescription = to + " of " + total + " calls exported";
        } else {
            writeManifest(calls);
            statoAvanzamentoDownloads = 100;
            statoAvanzamentoManifest = 100;
        }
    }

    /**
     * The taken calls of the search of the parameters, analysed on a copy of the context.
     */
    private LTable findCalls() throws TechException, UserException {
        LContext c = new LContext();
        for (String k : oC.keySet()) {
            if (!k.startsWith("CODA_") && !k.startsWith("EXPORT_JOB_")) {
                c.put(k, oC.get(k));
            }
        }
        for (Map.Entry<String, String> e : parameters.entrySet()) {
            if (e.getKey().startsWith("CODA_")) {
                c.putS(e.getKey(), e.getValue());
            }
        }
        caricaCodaFast.analizza(c, conn, oU, oDec, oProps);
        LTable ok = c.getLt("CODA_ltOK");
        LTable calls = new LTable();
        for (int r = 0; r < ok.numRows(); r++) {
            calls.putS(r, C_ID, ok.getS(r, 0));
            calls.putS(r, C_SERVER, ok.getS(r, 13));
            calls.putI(r, C_START, ok.getI(r, 9));
            calls.putS(r, C_QUEUE, ok.getS(r, 8));
            calls.putS(r, C_AGENT, ok.getS(r, 6));
            calls.putI(r, C_TALK, ok.getI(r, 4));
            calls.putS(r, C_STATUS, ok.getS(r, 5));
            calls.putI(r, C_OUTBOUND, ok.getI(r, 27));
            calls.putS(r, C_FILES, "");
        }
        return calls;
    }

    /**
     * Copies the recordings of the call of row r into the output folder and lists the call in
     * export_calls.
     */
    private void exportCall(int jobId, LTable calls, int r) throws TechException {
        String callId = calls.getS(r, C_ID);
        LTable urls = new LTable();
        if (pl != null) {
            pl.setCallId(new QMUId(calls.getS(r, C_SERVER), callId), calls.getI(r, C_START), calls.getS(r, C_QUEUE),
                    calls.getS(r, C_AGENT), calls.getI(r, C_OUTBOUND) != 1);
            if (pl.isCallPresent()) {
                urls = pl.getCallUrls();
            }
            pl.reset();
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < urls.numRows(); i++) {
            String src = urls.getS(i, 1);
            String base = src.replaceAll("[?#].*$", "");
            if (src.startsWith(LOCAL_STREAM)) {
                base = URLDecoder.decode(src.substring(LOCAL_STREAM.length()), StandardCharsets.UTF_8);
            } else if (src.startsWith(ENSWITCH_STREAM)) {
                base = enswitch(src).recordingId;
            }
            int dot = base.lastIndexOf('.');
            String ext = dot > base.lastIndexOf('/') && dot >= 0 ? base.substring(dot) : "";
            String name = callId.replaceAll("[^A-Za-z0-9._-]", "_") + "-" + (i + 1) + ext;
            fetch(src, new File(outDir, name));
            names.add(name);
        }
        calls.putS(r, C_FILES, String.join(",", names));

        String sql = "INSERT INTO export_calls (job_id, call_id, sys_dt_creazione, sys_user_creazione)"
                + " SELECT ?, ?, NOW(), ? FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM export_calls WHERE job_id = ? AND call_id = ?)";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, jobId);
            ps.setString(2, callId);
            ps.setInt(3, oU.getNumericUserId());
            ps.setInt(4, jobId);
            ps.setString(5, callId);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new TechException("SQL error: " + e.getMessage() + " - SQL: " + sql, e);
        }
    }

    /**
     * Copies a recording: one of the Enswitch platform (as streamAudio plays it), a file of this
     * machine (the link of LocalFiles, or a path), else a URL.
     */
    private void fetch(String src, File dest) throws TechException {
        try {
            if (src.startsWith(ENSWITCH_STREAM)) {
                EnswitchConsole console = new EnswitchConsole();
                console.setUp(oU, oProps, null);
                Files.write(dest.toPath(), console.fetchRecording(enswitch(src)));
                return;
            }
            File local = new File(src.startsWith(LOCAL_STREAM)
                    ? URLDecoder.decode(src.substring(LOCAL_STREAM.length()), StandardCharsets.UTF_8) : src);
            if (local.isFile()) {
                Files.copy(local.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                try (InputStream in = new URL(src).openStream()) {
                    Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            throw new TechException("Cannot copy the recording " + src + ": " + e, e);
        }
    }

    private static EnswitchInputFileCoder enswitch(String src) {
        return EnswitchInputFileCoder.fromFilename(URLDecoder.decode(src.substring(ENSWITCH_STREAM.length()), StandardCharsets.UTF_8));
    }

    private void writeManifest(LTable calls) throws TechException {
        manifest.setup(oProps, conn, oDec, outDir, parameters.getOrDefault("EXPORT_JOB_name", ""));
        for (int r = 0; r < calls.numRows(); r++) {
            CallItemInfo cii = new CallItemInfo();
            cii.callInfo.uniqueId = calls.getS(r, C_ID);
            cii.callInfo.timeStart = calls.getI(r, C_START);
            cii.callInfo.queue = calls.getS(r, C_QUEUE);
            cii.callInfo.agent = calls.getS(r, C_AGENT);
            cii.callInfo.talkTime = calls.getS(r, C_TALK);
            cii.callInfo.callStatus = calls.getS(r, C_STATUS);
            cii.callInfo.qaInfoPresent = hasQaData(cii.callInfo.uniqueId);
            cii.localFileNames = calls.getS(r, C_FILES);
            cii.chunksNumber = cii.localFileNames.isEmpty() ? 0 : cii.localFileNames.split(",").length;
            manifest.addCall(cii);
        }
        try {
            String out = manifest.renderManifest();
            String problems = out.substring(out.lastIndexOf("</export>") + "</export>".length()).trim();
            statusDescription = "Manifest written: " + calls.numRows() + " calls" + (problems.isEmpty() ? "" : " - " + problems);
        } catch (IOException e) {
            throw new TechException("Cannot write the manifest in " + outDir + ": " + e, e);
        }
    }

    private boolean hasQaData(String callId) throws TechException {
        String sql = "SELECT COUNT(*) FROM qa_data WHERE call_id = ?";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, callId);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() && rs.getInt(1) > 0;
            }
        } catch (SQLException e) {
            throw new TechException("SQL error: " + e.getMessage() + " - SQL: " + sql, e);
        }
    }

    /** Lets go of what the job was given. */
    public void dispose() {
        pl = null;
        conn = null;
        oC = null;
    }
}
