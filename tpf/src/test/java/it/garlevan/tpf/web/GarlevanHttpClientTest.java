/*
 * Tests GarlevanHttpClient against a local JDK HttpServer whose only handler echoes the request
 * method, raw query and body. GET appends the added parameters, URL-encoded, to any query already
 * in the URL, and POST sends them as a form body. A 404 reply comes back as text, with its status
 * kept rather than thrown.
 */
package it.garlevan.tpf.web;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Against a local server that answers 404 with what it got: method, query, body.
 */
class GarlevanHttpClientTest {

    private HttpServer server;
    private String url;

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back after start to build the
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] b = (ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            // Every reply is a 404 carrying the echo, so each test also shows that the client
            // returns the body of an error reply.
            ex.sendResponseHeaders(404, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    @Test
    void getSendsParametersInTheQueryAndAnErrorStatusIsNoException() throws Exception {
        GarlevanHttpClient c = new GarlevanHttpClient().setUrl(url + "?k=1", GarlevanHttpClient.Request.GET)
                .addParm("a", "1 2").addParm("b", "è&");
        // The space becomes +, è becomes its two UTF-8 bytes and & becomes %26; the trailing space
        // stands for the empty body of a GET.
        assertEquals("GET k=1&a=1+2&b=%C3%A8%26 ", c.connect());
        assertEquals(404, c.getHttpStatusCode());
    }

    @Test
    void postSendsParametersAsAFormBody() throws Exception {
        String r = new GarlevanHttpClient().setUrl(url, GarlevanHttpClient.Request.POST).addParm("a", "x=y").connect();
        // The POST URL has no query, so getRawQuery gives null, and the = inside the value is
        // escaped in the body.
        assertEquals("POST null a=x%3Dy", r);
    }
}
