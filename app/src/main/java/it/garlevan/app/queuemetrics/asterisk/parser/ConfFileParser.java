package it.garlevan.app.queuemetrics.asterisk.parser;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads an Asterisk configuration file (agents.conf, users.conf, queues.conf...):
 * <pre>
 * [section]            ; "[name](template)" too: the name is what stands between the brackets
 * key => value         ; or key = value; a key may repeat, each line adds a value
 * ; a comment, up to the end of the line ("\;" is a plain semicolon)
 * </pre>
 * Lines before the first section, and "#include"/"#exec" lines, are skipped.
 */
public class ConfFileParser {

    private static final Logger logger = LoggerFactory.getLogger(ConfFileParser.class);

    private final String charEnc;
    private final Map<String, ConfSection> sections = new LinkedHashMap<>();

    /**
     * @param charEnc the encoding of the files (a Java charset name, e.g. "8859_1")
     */
    public ConfFileParser(String charEnc) {
        this.charEnc = charEnc;
    }

    /**
     * Reads the file and adds its sections to those already read.
     *
     * @return the number of sections read from the file, 0 when it can't be read
     */
    public int ReadSource(String path) {
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(path), Charset.forName(charEnc));
        } catch (IOException | RuntimeException e) {
            logger.warn("Cannot read {}: {}", path, e.toString());
            return 0;
        }
        int n = 0;
        ConfSection current = null;
        for (String line : lines) {
            String s = stripComment(line).trim();
            if (s.isEmpty() || s.startsWith("#")) {
                continue;
            }
            if (s.startsWith("[")) {
                int end = s.indexOf(']');
                String name = (end < 0 ? s.substring(1) : s.substring(1, end)).trim();
                current = sections.computeIfAbsent(name, ConfSection::new);
                n++;
                continue;
            }
            int eq = s.indexOf('=');
            if (current == null || eq <= 0) {
                continue;
            }
            String value = s.substring(eq + 1);
            if (value.startsWith(">")) {
                value = value.substring(1);
            }
            current.addValue(s.substring(0, eq).trim(), value.trim());
        }
        return n;
    }

    /** A section by its name (any case), null when the files read have none. */
    public ConfSection getSection(String name) {
        ConfSection s = sections.get(name);
        if (s == null) {
            for (Map.Entry<String, ConfSection> e : sections.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) {
                    return e.getValue();
                }
            }
        }
        return s;
    }

    /** The names of the sections, in file order. */
    public Set<String> getSectionsNames() {
        return sections.keySet();
    }

    /**
     * The comma-separated items of a value, trimmed: "101,1234,John Doe" gives [101, 1234, John Doe].
     */
    public static String[] splitFields(String value) {
        List<String> l = new ArrayList<>();
        for (String f : value.split(",", -1)) {
            l.add(f.trim());
        }
        if (l.size() == 1 && l.get(0).isEmpty()) {
            return new String[0];
        }
        return l.toArray(new String[0]);
    }

    private static String stripComment(String line) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\\' && i + 1 < line.length() && line.charAt(i + 1) == ';') {
                sb.append(';');
                i++;
            } else if (c == ';') {
                break;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
