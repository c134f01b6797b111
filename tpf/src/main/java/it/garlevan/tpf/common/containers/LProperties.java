package it.garlevan.tpf.common.containers;

import it.garlevan.tpf.common.exceptions.TechException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Properties with typed getters and defaults.
 */
public class LProperties implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Properties p = new Properties();

    public LProperties() {
    }

    /**
     * Adds the properties of a file (UTF-8).
     */
    public void load(File f) throws TechException {
        try (InputStreamReader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            p.load(r);
        } catch (IOException e) {
            throw new TechException("Cannot read " + f + ": " + e, e);
        }
    }

    /**
     * Adds the properties of a stream (UTF-8).
     */
    public void load(InputStream in) throws IOException {
        p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    /**
     * New properties holding the ones given as "key=value" strings.
     */
    public static LProperties setup(String... keyValues) {
        LProperties lp = new LProperties();
        for (String kv : keyValues) {
            int i = kv.indexOf('=');
            if (i > 0) {
                lp.p.setProperty(kv.substring(0, i).trim(), kv.substring(i + 1).trim());
            }
        }
        return lp;
    }

    public LProperties duplicate() {
        LProperties d = new LProperties();
        d.p.putAll(p);
        return d;
    }

    public Set<String> keySet() {
        return new TreeSet<>(p.stringPropertyNames());
    }


    /**
     * The value, or "" when the key is not set.
     */
    public String getS(String key) {
        return getS(key, "");
    }

    public String getS(String key, String def) {
        String v = p.getProperty(key);
        return v == null ? def : v.trim();
    }

    public void putS(String key, String value) {
        p.setProperty(key, value);
    }

    /**
     * A boolean: "true", "yes", "1" and "on" are true, any other set value false.
     */
    public boolean getB(String key, boolean def) {
        String v = p.getProperty(key);
        if (v == null || v.trim().isEmpty()) {
            return def;
        }
        v = v.trim().toLowerCase();
        return v.equals("true") || v.equals("yes") || v.equals("1") || v.equals("on");
    }
}
