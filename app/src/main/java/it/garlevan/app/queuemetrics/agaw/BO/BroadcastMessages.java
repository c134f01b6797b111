package it.garlevan.app.queuemetrics.agaw.BO;

import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentMessage;

import it.garlevan.tpf.SqlHelper;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Messages broadcast to the agents (table broadcast_msg), shown on the agent pages on the day
 * they are sent. A message goes to the addressees in its send_to: "" or "*" for every agent,
 * else a list of agent logins (e.g. agent/101) and queue names separated by "|" or ","; an
 * agent gets it when its login is listed or one of the queues its page works on.
 */
public class BroadcastMessages {

    /** The most messages an agent page gets at once. */
    static final int MAX_MESSAGES = 10;

    private final Connection conn;

    public BroadcastMessages(Connection conn) {
        this.conn = conn;
    }

    /**
     * Stores a message from the user to the addressees (see the class comment).
     *
     * @return the id of the new message
     */
    public int send(LUser from, String subject, String body, String sendTo) throws TechException {
        return new SqlHelper().setTable("broadcast_msg").addKey("id", 0)
                .addField("subject", Str.s(subject)).addField("message", Str.s(body))
                .addField("send_to", Str.s(sendTo).trim()).withSysFields(from).commit(conn);
    }

    /**
     * Today's messages for the agent, newest first: those sent to everybody, to the agent's login
     * or to one of the queues (null or empty: none).
     */
    public List<AgentMessage> fetchAgentMessages(LUser agent, List<String> queues) throws TechException {
        List<AgentMessage> l = new ArrayList<>();
        String sql = "SELECT B.subject, B.message, B.send_to, UNIX_TIMESTAMP(B.sys_dt_creazione), U.login"
                + " FROM broadcast_msg B LEFT JOIN arch_users U ON U.user_id = B.sys_user_creazione"
                + " WHERE B.sys_dt_creazione >= CURDATE() ORDER BY B.sys_dt_creazione DESC, B.id DESC";
        try (PreparedStatement ps = conn.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            while (rs.next() && l.size() < MAX_MESSAGES) {
                if (isFor(rs.getString(3), agent.getLogin(), queues)) {
                    String subject = Str.s(rs.getString(1));
                    String body = Str.s(rs.getString(2));
                    String msg = subject.isEmpty() ? body : body.isEmpty() ? subject : subject + ": " + body;
                    l.add(AgentMessage.buildMsg(Str.s(rs.getString(5)), rs.getInt(4), msg));
                }
            }
        } catch (SQLException e) {
            throw new TechException("Cannot read broadcast messages: " + e.getMessage(), e);
        }
        return l;
    }

    static boolean isFor(String sendTo, String login, List<String> queues) {
        String to = Str.s(sendTo).trim();
        if (to.isEmpty() || to.equals("*")) {
            return true;
        }
        for (String item : to.split("[|,]")) {
            String t = item.trim();
            if (!t.isEmpty() && (t.equalsIgnoreCase(login) || (queues != null && queues.contains(t)))) {
                return true;
            }
        }
        return false;
    }
}
