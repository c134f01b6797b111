package it.garlevan.tpf.transaction.servlets;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The transaction map of a web app (WEB-INF/tpf_transactions.txt): for each verb, the keys a user
 * must hold, the processors to run in order, the view to show and the labels that the processors
 * may choose through SYS_DESTINAZIONE. One verb a line, fields separated by "|":
 * <pre>
 * verb | keys | processors | view | LABEL=target ...
 * </pre>
 * "-" leaves a field empty. Keys: all those listed (space separated) are required; none means
 * that anyone may run the verb. A label's target is a view when it ends in ".jsp", else a verb
 * that runs next in the same request. A line "@logon | verb" names the verb where a visitor
 * who is not logged on is sent when a verb needs keys. "#" starts a comment.
 */
public class TransactionMap {

    /** One verb of the map. */
    public static class Verb {
        public final String name;
        public final List<String> keys;
        public final List<String> processors;
        public final String view;
        public final Map<String, String> labels;

        Verb(String name, List<String> keys, List<String> processors, String view, Map<String, String> labels) {
            this.name = name;
            this.keys = keys;
            this.processors = processors;
            this.view = view;
            this.labels = labels;
        }
    }

    private final Map<String, Verb> verbs = new HashMap<>();
    private String logonVerb = "";

    public static TransactionMap load(File f) throws IOException {
        TransactionMap m = new TransactionMap();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
            String line;
            int n = 0;
            while ((line = r.readLine()) != null) {
                n++;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] p = line.split("\\|", -1);
                if (p[0].trim().equals("@logon") && p.length == 2) {
                    m.logonVerb = p[1].trim();
                    continue;
                }
                if (p.length < 4 || p.length > 5) {
                    throw new IOException(f + " line " + n + ": expected 'verb | keys | processors | view | labels'");
                }
                Map<String, String> labels = new LinkedHashMap<>();
                for (String l : words(p.length == 5 ? p[4] : "")) {
                    int i = l.indexOf('=');
                    if (i <= 0) {
                        throw new IOException(f + " line " + n + ": label '" + l + "' is not LABEL=target");
                    }
                    labels.put(l.substring(0, i), l.substring(i + 1));
                }
                String view = p[3].trim();
                Verb v = new Verb(p[0].trim(), words(p[1]), words(p[2]), view.equals("-") ? "" : view, labels);
                if (m.verbs.put(v.name, v) != null) {
                    throw new IOException(f + " line " + n + ": verb '" + v.name + "' defined twice");
                }
            }
        }
        return m;
    }

    private static List<String> words(String s) {
        s = s.trim();
        if (s.isEmpty() || s.equals("-")) {
            return new ArrayList<>();
        }
        return Arrays.asList(s.split("\\s+"));
    }

    public Verb get(String verb) {
        return verbs.get(verb);
    }

    public String getLogonVerb() {
        return logonVerb;
    }
}
