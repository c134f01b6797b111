/*
 * Serves the editor of user classes over Hibernate: FETCH pages through LHClass rows ordered by
 * name and copies each into a ClassDTO, COMMIT creates or updates one class, DELETE removes one.
 * The base class's process() picks which override runs, and each works on the hibSess the servlet
 * supplied.
 */
package ch.garlevan.tpf.gwt.srvHib.processors;

import ch.garlevan.tpf.gwt.shared.containers.DTO;
import ch.garlevan.tpf.gwt.shared.containers.dto.ClassDTO;
import ch.garlevan.tpf.gwt.shared.exceptions.TpfGwtException;
import ch.garlevan.tpf.gwt.srvHib.containers.LHClass;

import java.util.ArrayList;
import java.util.List;

/**
 * The user classes: list, save, remove.
 */
public class ClassDTO_PtoeProcessor extends PtOE_Hibernate_BaseProcessor {

    @Override
    public List<DTO> fetchData(String filterName, String sortOrder, int start, int count) throws TpfGwtException {
        List<DTO> out = new ArrayList<DTO>();
        // start is the offset and count the page size, so start 20 and count 10 returns the 21st
        // to 30th class by name; filterName and sortOrder are not used.
        for (Object o : hibSess.createQuery("from LHClass order by nomeClasse")
                .setFirstResult(start).setMaxResults(count).list()) {
            LHClass c = (LHClass) o;
            ClassDTO d = new ClassDTO();
            d.idClass = c.getIdClasse();
            d.name = c.getNomeClasse();
            d.description = c.getDesClasse();
            d.keys = c.getChiavi();
            out.add(d);
        }
        return out;
    }

    @Override
    public int getApproxRecordCount(String filterName, String sortOrder) throws TpfGwtException {
        // Counts all classes, matching fetchData, which also ignores filter and sort order.
        return ((Number) hibSess.createQuery("select count(*) from LHClass").uniqueResult()).intValue();
    }

    @Override
    public void commitRecord(DTO record) throws TpfGwtException {
        ClassDTO d = (ClassDTO) record;
        // A name of only spaces is refused as well, since "  " trims to empty.
        if (d.name == null || d.name.trim().isEmpty()) {
            throw TpfGwtException.raiseAlert("The class needs a name");
        }
        // idClass 0 marks a new class; any other id must exist, since Hibernate's get returns null
        // for an unknown id and that is reported below.
        LHClass c = d.idClass == 0 ? new LHClass() : hibSess.get(LHClass.class, d.idClass);
        if (c == null) {
            throw TpfGwtException.raiseAlert("No class " + d.idClass);
        }
        // The name is stored trimmed, while description and keys are stored exactly as sent.
        c.setNomeClasse(d.name.trim());
        c.setDesClasse(d.description);
        c.setChiavi(d.keys);
        hibSess.saveOrUpdate(c);
    }

    @Override
    public void deleteRecord(DTO record) throws TpfGwtException {
        LHClass c = hibSess.get(LHClass.class, ((ClassDTO) record).idClass);
        // An id with no row is ignored, so deleting a class that is already gone raises no error.
        if (c != null) {
            hibSess.delete(c);
        }
    }
}
