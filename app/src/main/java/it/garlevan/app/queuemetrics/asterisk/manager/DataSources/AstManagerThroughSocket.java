package it.garlevan.app.queuemetrics.asterisk.manager.DataSources;

import it.garlevan.app.queuemetrics.asterisk.manager.GenericPbxCommand;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A TCP connection to a PBX command interface: the Asterisk manager (AMI) or the FreeSWITCH event
 * socket. Both greet on connection (AMI with a banner line, the event socket with an
 * "auth/request" block); the greeting is read and dropped when the source opens.
 * <p>
 * An answer is read up to the command's stop word and then to the blank line that ends that
 * block, plus the body a "Content-Length" header announces. If the answer is not complete within
 * ANSWER_TIMEOUT_MS, what came so far is the answer (one-shot commands with no end marker).
 */
public class AstManagerThroughSocket extends AstManagerDataSource {

    private static final Logger logger = LoggerFactory.getLogger(AstManagerThroughSocket.class);

    public static final int CONNECT_TIMEOUT_MS = 5000;
    public static final int ANSWER_TIMEOUT_MS = 10000;

    private String server = "";
    private int port = 0;

    private Socket socket = null;
    private InputStream in = null;
    private OutputStream out = null;

    /** Text received and not yet handed out, one char a byte. */
    private final StringBuilder pending = new StringBuilder();

    public void setSocketParms(String server, int port) {
        this.server = server;
        this.port = port;
    }

    @Override
    public void openDataSource() throws TechException {
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(server, port), CONNECT_TIMEOUT_MS);
            in = socket.getInputStream();
            out = socket.getOutputStream();
        } catch (IOException e) {
            close();
            throw new TechException("Cannot connect to " + getDSInfo() + ": " + e, e);
        }
        String greeting = readUntil("\n", CONNECT_TIMEOUT_MS);
        if (greeting.startsWith("Content-Type")) {
            // the event socket greets with a block: its lines up to the blank one
            String line;
            do {
                line = readUntil("\n", CONNECT_TIMEOUT_MS);
                greeting = greeting + line;
            } while (!line.trim().isEmpty());
        }
        if (verbose) {
            logger.info("Connected to {}: {}", getDSInfo(), greeting.trim());
        }
    }

    @Override
    public String sendCommand(GenericPbxCommand op) throws TechException {
        if (out == null) {
            throw new TechException("Data source not open: " + getDSInfo());
        }
        try {
            out.write(op.toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            throw new TechException("Cannot send " + op.getAction() + " to " + getDSInfo() + ": " + e, e);
        }
        String answer = readAnswer(op.waitForStopWord());
        if (verbose) {
            logger.info("{} answered {}: {}", getDSInfo(), op.getAction(), answer);
        }
        return answer;
    }

    /**
     * Reads until the answer to the stop word is complete (see answerEnd) or the time is up, and
     * hands out that part of the text.
     */
    private String readAnswer(String stop) throws TechException {
        long deadline = System.currentTimeMillis() + ANSWER_TIMEOUT_MS;
        int end;
        while ((end = answerEnd(pending, stop)) < 0) {
            if (!readMore(deadline)) {
                break;
            }
        }
        if (end < 0) {
            logger.debug("No complete answer from {} for '{}': taking what came", getDSInfo(), stop);
            end = pending.length();
        }
        return take(end);
    }

    /**
     * Reads until the text holds the marker, then hands out the text up to and including it; all
     * that came when the time is up.
     */
    private String readUntil(String marker, int timeoutMs) throws TechException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        int i;
        while ((i = pending.indexOf(marker)) < 0) {
            if (!readMore(deadline)) {
                return take(pending.length());
            }
        }
        return take(i + marker.length());
    }

    /**
     * Adds what the socket gives before the deadline; false at the deadline or at the end of the
     * stream.
     */
    private boolean readMore(long deadline) throws TechException {
        int left = (int) (deadline - System.currentTimeMillis());
        if (left <= 0) {
            return false;
        }
        try {
            socket.setSoTimeout(left);
            byte[] buf = new byte[4096];
            int n = in.read(buf);
            if (n < 0) {
                return false;
            }
            pending.append(new String(buf, 0, n, StandardCharsets.ISO_8859_1));
            return true;
        } catch (SocketTimeoutException e) {
            return false;
        } catch (IOException e) {
            throw new TechException("Cannot read from " + getDSInfo() + ": " + e, e);
        }
    }

    /** Removes the first n chars from the pending text and gives them back as UTF-8 text. */
    private String take(int n) {
        String s = pending.substring(0, n);
        pending.delete(0, n);
        return new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    /**
     * Where the answer ends in the text, or -1 if it is not all there: after the blank line that
     * ends the block holding the stop word (the stop word may be that blank line itself), plus the
     * bytes of a "Content-Length: n" header of the text before it.
     */
    static int answerEnd(CharSequence text, String stop) {
        String s = text.toString();
        int i = s.indexOf(stop);
        if (i < 0) {
            return -1;
        }
        int blank;
        int blankLen;
        if (stop.trim().isEmpty()) {
            blank = i;
            blankLen = stop.length();
        } else {
            int from = i + stop.length();
            int crlf = s.indexOf("\r\n\r\n", from);
            int lf = s.indexOf("\n\n", from);
            if (crlf < 0 && lf < 0) {
                return -1;
            }
            boolean useCrlf = crlf >= 0 && (lf < 0 || crlf < lf);
            blank = useCrlf ? crlf : lf;
            blankLen = useCrlf ? 4 : 2;
        }
        int end = blank + blankLen;
        String head = s.substring(0, blank).toLowerCase(Locale.ROOT);
        int cl = head.lastIndexOf("content-length:");
        if (cl >= 0) {
            int eol = head.indexOf('\n', cl);
            end += Math.max(0, U.cint(Str.sub(head, cl + "content-length:".length(), eol < 0 ? head.length() : eol).trim()));
        }
        return end <= s.length() ? end : -1;
    }

    @Override
    public String getDSInfo() {
        return Str.str("tcp://", server, ":", port);
    }

    @Override
    public void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                logger.debug("Closing {}: {}", getDSInfo(), e.toString());
            }
        }
        socket = null;
        in = null;
        out = null;
        pending.setLength(0);
    }
}
