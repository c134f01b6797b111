package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.Date;

/**
 * Shows, for the agent in the cell, whether the caller of the agent's call is on hold (music on
 * hold) now, and for how long: the agent's call is the row of the live calls whose agent (column
 * 5) is the cell's. An agent with no call, or whose caller is not on hold, gets an empty cell.
 */
public class mohAgentDecor extends InternationalizedDecor {

    static final int CALLS_AGENT_COL = 5;

    private final LTable ltCalls;
    private final int mohSinceCol;

    /**
     * @param ltCalls     the live calls (REALTIME_calls)
     * @param mohSinceCol the column of ltCalls with the start of the hold in progress (0 if none)
     */
    public mohAgentDecor(LTable ltCalls, int mohSinceCol) {
        this.ltCalls = ltCalls == null ? new LTable() : ltCalls;
        this.mohSinceCol = mohSinceCol;
    }

    @Override
    public String decorate(LTable ltData, int riga, int col, String size) throws TechException {
        String agent = ltData.getS(riga, col);
        long since = 0;
        for (int r = 0; !agent.isEmpty() && r < ltCalls.numRows(); r++) {
            if (agent.equals(ltCalls.getS(r, CALLS_AGENT_COL)) && ltCalls.getI(r, mohSinceCol) > 0) {
                since = ltCalls.getI(r, mohSinceCol);
                break;
            }
        }
        if (since == 0) {
            return "<td class='stData' style='width: " + size + ";'></td>\n";
        }
        long secs = Math.max(new Date().getTime() / 1000 - since, 0);
        return "<td class='stData' style='width: " + size + ";'><div class='L-row L-gap-8'><span garlevan-icon='music' style='color: #B980F0;'></span> <span style='color: #B980F0;'>"
                + dtl.getHMSduration((int) secs) + "</span></div></td>\n";
    }
}
