package it.garlevan.app.queuemetrics.caricamento;

import it.garlevan.tpf.common.containers.LTable;

import java.util.Map;
import java.util.TreeMap;

/**
 * The kind of contact each outcome code stands for (DATI_call_status: 0 code, 3 isContact,
 * 4 isSale), as the reports count them: a sale (isSale), a quality contact (isContact), a plain
 * contact (any other code), or none (no code, or one that is not known); codes in any case, as the
 * realtime reads them.
 */
public class ContactTracker {

    public static final int NONE = 0;
    public static final int CONTACT = 1;
    public static final int QUALITY_CONTACT = 2;
    public static final int SALE = 3;

    private final Map<String, Integer> types = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public ContactTracker(LTable callStatus) {
        for (int r = 0; r < callStatus.numRows(); r++) {
            types.put(callStatus.getS(r, 0), callStatus.getI(r, 4) > 0 ? SALE
                    : callStatus.getI(r, 3) > 0 ? QUALITY_CONTACT : CONTACT);
        }
    }

    public int getCodeAttrType(String code) {
        return types.getOrDefault(code, NONE);
    }
}
