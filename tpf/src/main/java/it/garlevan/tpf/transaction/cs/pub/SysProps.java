package it.garlevan.tpf.transaction.cs.pub;

import javax.servlet.ServletContext;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The framework's settings of the running web app, read once at start from WEB-INF/tpf.properties;
 * a context init parameter of the same name takes precedence over the file.
 */
public class SysProps {

    public static final String TPF_PROPERTIES = "/WEB-INF/tpf.properties";

    /** The settings of the framework. */
    public static class TpfInfo {
        /** The JDBC URI of the app's database, credentials included. */
        public String jdbcUri = "";
    }

    /** What the installed licence says about this system. */
    public static class SystemInfo {
        /** The installation ("plex") the licence was issued for; "" when unlicensed. */
        public String plexId = "";
    }

    private static volatile SysProps instance = new SysProps();

    private final TpfInfo tpfInfo = new TpfInfo();
    private final SystemInfo systemInfo = new SystemInfo();
    private final Properties raw = new Properties();

    public static SysProps getInstance() {
        return instance;
    }

    /**
     * Reads the settings of the web app; called when the app starts.
     */
    public static synchronized SysProps load(ServletContext ctx) throws IOException {
        SysProps sp = new SysProps();
        String path = ctx.getRealPath(TPF_PROPERTIES);
        if (path != null && new File(path).isFile()) {
            try (InputStreamReader r = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
                sp.raw.load(r);
            }
        }
        for (java.util.Enumeration<String> e = ctx.getInitParameterNames(); e != null && e.hasMoreElements(); ) {
            String k = e.nextElement();
            sp.raw.setProperty(k, ctx.getInitParameter(k));
        }
        sp.tpfInfo.jdbcUri = sp.raw.getProperty("JDBC_URI", "").trim();
        instance = sp;
        return sp;
    }

    public TpfInfo getTpfInfo() {
        return tpfInfo;
    }

    public SystemInfo getSystemInfo() {
        return systemInfo;
    }

    /**
     * A raw setting of tpf.properties ("" when absent).
     */
    public String get(String key) {
        return raw.getProperty(key, "").trim();
    }
}
