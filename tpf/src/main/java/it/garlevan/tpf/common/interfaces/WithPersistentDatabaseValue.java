package it.garlevan.tpf.common.interfaces;

/**
 * A value (usually an enum) that is stored in the database under a label of its own.
 */
public interface WithPersistentDatabaseValue {

    String toDatabaseValue();
}
