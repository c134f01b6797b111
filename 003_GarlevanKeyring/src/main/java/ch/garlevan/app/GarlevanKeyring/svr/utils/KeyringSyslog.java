/*
 * Builds a system-log record for an action and saves it through the given Hibernate session. The
 * creating user is loaded by id from the session only when a user with a positive id and a session
 * are both supplied, null texts become empty strings, and the record is returned whether or not it
 * was saved.
 */
package ch.garlevan.app.GarlevanKeyring.svr.utils;

import ch.garlevan.tpf.gwt.srvHib.containers.LHSysLog;
import ch.garlevan.tpf.gwt.srvHib.containers.LHUser;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LUser;

import java.util.Date;

import org.hibernate.Session;

public class KeyringSyslog {

    public static LHSysLog SysLogOperation(LUser inUser, Session sess, int IdLog, String Text1, String Text2, String Text3, String Text4) {

        LHUser cUser = null;
        if (inUser != null) {
            int iduser = U.cint(inUser.getUserId());
            if (sess != null && iduser > 0) {
                cUser = (LHUser) sess.get(LHUser.class, iduser);
            }
        }

        LHSysLog s = new LHSysLog();
        s.setSys_dt_creazione(new Date());
        // The record's session field is set to a fixed placeholder instead of any value taken from
        // the caller.
        s.setSession("--");
        if (cUser != null) {
            s.setSys_user_creazione(cUser);
        }

        s.setAction(IdLog);
        if (Text1 == null) {
            Text1 = "";
        }
        if (Text2 == null) {
            Text2 = "";
        }
        if (Text3 == null) {
            Text3 = "";
        }
        if (Text4 == null) {
            Text4 = "";
        }

        s.setText1(Text1);
        s.setText2(Text2);
        s.setText3(Text3);
        s.setText4(Text4);

        if (sess != null) {
            sess.save(s);
        }

        return s;
    }
}
