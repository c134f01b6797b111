package it.garlevan.tpf.common.containers;

import it.garlevan.tpf.common.exceptions.TechException;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.servlet.ServletContext;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Reads JMX attributes of the running JVM, as a list in WEB-INF names them.
 * <p>
 * The list is a properties file: each line {@code label = objectName|attribute}, where the
 * attribute may name an item of a composite value after a dot, e.g.
 * {@code heapUsed = java.lang:type=Memory|HeapMemoryUsage.used}.
 */
public final class JmxReader {

    private JmxReader() {
    }

    /**
     * The values of the attributes listed in WEB-INF/&lt;fileName&gt;, by label. A value that
     * can't be read is "ERR: " and the reason; no file gives an empty map.
     *
     * @throws TechException if the file is there but can't be read
     */
    public static Map<String, String> read(ServletContext ctx, String fileName) throws TechException {
        Map<String, String> res = new TreeMap<>();
        Properties p = new Properties();
        try (InputStream in = ctx.getResourceAsStream("/WEB-INF/" + fileName)) {
            if (in == null) {
                return res;
            }
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new TechException("Cannot read WEB-INF/" + fileName + ": " + e, e);
        }
        MBeanServer srv = ManagementFactory.getPlatformMBeanServer();
        for (String label : p.stringPropertyNames()) {
            res.put(label, readOne(srv, p.getProperty(label).trim()));
        }
        return res;
    }

    private static String readOne(MBeanServer srv, String spec) {
        int bar = spec.lastIndexOf('|');
        if (bar < 0) {
            return "ERR: expected objectName|attribute, got '" + spec + "'";
        }
        String attr = spec.substring(bar + 1).trim();
        String item = null;
        int dot = attr.indexOf('.');
        if (dot >= 0) {
            item = attr.substring(dot + 1);
            attr = attr.substring(0, dot);
        }
        try {
            Object v = srv.getAttribute(new ObjectName(spec.substring(0, bar).trim()), attr);
            if (item != null) {
                if (!(v instanceof CompositeData)) {
                    return "ERR: " + attr + " has no item " + item;
                }
                v = ((CompositeData) v).get(item);
            }
            return String.valueOf(v);
        } catch (Exception e) {
            return "ERR: " + e;
        }
    }
}
