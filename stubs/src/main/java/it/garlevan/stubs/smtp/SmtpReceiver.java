/*
 * STAND-IN for an outside mail server (SMTP), which a test run cannot reach.
 * A small SMTP receiver on this machine: it really takes the mail (EHLO/HELO, AUTH PLAIN/LOGIN
 * with any credentials, MAIL, RCPT, DATA, RSET, NOOP, QUIT; no TLS) and keeps each message in
 * memory and, when a folder is given, as a .eml file. Nothing is relayed.
 */
package it.garlevan.stubs.smtp;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/**
 * Start with {@code SmtpReceiver.start(port, folder)} (port 0: a free one, see {@link #getPort()};
 * folder null: memory only), or from the command line:
 * {@code java -cp stubs/target/classes it.garlevan.stubs.smtp.SmtpReceiver [port [folder]]}
 * (default port 2525, folder ./received-mail).
 */
public class SmtpReceiver implements AutoCloseable {

    /** One mail as received. */
    public static class Received {
        public final String authUser;
        public final String from;
        public final List<String> recipients;
        /** The message as sent (headers, blank line, body), lines ending in CRLF. */
        public final String data;

        Received(String authUser, String from, List<String> recipients, String data) {
            this.authUser = authUser;
            this.from = from;
            this.recipients = Collections.unmodifiableList(new ArrayList<>(recipients));
            this.data = data;
        }
    }

    private final ServerSocket server;
    private final File folder;
    private final List<Received> messages = Collections.synchronizedList(new ArrayList<>());

    private SmtpReceiver(int port, File folder) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.folder = folder;
        if (folder != null) {
            Files.createDirectories(folder.toPath());
        }
        Thread t = new Thread(this::acceptLoop, "smtp-receiver-" + getPort());
        t.setDaemon(true);
        t.start();
    }

    /**
     * Listens on the port of 127.0.0.1 (0: any free port).
     */
    public static SmtpReceiver start(int port, File folder) throws IOException {
        return new SmtpReceiver(port, folder);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The mails received so far, oldest first. */
    public List<Received> getMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "smtp-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket s) {
        try (Socket sock = s;
             BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8));
             OutputStream out = sock.getOutputStream()) {
            sock.setSoTimeout(60000);
            reply(out, "220 localhost stand-in SMTP receiver");
            String authUser = "";
            String from = null;
            List<String> rcpt = new ArrayList<>();
            String line;
            while ((line = in.readLine()) != null) {
                String cmd = line.length() >= 4 ? line.substring(0, 4).toUpperCase() : line.toUpperCase();
                if (cmd.equals("EHLO")) {
                    reply(out, "250-localhost\r\n250-8BITMIME\r\n250-AUTH PLAIN LOGIN\r\n250 OK");
                } else if (cmd.equals("HELO")) {
                    reply(out, "250 localhost");
                } else if (cmd.equals("AUTH")) {
                    authUser = auth(line.substring(4).trim(), in, out);
                } else if (cmd.equals("MAIL")) {
                    from = address(line);
                    rcpt.clear();
                    reply(out, "250 OK");
                } else if (cmd.equals("RCPT")) {
                    if (from == null) {
                        reply(out, "503 MAIL first");
                    } else {
                        rcpt.add(address(line));
                        reply(out, "250 OK");
                    }
                } else if (cmd.equals("DATA")) {
                    if (rcpt.isEmpty()) {
                        reply(out, "503 RCPT first");
                        continue;
                    }
                    reply(out, "354 End data with <CR><LF>.<CR><LF>");
                    StringBuilder sb = new StringBuilder();
                    String l;
                    while ((l = in.readLine()) != null && !l.equals(".")) {
                        sb.append(l.startsWith(".") ? l.substring(1) : l).append("\r\n");
                    }
                    keep(new Received(authUser, from, rcpt, sb.toString()));
                    from = null;
                    rcpt.clear();
                    reply(out, "250 OK queued");
                } else if (cmd.equals("RSET")) {
                    from = null;
                    rcpt.clear();
                    reply(out, "250 OK");
                } else if (cmd.equals("NOOP")) {
                    reply(out, "250 OK");
                } else if (cmd.equals("QUIT")) {
                    reply(out, "221 Bye");
                    return;
                } else {
                    reply(out, "502 Command not implemented");
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** AUTH PLAIN [initial] or AUTH LOGIN: any credentials are taken; gives the user name. */
    private static String auth(String args, BufferedReader in, OutputStream out) throws IOException {
        String[] a = args.split("\\s+");
        String user = "";
        if (a[0].equalsIgnoreCase("PLAIN")) {
            String resp = a.length > 1 ? a[1] : null;
            if (resp == null) {
                reply(out, "334 ");
                resp = in.readLine();
            }
            String[] parts = decode(resp).split("\u0000");
            user = parts.length > 1 ? parts[1] : "";
        } else if (a[0].equalsIgnoreCase("LOGIN")) {
            reply(out, "334 VXNlcm5hbWU6");
            user = decode(in.readLine());
            reply(out, "334 UGFzc3dvcmQ6");
            in.readLine();
        } else {
            reply(out, "504 Unrecognized authentication type");
            return "";
        }
        reply(out, "235 Authentication successful");
        return user;
    }

    private static String decode(String b64) {
        try {
            return new String(Base64.getDecoder().decode(b64 == null ? "" : b64.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private void keep(Received r) {
        messages.add(r);
        if (folder != null) {
            File f = new File(folder, System.currentTimeMillis() + "-" + messages.size() + ".eml");
            try {
                Files.write(f.toPath(), r.data.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                System.err.println("Cannot write " + f + ": " + e);
            }
        }
        System.out.println("Mail from " + r.from + " to " + r.recipients);
    }

    /** The address of "MAIL FROM:<a@b> ..." or "RCPT TO:<a@b>". */
    private static String address(String line) {
        int i = line.indexOf('<');
        int j = line.indexOf('>', i + 1);
        if (i >= 0 && j > i) {
            return line.substring(i + 1, j);
        }
        int c = line.indexOf(':');
        return c >= 0 ? line.substring(c + 1).trim() : "";
    }

    private static void reply(OutputStream out, String s) throws IOException {
        out.write((s + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 2525;
        File folder = new File(args.length > 1 ? args[1] : "received-mail");
        try (SmtpReceiver r = start(port, folder)) {
            System.out.println("Stand-in SMTP receiver on 127.0.0.1:" + r.getPort() + ", mail kept in " + folder);
            Thread.currentThread().join();
        }
    }
}
