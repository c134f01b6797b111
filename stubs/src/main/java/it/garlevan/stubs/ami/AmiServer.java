/*
 * STAND-IN for the PBX (Asterisk), which the app commands through its manager interface (AMI)
 * and which a test run cannot have. A small AMI listener on this machine: it takes the login and
 * the actions the app sends, answers each in AMI's format, keeps the queues' members in memory,
 * writes what happens to them into a queue_log file (Asterisk's text format) and records every
 * action it received (getActions; printed when run from the command line).
 * Actions: Login, Logoff, Ping, QueueStatus, Agents, QueueAdd, QueueRemove, QueuePause, Originate,
 * GetConfig (extensions.conf, queues.conf), Command ("queue show"); others answer Error.
 * Originate runs the extension of its Local/ channel (else Exten@Context) in the built-in dialplan
 * (DIALPLAN, which GetConfig extensions.conf gives) at once, before it answers, and answers Error
 * when an application of it fails (a real PBX would queue it and tell the failure by an event).
 * The dialplan knows Answer, Hangup, NoOp, QueueLog, AddQueueMember, RemoveQueueMember,
 * PauseQueueMember and UnpauseQueueMember, with ${VAR} taken from the Originate's variables and
 * ${UNIQUEID} (a new call id).
 */
package it.garlevan.stubs.ami;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start with {@code AmiServer.start(port, login, secret, queues, queueLog)} (port 0: a free one,
 * see {@link #getPort()}), or from the command line:
 * {@code java -cp stubs/target/classes it.garlevan.stubs.ami.AmiServer [port [queue_log [queues [login:secret]]]]}
 * (defaults 5038, ./queue_log, "sales,support", qm:qmsecret).
 */
public class AmiServer implements AutoCloseable {

    /** The dialplan the Originates run: one context, the app's actions by name (callfile.*). */
    public static final String DIALPLAN = String.join("\n",
            "[queuemetrics]",
            "exten => 10,1,Answer()",
            "exten => 10,2,Hangup()",
            "exten => agentlogin,1,QueueLog(NONE,${UNIQUEID},Agent/${QM_AGENT},AGENTCALLBACKLOGIN,${QM_EXTENSION})",
            "exten => agentlogout,1,QueueLog(NONE,${UNIQUEID},Agent/${QM_AGENT},AGENTCALLBACKLOGOFF,${QM_EXTENSION})",
            "exten => addmember,1,AddQueueMember(${QM_QUEUE},${QM_EXTENSION},,,Agent/${QM_AGENT})",
            "exten => removemember,1,RemoveQueueMember(${QM_QUEUE},${QM_EXTENSION})",
            "exten => pause,1,PauseQueueMember(,${QM_EXTENSION},,${QM_PAUSE})",
            "exten => unpause,1,UnpauseQueueMember(,${QM_EXTENSION})",
            "exten => calloutcome,1,QueueLog(NONE,${QM_CALLID},Agent/${QM_AGENT},CALLSTATUS,${QM_OUTCOME})",
            "exten => addfeaturecode,1,QueueLog(NONE,${QM_CALLID},Agent/${QM_AGENT},INFO,FTR,${QM_FEATURE},${QM_FEATURE_TEXT})",
            "exten => removefeaturecode,1,QueueLog(NONE,${QM_CALLID},Agent/${QM_AGENT},INFO,NOFTR,${QM_FEATURE})",
            "exten => write_info_var,1,QueueLog(${QM_QUEUE},${QM_CALLID},NONE,INFO,VAR,${QM_VARNAME},${QM_VARVALUE})",
            "exten => customdial,1,QueueLog(${QM_QUEUE},${UNIQUEID},NONE,CALLOUTBOUND,,${QM_TARGET})",
            "exten => customdial,2,QueueLog(${QM_QUEUE},${UNIQUEID},${QM_LOGIN},CONNECT,0)");

    /** An action as received: its name, its headers (the last of a name) and its Variable lines. */
    public static class Action {
        public final String name;
        public final Map<String, String> headers;
        public final List<String> variables;

        Action(String name, Map<String, String> headers, List<String> variables) {
            this.name = name;
            this.headers = Collections.unmodifiableMap(headers);
            this.variables = Collections.unmodifiableList(variables);
        }

        @Override
        public String toString() {
            return name + " " + headers + (variables.isEmpty() ? "" : " " + variables);
        }
    }

    /** A member of a queue. */
    static class Member {
        final String iface;
        final String name;
        boolean paused;
        String reason = "";

        Member(String iface, String name) {
            this.iface = iface;
            this.name = name;
        }
    }

    private static final Pattern EXTEN = Pattern.compile("^exten\\s*=>\\s*([^,]+),(\\d+),(\\w+)\\((.*)\\)\\s*$");
    private static final Pattern VAR = Pattern.compile("\\$\\{(\\w+)\\}");

    private final ServerSocket server;
    private final String login;
    private final String secret;
    private final File queueLog;
    private final Map<String, Map<String, Member>> queues = new LinkedHashMap<>();
    private final List<Action> actions = Collections.synchronizedList(new ArrayList<>());
    private final AtomicLong seq = new AtomicLong();
    private boolean echo = false;

    private AmiServer(int port, String login, String secret, List<String> queueNames, File queueLog) throws IOException {
        this.login = login;
        this.secret = secret;
        this.queueLog = queueLog;
        for (String q : queueNames) {
            queues.put(q.trim(), new LinkedHashMap<>());
        }
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "ami-server-" + getPort());
        t.setDaemon(true);
        t.start();
    }

    /** Listens on the port of 127.0.0.1 (0: any free port); queueLog null writes no queue log. */
    public static AmiServer start(int port, String login, String secret, List<String> queues, File queueLog) throws IOException {
        return new AmiServer(port, login, secret, queues, queueLog);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The actions received so far, oldest first. */
    public List<Action> getActions() {
        synchronized (actions) {
            return new ArrayList<>(actions);
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5038;
        File log = new File(args.length > 1 ? args[1] : "queue_log");
        List<String> qs = Arrays.asList((args.length > 2 ? args[2] : "sales,support").split(","));
        String[] cred = (args.length > 3 ? args[3] : "qm:qmsecret").split(":", 2);
        AmiServer s = start(port, cred[0], cred.length > 1 ? cred[1] : "", qs, log);
        s.echo = true;
        System.out.println("AMI stand-in on 127.0.0.1:" + s.getPort() + ", queues " + qs + ", queue_log " + log.getAbsolutePath());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------
    // The manager sessions
    // ------------------------------------------------------------------

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> session(s), "ami-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void session(Socket s) {
        try (Socket sock = s;
             BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8));
             OutputStream out = sock.getOutputStream()) {
            write(out, "Asterisk Call Manager/5.0.0\r\n");
            boolean logged = false;
            while (true) {
                Map<String, String> h = new LinkedHashMap<>();
                List<String> vars = new ArrayList<>();
                String line;
                while ((line = in.readLine()) != null && !line.isEmpty()) {
                    int c = line.indexOf(':');
                    if (c > 0) {
                        String k = line.substring(0, c).trim();
                        String v = line.substring(c + 1).trim();
                        if (k.equalsIgnoreCase("Variable")) {
                            vars.add(v);
                        } else {
                            h.put(k.toLowerCase(), v);
                        }
                    }
                }
                if (line == null) {
                    return;
                }
                if (h.isEmpty()) {
                    continue;
                }
                Action a = new Action(h.getOrDefault("action", ""), h, vars);
                actions.add(a);
                if (echo) {
                    System.out.println("<- " + a);
                }
                String id = h.getOrDefault("actionid", "");
                String name = a.name.toLowerCase();
                if (name.equals("login")) {
                    logged = login.equals(h.get("username")) && secret.equals(h.get("secret"));
                    write(out, logged ? ok(id, "Authentication accepted") : error(id, "Authentication failed"));
                    if (!logged) {
                        return;
                    }
                } else if (name.equals("logoff")) {
                    write(out, block("Response", "Goodbye", "ActionID", id, "Message", "Thanks for all the fish."));
                    return;
                } else if (!logged) {
                    write(out, error(id, "Permission denied"));
                } else {
                    write(out, answer(name, id, a));
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private String answer(String name, String id, Action a) {
        Map<String, String> h = a.headers;
        switch (name) {
            case "ping":
                return block("Response", "Success", "ActionID", id, "Ping", "Pong");
            case "queuestatus":
                return queueStatus(id);
            case "agents":
                return agents(id);
            case "queueadd":
                return result(id, addMember(h.getOrDefault("queue", ""), h.getOrDefault("interface", ""),
                        h.getOrDefault("membername", ""), "true".equalsIgnoreCase(h.get("paused"))), "Added interface to queue");
            case "queueremove":
                return result(id, removeMember(h.getOrDefault("queue", ""), h.getOrDefault("interface", "")), "Removed interface from queue");
            case "queuepause":
                return result(id, pause(h.getOrDefault("queue", ""), h.getOrDefault("interface", ""),
                        !"false".equalsIgnoreCase(h.get("paused")), h.getOrDefault("reason", "")), "Interface paused successfully");
            case "originate":
                return result(id, originate(h, a.variables), "Originate successfully queued");
            case "getconfig":
                return getConfig(id, h.getOrDefault("filename", ""));
            case "command":
                return command(id, h.getOrDefault("command", ""));
            default:
                return error(id, "Invalid/unknown command: " + a.name + ".");
        }
    }

    private String queueStatus(String id) {
        StringBuilder sb = new StringBuilder(block("Response", "Success", "ActionID", id, "EventList", "start",
                "Message", "Queue status will follow"));
        synchronized (queues) {
            for (Map.Entry<String, Map<String, Member>> q : queues.entrySet()) {
                // Every queue reports fixed figures here (no calls, ringall, zero hold and talk
                // time), unlike Asterisk, which gives each queue's configured strategy and live
                // counters.
                sb.append(block("Event", "QueueParams", "Queue", q.getKey(), "Max", "0", "Strategy", "ringall", "Calls", "0",
                        "Holdtime", "0", "TalkTime", "0", "Completed", "0", "Abandoned", "0", "ActionID", id));
                for (Member m : q.getValue().values()) {
                    // Each member reports Status 1 and CallsTaken 0 here, whereas Asterisk reports
                    // the member's device state and the calls it actually took.
                    sb.append(block("Event", "QueueMember", "Queue", q.getKey(), "Name", m.name, "Location", m.iface,
                            "StateInterface", m.iface, "Membership", "dynamic", "Penalty", "0", "CallsTaken", "0",
                            "Status", "1", "Paused", m.paused ? "1" : "0", "PausedReason", m.reason, "ActionID", id));
                }
            }
        }
        return sb.append(block("Event", "QueueStatusComplete", "ActionID", id, "EventList", "Complete")).toString();
    }

    /** The members named Agent/&lt;number&gt;, one each, as logged-on agents. */
    private String agents(String id) {
        StringBuilder sb = new StringBuilder(block("Response", "Success", "ActionID", id, "EventList", "start",
                "Message", "Agents will follow"));
        Map<String, Member> seen = new LinkedHashMap<>();
        synchronized (queues) {
            for (Map<String, Member> q : queues.values()) {
                for (Member m : q.values()) {
                    if (m.name.toLowerCase().startsWith("agent/")) {
                        seen.putIfAbsent(m.name.toLowerCase(), m);
                    }
                }
            }
        }
        for (Member m : seen.values()) {
            // Agents here are only the queue members named Agent/ and all show AGENT_IDLE, unlike
            // Asterisk, whose Agents action lists its configured agents with their real state.
            sb.append(block("Event", "Agents", "Agent", m.name.substring(6), "Name", m.name, "Status", "AGENT_IDLE",
                    "LoggedInChan", m.iface, "ActionID", id));
        }
        return sb.append(block("Event", "AgentsComplete", "ActionID", id, "EventList", "Complete")).toString();
    }

    private String getConfig(String id, String file) {
        List<String> kv = new ArrayList<>(Arrays.asList("Response", "Success", "ActionID", id));
        if (file.equals("extensions.conf")) {
            int cat = -1;
            int line = 0;
            for (String l : DIALPLAN.split("\n")) {
                if (l.startsWith("[")) {
                    cat++;
                    line = 0;
                    kv.addAll(Arrays.asList("Category-" + cat, l.substring(1, l.length() - 1)));
                } else {
                    kv.addAll(Arrays.asList(String.format("Line-%d-%06d", cat, line++), l.replace(" => ", "=")));
                }
            }
        } else if (file.equals("queues.conf")) {
            int cat = 0;
            synchronized (queues) {
                for (String q : queues.keySet()) {
                    kv.addAll(Arrays.asList("Category-" + cat, q, String.format("Line-%d-%06d", cat++, 0), "strategy=ringall"));
                }
            }
        } else {
            return error(id, "Config file not found");
        }
        return block(kv.toArray(new String[0]));
    }

    private String command(String id, String cmd) {
        if (!cmd.trim().equalsIgnoreCase("queue show")) {
            return block("Response", "Error", "ActionID", id, "Message", "Command output follows",
                    "Output", "No such command '" + cmd + "'");
        }
        List<String> kv = new ArrayList<>(Arrays.asList("Response", "Success", "ActionID", id, "Message", "Command output follows"));
        synchronized (queues) {
            for (Map.Entry<String, Map<String, Member>> q : queues.entrySet()) {
                // Each queue here prints 0 calls, unlimited max and ringall, and each member "Not
                // in use", whereas Asterisk prints the queue's real settings, statistics and
                // member states.
                kv.addAll(Arrays.asList("Output", q.getKey() + " has 0 calls (max unlimited) in 'ringall' strategy"));
                kv.addAll(Arrays.asList("Output", q.getValue().isEmpty() ? "   No Members" : "   Members: "));
                for (Member m : q.getValue().values()) {
                    kv.addAll(Arrays.asList("Output", "      " + m.name + " (" + m.iface + ") (dynamic)" + (m.paused ? " (paused)" : "")
                            + " (Not in use)"));
                }
            }
        }
        return block(kv.toArray(new String[0]));
    }

    // ------------------------------------------------------------------
    // Queues and the dialplan; each gives "" when done, else why it failed
    // ------------------------------------------------------------------

    private String addMember(String queue, String iface, String name, boolean paused) {
        String member = name.isEmpty() ? iface : name;
        if (!valid(iface) || !valid(member)) {
            return "Invalid interface '" + iface + "' / member '" + member + "'";
        }
        synchronized (queues) {
            Map<String, Member> q = queues.get(queue);
            if (q == null) {
                return "Unable to add interface to queue '" + queue + "': No such queue";
            }
            if (q.containsKey(key(q, iface))) {
                return "Unable to add interface '" + iface + "' to queue '" + queue + "': Already there";
            }
            Member m = new Member(iface, member);
            m.paused = paused;
            q.put(iface, m);
        }
        queueLog(queue, "NONE", member, "ADDMEMBER", "", paused ? "PAUSED" : "");
        return "";
    }

    private String removeMember(String queue, String iface) {
        Member m;
        synchronized (queues) {
            Map<String, Member> q = queues.get(queue);
            m = q == null ? null : q.remove(key(q, iface));
        }
        if (m == null) {
            return "Unable to remove interface '" + iface + "' from queue '" + queue + "': Not there";
        }
        queueLog(queue, "NONE", m.name, "REMOVEMEMBER", "");
        return "";
    }

    /** The queue's key for an interface: as Asterisk, interfaces match whatever their case ("sip/1" is "SIP/1"). */
    private static String key(Map<String, Member> q, String iface) {
        for (String k : q.keySet()) {
            if (k.equalsIgnoreCase(iface)) {
                return k;
            }
        }
        return iface;
    }

    /** Pauses or unpauses the interface on the queue, or on all its queues when queue is "". */
    private String pause(String queue, String iface, boolean paused, String reason) {
        List<Member> found = new ArrayList<>();
        synchronized (queues) {
            for (Map.Entry<String, Map<String, Member>> q : queues.entrySet()) {
                Member m = q.getValue().get(key(q.getValue(), iface));
                if (m != null && (queue.isEmpty() || q.getKey().equals(queue))) {
                    m.paused = paused;
                    m.reason = paused ? reason : "";
                    found.add(m);
                }
            }
        }
        if (found.isEmpty()) {
            return "Interface '" + iface + "' not found";
        }
        if (queue.isEmpty()) {
            queueLog("NONE", "NONE", found.get(0).name, paused ? "PAUSEALL" : "UNPAUSEALL", reason);
        } else {
            queueLog(queue, "NONE", found.get(0).name, paused ? "PAUSE" : "UNPAUSE", reason);
        }
        return "";
    }

    private String originate(Map<String, String> h, List<String> variables) {
        String chan = h.getOrDefault("channel", "");
        String exten = h.getOrDefault("exten", "");
        String context = h.getOrDefault("context", "");
        Matcher local = Pattern.compile("^Local/([^@]+)@([^/]+)(/n)?$", Pattern.CASE_INSENSITIVE).matcher(chan);
        if (local.matches()) {
            exten = local.group(1);
            context = local.group(2);
        }
        List<String[]> steps = steps(context, exten);
        if (steps.isEmpty()) {
            return "Extension does not exist: " + exten + "@" + context;
        }
        Map<String, String> vars = new LinkedHashMap<>();
        for (String v : variables) {
            int i = v.indexOf('=');
            if (i > 0) {
                vars.put(v.substring(0, i), v.substring(i + 1));
            }
        }
        vars.put("UNIQUEID", System.currentTimeMillis() / 1000 + "." + seq.incrementAndGet());
        for (String[] app : steps) {
            List<String> p = new ArrayList<>();
            for (String arg : (app[1] + " ").split(",")) {
                p.add(subst(arg.trim(), vars));
            }
            while (p.size() < 5) {
                p.add("");
            }
            String err;
            switch (app[0].toLowerCase()) {
                case "queuelog":
                    err = valid(p.get(2)) || p.get(2).equals("NONE") ? "" : "Invalid agent '" + p.get(2) + "'";
                    if (err.isEmpty()) {
                        queueLog(p.get(0), p.get(1), p.get(2), p.get(3), p.subList(4, p.size()).toArray(new String[0]));
                    }
                    break;
                case "addqueuemember":
                    err = addMember(p.get(0), p.get(1), p.get(4), false);
                    break;
                case "removequeuemember":
                    err = removeMember(p.get(0), p.get(1));
                    break;
                case "pausequeuemember":
                    err = pause(p.get(0), p.get(1), true, p.get(3));
                    break;
                case "unpausequeuemember":
                    err = pause(p.get(0), p.get(1), false, "");
                    break;
                default:
                    err = "";
            }
            if (!err.isEmpty()) {
                return err;
            }
        }
        return "";
    }

    /** The applications of exten@context, by priority: name and arguments. */
    private static List<String[]> steps(String context, String exten) {
        List<String[]> l = new ArrayList<>();
        String cur = "";
        for (String line : DIALPLAN.split("\n")) {
            if (line.startsWith("[")) {
                cur = line.substring(1, line.length() - 1);
                continue;
            }
            Matcher m = EXTEN.matcher(line);
            if (m.matches() && cur.equals(context) && m.group(1).equals(exten)) {
                l.add(new String[]{m.group(3), m.group(4)});
            }
        }
        return l;
    }

    private static String subst(String s, Map<String, String> vars) {
        Matcher m = VAR.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(vars.getOrDefault(m.group(1), "")));
        }
        return m.appendTail(sb).toString();
    }

    /** An interface or member: not empty, and a Tech/Resource one names its resource. */
    private static boolean valid(String iface) {
        return !iface.isEmpty() && !iface.endsWith("/");
    }

    private void queueLog(String queue, String callId, String agent, String verb, String... data) {
        if (queueLog == null) {
            return;
        }
        StringBuilder sb = new StringBuilder().append(System.currentTimeMillis() / 1000).append('|').append(callId)
                .append('|').append(queue).append('|').append(agent).append('|').append(verb);
        for (String d : data) {
            sb.append('|').append(d);
        }
        synchronized (this) {
            try (Writer w = new OutputStreamWriter(new FileOutputStream(queueLog, true), StandardCharsets.UTF_8)) {
                w.write(sb.append('\n').toString());
            } catch (IOException e) {
                System.err.println("Cannot write " + queueLog + ": " + e);
            }
        }
    }

    // ------------------------------------------------------------------
    // AMI's format
    // ------------------------------------------------------------------

    private static String result(String id, String err, String okMessage) {
        return err.isEmpty() ? ok(id, okMessage) : error(id, err);
    }

    private static String ok(String id, String message) {
        return block("Response", "Success", "ActionID", id, "Message", message);
    }

    private static String error(String id, String message) {
        return block("Response", "Error", "ActionID", id, "Message", message);
    }

    /** "Key: Value" lines, CRLF, and the blank line that ends the block. */
    private static String block(String... kv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            sb.append(kv[i]).append(": ").append(kv[i + 1]).append("\r\n");
        }
        return sb.append("\r\n").toString();
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
