package it.garlevan.app.queuemetrics.asterisk.manager;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * The address of a PBX command interface, as the properties write it (e.g. callfile.dir,
 * cluster.&lt;server&gt;.manager):
 * <ul>
 * <li>"tcp:login:password@server:port" - the Asterisk manager interface (AMI); port 5038 when left out;</li>
 * <li>"fsw:password@server:port" - the FreeSWITCH event socket; port 8021 when left out. The
 * password is kept in login, as the event socket authenticates with it alone;</li>
 * <li>"file:/path" - a text file holding a recorded manager answer, replayed for every command.</li>
 * </ul>
 * Any other text gives type UNKNOWN. The login ends at the first ":" and the password at the last
 * "@", so a password may hold ":" but not "@".
 */
public class TcpURI {

    public enum Type {
        TCP, FSW, FILE, UNKNOWN
    }

    public static final int AMI_PORT = 5038;
    public static final int FSW_PORT = 8021;

    public Type type = Type.UNKNOWN;
    public String server = "";
    public int port = 0;
    public String login = "";
    public String pwd = "";
    public String filename = "";

    public static TcpURI build(String srvDef) {
        TcpURI u = new TcpURI();
        String s = Str.s(srvDef).trim();
        int colon = s.indexOf(':');
        if (colon < 0) {
            return u;
        }
        String scheme = Str.lc(s.substring(0, colon));
        String rest = s.substring(colon + 1);

        if (scheme.equals("file")) {
            if (!rest.isEmpty()) {
                u.type = Type.FILE;
                u.filename = rest;
            }
            return u;
        }

        int defPort;
        if (scheme.equals("tcp")) {
            defPort = AMI_PORT;
        } else if (scheme.equals("fsw")) {
            defPort = FSW_PORT;
        } else {
            return u;
        }

        int at = rest.lastIndexOf('@');
        String hostPart = rest.substring(at + 1);
        if (at >= 0) {
            String cred = rest.substring(0, at);
            int c = cred.indexOf(':');
            u.login = c < 0 ? cred : cred.substring(0, c);
            u.pwd = c < 0 ? "" : cred.substring(c + 1);
        }
        int pc = hostPart.lastIndexOf(':');
        u.server = pc < 0 ? hostPart : hostPart.substring(0, pc);
        u.port = pc < 0 ? defPort : U.cint(hostPart.substring(pc + 1));
        if (u.server.isEmpty() || u.port <= 0) {
            return new TcpURI();
        }
        u.type = scheme.equals("tcp") ? Type.TCP : Type.FSW;
        return u;
    }

    /**
     * As build, for an address that must be an AMI one.
     *
     * @throws TechException when it is not a valid "tcp:" address
     */
    public static TcpURI buildWithExceptionUnlessTcp(String srvDef) throws TechException {
        TcpURI u = build(srvDef);
        if (u.type != Type.TCP) {
            throw new TechException("Not a valid AMI address (tcp:login:password@server:port): " + u);
        }
        return u;
    }

    /**
     * The address with the password hidden, for logs.
     */
    @Override
    public String toString() {
        switch (type) {
            case TCP:
                return Str.str("tcp:", login, ":***@", server, ":", port);
            case FSW:
                return Str.str("fsw:***@", server, ":", port);
            case FILE:
                return Str.str("file:", filename);
            default:
                return "UNKNOWN";
        }
    }
}
