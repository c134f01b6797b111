/*
 * STAND-IN for Redstone XML-RPC (redstone.xmlrpc.*), which Maven Central does not serve.
 * Written from the project's callers only: this helper is shared by XmlRpcClient and XmlRpcServer.
 */
package redstone.xmlrpc;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes Java values as XML-RPC &lt;value&gt; elements and reads them back with the JDK's DOM parser.
 * Arrays come back as ArrayList, structs as HashMap, i4/int as Integer, i8 as Long, double as Double,
 * boolean as Boolean, dateTime.iso8601 as Date, base64 as byte[], nil as null, anything else as String.
 */
final class XmlRpcCodec {
    private static final String DATE_FORMAT = "yyyyMMdd'T'HH:mm:ss";

    private XmlRpcCodec() {
    }

    /** Parses a whole XML document (methodCall or methodResponse). */
    static Element parse(InputStream in) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        Document doc = dbf.newDocumentBuilder().parse(in);
        return doc.getDocumentElement();
    }

    /** The element children of e, whitespace and comments skipped. */
    static List<Element> children(Element e) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                l.add((Element) n);
            }
        }
        return l;
    }

    /** The first element child of e named name, or null. */
    static Element child(Element e, String name) {
        for (Element c : children(e)) {
            if (c.getTagName().equals(name)) {
                return c;
            }
        }
        return null;
    }

    /** Reads the Java value of a &lt;value&gt; element. */
    static Object readValue(Element value) throws Exception {
        List<Element> kids = children(value);
        if (kids.isEmpty()) {
            // A value with no type element is a string
            return value.getTextContent();
        }
        Element t = kids.get(0);
        String type = t.getTagName();
        String text = t.getTextContent();
        switch (type) {
            case "string":
                return text;
            case "i4":
            case "int":
                return Integer.valueOf(text.trim());
            case "i8":
                return Long.valueOf(text.trim());
            case "boolean":
                return Boolean.valueOf("1".equals(text.trim()));
            case "double":
                return Double.valueOf(text.trim());
            case "dateTime.iso8601":
                return new SimpleDateFormat(DATE_FORMAT).parse(text.trim());
            case "base64":
                return Base64.getMimeDecoder().decode(text.trim());
            case "nil":
                return null;
            case "array": {
                ArrayList<Object> l = new ArrayList<>();
                Element data = child(t, "data");
                if (data != null) {
                    for (Element v : children(data)) {
                        l.add(readValue(v));
                    }
                }
                return l;
            }
            case "struct": {
                HashMap<String, Object> m = new HashMap<>();
                for (Element member : children(t)) {
                    Element name = child(member, "name");
                    Element v = child(member, "value");
                    if (name == null || v == null) {
                        throw new ParseException("struct member without name or value", 0);
                    }
                    m.put(name.getTextContent(), readValue(v));
                }
                return m;
            }
            default:
                throw new ParseException("unknown XML-RPC type " + type, 0);
        }
    }

    /**
     * Appends o as a &lt;value&gt; element. Map is a struct (keys by toString), Collection and arrays
     * are arrays, Integer/Short/Byte are i4, Long is i8, other numbers are double, null is nil;
     * any other object is sent as the string of its toString().
     */
    static void writeValue(Object o, StringBuilder sb) {
        sb.append("<value>");
        if (o == null) {
            sb.append("<nil/>");
        } else if (o instanceof String) {
            sb.append("<string>").append(escape((String) o)).append("</string>");
        } else if (o instanceof Integer || o instanceof Short || o instanceof Byte) {
            sb.append("<i4>").append(o).append("</i4>");
        } else if (o instanceof Long) {
            sb.append("<i8>").append(o).append("</i8>");
        } else if (o instanceof Number) {
            sb.append("<double>").append(((Number) o).doubleValue()).append("</double>");
        } else if (o instanceof Boolean) {
            sb.append("<boolean>").append((Boolean) o ? "1" : "0").append("</boolean>");
        } else if (o instanceof Date) {
            sb.append("<dateTime.iso8601>").append(new SimpleDateFormat(DATE_FORMAT).format((Date) o))
                .append("</dateTime.iso8601>");
        } else if (o instanceof byte[]) {
            sb.append("<base64>").append(Base64.getEncoder().encodeToString((byte[]) o)).append("</base64>");
        } else if (o instanceof Map) {
            sb.append("<struct>");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append("<member><name>").append(escape(String.valueOf(e.getKey()))).append("</name>");
                writeValue(e.getValue(), sb);
                sb.append("</member>");
            }
            sb.append("</struct>");
        } else if (o instanceof Collection || o.getClass().isArray()) {
            sb.append("<array><data>");
            if (o instanceof Collection) {
                for (Object item : (Collection<?>) o) {
                    writeValue(item, sb);
                }
            } else {
                for (int i = 0; i < Array.getLength(o); i++) {
                    writeValue(Array.get(o, i), sb);
                }
            }
            sb.append("</data></array>");
        } else {
            sb.append("<string>").append(escape(o.toString())).append("</string>");
        }
        sb.append("</value>");
    }

    /** Escapes the characters that XML text may not hold as they are. */
    static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
