package ch.garlevan.app.GarlevanKeyring.svr.lichandlers;

import ch.garlevan.tpf.gwt.shared.exceptions.TpfGwtException;
import ch.garlevan.tpf.gwt.shared.messages.SvcStatus;

import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.cs.pub.SysProps;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;
import it.garlevan.tpf.web.GarlevanHttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Turns a purchased key (PPK) into the final licence key through the outside licence server
 * (setting LICENCE_SERVER_URL of WEB-INF/tpf.properties): a form POST of the key (ppk), the
 * operator's e-mail (email) and the customer's name (customer). The JSON answer says whether
 * the server issued a valid licence and, if so, its key and first and last day (yyyy-MM-dd):
 * {"valid":true,"generatedKey":"...","validFrom":"...","validTo":"...","message":"..."}.
 */
public class LicenceTokenGenerator {

    public static final String SETTING = "LICENCE_SERVER_URL";

    /** What the licence server issued. */
    public static class LicenceInfo {
        public boolean valid = false;
        public String generatedKey = "";
        public Date validFrom = null;
        public Date validTo = null;
    }

    /** The licence server's answer. */
    static class Answer {
        public boolean valid;
        public String generatedKey = "";
        public String validFrom = "";
        public String validTo = "";
        public String message = "";
    }

    /**
     * @throws TpfGwtException when there is no licence server, or no readable answer
     */
    public LicenceInfo activateLicence(String purchasedKey, String email, String customerName) throws TpfGwtException {
        String url = SysProps.getInstance().get(SETTING);
        if (url.isEmpty()) {
            throw TpfGwtException.raise(SvcStatus.ERROR, "No licence server set", "No " + SETTING + " in the settings");
        }
        LicenceInfo info = new LicenceInfo();
        try {
            String json = new GarlevanHttpClient().setUrl(url, GarlevanHttpClient.Request.POST)
                    .addParm("ppk", purchasedKey)
                    .addParm("email", email)
                    .addParm("customer", customerName)
                    .setEncoding("UTF-8")
                    .setAccept("application/json")
                    .connect();
            Answer a = GarlevanJsonSerializer.fromJson(json, Answer.class);
            if (a.valid) {
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
                info.valid = true;
                info.generatedKey = a.generatedKey;
                info.validFrom = day.parse(a.validFrom);
                info.validTo = day.parse(a.validTo);
            }
        } catch (TechException | ParseException e) {
            throw TpfGwtException.raise(SvcStatus.ERROR, "No valid answer from the licence server", e.getMessage());
        }
        return info;
    }
}
