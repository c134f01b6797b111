package it.garlevan.stubs.licenceserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * STAND-IN for the outside licence server that the keyring's LicenceTokenGenerator asks to turn
 * a purchased key into a licence (that server can't be had here). It takes the request the way
 * the real one would (a form POST of ppk, email and customer) and refuses every key:
 * {"valid":false,"message":"..."}. It never issues a licence.
 *
 * Start: java -cp stubs/target/classes it.garlevan.stubs.licenceserver.LicenceServer [port]
 * (default 127.0.0.1:8099; the keyring's LICENCE_SERVER_URL points at it).
 */
public class LicenceServer {

    private final HttpServer server;

    /** Port 0 takes a free port. */
    public LicenceServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            byte[] body = ("{\"valid\":false,\"message\":\"This licence server refuses every key\"}")
                    .getBytes(StandardCharsets.UTF_8);
            ex.getRequestBody().readAllBytes();
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        LicenceServer s = new LicenceServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("Licence server stand-in (refuses every key) on 127.0.0.1:" + s.getPort());
    }
}
