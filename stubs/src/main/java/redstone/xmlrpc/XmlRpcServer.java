/*
 * STAND-IN for Redstone XML-RPC (redstone.xmlrpc.*), which Maven Central does not serve.
 * Written from the project's callers only: it carries the members they use, nothing more.
 */
package redstone.xmlrpc;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Answers one XML-RPC methodCall. "PREFIX.name" is looked up as the handler registered under PREFIX
 * and its public method "name" whose parameter count and types fit the arguments (overloads are
 * told apart that way); the return value is written as a methodResponse, any error as a fault.
 */
public class XmlRpcServer {
    /** Fault code for every error: unknown method, bad request, or an exception from the handler. */
    private static final int FAULT_CODE = -1;

    private final Map<String, Object> handlers = new HashMap<>();

    public XmlRpcServer() {
    }

    /** Registers handler: its public methods become callable as name.method. */
    public void addInvocationHandler(String name, Object handler) {
        handlers.put(name, handler);
    }

    /**
     * Reads a methodCall from in, runs it and writes the methodResponse (or a fault) to out.
     * Only a failure to write to out is thrown.
     */
    public void execute(InputStream in, Writer out) throws IOException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><methodResponse>");
        try {
            Object result = call(in);
            sb.append("<params><param>");
            XmlRpcCodec.writeValue(result, sb);
            sb.append("</param></params>");
        } catch (Throwable t) {
            Throwable cause = t instanceof InvocationTargetException ? t.getCause() : t;
            Map<String, Object> fault = new HashMap<>();
            fault.put("faultCode", FAULT_CODE);
            fault.put("faultString", cause.getMessage() != null ? cause.getMessage() : cause.getClass().getName());
            sb.append("<fault>");
            XmlRpcCodec.writeValue(fault, sb);
            sb.append("</fault>");
        }
        sb.append("</methodResponse>");
        out.write(sb.toString());
        out.flush();
    }

    /** Parses the call, finds handler and method, and invokes it. */
    private Object call(InputStream in) throws Exception {
        Element root = XmlRpcCodec.parse(in);
        Element nameEl = XmlRpcCodec.child(root, "methodName");
        if (!"methodCall".equals(root.getTagName()) || nameEl == null) {
            throw new XmlRpcException("not an XML-RPC methodCall");
        }
        String fullName = nameEl.getTextContent().trim();
        List<Object> args = new ArrayList<>();
        Element params = XmlRpcCodec.child(root, "params");
        if (params != null) {
            for (Element param : XmlRpcCodec.children(params)) {
                Element value = XmlRpcCodec.child(param, "value");
                if (value == null) {
                    throw new XmlRpcException("param without value");
                }
                args.add(XmlRpcCodec.readValue(value));
            }
        }

        int dot = fullName.lastIndexOf('.');
        Object handler = dot > 0 ? handlers.get(fullName.substring(0, dot)) : null;
        if (handler == null) {
            throw new XmlRpcException("no handler for " + fullName);
        }
        String methodName = fullName.substring(dot + 1);
        for (Method m : handler.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.getDeclaringClass() != Object.class
                    && !Modifier.isStatic(m.getModifiers()) && fits(m.getParameterTypes(), args)) {
                return m.invoke(handler, args.toArray());
            }
        }
        throw new XmlRpcException("no method " + fullName + " taking " + args.size() + " such arguments");
    }

    /** True if each argument can be passed as the parameter in the same position. */
    private static boolean fits(Class<?>[] types, List<Object> args) {
        if (types.length != args.size()) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            Object a = args.get(i);
            if (a == null ? t.isPrimitive() : !box(t).isInstance(a)) {
                return false;
            }
        }
        return true;
    }

    /** The wrapper class of a primitive type the parser can produce; other types as they are. */
    private static Class<?> box(Class<?> t) {
        if (t == int.class) {
            return Integer.class;
        } else if (t == long.class) {
            return Long.class;
        } else if (t == double.class) {
            return Double.class;
        } else if (t == boolean.class) {
            return Boolean.class;
        }
        return t;
    }
}
