/*
 * STAND-IN for Redstone XML-RPC (redstone.xmlrpc.*), which Maven Central does not serve.
 * Written from the project's callers only: it carries the members they use, nothing more.
 */
package redstone.xmlrpc;

/**
 * Raised by {@link XmlRpcClient#invoke} when the call fails: transport or HTTP error, a reply that
 * cannot be parsed, or a fault sent back by the server (message "fault CODE: STRING").
 */
public class XmlRpcException extends Exception {
    private static final long serialVersionUID = 1L;

    public XmlRpcException(String message) {
        super(message);
    }

    public XmlRpcException(String message, Throwable cause) {
        super(message, cause);
    }
}
