package it.garlevan.tpf.common.interfaces;

/**
 * A container that can describe its content for debugging.
 */
public interface TpfDataDumperInterface {

    String dump(String wrap);
}
