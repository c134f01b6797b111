package it.garlevan.tpf.transaction.db.json.translators;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.List;

/**
 * Translates through a lookup list of the decoder (a "|"-separated file of WEB-INF/LDec): codes
 * from column keyCol, shown as the labels of column valueCol.
 */
public class DecoderTranslator extends AnyJsonTranslator {

    private final String name;
    private final String file;
    private final int keyCol;
    private final int valueCol;

    public DecoderTranslator(String name, String file, int keyCol, int valueCol) {
        this.name = name;
        this.file = file;
        this.keyCol = keyCol;
        this.valueCol = valueCol;
    }

    /**
     * The label of the code; the code itself when the list doesn't hold it.
     */
    @Override
    public String toJson(Connection conn, LDecoder dec, String dbValue) {
        dec.load(name, file, keyCol, valueCol);
        return dec.decode(name, dbValue);
    }

    /**
     * The code of the label; a code of the list is taken as it is.
     */
    @Override
    public String fromJson(Connection conn, LDecoder dec, String jsonValue) throws UserException {
        dec.load(name, file, keyCol, valueCol);
        List<String> keys = dec.keysAsArrayList(name);
        int i = dec.valuesAsArrayList(name).indexOf(jsonValue);
        if (i >= 0) {
            return keys.get(i);
        }
        if (keys.contains(jsonValue)) {
            return jsonValue;
        }
        throw new UserException("Unknown value: '" + jsonValue + "'");
    }
}
