/*
 * STAND-IN for the outside recording servers the call-centre app asks for the recordings of a
 * call (the XML-RPC audio server, the JSON listener's server, MirtaPBX, CallCabinet, Enswitch),
 * which a test run cannot reach. One small HTTP server on this machine serves the audio files of
 * a folder: the recordings of a call are the files whose name holds the call id. Each listener's
 * protocol is answered as its code in the app speaks it; nothing is checked of keys or passwords.
 */
package it.garlevan.stubs.recordings;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import redstone.xmlrpc.XmlRpcServer;

/**
 * Start with {@code RecordingServer.start(port, folder)} (port 0: a free one, see
 * {@link #getBaseUrl()}), or from the command line:
 * {@code java -cp stubs/target/classes it.garlevan.stubs.recordings.RecordingServer [port [folder]]}
 * (default port 8089, folder ./recordings). Paths, under http://127.0.0.1:&lt;port&gt;:
 * <ul>
 * <li>/files/&lt;name&gt;: the file, or the byte range a "Range: bytes=" header asks (206), so a player can seek.</li>
 * <li>/xmlrpc: QMAudio.findStoredFile(server, callId, userId, login) gives [found, URL, length,
 * encoding, duration]; several files come as "MULTI:url1 url2" with their values space-separated.</li>
 * <li>/json: a form field "query" (JSON with "callId") gives [{"name","url","type","size"}...].</li>
 * <li>/pbx/proxyapi.php?...&amp;id=&lt;callId&gt; (MirtaPBX): the first file, or 404.</li>
 * <li>/api/CallListingService?...&amp;CustomerInternalRef=&lt;callId&gt; (CallCabinet):
 * [{"CallId","StartTime","RecordingAvailable"}...]; /APIServices/DownloadAudioFile?...&amp;CallID=&lt;name&gt;:
 * the file.</li>
 * <li>/api/json/recordings/list/?...&amp;uniqueid=&lt;callId&gt; (Enswitch): {"responses":[{"code":"200",
 * "message":"OK","key":""}],"data":[{"uniqueid","callid","asteriskid","recordgroup","recordid"}...]};
 * /api/json/recordings/get/?...&amp;recordid=&lt;name&gt;: the file.</li>
 * </ul>
 */
public class RecordingServer implements AutoCloseable {

    private final HttpServer http;
    private final File folder;

    private RecordingServer(int port, File folder) throws IOException {
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static RecordingServer start(int port, File folder) throws IOException {
        return new RecordingServer(port, folder);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    @Override
    public void close() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        RecordingServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                new File(args.length > 1 ? args[1] : "recordings"));
        System.out.println("Serving recordings of " + s.folder.getAbsolutePath() + " at " + s.getBaseUrl());
    }

    /** The files whose name holds the call id, by name. */
    List<File> filesOf(String callId) {
        List<File> l = new ArrayList<>();
        File[] all = folder.listFiles();
        if (all != null && !callId.isEmpty()) {
            Arrays.sort(all);
            for (File f : all) {
                if (f.isFile() && f.getName().contains(callId)) {
                    l.add(f);
                }
            }
        }
        return l;
    }

    private String url(File f) {
        return getBaseUrl() + "/files/" + f.getName();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod()) && !path.equals("/xmlrpc")) {
                q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            if (path.startsWith("/files/")) {
                file(ex, new File(folder, new File(path.substring(7)).getName()));
            } else if (path.equals("/xmlrpc")) {
                XmlRpcServer srv = new XmlRpcServer();
                srv.addInvocationHandler("QMAudio", new QMAudio());
                StringWriter sw = new StringWriter();
                srv.execute(ex.getRequestBody(), sw);
                send(ex, 200, "text/xml", sw.toString());
            } else if (path.equals("/json")) {
                String callId = jsonField(q.getOrDefault("query", ""), "callId");
                StringBuilder sb = new StringBuilder("[");
                for (File f : filesOf(callId)) {
                    sb.append(sb.length() > 1 ? "," : "").append("{\"name\":").append(str(f.getName())).append(",\"url\":")
                            .append(str(url(f))).append(",\"type\":\"").append(f.getName().endsWith(".mp3") ? "MP3" : "WAV")
                            .append("\",\"size\":\"").append(f.length()).append("\"}");
                }
                send(ex, 200, "application/json", sb.append("]").toString());
            } else if (path.equals("/pbx/proxyapi.php")) {
                List<File> l = filesOf(q.getOrDefault("id", ""));
                file(ex, l.isEmpty() ? null : l.get(0));
            } else if (path.equals("/api/CallListingService")) {
                StringBuilder sb = new StringBuilder("[");
                for (File f : filesOf(q.getOrDefault("CustomerInternalRef", ""))) {
                    sb.append(sb.length() > 1 ? "," : "").append("{\"CallId\":").append(str(f.getName()))
                            .append(",\"StartTime\":").append(str(q.getOrDefault("FromDateTime", "")))
                            .append(",\"RecordingAvailable\":true}");
                }
                send(ex, 200, "application/json", sb.append("]").toString());
            } else if (path.equals("/APIServices/DownloadAudioFile")) {
                file(ex, new File(folder, new File(q.getOrDefault("CallID", "")).getName()));
            } else if (path.equals("/api/json/recordings/list/")) {
                String id = q.getOrDefault("uniqueid", "");
                StringBuilder sb = new StringBuilder();
                for (File f : filesOf(id)) {
                    sb.append(sb.length() > 0 ? "," : "").append("{\"uniqueid\":").append(str(id)).append(",\"callid\":")
                            .append(str(id)).append(",\"asteriskid\":").append(str(id)).append(",\"recordgroup\":\"1\",\"recordid\":")
                            .append(str(f.getName())).append("}");
                }
                send(ex, 200, "application/json", "{\"responses\":[{\"code\":\"200\",\"message\":\"OK\",\"key\":\"\"}],\"data\":["
                        + sb + "]}");
            } else if (path.equals("/api/json/recordings/get/")) {
                file(ex, new File(folder, new File(q.getOrDefault("recordid", "")).getName()));
            } else {
                send(ex, 404, "text/plain", "Unknown path " + path);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", e.toString());
        } finally {
            ex.close();
        }
    }

    /** The XML-RPC methods of the audio server. */
    public class QMAudio {
        public List<Object> findStoredFile(String server, String callId, Integer userId, String login) {
            List<File> l = filesOf(callId);
            List<String> urls = new ArrayList<>();
            List<String> lens = new ArrayList<>();
            for (File f : l) {
                urls.add(url(f));
                lens.add(f.length() + "b");
            }
            String u = l.size() > 1 ? "MULTI:" + String.join(" ", urls) : String.join("", urls);
            return new ArrayList<>(Arrays.asList(!l.isEmpty(), u, String.join(" ", lens), l.isEmpty() ? "" : "wav", "-"));
        }
    }

    private static void file(HttpExchange ex, File f) throws IOException {
        if (f == null || !f.isFile()) {
            send(ex, 404, "text/plain", "No such recording");
            return;
        }
        ex.getResponseHeaders().add("Content-Type", f.getName().endsWith(".mp3") ? "audio/mpeg" : "audio/wav");
        ex.getResponseHeaders().add("Accept-Ranges", "bytes");
        byte[] b = Files.readAllBytes(f.toPath());
        int from = 0, to = b.length - 1;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("bytes=(\\d*)-(\\d*)")
                .matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        boolean ranged = m.matches() && !(m.group(1) + m.group(2)).isEmpty();
        if (ranged) {
            // one range: "from-", "from-to" or the last "-n" bytes; one past the file can't be served
            if (m.group(1).isEmpty()) {
                from = Math.max(0, b.length - Integer.parseInt(m.group(2)));
            } else {
                from = Integer.parseInt(m.group(1));
                to = m.group(2).isEmpty() ? to : Math.min(to, Integer.parseInt(m.group(2)));
            }
            if (from >= b.length || from > to) {
                ex.getResponseHeaders().add("Content-Range", "bytes */" + b.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
        }
        ex.sendResponseHeaders(ranged ? 206 : 200, to - from + 1);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b, from, to - from + 1);
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            new ByteArrayInputStream(b).transferTo(os);
        }
    }

    private static Map<String, String> params(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null) {
            for (String kv : s.split("&")) {
                int p = kv.indexOf('=');
                if (p > 0) {
                    m.put(URLDecoder.decode(kv.substring(0, p), StandardCharsets.UTF_8),
                            URLDecoder.decode(kv.substring(p + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return m;
    }

    /** The string value of a field of a flat JSON object ("" if none). */
    static String jsonField(String json, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : "";
    }

    private static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
