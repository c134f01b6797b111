package it.garlevan.tpf.transaction.db.json.translators;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;

/**
 * Translates one field of a JSON editor between the value the database holds (e.g. an id) and
 * the value the JSON shows (e.g. a name).
 */
public abstract class AnyJsonTranslator {

    /**
     * The value shown in JSON for a value of the database.
     */
    public abstract String toJson(Connection conn, LDecoder dec, String dbValue) throws TechException;

    /**
     * The value of the database for a value received in JSON; UserException when there is none.
     */
    public abstract String fromJson(Connection conn, LDecoder dec, String jsonValue) throws TechException, UserException;
}
