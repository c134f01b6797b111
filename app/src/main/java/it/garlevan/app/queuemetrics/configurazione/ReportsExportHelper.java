package it.garlevan.app.queuemetrics.configurazione;

import ch.garlevan.app.queuemetrics.reports.dataStructures.TimeRange;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * Supports the report exports panel (ptReportsExport).
 */
public class ReportsExportHelper {

    /** The periods a report may cover, relative to the day it is run on. */
    static final String[] PERIODS = { TimeRange.TODAY, TimeRange.YESTERDAY, TimeRange.LAST_7_DAYS, TimeRange.LAST_30_DAYS,
            TimeRange.THIS_WEEK, TimeRange.LAST_WEEK, TimeRange.THIS_MONTH, TimeRange.LAST_MONTH };

    /**
     * The periods: column 0 the type of the report's time range, column 1 its name.
     */
    public static LTable populateAvailableExportPeriodSelector(LDecoder dec) {
        LTable lt = new LTable();
        for (int i = 0; i < PERIODS.length; i++) {
            lt.putS(i, 0, PERIODS[i]);
            try {
                lt.putS(i, 1, TimeRange.build(PERIODS[i], "", "").inHumanReadableFormat(dec));
            } catch (TechException e) {
                lt.putS(i, 1, PERIODS[i]); // only a FIXED range, which is not listed, can't be named
            }
        }
        return lt;
    }
}
