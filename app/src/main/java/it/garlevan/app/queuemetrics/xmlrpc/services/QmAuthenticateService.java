package it.garlevan.app.queuemetrics.xmlrpc.services;

import java.util.HashMap;
import java.util.List;

/**
 * QM.authenticate: checks a login and password and, when a group is given, that the user holds
 * the key of that name; block auth gives the user as QM.auth does, then the session id passed.
 */
public class QmAuthenticateService extends AnyService {

    public HashMap authenticate(String inUsername, String inPassword, String inGroupname, String inSessionid) {
        return answer(a -> {
            String[] keys = inGroupname.isEmpty() ? new String[0] : new String[]{inGroupname};
            List<List<String>> r = QmAuthService.userRows(logOn(inUsername, inPassword, keys));
            r.addAll(rows(new String[]{"Session", inSessionid}));
            a.put("auth", r);
        });
    }
}
