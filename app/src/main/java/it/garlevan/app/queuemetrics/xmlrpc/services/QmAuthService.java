package it.garlevan.app.queuemetrics.xmlrpc.services;

import it.garlevan.tpf.common.containers.LUser;

import java.util.HashMap;
import java.util.List;

/**
 * QM.auth: checks a login and password; block auth gives the user's login, name, class and keys.
 */
public class QmAuthService extends AnyService {

    public HashMap auth(String inUsername, String inPassword) {
        return answer(a -> a.put("auth", userRows(logOn(inUsername, inPassword))));
    }

    static List<List<String>> userRows(LUser u) {
        return rows(new String[]{"Login", u.getLogin()}, new String[]{"RealName", u.getRealName()},
                new String[]{"Class", u.getIdClasse()}, new String[]{"Keys", u.getSetOfActiveKeys()});
    }
}
