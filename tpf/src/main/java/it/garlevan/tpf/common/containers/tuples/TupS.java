/*
 * Fixes both members of Tuple2 to String; equality and hashing come from Tuple2.
 */
package it.garlevan.tpf.common.containers.tuples;

/**
 * A pair of strings.
 */
public class TupS extends Tuple2<String, String> {

    private static final long serialVersionUID = 1L;

    public TupS(String first, String last) {
        super(first, last);
    }
}
