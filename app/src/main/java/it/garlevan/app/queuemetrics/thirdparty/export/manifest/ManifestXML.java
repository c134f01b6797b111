package it.garlevan.app.queuemetrics.thirdparty.export.manifest;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;

/**
 * The manifest of an export job: manifest.xml in the output folder, one &lt;call&gt; element
 * for each exported call (CallItemInfo) with its details and its files.
 */
public class ManifestXML {

    public static final String FILE_NAME = "manifest.xml";

    protected LProperties oProps = null;
    protected Connection conn = null;
    protected LDecoder oDec = null;
    /** The exported calls, CallItemInfo */
    protected ArrayList arListOfFiles = new ArrayList();
    /** The output folder */
    protected String outDir = "";
    protected String jobName = "";

    public ManifestXML() {
    }

    /**
     * Returns this so a caller can chain it onto the constructor. outDir and jobName must be set
     * before renderManifest, which reads them.
     */
    public ManifestXML setup(LProperties props, Connection conn, LDecoder dec, String outDir, String jobName) {
        this.oProps = props;
        this.conn = conn;
        this.oDec = dec;
        this.outDir = outDir;
        this.jobName = jobName;
        return this;
    }

    public void addCall(CallItemInfo cii) {
        arListOfFiles.add(cii);
    }

    /** Writes the manifest into the output folder; its text. */
    public String renderManifest() throws IOException, TechException {
        // The declared UTF-8 encoding matches the bytes written at the end of renderManifest.
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<export job=\"").append(x(jobName)).append("\" created=\"")
                .append(U.gtData("yyyy-MM-dd HH:mm:ss", new Date())).append("\">\n");
        for (Object o : arListOfFiles) {
            CallItemInfo c = (CallItemInfo) o;
            // timeStart is in Unix seconds and Date wants milliseconds, hence the 1000L factor,
            // which also keeps the product a long. Text fields go through x(); qa and chunks are
            // emitted as plain numbers.
            sb.append("  <call uniqueid=\"").append(x(c.callInfo.uniqueId))
                    .append("\" start=\"").append(U.gtData("yyyy-MM-dd HH:mm:ss", new Date(c.callInfo.timeStart * 1000L)))
                    .append("\" queue=\"").append(x(c.callInfo.queue))
                    .append("\" agent=\"").append(x(c.callInfo.agent))
                    .append("\" talktime=\"").append(x(c.callInfo.talkTime))
                    .append("\" status=\"").append(x(c.callInfo.callStatus))
                    .append("\" qa=\"").append(c.callInfo.qaInfoPresent ? "1" : "0")
                    .append("\" chunks=\"").append(c.chunksNumber).append("\">\n");
            for (String f : c.localFileNames.split(",")) {
                if (!f.isEmpty()) {
                    sb.append("    <file>").append(x(f)).append("</file>\n");
                }
            }
            sb.append("  </call>\n");
        }
        sb.append("</export>\n");
        // Files.write with no options creates the file or truncates an existing manifest.xml, so
        // each render replaces the previous one.
        Files.write(new File(outDir, FILE_NAME).toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        return sb.toString();
    }

    /**
     * The ampersand is replaced first so that entities added by the later replacements are not
     * escaped again: "a<b" becomes "a&lt;b", not "a&amp;lt;b".
     */
    private static String x(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
