/*
 * Base for recap processors, with an LDecoder set by init and two helpers that fold one integer
 * column over every row of a table.
 */
package ch.garlevan.app.queuemetrics.newSmartTableDecorators.cells;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.presentation.html.st.RecapProcessor;

public abstract class QmBaseRecapProcessor implements RecapProcessor {

    LDecoder oDec = null;

    public void init(LDecoder o) {
        oDec = o;
    }

    public int sumOf(LTable tabella, int col) {
        int result = 0;

        for (int i=0; i<tabella.numRows(); i++) {
            result += tabella.getI(i, col);
        }

        return result;
    }

    /**
     * Starts from 0, so an empty table or a column of only negative values yields 0.
     */
    public int maxOf(LTable tabella, int col) {
        int result = 0;

        for (int i=0; i<tabella.numRows(); i++) {
            int val = tabella.getI(i, col);
            if (val > result) result = val;
        }

        return result;
    }


}
