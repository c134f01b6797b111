package it.garlevan.tpf.web;

import it.garlevan.tpf.common.exceptions.TechException;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A small HTTP client, set up step by step:
 * <pre>
 * String body = new GarlevanHttpClient().setUrl(url, Request.GET).addParm("a", "1").connect();
 * </pre>
 * GET sends the parameters in the query string, POST as a form body (both URL-encoded in the
 * encoding set, UTF-8 by default). connect() gives back the body of the reply whatever its status
 * (see getHttpStatusCode); it throws only when no reply comes.
 */
public class GarlevanHttpClient {

    private static final Logger logger = LoggerFactory.getLogger(GarlevanHttpClient.class);

    public enum Request {
        GET, POST
    }

    private String url = "";
    private Request method = Request.GET;
    private final List<String[]> parms = new ArrayList<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String encoding = "UTF-8";
    private boolean verbose = false;
    private int httpStatusCode = 0;
    private String httpResult = "";

    public GarlevanHttpClient setUrl(String url, Request method) {
        this.url = url;
        this.method = method;
        return this;
    }

    public GarlevanHttpClient addParm(String name, String value) {
        parms.add(new String[]{name, value == null ? "" : value});
        return this;
    }

    /**
     * The encoding of the parameters, and of the reply when it names none.
     */
    public GarlevanHttpClient setEncoding(String encoding) {
        this.encoding = encoding;
        return this;
    }

    public GarlevanHttpClient setAccept(String mimeType) {
        return setHeader("Accept", mimeType);
    }

    public GarlevanHttpClient setHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public GarlevanHttpClient setBearerToken(String token) {
        return setHeader("Authorization", "Bearer " + token);
    }

    /**
     * Logs each request and reply.
     */
    public GarlevanHttpClient setVerbose(boolean verbose) {
        this.verbose = verbose;
        return this;
    }

    /**
     * Forgets the URL, parameters, headers, settings and the last reply.
     */
    public void reset() {
        url = "";
        method = Request.GET;
        parms.clear();
        headers.clear();
        encoding = "UTF-8";
        verbose = false;
        httpStatusCode = 0;
        httpResult = "";
    }

    /**
     * Sends the request and gives back the body of the reply.
     *
     * @throws TechException when the request can't be made or no reply comes
     */
    public String connect() throws TechException {
        httpStatusCode = 0;
        httpResult = "";
        try {
            Charset cs = Charset.forName(encoding);
            String query = encodedParms(cs);
            String target = url;
            HttpRequest.Builder b;
            if (method == Request.POST) {
                b = HttpRequest.newBuilder(URI.create(url))
                        .header("Content-Type", "application/x-www-form-urlencoded; charset=" + cs.name())
                        .POST(HttpRequest.BodyPublishers.ofString(query, cs));
            } else {
                if (!query.isEmpty()) {
                    target = url + (url.contains("?") ? "&" : "?") + query;
                }
                b = HttpRequest.newBuilder(URI.create(target)).GET();
            }
            for (Map.Entry<String, String> h : headers.entrySet()) {
                b.header(h.getKey(), h.getValue());
            }
            if (verbose) {
                // names only: values may hold credentials
                List<String> names = new ArrayList<>();
                for (String[] p : parms) {
                    names.add(p[0]);
                }
                logger.info("HTTP {} {} headers: {} parameters: {}", method, url, headers.keySet(), names);
            }
            HttpClient client = HttpClient.newBuilder()
                    .followRedirects(HttpClient.Redirect.NORMAL)
                    .connectTimeout(Duration.ofSeconds(30))
                    .build();
            HttpResponse<byte[]> r = client.send(b.build(), HttpResponse.BodyHandlers.ofByteArray());
            httpStatusCode = r.statusCode();
            httpResult = new String(r.body(), charsetOf(r.headers().firstValue("Content-Type").orElse(""), cs));
            if (verbose) {
                logger.info("HTTP {} {} replied {}: {}", method, url, httpStatusCode, httpResult);
            }
            return httpResult;
        } catch (IOException | IllegalArgumentException e) {
            throw new TechException("HTTP " + method + " " + url + " failed: " + e, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new TechException("HTTP " + method + " " + url + " interrupted", e);
        }
    }

    /**
     * The HTTP status of the last reply; 0 before any.
     */
    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    /**
     * The body of the last reply.
     */
    public String getHttpResult() {
        return httpResult;
    }

    private String encodedParms(Charset cs) {
        StringBuilder sb = new StringBuilder();
        for (String[] p : parms) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p[0], cs)).append('=').append(URLEncoder.encode(p[1], cs));
        }
        return sb.toString();
    }

    private static Charset charsetOf(String contentType, Charset def) {
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("charset=")) {
                try {
                    return Charset.forName(p.substring(8).replace("\"", "").trim());
                } catch (IllegalArgumentException e) {
                    break;
                }
            }
        }
        return def;
    }
}
