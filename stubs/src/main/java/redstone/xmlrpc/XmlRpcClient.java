/*
 * STAND-IN for Redstone XML-RPC (redstone.xmlrpc.*), which Maven Central does not serve.
 * Written from the project's callers only: it carries the members they use, nothing more.
 */
package redstone.xmlrpc;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Calls methods on an XML-RPC server with an HTTP POST per call (java.net.HttpURLConnection).
 * Replies come back as plain Java values: arrays as ArrayList, structs as HashMap (see XmlRpcCodec).
 */
public class XmlRpcClient {
    private final URL url;
    private final boolean streamMessages;

    /**
     * @param url            the server's endpoint
     * @param streamMessages true sends the request in chunks as it is written; false (as all
     *                       callers pass) sends it in one piece with a Content-Length
     */
    public XmlRpcClient(String url, boolean streamMessages) throws java.net.MalformedURLException {
        this.url = new URL(url);
        this.streamMessages = streamMessages;
    }

    /**
     * Calls method (e.g. "QM.setActivationKey") with args and returns the reply's value.
     *
     * @throws XmlRpcException on a transport or HTTP error, an unreadable reply or a fault
     */
    public Object invoke(String method, Object[] args) throws XmlRpcException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><methodCall><methodName>");
        sb.append(XmlRpcCodec.escape(method)).append("</methodName><params>");
        if (args != null) {
            for (Object a : args) {
                sb.append("<param>");
                XmlRpcCodec.writeValue(a, sb);
                sb.append("</param>");
            }
        }
        sb.append("</params></methodCall>");
        byte[] body = sb.toString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection conn = null;
        Element root;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            if (streamMessages) {
                conn.setChunkedStreamingMode(0);
            } else {
                conn.setFixedLengthStreamingMode(body.length);
            }
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body);
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new XmlRpcException("HTTP " + code + " from " + url);
            }
            try (InputStream is = conn.getInputStream()) {
                root = XmlRpcCodec.parse(is);
            }
        } catch (XmlRpcException e) {
            throw e;
        } catch (Exception e) {
            throw new XmlRpcException("XML-RPC call " + method + " to " + url + " failed: " + e, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            Element fault = XmlRpcCodec.child(root, "fault");
            if (fault != null) {
                Map<?, ?> f = (Map<?, ?>) XmlRpcCodec.readValue(XmlRpcCodec.child(fault, "value"));
                throw new XmlRpcException("fault " + f.get("faultCode") + ": " + f.get("faultString"));
            }
            Element param = XmlRpcCodec.child(XmlRpcCodec.child(root, "params"), "param");
            return XmlRpcCodec.readValue(XmlRpcCodec.child(param, "value"));
        } catch (XmlRpcException e) {
            throw e;
        } catch (Exception e) {
            throw new XmlRpcException("unreadable XML-RPC reply to " + method + ": " + e, e);
        }
    }
}
