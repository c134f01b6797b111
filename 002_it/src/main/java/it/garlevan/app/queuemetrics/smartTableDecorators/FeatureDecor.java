/*
 * Keeps only the cell's events whose class is exactly FeatureEvent, sorts them by the text looked
 * up for each code, and joins them as TEXT or TEXT:DESCRIPTION separated by commas. The lookup
 * table comes from the constructor, and the sort and the join both use it. The joined line is
 * upper-cased and then escaped as a whole before it is wrapped in a td.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.CallEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.FeatureEvent;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/*
   Formatta gli eventi feature della cella (una lista di CallEvent),
   ordinati per codice decodificato, "su una riga"
 */

public class FeatureDecor implements TpfCellDecoratorInterface {

    /**
     * The constructor replaces this default. For every lookup below, column 0 is the code and
     * column 1 is its text.
     */
    private LTable ltDecodFeatureCodes = new LTable(); // lista di decodifiche da qualche parte

    public FeatureDecor(final LTable pDecodCodes) {
        ltDecodFeatureCodes = pDecodCodes;
    }

    public String decorate(final LTable lt, final int r, final int c, final String width) throws TechException {
        String ris = "";

        final List<FeatureEvent> ev = getListOfFeatureEvent(
                (List<CallEvent>) (lt.getObject(r, c)));

        // The comparator repeats the lookup on every comparison, so sorting n events costs about n
        // log n lookups. Events with equal text keep their relative order, because
        // Collections.sort is stable.
        Collections.sort(
                ev,
                new Comparator<FeatureEvent>() {
                    public int compare(final FeatureEvent a, final FeatureEvent b) {
                        final String aa = FA.decodificaDaLTable(a.getCode(), ltDecodFeatureCodes, 0, 1, true);
                        final String bb = FA.decodificaDaLTable(b.getCode(), ltDecodFeatureCodes, 0, 1, true);
                        return aa.compareTo(bb);
                    }
                });


        // piazza insieme gli eventi

        int count = 0;
        for (final FeatureEvent featureEvent : ev) {
            // count is used only to skip the separator before the first item, so two events give
            // "A, B:DESC".
            if (count != 0) {
                ris += ", ";
            }
            ris += FA.decodificaDaLTable(featureEvent.getCode(), ltDecodFeatureCodes, 0, 1, true);
            // An empty description adds nothing, so no colon is left hanging at the end.
            if ((featureEvent.getEvDescription()).length() > 0) {
                ris += ":" + featureEvent.getEvDescription();
            }
            count++;
        }

        // Upper-casing comes before escaping, so entities such as &amp; stay lower-case.
        ris = escapeHtml(ris.toUpperCase());

        ris = "  <td class='stData' style='width: " + width + ";'> " + ris + " </td>\n";
        return ris;
    }

    /**
     * Uses the same five-character entity escaping as the other decorators; null in gives null
     * out.
     */
    private static String escapeHtml(final String s) {
        if (s == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder(s.length());
        for (final char ch : s.toCharArray()) {
            switch (ch) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    private List<FeatureEvent> getListOfFeatureEvent(final List<CallEvent> pLe) {
        // getListOfEvents adds only objects whose class equals FeatureEvent, so this cast holds at
        // runtime.
        return (List<FeatureEvent>) getListOfEvents(FeatureEvent.class, pLe);
    }

    /**
     * Compares exact classes with equals, so subclasses of FeatureEvent are left out. It returns a
     * new list, so the sort above does not reorder the list stored in the cell.
     */
    private List getListOfEvents(final Class requestedEvent, final List<CallEvent> pLe) {
        List<CallEvent> all = new ArrayList<CallEvent>();

        final List<CallEvent> events = pLe;

        for (final CallEvent ce : events) {
            if (requestedEvent.equals(ce.getClass())) {
                all.add(ce);
            }
        }

        return all;
    }
}
