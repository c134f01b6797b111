package it.garlevan.app.queuemetrics.xmlrpc.services;

import it.garlevan.app.queuemetrics.autenticazione.updateLicenseKey;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.transaction.servlets.auth.HttpCredentials;

import java.util.Map;

/**
 * QM.setActivationKey: installs an activation key through the licence page's own steps
 * (updateLicenseKey: key form, tpf.properties, restart command); the user needs KEYUPDATE. An
 * empty key installs nothing and reports the licence in use. Block KeyResults: KEY_status (OK,
 * ERROR or NOKEY), KEY_message, KEY_plexId and the current licence (KEY_current_appl, _user, _exp).
 * <p>
 * JSON: &lt;webapp&gt;/QmSetActivationKey/jsonStatsApi.do?key=..., with HTTP Basic credentials.
 */
public class QmSetActivationKeyService extends AnyService {

    public Map setActivationKey(String inUsername, String inPassword, String inKey) {
        return answer(a -> {
            logOn(inUsername, inPassword, "KEYUPDATE");
            LContext c = getContext();
            c.putS("KEY_value", inKey);
            c.putS("KEY_xmlRpc", "1");
            new updateLicenseKey().doRun(request, servletContext, conn);
            a.put("KeyResults", rows(new String[]{"KEY_status", c.getS("KEY_status")},
                    new String[]{"KEY_message", c.getS("KEY_message")}, new String[]{"KEY_plexId", c.getS("KEY_plexId")},
                    new String[]{"KEY_current_appl", c.getS("KEY_current_appl")},
                    new String[]{"KEY_current_user", c.getS("KEY_current_user")},
                    new String[]{"KEY_current_exp", c.getS("KEY_current_exp")}));
        });
    }

    @Override
    public Map fromJson() {
        HttpCredentials c = HttpCredentials.fromRequest(request);
        return setActivationKey(c.login, c.password, Str.s(request.getParameter("key")));
    }
}
