package ch.garlevan.app.queuemetrics.platform.pbxs.enswitch;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.web.GarlevanHttpClient;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A client of the MirtaPBX HTTP API: GET &lt;baseurl&gt;/pbx/proxyapi.php with the API key, the
 * tenant (when set) and the parameters of one request, e.g. reqtype=QUEUE&amp;action=add.
 * <p>
 * Parameters are gathered with addParm (a name given twice keeps its last value) and sent by
 * runQuery, which then forgets them, so the client can be reused for the next request.
 */
public class MirtaHttpClient {

    private final String baseUrl;
    private final String key;
    private final String tenant;
    private boolean verbose = false;
    private final Map<String, String> parms = new LinkedHashMap<>();

    private MirtaHttpClient(String baseUrl, String key, String tenant) {
        this.baseUrl = baseUrl;
        this.key = key;
        this.tenant = tenant;
    }

    public static MirtaHttpClient build(String baseUrl, String key, String tenant) {
        return new MirtaHttpClient(Str.s(baseUrl), Str.s(key), Str.s(tenant));
    }

    /** Logs each request (parameter names only) and reply. */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public MirtaHttpClient addParm(String name, String value) {
        parms.put(name, Str.s(value));
        return this;
    }

    /** The URL requests go to. */
    private String getApiUrl() {
        return Str.ensureEndsWith(baseUrl, "/") + "pbx/proxyapi.php";
    }

    /**
     * Sends the request and gives back the body of the reply.
     *
     * @throws TechException when no reply comes or its HTTP status is not 2xx
     */
    public String runQuery() throws TechException {
        GarlevanHttpClient c = new GarlevanHttpClient()
                .setUrl(getApiUrl(), GarlevanHttpClient.Request.GET)
                .setVerbose(verbose)
                .addParm("key", key);
        if (!tenant.isEmpty()) {
            c.addParm("tenant", tenant);
        }
        String reqType = Str.s(parms.get("reqtype"));
        for (Map.Entry<String, String> p : parms.entrySet()) {
            c.addParm(p.getKey(), p.getValue());
        }
        parms.clear();

        String body = c.connect();
        int status = c.getHttpStatusCode();
        if (status < 200 || status > 299) {
            throw new TechException(Str.str("MirtaPBX request ", reqType, " answered HTTP ", status, ": ", Str.sub(body, 0, 200)));
        }
        return body;
    }
}
