/*
 * Starts the web application once per test run and hands tests a base URL and JDBC connections.
 * base() drops the database named in DB_URL, starts the licence server and an embedded Jetty on
 * free ports, and walks the setup page through its three steps, checking each page's status text.
 * Browser keeps cookies so a logon lasts across its calls, posts forms, and speaks GWT-RPC by
 * writing requests with GWT's server-side writer and reshaping them through Rpc.toRequest; answers
 * are read back the same way under a mirrored policy. Rpc loads the compiled policy file once and
 * caches it.
 */
package ch.garlevan.app.GarlevanKeyring;

import ch.garlevan.tpf.gwt.cli.TpfService;
import ch.garlevan.tpf.gwt.shared.exceptions.TpfGwtException;
import ch.garlevan.tpf.gwt.shared.messages.SvcStatus;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gwt.user.server.rpc.SerializationPolicy;
import com.google.gwt.user.server.rpc.SerializationPolicyLoader;
import com.google.gwt.user.server.rpc.impl.ServerSerializationStreamReader;
import com.google.gwt.user.server.rpc.impl.ServerSerializationStreamWriter;

import it.garlevan.stubs.licenceserver.LicenceServer;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The keyring running in an embedded Jetty on a free port, on the test database (system
 * properties keyring.test.db.*), with the licence server stand-in; started once for all the
 * tests. Its database is made through the app's own setup page: create, update, approve.
 * Browser talks to it as the GWT client does (GWT-RPC to the message servlet, with the
 * serialization policy of the GWT compile in keyring.gwt.war) and as a plain browser.
 */
public class KeyringTestApp {

    /**
     * Each setting can be overridden by a system property; the defaults point at a local database
     * named keyring_test.
     */
    public static final String DB_URL = System.getProperty("keyring.test.db.url", "jdbc:mariadb://localhost:3306/keyring_test");
    public static final String DB_USER = System.getProperty("keyring.test.db.user", "keyring");
    public static final String DB_PASSWORD = System.getProperty("keyring.test.db.password", "keyring");
    public static final String GWT_WAR = System.getProperty("keyring.gwt.war", "target/gwt");

    /**
     * Null until the first call to base(); it is set before the setup steps so their own base()
     * calls return at once.
     */
    private static String base;

    /** e.g. http://localhost:12345/keyring/ */
    public static synchronized String base() throws Exception {
        if (base == null) {
            // The database name is the text after the last '/', e.g. keyring_test for the default
            // URL.
            String db = DB_URL.substring(DB_URL.lastIndexOf('/') + 1);
            // Connects to the server part of the URL, up to and including the last '/', since the
            // database itself is about to be dropped.
            try (Connection c = DriverManager.getConnection(DB_URL.substring(0, DB_URL.lastIndexOf('/') + 1), DB_USER, DB_PASSWORD);
                 Statement st = c.createStatement()) {
                // Dropping it means the setup page starts from no database on each run and has to
                // create it.
                st.execute("DROP DATABASE IF EXISTS " + db);
            }
            // Port 0 lets the system choose a free port, read back below with getPort.
            LicenceServer licences = new LicenceServer(0);
            // Port 0 again; the real port is known only after start().
            Server server = new Server(0);
            WebAppContext ctx = new WebAppContext();
            ctx.setContextPath("/keyring");
            // Static files and JSPs come from the source webapp folder and from the GWT compile
            // output together.
            ctx.setBaseResource(new ResourceCollection(new String[]{"src/main/webapp", GWT_WAR}));
            // The webapp's class loading asks the parent loader first, so it runs the classes on
            // the test's classpath.
            ctx.setParentLoaderPriority(true);
            // The credentials travel as query parameters of the JDBC URL given to the app.
            ctx.setInitParameter("JDBC_URI", DB_URL + "?user=" + DB_USER + "&password=" + DB_PASSWORD);
            ctx.setInitParameter("LICENCE_SERVER_URL", "http://127.0.0.1:" + licences.getPort() + "/");
            // Registers the Jasper initializer, an instance manager and the starter bean so the
            // app's JSP pages, such as QmInstanceBatch.jsp, can be compiled and served.
            ctx.setAttribute("org.eclipse.jetty.containerInitializers",
                    Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
            ctx.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
            ctx.addBean(new ServletContainerInitializersStarter(ctx), true);
            server.setHandler(ctx);
            server.start();
            // Read from the first connector after start, when port 0 has been replaced by the
            // bound port.
            base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/keyring/";

            // The three setup posts run in this order; each assert checks the status text the step
            // is expected to leave, and a failure prints the whole page.
            Browser b = new Browser();
            String page = b.post("dbsetup", "action", "create", "masterUser", DB_USER, "masterPassword", DB_PASSWORD).body();
            assertTrue(page.contains("DB_NEEDS_UPGRADE"), page);
            page = b.post("dbsetup", "action", "update").body();
            assertTrue(page.contains("APPROVE_LICENSE"), page);
            page = b.post("dbsetup", "action", "approve").body();
            assertTrue(page.contains("<b id=\"status\">OK</b>"), page);
        }
        return base;
    }

    /**
     * A new connection on each call; callers close it.
     */
    public static Connection db() throws Exception {
        return DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD);
    }

    /** A client with its own session. */
    public static class Browser {
        /**
         * The cookie manager keeps the session cookie, so a logon made through this Browser holds
         * for its later requests and is not shared with other Browser objects.
         */
        private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

        public HttpResponse<String> get(String pathAndQuery) throws Exception {
            return http.send(HttpRequest.newBuilder(URI.create(base() + pathAndQuery)).GET().build(),
                    HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        }

        /** Posts a form: name, value, name, value... */
        public HttpResponse<String> post(String path, String... nameValues) throws Exception {
            // Pairs become name=value joined by '&', e.g. ("action", "update") gives
            // action=update; nameValues must have an even length, or reading the missing value
            // throws.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < nameValues.length; i += 2) {
                sb.append(i == 0 ? "" : "&").append(enc(nameValues[i])).append('=').append(enc(nameValues[i + 1]));
            }
            return http.send(HttpRequest.newBuilder(URI.create(base() + path))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(sb.toString())).build(),
                    HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        }

        /** Logs on through the message servlet, as the login dialog does. */
        public Browser logon(String login, String password) throws Exception {
            // After this call the session behind the cookie carries the logged-on user, and later
            // sends act as that user.
            send(ch.garlevan.tpf.gwt.shared.messages.UserLoggedOnMsg.doLogon("++LOGIN++", login, password));
            return this;
        }

        /** Sends a message to the message servlet: its answers; status ERROR is thrown. */
        @SuppressWarnings("unchecked")
        public <T extends TpfMsg> List<T> send(TpfMsg msg) throws Exception {
            Rpc rpc = Rpc.get();
            // Serialized with the client's policy, in GWT-RPC's request order: module base, strong
            // name, service interface, method name, parameter count, parameter type, then the
            // argument.
            ServerSerializationStreamWriter w = new ServerSerializationStreamWriter(rpc.policy);
            w.prepareToWrite();
            String module = base() + "garlevankeyring/";
            w.writeString(module);
            w.writeString(rpc.strongName);
            w.writeString(TpfService.class.getName());
            w.writeString("sendMessage");
            w.writeInt(1);
            w.writeString(TpfMsg.class.getName());
            w.writeObject(msg);
            // The permutation and module base headers repeat what the payload names; the message
            // servlet is reached under the module path at tpf.
            HttpResponse<String> r = http.send(HttpRequest.newBuilder(URI.create(module + "tpf"))
                    .header("Content-Type", "text/x-gwt-rpc; charset=utf-8")
                    .header("X-GWT-Permutation", rpc.strongName)
                    .header("X-GWT-Module-Base", module)
                    .POST(HttpRequest.BodyPublishers.ofString(rpc.toRequest(w.toString(), null))).build(),
                    HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            String body = r.body();
            // A GWT-RPC success answer starts with //OK; anything else fails the test with the
            // HTTP status and body.
            assertTrue(body.startsWith("//OK"), r.statusCode() + " " + body);
            // The reader's policy lookup ignores its arguments and returns the answers policy in
            // every case.
            ServerSerializationStreamReader rd = new ServerSerializationStreamReader(
                    KeyringTestApp.class.getClassLoader(), (moduleBase, strong) -> rpc.answers);
            // Drops the four characters of //OK and rebuilds the rest in request form, adding the
            // module and strong name the reader expects to read first.
            rd.prepareToRead(rpc.toRequest(body.substring(4), module));
            List<T> answers = (List<T>) rd.readObject();
            // Only the first answer's status is checked; an ERROR there is rethrown as an alert
            // with its description, while other statuses are returned.
            if (answers.get(0).responseStatus == SvcStatus.ERROR) {
                throw TpfGwtException.raiseAlert(answers.get(0).responseDescription);
            }
            return answers;
        }

        /**
         * Form values are URL-encoded as UTF-8, e.g. a space becomes '+'.
         */
        private static String enc(String s) {
            return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
        }
    }

    /**
     * GWT-RPC as the compiled client speaks it: the policy of the GWT compile, and the request
     * format (what the server's writer gives, reordered; the answers are read the same way).
     */
    static class Rpc {
        /**
         * Built once by get() and shared by all Browser objects.
         */
        private static Rpc rpc;
        String strongName;
        SerializationPolicy policy;
        /** Reads what the server wrote: its serialization side of the policy. */
        SerializationPolicy answers;

        static synchronized Rpc get() throws Exception {
            if (rpc == null) {
                // Expects exactly one policy file in the module folder of the GWT output; none or
                // several fail with a hint to run the GWT compile.
                File[] f = new File(GWT_WAR, "garlevankeyring").listFiles((d, n) -> n.endsWith(".gwt.rpc"));
                assertTrue(f != null && f.length == 1, "one GWT-RPC policy in " + GWT_WAR + ": run the GWT compile");
                Rpc r = new Rpc();
                // The file name without .gwt.rpc is the strong name, e.g. X.gwt.rpc gives X.
                r.strongName = f[0].getName().replace(".gwt.rpc", "");
                try (InputStream in = new FileInputStream(f[0])) {
                    r.policy = SerializationPolicyLoader.loadFromStream(in, null);
                }
                SerializationPolicy p = r.policy;
                // The server wrote its answers under the serialize side of the policy, so reading
                // them here checks that same side: each deserialize check delegates to the
                // matching serialize check.
                r.answers = new SerializationPolicy() {
                    public boolean shouldDeserializeFields(Class<?> c) {
                        return p.shouldSerializeFields(c);
                    }

                    public boolean shouldSerializeFields(Class<?> c) {
                        return p.shouldSerializeFields(c);
                    }

                    public void validateDeserialize(Class<?> c) throws com.google.gwt.user.client.rpc.SerializationException {
                        p.validateSerialize(c);
                    }

                    public void validateSerialize(Class<?> c) throws com.google.gwt.user.client.rpc.SerializationException {
                        p.validateSerialize(c);
                    }
                };
                rpc = r;
            }
            return rpc;
        }

        /**
         * The writer's JSON array (payload reversed, string table, flags, version) as a request:
         * version|flags|n|strings|payload|. For an answer, the module and strong name the reader
         * expects first are added.
         */
        String toRequest(String json, String module) throws Exception {
            // Parsed with Jackson as a JSON array; the last three elements are the string table,
            // the flags and the version, taken apart below.
            List<Object> a = new ObjectMapper().readValue(json, List.class);
            int n = a.size();
            // Copied so the module and strong name can be added without touching the parsed list.
            List<String> table = new ArrayList<>((List<String>) a.get(n - 3));
            StringBuilder sb = new StringBuilder();
            // Version comes from the last element, flags from the one before it.
            sb.append(a.get(n - 1)).append('|').append(a.get(n - 2)).append('|');
            List<Object> payload = new ArrayList<>(a.subList(0, n - 3));
            // The writer gives the payload in reverse, so it is turned back into reading order.
            Collections.reverse(payload);
            if (module != null) {
                table.add(module);
                table.add(strongName);
                // String references are 1-based, so with a table of 5 strings grown to 7 the
                // payload starts with 6 and 7, pointing at the module and strong name just added.
                payload.add(0, table.size() - 1);
                payload.add(1, table.size());
            }
            sb.append(table.size()).append('|');
            for (String s : table) {
                // The backslash is escaped first, so the backslashes added for '|' and NUL are not
                // doubled; an unescaped '|' would split the string.
                sb.append(s.replace("\\", "\\\\").replace("|", "\\!").replace("\0", "\\0")).append('|');
            }
            for (Object t : payload) {
                // Each payload token ends with its own '|', like the strings before it.
                sb.append(t).append('|');
            }
            return sb.toString();
        }
    }
}
