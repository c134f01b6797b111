/*
 * Provides one static report helper, which returns a newly created LTable on each call without
 * reading its arguments.
 */
package ch.garlevan.app.queuemetrics.d;

import it.garlevan.tpf.common.containers.LTable;

import java.util.stream.Stream;

public class ReportTools {

       public static LTable contaElementi ( Stream stream, int itemsIdx) {
        return new LTable ();
    }

}
