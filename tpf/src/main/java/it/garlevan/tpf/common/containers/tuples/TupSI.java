package it.garlevan.tpf.common.containers.tuples;

/**
 * A string with an integer (e.g. an entry and its weight).
 */
public class TupSI extends Tuple2<String, Integer> {

    private static final long serialVersionUID = 1L;

    public TupSI(String first, Integer last) {
        super(first, last);
    }
}
