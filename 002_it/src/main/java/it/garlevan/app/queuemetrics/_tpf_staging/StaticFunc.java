/*
 * Declares an empty public class with no fields or methods.
 */
package it.garlevan.app.queuemetrics._tpf_staging;

public class StaticFunc {
}
