package it.garlevan.app.queuemetrics;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdater;
import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The call-centre app running in an embedded Jetty on a free local port, on the test database
 * (system properties test.db.*), started once for all the tests; and a browser-like client
 * that keeps its session cookie.
 */
public class TestApp {

    public static final String DB_URL = System.getProperty("test.db.url", "jdbc:mariadb://localhost:3306/qm_test");
    public static final String DB_USER = System.getProperty("test.db.user", "qm");
    public static final String DB_PASSWORD = System.getProperty("test.db.password", "qm");
    public static final String JDBC_URI = DB_URL + "?user=" + DB_USER + "&password=" + DB_PASSWORD;

    private static String base;

    /**
     * The app's base URL, e.g. http://localhost:12345/qm/. On first use it empties the test
     * database, builds the schema through the app's updater chain and starts the app.
     */
    public static synchronized String base() throws Exception {
        if (base == null) {
            String db = DB_URL.substring(DB_URL.lastIndexOf('/') + 1);
            try (Connection c = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD); Statement st = c.createStatement()) {
                st.execute("DROP DATABASE IF EXISTS " + db);
                st.execute("CREATE DATABASE " + db + " CHARACTER SET utf8mb4");
            }
            dbUpdater up = new dbUpdater();
            up.setJdbcUri(JDBC_URI);
            up.doUpdate();
            Server server = new Server(0);
            WebAppContext ctx = new WebAppContext("src/main/webapp", "/qm");
            ctx.setParentLoaderPriority(true);
            // the webjars (jQuery, Flot) under /webjars/, as the war serves them from its libraries
            List<Resource> bases = new ArrayList<>(Collections.singletonList(Resource.newResource("src/main/webapp")));
            for (URL u : Collections.list(TestApp.class.getClassLoader().getResources("META-INF/resources"))) {
                bases.add(Resource.newResource(u));
            }
            ctx.setBaseResource(new ResourceCollection(bases.toArray(new Resource[0])));
            ctx.setInitParameter("JDBC_URI", JDBC_URI);
            ctx.setAttribute("org.eclipse.jetty.containerInitializers",
                    Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
            ctx.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
            ctx.addBean(new ServletContainerInitializersStarter(ctx), true);
            server.setHandler(ctx);
            server.start();
            int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            base = "http://localhost:" + port + "/qm/";
            // the app calls itself (the cron task) at default.localWebApp, on port 8080 by default:
            // here, at the test's port
            try (Connection c = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD);
                 PreparedStatement ps = c.prepareStatement("INSERT INTO arch_properties (prop_name, prop_value, is_active) VALUES ('default.localWebApp', ?, 1)")) {
                ps.setString(1, "http://127.0.0.1:" + port + "$WEB");
                ps.executeUpdate();
            }
            PropsCache.getInstance().reset();
        }
        return base;
    }

    /** A client with its own session. */
    public static class Browser {
        private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

        public HttpResponse<String> get(String pathAndQuery) throws Exception {
            return send(HttpRequest.newBuilder(URI.create(base() + pathAndQuery)).GET());
        }

        /** Posts a form: name, value, name, value... */
        public HttpResponse<String> post(String path, String... nameValues) throws Exception {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < nameValues.length; i += 2) {
                sb.append(i == 0 ? "" : "&").append(enc(nameValues[i])).append('=').append(enc(nameValues[i + 1]));
            }
            return send(HttpRequest.newBuilder(URI.create(base() + path))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(sb.toString())));
        }

        public HttpResponse<String> send(HttpRequest.Builder b) throws IOException, InterruptedException {
            return http.send(b.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        }

        private static String enc(String s) {
            return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
        }
    }
}
