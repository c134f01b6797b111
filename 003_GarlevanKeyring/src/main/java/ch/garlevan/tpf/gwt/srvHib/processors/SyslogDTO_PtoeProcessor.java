/*
 * Lists the system log for the editor: fetchData and getApproxRecordCount each call checkKey
 * first, which looks at the logged-on user in resourceConsole and raises an alert unless that user
 * holds the key SYSLOG. Rows come newest first by log_id and become SyslogDTO objects, with the
 * creator's login in place of the user entity. Commits and deletes fall to the base class, which
 * refuses them.
 */
package ch.garlevan.tpf.gwt.srvHib.processors;

import ch.garlevan.tpf.gwt.shared.containers.DTO;
import ch.garlevan.tpf.gwt.shared.containers.dto.SyslogDTO;
import ch.garlevan.tpf.gwt.shared.exceptions.TpfGwtException;
import ch.garlevan.tpf.gwt.srvHib.containers.LHSysLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The syslog, newest first, for users holding the key SYSLOG.
 */
public class SyslogDTO_PtoeProcessor extends PtOE_Hibernate_BaseProcessor {

    /**
     * The key name is checked with LUser.hasKey and also appears in the alert text.
     */
    public static final String KEY_SYSLOG = "SYSLOG";

    @Override
    public List<DTO> fetchData(String filterName, String sortOrder, int start, int count) throws TpfGwtException {
        checkKey();
        List<DTO> out = new ArrayList<DTO>();
        // Ordered by log_id descending, so offset 0 starts at the highest id; the client's filter
        // and sort order are not applied.
        for (Object o : hibSess.createQuery("from LHSysLog order by log_id desc")
                .setFirstResult(start).setMaxResults(count).list()) {
            LHSysLog s = (LHSysLog) o;
            SyslogDTO d = new SyslogDTO();
            d.idLog = s.getLog_id();
            // Builds a plain java.util.Date with the same millisecond time, whatever Date subclass
            // the entity holds; a null date stays null.
            d.date = s.getSys_dt_creazione() == null ? null : new java.util.Date(s.getSys_dt_creazione().getTime());
            // A row without a creator shows an empty user name rather than null.
            d.user = s.getSys_user_creazione() == null ? "" : s.getSys_user_creazione().getLogin();
            d.action = s.getAction();
            d.text1 = s.getText1();
            d.text2 = s.getText2();
            d.text3 = s.getText3();
            d.text4 = s.getText4();
            out.add(d);
        }
        return out;
    }

    @Override
    public int getApproxRecordCount(String filterName, String sortOrder) throws TpfGwtException {
        checkKey();
        return ((Number) hibSess.createQuery("select count(*) from LHSysLog").uniqueResult()).intValue();
    }

    /**
     * Runs before either query, so a user without the key gets neither a count nor any rows.
     */
    private void checkKey() throws TpfGwtException {
        if (!resourceConsole.getLUser().hasKey(KEY_SYSLOG)) {
            throw TpfGwtException.raiseAlert("The key " + KEY_SYSLOG + " is needed to view the syslog");
        }
    }
}
