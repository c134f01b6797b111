/*
 * Sends a licence key to a QueueMetrics server and reports whether the server accepted it.
 * activateQueueMetrics checks the instance's host URL, credentials and current licence key, then
 * calls activateQueueMetrics_json, which issues an authenticated GET to the server's activation
 * endpoint, decodes the JSON reply into JsonKeyResponse and returns its KeyResults pairs as a map
 * only when the result status is OK. checkQueueMetrics reuses that call with an empty key. An
 * XML-RPC variant builds the same kind of key/value map from the server's "result" and
 * "KeyResults" arrays. validateInstanceForActivation repeats the presence checks of
 * activateQueueMetrics but returns a message naming the first missing field.
 */
package ch.garlevan.app.GarlevanKeyring.svr.lichandlers;

import ch.garlevan.app.GarlevanKeyring.svr.container.QmInstance;
import ch.garlevan.tpf.gwt.shared.exceptions.TpfGwtException;
import ch.garlevan.tpf.gwt.shared.messages.SvcStatus;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.JsonRenderException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;
import it.garlevan.tpf.web.GarlevanHttpClient;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import redstone.xmlrpc.XmlRpcClient;

/**
 * Class that deals with QueueMetrics Activation requests
 */
public class QMetricsLicActivation {

    /**
     * Messages returned by validateInstanceForActivation, one per failed check; an empty string
     * there means every check passed.
     */
    private static final String INVALID_INSTANCE = "Invalid instance specified";
    private static final String INVALID_HOST_URL = "Invalid Host URL specified";
    private static final String INVALID_HOST_USERNAME = "Invalid Host Username specified";
    private static final String INVALID_HOST_PASSWORD = "Invalid Host Password specified";


    /**
     * Validates the instance for activation.
     * @param inst
     * @return an empty string if valid, otherwise the error message
     */
    public static String validateInstanceForActivation(QmInstance inst) {
        String ret = "";

        // Checks run in the order instance, URL, username, password, so only the first failure is
        // reported; e.g. a null URL together with an empty password yields INVALID_HOST_URL.
        if (inst == null) {
            return INVALID_INSTANCE;
        }

        if (inst.getHostUrl() == null || inst.getHostUrl().isEmpty()) {
            return INVALID_HOST_URL;
        }

        if (inst.getHostUsername() == null || inst.getHostUsername().isEmpty()) {
            return INVALID_HOST_USERNAME;
        }

        if (inst.getHostPassword() == null || inst.getHostPassword().isEmpty()) {
            return INVALID_HOST_PASSWORD;
        }

        return ret;
    }

    /**
     * Activate QueueMetrics on the server.
     * @param instance an instance of QmInstance.
     * @return true if the server answered with an OK key status
     */
    public static boolean activateQueueMetrics(QmInstance instance) {

        // First we check the minimum to make the call work
        if (instance == null ||
                instance.getHostUrl() == null || instance.getHostUrl().isEmpty() ||
                instance.getHostUsername() == null || instance.getHostUsername().isEmpty() ||
                instance.getHostPassword() == null || instance.getHostPassword().isEmpty()) {
            return false;
        }

        String hUrl      = instance.getHostUrl();
        String hUser     = instance.getHostUsername();
        String hPwd      = instance.getHostPassword();
        // The key comes from the instance's current licence; with no licence, or an empty final
        // key, no request is made and the method returns false.
        String licenceKey = instance.getCurrentLicence()!=null ? instance.getCurrentLicence().getFinalKey() : null;


        if (hUrl == null || hUrl.isEmpty()) {
            return false;
        }

        if (licenceKey == null || licenceKey.isEmpty())
            return false;

        HashMap<String, String> result = null;

        // A TpfGwtException from the call, raised on a connection failure or a non-OK result
        // status, leaves result null, so the method returns false instead of propagating it.
        try {
            result = (HashMap<String, String>) activateQueueMetrics_json(hUrl, hUser, hPwd, licenceKey);
        } catch (TpfGwtException ex) {
        }

        if (result == null) {
            return false;

        } else {
            // Success needs a KEY_status entry among the KeyResults pairs equal to OK in any
            // letter case; e.g. "ok" passes, while an OK outer status with KEY_status "ERR"
            // returns false.
            if (result.containsKey("KEY_status")) {
                String status = result.get("KEY_status");
                if (status != null && status.compareToIgnoreCase("OK") == 0)
                    return true;
            }

            return false;
        }
    }

    /**
     * Executes the JSON call to activate/check the licence
     * @param hUrl
     * @param hUser
     * @param hPwd
     * @param licenceKey
     * @throws TpfGwtException
     */
    private static Map<String, String> activateQueueMetrics_json(String hUrl, String hUser, String hPwd, String licenceKey) throws TpfGwtException {
        Map<String, String> ret = null;

        try {

            String url = Str.ensureEndsWith(hUrl, "/");

            // Append rest of URL.
            url += "QmSetActivationKey/jsonStatsApi.do";

            // Execute the GET
            GarlevanHttpClient client = new GarlevanHttpClient();

            // The key travels as the "key" query parameter and the credentials as an HTTP Basic
            // header carrying base64 of "user:password".
            client.setUrl(url, GarlevanHttpClient.Request.GET)
                    .addParm("key", licenceKey)
                    .setEncoding("UTF-8")
                    .setAccept("application/json")
                    .setHeader("Authorization", "Basic " + Str.b64encodeStr(Str.str(hUser, ":", hPwd)))
                    .setVerbose(true);

            String jsonResult = client.connect();

            //Convert the result to the object
            JsonKeyResponse response = decodeJsonResponse(jsonResult);

            // When the result pairs hold no Status entry, getResultStatus yields "-?-", which also
            // takes the error branch and raises TpfGwtException with that status in the message.
            if (response.getResultStatus().equalsIgnoreCase("OK")) {
                ret = response.getKeyResultsAsMap();
            } else {
                throw TpfGwtException.raise(SvcStatus.ERROR, "Response status: " + response.getResultStatus(), "Response status: " + response.getResultStatus());
            }

        } catch (TechException ex) {
            // A TechException from the request is printed to standard output and turned into a
            // TpfGwtException with SvcStatus.ERROR.
            System.out.println(U.stringifyException(ex));
            throw TpfGwtException.raise(SvcStatus.ERROR, "Error connecting to ", "Error connecrting to ");
        }
        return ret;
    }

    /**
     * JSON representation of the result
     */
    protected static class JsonKeyResponse {
        /**
         * Both fields hold lists of pairs, where each inner list's first element is a key and its
         * second the value; result carries the overall Status, KeyResults the per-key outcome.
         */
        public List<List<String>> result;
        public List<List<String>> KeyResults;

        @Override
        public String toString() {
            return "JsonKeyResponse{" +
                    "result=" + result +
                    ", KeyResults=" + KeyResults +
                    '}';
        }

        public Map<String, String> getKeyResultsAsMap() {
            return getAsMap(KeyResults);
        }

        public Map<String, String> getResultAsMap() {
            return getAsMap(result);
        }

        /**
         * Looks up "Status" among the result pairs and returns "-?-" when it is absent, so callers
         * can compare the value without a null check.
         */
        public String getResultStatus() {
            String ret = "-?-";
            Map<String, String> result = getResultAsMap();
            if (result.containsKey("Status")) {
                ret = result.get("Status");
            }
            return ret;
        }

        /**
         * Inner lists shorter than two elements are skipped, elements past the second are ignored,
         * and a repeated key keeps its last value; e.g. [["Status","OK"],["x"]] gives {Status=OK}.
         */
        private Map<String, String> getAsMap(List<List<String>> list) {
            Map<String, String> ret = new HashMap<String, String>();
            for (List<String> innerList : list) {
                if (innerList.size()>1) {
                    ret.put(innerList.get(0), innerList.get(1));
                }
            }
            return ret;
        }
    }

    /**
     * Deserialize the JSON response for the key activation/check
     * @param json
     * @return
     * @throws JsonRenderException
     */
    protected static JsonKeyResponse decodeJsonResponse(String json) throws JsonRenderException {
        // Maps the JSON text onto the public fields of JsonKeyResponse through
        // GarlevanJsonSerializer.
        return (JsonKeyResponse) GarlevanJsonSerializer.fromJson(json, JsonKeyResponse.class);
    }

    /**
     * Executes the call XML-RPC to activate/check the licence
     * @param hUrl
     * @param hUser
     * @param hPwd
     * @param licenceKey
     * @throws TpfGwtException
     */
    protected static HashMap<String, String> activateQueueMetrics_xmlrpc(String hUrl, String hUser, String hPwd, String licenceKey) throws TpfGwtException {
        // The XML-RPC endpoint is the base URL followed by "xmlrpc.do".
        String url = sanitizeUrl(hUrl);
        Exception ex = null;
        HashMap<String, Object> hash = null;
        HashMap<String, String> ret = null;

        try {
            // Selects the Xerces SAX parser through a JVM-wide system property before the client
            // is created, which applies to every SAX user in the same process.
            System.setProperty("org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser");
            XmlRpcClient client = new XmlRpcClient(url, false);

            // Null credentials are sent as empty strings, while the key is passed as given.
            if (hUser == null)
                hUser = "";

            if (hPwd == null)
                hPwd = "";

            // Any exception from the call is logged with the current date and leaves hash null,
            // which makes the method return null.
            hash = (HashMap<String, Object>) client.invoke("QM.setActivationKey", new Object[]{hUser, hPwd, licenceKey});
        } catch (Exception e) {
            DateFormat dd = DateFormat.getDateInstance();
            System.out.println("XMLRPC Failed at " + dd.format(new Date()) + ": " + U.stringifyException(e));
        }

        // The Status in the outer "result" pairs decides the outcome: OK returns the KeyResults
        // map, null when that entry is absent or holds no pairs; "ERR" with a Description
        // mentioning KEYUPDATE throws; every other case returns null.
        if (hash!=null && hash.containsKey("result")) {
            ArrayList<ArrayList<String>> result = (ArrayList<ArrayList<String>>) hash.get("result");
            HashMap<String, String> hMap = fromArrayArrayToHashMap(result);

            if (hMap != null) {
                if (hMap.containsKey("Status")) {
                    String status = hMap.get("Status");
                    //When requesting the status, it returns OK. Else it returns ERR
                    if (status != null && status.compareToIgnoreCase("OK") == 0) {
                        if (hash.containsKey("KeyResults")) {
                            result = (ArrayList<ArrayList<String>>) hash.get("KeyResults");
                            ret = fromArrayArrayToHashMap(result);
                        }
                        return ret;
                    } else {
                        // Unlike the OK test above, this comparison is case-sensitive, so only
                        // "ERR" exactly reaches the KEYUPDATE check.
                        if (status != null && status.compareTo("ERR") == 0) {
                            result = (ArrayList<ArrayList<String>>) hash.get("result");
                            hMap = fromArrayArrayToHashMap(result);
                            if (hMap.containsKey("Description")) {

                                String description = hMap.get("Description");
                                if (description != null && description.contains("KEYUPDATE"))
                                    throw TpfGwtException.raise(
                                            SvcStatus.ERROR
                                            , "The QueueMetrics user should hold the KEYUPDATE key when updating licence"
                                            , "The QueueMetrics user should hold the KEYUPDATE key when updating licence"
                                    );
                            }
                        }
                    }
                }
            }
        }

        //If there is any other error, just return null
        return ret;
    }

    /**
     * Executes the JSON call to check the licence
     * @param hUrl Base URL of the server
     * @param hUser QueueMetrics Username
     * @param hPwd QueueMetrics Password
     * @return
     * @throws TpfGwtException
     */
    public static HashMap checkQueueMetrics(String hUrl, String hUser, String hPwd) throws TpfGwtException {
        // Passes an empty key to the activation endpoint; the result is the KeyResults map when
        // the reply status is OK, and failures raise TpfGwtException.
        return (HashMap) activateQueueMetrics_json(hUrl, hUser, hPwd, "");
    }

    /**
     * Gets the basic URL and enforces the RPC/XML-RPC call
     * @param url
     * @return
     */
    private static String sanitizeUrl(String url) {
        if (!url.endsWith("/") && !url.endsWith("\\"))
            url += "/";

        return url + "xmlrpc.do";
    }

    /**
     * Transforms a double array to a map, keeping only string values
     * @param array
     * @return
     */
    private static HashMap<String, String> fromArrayArrayToHashMap(ArrayList<ArrayList<String>> array) {
        // Returns null both for missing input and for input that yields no pairs, so callers test
        // for null rather than for an empty map.
        if (array == null || array.isEmpty())
            return null;

        HashMap<String, String> ret = new HashMap<String, String>();
        for (ArrayList<String> a : array) {
            if (a != null && a.size() > 1) {
                //We convert a double array into hashmap
                String key = a.get(0);
                if (a.get(1) instanceof String) {
                    String value = a.get(1);
                    ret.put(key, value);
                    // Each stored pair is echoed to standard output.
                    System.out.println("Key:" + key);
                    System.out.println("Value:" + value);
                }
            }
        }

        if (ret.isEmpty())
            ret = null;

        return ret;
    }
}
