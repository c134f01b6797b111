/*
 * Serves paged listing, saving and deleting of instance records. fetchData loads one page ordered
 * by id, converts each row to a dto and flags auto-renew when its renew type is not in the set of
 * available licence types. getApproxRecordCount supplies the total for paging. commitRecord
 * inserts or updates depending on whether the dto's id is 0, and deleteRecord removes the record
 * the dto describes. Every write is logged to KeyringSyslog with the name, host, server count and
 * days of the renew type.
 */
package ch.garlevan.app.GarlevanKeyring.svr;

import ch.garlevan.app.GarlevanKeyring.shared.dto.QmInstanceDto;
import ch.garlevan.app.GarlevanKeyring.svr.container.QmInstance;
import ch.garlevan.app.GarlevanKeyring.svr.lichandlers.LicenceEnumerator;
import ch.garlevan.app.GarlevanKeyring.svr.utils.KeyringSyslog;
import ch.garlevan.tpf.gwt.shared.containers.DTO;
import ch.garlevan.tpf.gwt.shared.exceptions.TpfGwtException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.hibernate.Query;

public class QmInstanceDto_PtoeProcessor extends LKHibernate_PtOEProcessor {

    int recCount = -1;

    @Override
    public List<DTO> fetchData(String filter, String orderBy, int startRec, int numRec) throws TpfGwtException {
        List<DTO> out = new ArrayList<DTO>();
        Query q = hibSess.createQuery("from QmInstance q order by q.id");
        q.setFirstResult(startRec);
        q.setMaxResults(numRec);

        // The set of available types is computed once per page, not once per row.
        HashSet enabled = LicenceEnumerator.enumLicenceTypesAvailabilty(hibSess, true);

        for (Object o : q.list()) {
            QmInstance qm = (QmInstance) o;
            QmInstanceDto dto = qm.toDto();

            // The warning is only ever switched on here, when auto-renew is on and the renew type
            // is missing from the available set; otherwise it stays as toDto left it.
            if ( dto.getAutoRenewEnabled() && !enabled.contains(dto.getRenewType()) ) {
                // renewal type is not available
                dto.setAutoRenewWarning(true);
            }

            out.add(dto);
        }

        return out;
    }

    @Override
    public void commitRecord(DTO recordToCommit) throws TpfGwtException {
        // A dto of any other type is ignored without an error.
        if (recordToCommit instanceof QmInstanceDto) {
            commitRecord((QmInstanceDto) recordToCommit);
        }
    }

    @Override
    public void deleteRecord(DTO recordToDelete) throws TpfGwtException {
        if (recordToDelete instanceof QmInstanceDto) {
            deleteRecord((QmInstanceDto) recordToDelete);
        }
    }

    @Override
    public int getApproxRecordCount(String filter, String orderBy) throws TpfGwtException {
        int n = 0;
        // Counts every instance with no filter, which matches the unfiltered paging of fetchData.
        Query q = hibSess.createQuery("select count(*) from QmInstance");
        n = ((Number) q.uniqueResult()).intValue();
        return n;
    }

    private void commitRecord(QmInstanceDto dto) throws TpfGwtException {
        QmInstance dbObj = null;
        // A qmId of 0 marks a new record to save; any other id is loaded and updated. If no row
        // has that id, nothing is written or logged.
        if (dto.getQmId() == 0) {
            dbObj = new QmInstance();
            dbObj.fromDto(dto);
            // Validation runs after the dto is copied and before the save; an invalid instance
            // raises an alert and nothing is stored.
            if ( !dbObj.isValid() ) {
                throw TpfGwtException.raiseAlert("Invalid instance specified. Aborted.");
            }
            hibSess.save(dbObj);
            // Logged under 30100 with the servers and days of the renew type as text, or empty
            // strings when there is no renew type.
            KeyringSyslog.SysLogOperation(resourceConsole.getLUser(), hibSess, 30100, dbObj.getName(), dbObj.getHostUrl(), (dbObj.getRenewType() != null ? (""+dbObj.getRenewType().getServers()) : ""), (dbObj.getRenewType() != null ? (""+dbObj.getRenewType().getDays()) : ""));
        } else {
            dbObj = (QmInstance) hibSess.get(QmInstance.class, dto.getQmId());
            if (dbObj != null) {
                dbObj.fromDto(dto);
                if ( !dbObj.isValid() ) {
                    throw TpfGwtException.raiseAlert("Invalid instance specified. Aborted.");
                }
                hibSess.update(dbObj);
                KeyringSyslog.SysLogOperation(resourceConsole.getLUser(), hibSess, 30101, dbObj.getName(), dbObj.getHostUrl(), (dbObj.getRenewType() != null ? (""+dbObj.getRenewType().getServers()) : ""), (dbObj.getRenewType() != null ? (""+dbObj.getRenewType().getDays()) : ""));
            }
        }
    }

    private void deleteRecord(QmInstanceDto dto) throws TpfGwtException {
        QmInstance dbObj = null;
        // The entity passed to delete is built from the dto rather than loaded through the
        // session.
        dbObj = new QmInstance();
        dbObj.fromDto(dto);
        hibSess.delete(dbObj);
        KeyringSyslog.SysLogOperation(resourceConsole.getLUser(), hibSess, 30102, dbObj.getName(), dbObj.getHostUrl(), (dbObj.getRenewType() != null ? (""+dbObj.getRenewType().getServers()) : ""), (dbObj.getRenewType() != null ? (""+dbObj.getRenewType().getDays()) : ""));
    }
}
