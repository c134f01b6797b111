/*
 * STAND-IN for the vendor's error-notification server (the address written in
 * _tpf_staging/ErrorTrackerThread), which can't be had. A small HTTP receiver on this machine: it
 * takes each POSTed form (application/x-www-form-urlencoded: D_A, D_V, D_L, D_P, D_E...), answers
 * 200, and keeps the fields in memory and, when a folder is given, as a .txt file. Nothing is
 * forwarded.
 */
package it.garlevan.stubs.errorrelay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Start with {@code ErrorRelayReceiver.start(port, folder)} (port 0: a free one, see
 * {@link #getPort()}; folder null: memory only), or from the command line:
 * {@code java -cp stubs/target/classes it.garlevan.stubs.errorrelay.ErrorRelayReceiver [port [folder]]}
 * (default port 8095, folder ./received-errors). Any path is accepted.
 */
public class ErrorRelayReceiver implements AutoCloseable {

    private final HttpServer server;
    private final File folder;
    private final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());

    private ErrorRelayReceiver(int port, File folder) throws IOException {
        this.folder = folder;
        if (folder != null) {
            Files.createDirectories(folder.toPath());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Listens on the port of 127.0.0.1 (0: any free port).
     */
    public static ErrorRelayReceiver start(int port, File folder) throws IOException {
        return new ErrorRelayReceiver(port, folder);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The forms received so far, oldest first (field name to value). */
    public List<Map<String, String>> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 405;
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = new LinkedHashMap<>();
            for (String pair : body.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
            int n;
            synchronized (received) {
                received.add(form);
                n = received.size();
            }
            if (folder != null) {
                StringBuilder sb = new StringBuilder();
                form.forEach((k, v) -> sb.append(k).append(": ").append(v).append('\n'));
                Files.write(new File(folder, "error-" + System.currentTimeMillis() + "-" + n + ".txt").toPath(),
                        sb.toString().getBytes(StandardCharsets.UTF_8));
            }
            status = 200;
        }
        byte[] reply = (status == 200 ? "OK" : "POST only").getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, reply.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8095;
        File dir = new File(args.length > 1 ? args[1] : "received-errors");
        ErrorRelayReceiver r = start(port, dir);
        System.out.println("Error relay stand-in listening on 127.0.0.1:" + r.getPort() + ", keeping forms in " + dir);
    }
}
