package it.garlevan.app.queuemetrics.callListen;

import it.garlevan.tpf.common.containers.LTable;

/**
 * The code that finds one call of a report again (the call timeline links): server, call id and
 * start time of the call, "|"-separated, read from a row of the result tables (LtCallsOK,
 * LtCallsKO, LtInfoRecords). The call id alone may repeat across servers.
 */
public class UniqueFind {

    public static String buildUniqueFindCodeForOK(LTable lt, int row) {
        return code(lt.getS(row, 13), lt.getS(row, 0), lt.getI(row, 25));
    }

    public static String buildUniqueFindCodeForKO(LTable lt, int row) {
        return code(lt.getS(row, 12), lt.getS(row, 0), lt.getI(row, 22));
    }

    public static String buildUniqueFindCodeForIVR(LTable lt, int row) {
        return code(lt.getS(row, 2), lt.getS(row, 0), lt.getI(row, 4));
    }

    private static String code(String server, String callId, int tstStart) {
        return server + "|" + callId + "|" + tstStart;
    }
}
