/*
 * Helpers shared by the API tests, each opening its own connection or client. exec() and the row
 * helpers write straight to the database at TestApp.JDBC_URI. call() and post() reach the running
 * app at TestApp.base(), and value() and status() read the two-column blocks that QM.* calls
 * answer with. Every helper that touches the app or its database first calls TestApp.base(),
 * directly or through exec().
 */
package it.garlevan.app.queuemetrics.xmlrpc;

import it.garlevan.app.queuemetrics.TestApp;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import redstone.xmlrpc.XmlRpcClient;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;

/** What the API tests share: users with keys, XML-RPC calls as a remote program makes them, rows. */
public class Api {

    /** A new enabled user (password "pw") holding the keys; its login. */
    public static String user(String prefix, String keys) throws Exception {
        TestApp.base();
        // nanoTime keeps each login unique, so tests can create users freely without clashing with
        // earlier runs.
        String login = prefix + System.nanoTime();
        // The real name repeats the login, and the password is the literal pw that call() and
        // post() callers send.
        exec("INSERT INTO arch_users (login, password, pversion, real_name, abilitato, classe, chiavi_utente,"
                + " sys_dt_creazione) VALUES (?, 'pw', 1, ?, 1, 0, ?, NOW())", login, login, keys);
        return login;
    }

    /** A QM.* call to xmlrpc.do. */
    @SuppressWarnings("unchecked")
    public static Map<String, List<List<String>>> call(String method, Object... args) throws Exception {
        // The cast checks only that the answer is a Map; element types go unchecked, so an answer
        // of another shape, such as QM.echo's, fails only where a value is read.
        return (Map<String, List<List<String>>>) new XmlRpcClient(TestApp.base() + "xmlrpc.do", false).invoke("QM." + method, args);
    }

    /** A body posted with the user's HTTP Basic credentials (password "pw"). */
    public static HttpResponse<String> post(String path, String login, String body) throws Exception {
        // The credentials are login:pw encoded as UTF-8, then Base64; the body is sent as JSON.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(TestApp.base() + path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString((login + ":pw").getBytes(StandardCharsets.UTF_8)))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /** Sets a property of the app (arch_properties; "" removes it). */
    public static void prop(String name, String value) throws Exception {
        // Deleting first leaves at most one row per name, and the cache reset makes the app see
        // the change at once.
        exec("DELETE FROM arch_properties WHERE prop_name = ?", name);
        if (!value.isEmpty()) {
            exec("INSERT INTO arch_properties (prop_name, prop_value, is_active) VALUES (?, ?, 1)", name, value);
        }
        PropsCache.getInstance().reset();
    }

    /** The value of a row "name, value" of the block. */
    public static String value(List<List<String>> block, String name) {
        // Returns column 1 of the first row whose column 0 equals name, or null when none does;
        // e.g. rows [Status, OK], [Description, ] with name Status give OK.
        for (List<String> r : block) {
            if (r.get(0).equals(name)) {
                return r.get(1);
            }
        }
        return null;
    }

    public static String status(Map<String, List<List<String>>> answer) {
        // e.g. Status ERR with Description Unknown user gives "ERR Unknown user"; an empty
        // description leaves "OK " with a trailing space, which the tests compare against.
        return value(answer.get("result"), "Status") + " " + value(answer.get("result"), "Description");
    }

    public static void exec(String sql, Object... params) throws Exception {
        TestApp.base();
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            // execute() accepts any statement, so this one helper serves inserts and deletes
            // alike.
            ps.execute();
        }
    }

    /** A queue_log row of the partition. */
    public static void qlog(String part, int tst, String callId, String queue, String agent, String verb, String... data)
            throws Exception {
        // Missing data fields become empty strings, and values beyond the third are ignored.
        exec("INSERT INTO queue_log (`partition`, time_id, call_id, queue, agent, verb, data1, data2, data3)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", part, tst, callId, queue, agent, verb,
                data.length > 0 ? data[0] : "", data.length > 1 ? data[1] : "", data.length > 2 ? data[2] : "");
    }
}
