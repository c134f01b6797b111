/*
 * Drives the JSON editor endpoint over HTTP once for each row of EDITORS. For each editor the test
 * creates a record, reads it back by its generated key and finds it by name with a list search. It
 * then edits one field and expects a save that carries lock value 0 to fail. Where the name column
 * is marked unique, it also expects a second insert of the same name to fail. Finally it deletes
 * the record and expects a read of it to fail. The test is skipped, not failed, when the
 * controller class cannot be loaded. It ends by checking that an unknown transactor gives 500 and
 * a wrong password gives 542.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json;

import com.fasterxml.jackson.core.type.TypeReference;
import it.garlevan.app.queuemetrics.TestApp;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;
import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The JSON editor API (verb jsonEditorMasterController) for each editor it names whose
 * editor is built: a record saved, read, found, changed, refused when stale (and when its name is
 * taken), deleted. The caller logs on in each call, as a robot does.
 */
class JsonEditorApiTest {

    /**
     * Run-wide suffix added to every generated name except known numbers. It keeps names unique
     * across runs against the same database, so the unique name columns do not collide with
     * records left by earlier runs.
     */
    private static final String U = Long.toString(System.nanoTime(), 36);

    /** transactor, key column, the name column (unique when it ends with "!"), the other fields ("%s": the name) */
    private static final String[][] EDITORS = {
            {"dnis", "dnis_id", "dnis_k!", "dnis_v", "d"},
            {"ivr", "ivr_id", "ivr_k!", "ivr_v", "v"},
            {"class", "id_classe", "nome_classe!", "chiavi", "USER"},
            {"user", "user_id", "login!", "real_name", "R", "password_new", "pw", "password_confirm", "pw", "classe", "USERS"},
            {"queue", "id_coda", "nome_coda!", "composizione_coda", "q%s"},
            {"agent", "id_agente", "nome_agente!", "descr_agente", "agent %s", "supervised_by", "admin"},
            {"agentGroup", "id_group", "group_name!", "group_description", "g"},
            {"location", "id_location", "loc_name!", "loc_description", "l"},
            {"outcome", "status_id", "status_code!", "status_descr", "o"},
            {"feature", "feat_id", "feat_code!", "feat_descr", "f"},
            {"calltag", "tag_id", "tag_code!", "tag_descr", "t"},
            {"pause", "pcode_id", "pcode!", "pcode_desc", "p"},
            {"qaForm", "form_id", "nome_form!", "seckey_input", "QA_TRACK"},
            {"qaItem", "item_id", "item_code!", "item_desc", "i"},
            {"cfgProp", "prop_id", "prop_name!", "prop_value", "v"},
            {"cbt", "id", "cbt_name!", "visibility_key", ""},
            {"skill", "skill_id", "sk_code!", "sk_descr", "s"},
            {"knownnumber", "number_id", "number!", "name", "N", "action", "VIP"},
            {"customblock", "id", "title!", "description", "about", "block_id", "b%s", "source_body", "select * from AgentsDO.x"},
            {"client", "id", "name", "contact", "c"},
            {"case", "id", "title", "contact", "c"},
    };

    @Test
    void eachEditorRoundTripsItsRecords() throws Exception {
        // assumeTrue(false) throws an aborted-test exception, so when the class is absent the loop
        // below never runs and the test reports as skipped.
        try {
            Class.forName("it.garlevan.app.queuemetrics.xmlrpc.json.jsonEditorMasterController");
        } catch (ClassNotFoundException e) {
            assumeTrue(false, "jsonEditorMasterController is not built yet");
        }
        // n grows only in the non-knownnumber branch of the ternary below, so knownnumber takes no
        // index: dnis gets 0, ivr 1 and agentGroup 6.
        int n = 0;
        for (String[] e : EDITORS) {
            String t = e[0];
            String nameCol = e[2].replace("!", "");
            // Known numbers need digits only: a nanoTime of 123456789012 gives "55" + 56789012 =
            // "5556789012". Every other editor gets its lowercased transactor, its index and U,
            // such as "agentgroup6" + U.
            String name = t.equals("knownnumber") ? "55" + (System.nanoTime() % 100000000L) : t.toLowerCase() + (n++) + U;
            List<String> fields = new ArrayList<>(List.of(nameCol, name));
            // Adds the remaining key/value pairs from index 3 on, with %s replaced by the name;
            // for queue, composizione_coda becomes "q" + name.
            for (int i = 3; i < e.length; i++) {
                fields.add(e[i].replace("%s", name));
            }
            // An empty id makes this save an insert, and the reply's record carries the new key
            // under the key column e[1].
            Map<String, Object> r = call(200, t, "save", "", json(fields.toArray(new String[0])));
            String id = record(r).get(e[1]).toString();
            assertEquals(name, record(call(200, t, "get", id, "")).get(nameCol), t);
            // In list mode the text goes out as the query parameter, and the test only requires
            // the name to appear somewhere in the reply.
            assertTrue(call(200, t, "list", "", name).toString().contains(name), t);

            // The edit sends only the name and the first other field (e[3]), and expects the saved
            // record to show the new value.
            Map<String, Object> saved = record(call(200, t, "save", id, json(nameCol, name, e[3], "edited")));
            assertEquals("edited", saved.get(e[3]), t);
            // After the create and the edit, a save claiming lock value 0 is expected to be
            // refused with HTTP 500 and status KO.
            String stale = json(nameCol, name, e[3], "again", "sys_optilock", "0");
            assertEquals("KO", call(500, t, "save", id, stale).get("status"), t);
            // Only names ending in "!" are checked for duplicates, so client and case skip this
            // step; it re-posts the original fields with no id.
            if (e[2].endsWith("!")) {
                assertTrue(call(500, t, "save", "", json(fields.toArray(new String[0]))).get("message").toString().contains("already present"), t);
            }
            assertEquals("OK", call(200, t, "delete", id, "").get("status"), t);
            assertEquals("KO", call(500, t, "get", id, "").get("status"), t);
        }
        // "nothing" is no transactor in EDITORS; both refusals use the raw response, because their
        // bodies are not parsed.
        assertEquals(500, post("nothing", "list", "", "", "admin").statusCode());
        assertEquals(542, post("dnis", "list", "", "", "wrong").statusCode());
    }

    /**
     * Asserts the expected HTTP code, with the body in the failure message, then parses the body
     * as a map, because replies with 500 also carry status and message.
     */
    private static Map<String, Object> call(int rc, String transactor, String mode, String id, String text) throws Exception {
        HttpResponse<String> r = post(transactor, mode, id, text, "admin");
        assertEquals(rc, r.statusCode(), transactor + " " + mode + ": " + r.body());
        return GarlevanJsonSerializer.fromJson(r.body(), new TypeReference<Map<String, Object>>() {});
    }

    /** A call in a new session; the record (save) or the search (list) in text. */
    private static HttpResponse<String> post(String transactor, String mode, String id, String text, String password) throws Exception {
        // The logon fields go with every request, and id and the text parameter are sent even when
        // empty.
        return new TestApp.Browser().post("jsonEditorMasterController.do", "AUTH_logon", "admin", "AUTH_password", password,
                "transactor", transactor, "mode", mode, "id", id, mode.equals("list") ? "query" : "record", text);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> record(Map<String, Object> reply) {
        // Assumes the reply's "record" value was parsed as a JSON object; a reply without one
        // gives null.
        return (Map<String, Object>) reply.get("record");
    }

    /**
     * Arguments alternate key and value, so an odd count throws ArrayIndexOutOfBoundsException.
     * The LinkedHashMap keeps field order, and a repeated key keeps its last value.
     */
    private static String json(String... kv) throws Exception {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return GarlevanJsonSerializer.toJson(m);
    }
}
