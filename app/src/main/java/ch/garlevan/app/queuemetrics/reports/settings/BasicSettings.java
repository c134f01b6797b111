package ch.garlevan.app.queuemetrics.reports.settings;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Queue names with wildcards, as the configuration writes them in seckey_queues and in queue
 * compositions: "*" stands for any run of characters, "?" for one. A wildcarded name stands for
 * every atomic queue (a code_possibili row whose composizione_coda holds no "|") that it matches
 * and that the user may see (empty visibility_key, or one of the user's keys).
 */
public class BasicSettings {

    public static boolean isWildcarded(String queue) {
        return queue.contains("*") || queue.contains("?");
    }

    /** One name: itself when it has no wildcard, else the atomic queues it matches for the user. */
    public static Set<String> espansioneWildcardNomeCoda(Connection conn, String queue, LUser user) throws TechException {
        Set<String> res = new LinkedHashSet<>();
        if (!isWildcarded(queue)) {
            res.add(queue);
            return res;
        }
        Pattern p = Pattern.compile(Pattern.quote(queue).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q"),
                Pattern.CASE_INSENSITIVE);
        LTable lt = SQL.selectLt(conn, "SELECT composizione_coda, visibility_key FROM code_possibili ORDER BY composizione_coda");
        for (int i = 0; i < lt.numRows(); i++) {
            String code = lt.getS(i, 0);
            if (!code.contains("|") && p.matcher(code).matches() && (user == null || user.hasKey(lt.getS(i, 1)))) {
                res.add(code);
            }
        }
        return res;
    }

    /** A composition "q1|sales*|...": each name expanded, joined again with "|". */
    public static String espansioneWildcardNomiCodaAsString(Connection conn, String queues, LUser user) throws TechException {
        Set<String> res = new LinkedHashSet<>();
        for (String q : queues.split("\\|")) {
            if (!q.trim().isEmpty()) {
                res.addAll(espansioneWildcardNomeCoda(conn, q.trim(), user));
            }
        }
        return String.join("|", res);
    }
}
