/*
 * Splits the settings' JDBC URI into server, port, database, user and password. getConnection uses
 * the whole URI string, while getServerConnection builds its own URL from server and port with the
 * credentials it is given. A URI that doesn't match leaves every field at its default, with port
 * 3306.
 */
package ch.garlevan.tpf.dbcreator;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.cs.pub.SysProps;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

/**
 * The app's database, from the JDBC URI of the framework's settings (JDBC_URI of
 * WEB-INF/tpf.properties, or the context init parameter), e.g.
 * jdbc:mariadb://localhost:3306/keyring?user=keyring&amp;password=keyring. An empty server means
 * that no settings were found.
 */
public class JdbcUri {

    private static final Pattern URI = Pattern.compile("^jdbc:(mariadb|mysql)://([^:/?]+)(?::(\\d+))?/(\\w*)(?:\\?(.*))?$");

    public String uri = "";
    public String server = "";
    public int port = 3306;
    public String database = "";
    public String user = "";
    public String password = "";

    public static JdbcUri buildFromSystemFiles(ServletContext ctx) {
        try {
            return parse(SysProps.load(ctx).getTpfInfo().jdbcUri);
        } catch (IOException e) {
            return new JdbcUri();
        }
    }

    public static JdbcUri parse(String jdbcUri) {
        JdbcUri u = new JdbcUri();
        // A null or blank URI matches nothing and leaves the defaults.
        Matcher m = URI.matcher(jdbcUri == null ? "" : jdbcUri.trim());
        if (m.matches()) {
            u.uri = jdbcUri.trim();
            u.server = m.group(2);
            u.port = m.group(3) == null ? 3306 : Integer.parseInt(m.group(3));
            u.database = m.group(4);
            for (String kv : (m.group(5) == null ? "" : m.group(5)).split("&")) {
                // The limit of 2 keeps "=" inside a value: "password=a=b" gives "a=b". Other keys
                // are ignored, and for a repeated key the last one wins.
                String[] p = kv.split("=", 2);
                if (p.length == 2 && p[0].equals("user")) {
                    u.user = p[1];
                } else if (p.length == 2 && p[0].equals("password")) {
                    u.password = p[1];
                }
            }
        }
        return u;
    }

    /** The app's database, as its own user. */
    public Connection getConnection() throws TechException {
        return SQL.openConnection("", uri);
    }

    /** The database server itself (no database), as the user given. */
    public Connection getServerConnection(String serverUser, String serverPassword) throws TechException {
        try {
            // The URL names no database, so the connection can create one.
            return DriverManager.getConnection("jdbc:mariadb://" + server + ":" + port + "/", serverUser, serverPassword);
        } catch (SQLException e) {
            throw new TechException("Cannot connect to " + server + ":" + port + " as " + serverUser + ": " + e.getMessage(), e);
        }
    }
}
