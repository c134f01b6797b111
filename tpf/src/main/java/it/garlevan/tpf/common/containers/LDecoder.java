package it.garlevan.tpf.common.containers;

import it.garlevan.tpf.common.exceptions.TechException;

import javax.servlet.ServletContext;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Translations and lookup lists of a session, read from the folder WEB-INF/LDec of the web app:
 * <ul>
 * <li>the language file {@code language_<code>.properties} (UTF-8, key=text), read by {@link #k};</li>
 * <li>lookup lists: text files of lines with columns separated by "|" ("#" starts a comment);
 * {@link #load} takes one column as the code and another as the label, {@link #decode} reads them.</li>
 * </ul>
 */
public class LDecoder implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String DEFAULT_LANGUAGE = "en";

    private final File folder;
    private final Locale locale;
    private final Map<String, String> translation;
    private final Map<String, LinkedHashMap<String, String>> views;
    private final boolean translating;

    /**
     * @param ctx  the web app (null: no files, every key stands for itself)
     * @param lang the language code; "" for the default language
     */
    public LDecoder(ServletContext ctx, String lang) throws TechException {
        String code = (lang == null || lang.trim().isEmpty()) ? DEFAULT_LANGUAGE : lang.trim();
        String path = ctx == null ? null : ctx.getRealPath("/WEB-INF/LDec");
        this.folder = path == null ? null : new File(path);
        this.locale = Locale.forLanguageTag(code);
        this.translation = new HashMap<>();
        this.views = new HashMap<>();
        this.translating = true;
        if (folder != null) {
            File f = new File(folder, "language_" + code + ".properties");
            if (!f.isFile()) {
                throw new TechException("Language file not found: " + f);
            }
            Properties p = new Properties();
            try (InputStreamReader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
                p.load(r);
            } catch (IOException e) {
                throw new TechException("Cannot read " + f + ": " + e, e);
            }
            for (String k : p.stringPropertyNames()) {
                translation.put(k, p.getProperty(k));
            }
        }
    }

    private LDecoder(LDecoder d, boolean translating) {
        this.folder = d.folder;
        this.locale = d.locale;
        this.translation = d.translation;
        this.views = d.views;
        this.translating = translating;
    }

    /**
     * A decoder on the same lists whose {@link #k} gives each key back as it is.
     */
    public LDecoder asNonTranslatingDecoder() {
        return new LDecoder(this, false);
    }

    /**
     * The text of a key in the session's language; the key itself when it has none.
     */
    public String k(String key) {
        if (!translating || key == null) {
            return key;
        }
        String s = translation.get(key);
        return s == null ? key : s;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * The number of decimal digits the language shows (key "default_digits", else 2).
     */
    public int getDefaultDigits() {
        try {
            return Integer.parseInt(translation.getOrDefault("default_digits", "2").trim());
        } catch (NumberFormatException e) {
            return 2;
        }
    }

    public Map<String, String> getCompleteTranslation() {
        return new TreeMap<>(translation);
    }

    /**
     * The translations whose keys start with one of the prefixes.
     */
    public Map<String, String> getTranslation(String[] prefixes) {
        Map<String, String> m = new TreeMap<>();
        for (Map.Entry<String, String> e : translation.entrySet()) {
            for (String p : prefixes) {
                if (e.getKey().startsWith(p)) {
                    m.put(e.getKey(), e.getValue());
                    break;
                }
            }
        }
        return m;
    }

    /**
     * Loads the lookup list "name" from a file of WEB-INF/LDec, unless it is already loaded.
     */
    public void load(String name, String file, int keyCol, int valueCol) {
        synchronized (views) {
            if (!views.containsKey(name)) {
                doLoadVista(name, file, keyCol, valueCol);
            }
        }
    }

    /**
     * (Re)loads the lookup list "name" from a file of WEB-INF/LDec: codes from column keyCol,
     * labels from column valueCol; a label "#key" is translated.
     */
    public void doLoadVista(String name, String file, int keyCol, int valueCol) {
        LinkedHashMap<String, String> m = new LinkedHashMap<>();
        if (folder != null) {
            File f = new File(folder, file);
            try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
                String line;
                while ((line = r.readLine()) != null) {
                    if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                        continue;
                    }
                    String[] cols = line.split("\\|", -1);
                    if (cols.length > Math.max(keyCol, valueCol)) {
                        String v = cols[valueCol].trim();
                        m.put(cols[keyCol].trim(), v.startsWith("#") ? k(v.substring(1)) : v);
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read lookup list " + f, e);
            }
        }
        synchronized (views) {
            views.put(name, m);
        }
    }

    /**
     * The label of a code in a lookup list; the code itself when the list doesn't hold it.
     */
    public String decode(String name, String code) {
        Map<String, String> m;
        synchronized (views) {
            m = views.get(name);
        }
        String v = m == null ? null : m.get(code);
        return v == null ? code : v;
    }

    public ArrayList<String> keysAsArrayList(String name) {
        Map<String, String> m;
        synchronized (views) {
            m = views.get(name);
        }
        return m == null ? new ArrayList<>() : new ArrayList<>(m.keySet());
    }

    public ArrayList<String> valuesAsArrayList(String name) {
        Map<String, String> m;
        synchronized (views) {
            m = views.get(name);
        }
        return m == null ? new ArrayList<>() : new ArrayList<>(m.values());
    }
}
