/*
 * Holds two values in public final fields; equals and hashCode read only those fields through
 * Objects, so null members work and equal pairs hash alike.
 */
package it.garlevan.tpf.common.containers.tuples;

import java.io.Serializable;
import java.util.Objects;

/**
 * An immutable pair; equal when both members are equal, so it can key a map.
 */
public class Tuple2<A, B> implements Serializable {

    private static final long serialVersionUID = 1L;

    public final A first;
    public final B last;

    public Tuple2(A first, B last) {
        this.first = first;
        this.last = last;
    }

    @Override
    public boolean equals(Object o) {
        // Subclasses count too: a TupS and a Tuple2 holding the same two strings are equal.
        if (!(o instanceof Tuple2)) {
            return false;
        }
        Tuple2<?, ?> t = (Tuple2<?, ?>) o;
        return Objects.equals(first, t.first) && Objects.equals(last, t.last);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, last);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + last + ")";
    }
}
