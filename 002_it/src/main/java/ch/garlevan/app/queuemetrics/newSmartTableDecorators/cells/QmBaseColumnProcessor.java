/*
 * Column processor base holding an LDecoder set by init(LDecoder) and read by getLDecoder; it is
 * null until init runs.
 */
package ch.garlevan.app.queuemetrics.newSmartTableDecorators.cells;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.presentation.html.st.ColumnProcessor;

public abstract class QmBaseColumnProcessor implements ColumnProcessor {

    public LDecoder oDec = null;

    public void init(LDecoder o) {
        oDec = o;
    }

    public LDecoder getLDecoder() {
        return oDec;
    }

}
