/*
 * Exercises memos through the JSON verbs, each posted by call as a "parameters" field and parsed
 * with Jackson. agentUser inserts a recipient straight into arch_users, the admin session saves a
 * memo to it and an answer, and the ids they return feed the lookups by id, by tree and by filter.
 * Finally the agent logs on to show the page is not offered without the TASKS key.
 */
package ch.garlevan.app.queuemetrics.svc.memo;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import it.garlevan.app.queuemetrics.TestApp;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The memo page, then a memo saved for an agent and an answer to it, found by id,
 * as a tree and by filter.
 */
class MemoPageTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    @Test
    void memoForAnAgentIsSavedAndFoundByIdTreeAndFilter() throws Exception {
        TestApp.Browser b = new TestApp.Browser();
        b.post("qm_start2.do", "AUTH_logon", "admin", "AUTH_password", "admin");
        int agent = agentUser();
        // The page's embedded JSON must carry the agent's id as userId and E, from the query
        // string, as externalMemoId.
        String page = b.get("qm_memo_load.do?E").body();
        assertTrue(page.contains("\"userId\" : " + agent) && page.contains("\"externalMemoId\" : \"E\""), page);

        String title = "memo" + System.nanoTime();
        // A type 106 memo to the agent, then a type 100 answer to user 1 related to it; the
        // answer's id must be the larger.
        int id = call(b, "SaveMemo", "{\"memo\":{\"typeId\":106,\"userTo\":" + agent + ",\"title\":\"" + title + "\"}}")
                .path("savedMemoId").asInt();
        int answer = call(b, "SaveMemo", "{\"memo\":{\"typeId\":100,\"userTo\":1,\"relatedTo\":" + id + ",\"title\":\"re\"}}")
                .path("savedMemoId").asInt();
        assertTrue(id > 0 && answer > id);

        JsonNode memo = call(b, "MemoLoadById", "{\"id\":\"" + id + "\"}").path("memo");
        assertEquals(title + " " + agent + " To do", memo.path("title").asText() + " " + memo.path("userTo").asInt() + " "
                + memo.path("typeString").asText());
        // The tree from the answer, given its related id, holds both memos.
        JsonNode tree = call(b, "MemoLoadTreeById", "{\"id\":\"" + answer + "\",\"related_to\":\"" + id + "\"}").path("memos");
        assertEquals(2, tree.size());
        JsonNode sent = call(b, "MemoLoadWithFilter", "{\"category\":\"TASK_VIEW_SNT\",\"type\":\"106\"}").path("memos");
        // The trailing comma stops one id from matching as a prefix of a longer one, for example
        // 12 inside 123.
        assertTrue(sent.toString().contains("\"taskId\":" + id + ",") && !sent.toString().contains("\"taskId\":" + answer + ","));
        assertEquals("ERROR", call(b, "MemoLoadById", "{\"id\":\"-1\"}").path("status").asText());

        TestApp.Browser other = new TestApp.Browser();   // no TASKS key: no memo page
        other.post("qm_start2.do", "AUTH_logon", "agentmemo" + agent, "AUTH_password", "pw");
        assertFalse(other.get("qm_memo_load.do?E").body().contains("MEMO_cfg"));
    }

    /**
     * Posts the JSON as the "parameters" field to verb plus ".do" and parses the reply.
     */
    private static JsonNode call(TestApp.Browser b, String verb, String parameters) throws Exception {
        return JSON.readTree(b.post(verb + ".do", "parameters", parameters).body());
    }

    /** A new agent user (login "agentmemo" + its id, password "pw"); its id. */
    private static int agentUser() throws Exception {
        // The id is known only after the insert, so a unique temporary login goes in first and is
        // renamed to agentmemo plus the id.
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI);
             PreparedStatement ps = c.prepareStatement("INSERT INTO arch_users (login, password, pversion, real_name, abilitato,"
                     + " classe, sys_dt_creazione) VALUES (?, 'pw', 1, 'Memo agent', 1, 2, NOW())", Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, "tmp" + System.nanoTime());
            ps.executeUpdate();
            ResultSet rs = ps.getGeneratedKeys();
            rs.next();
            int id = rs.getInt(1);
            c.createStatement().executeUpdate("UPDATE arch_users SET login = 'agentmemo" + id + "' WHERE user_id = " + id);
            return id;
        }
    }
}
