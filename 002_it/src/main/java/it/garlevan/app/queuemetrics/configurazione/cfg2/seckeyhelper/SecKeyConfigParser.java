/*
 * Produces JSON strings for the security-key screens from two sources. The first is a JSON file
 * under WEB-INF/LDec, whose category and key descriptions are replaced by decoded labels. The
 * second is the arch_classes table, whose space-separated key lists become one SecKeyClass per
 * class. Both paths build a SecKeyBase tree and pass it to serialize. readFile and serialize each
 * take a new mapper from ConfKeyConfigParser.getMapperWithMixins. Jackson and IO failures are
 * rethrown as TechException, carrying only the original message.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2.seckeyhelper;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper.ConfKeyConfigParser;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.util.Arrays;

import javax.servlet.ServletContext;

public class SecKeyConfigParser {

    /**
     * restituisce l'elenco di chiavi di sicurezza presenti all'interno del file seckeyconfig.json
     *
     * @param ctx   servletcontext
     * @param lDecoder decoder per tradurre le etichette
     * @return ritorna una stringa che rappresenta l'oggetto json contenente le chiavi
     */
    public static String getSecurityKeyConfigurationFile(ServletContext ctx, LDecoder lDecoder) throws TechException {
        String json = "";
        // The path is resolved against the web application root, and the file is read again on
        // every call.
        String pathFile = ctx.getRealPath("WEB-INF/LDec/seckeyconfig.json");
        SecKeyBase secKeyBase = null;
        try {
            secKeyBase = SecKeyConfigParser.readFile(pathFile);
        } catch (IOException e) {
            throw new TechException(e.getMessage());
        }

        // Descriptions are translated in place only when the root is a SecKeyConfig; any other
        // root type is serialized exactly as read. The object comes fresh from readFile, so the
        // changes stay within this call.
        if (secKeyBase != null && secKeyBase instanceof SecKeyConfig) {
            SecKeyConfig cfg = (SecKeyConfig) secKeyBase;
            for (SecKeyCategory category : cfg.getCategories()) {
                String tempDescription = category.getDescription();
                // The description stored in the file is passed to lDecoder.k as its key, and the
                // result replaces it.
                tempDescription = lDecoder.k(tempDescription);
                category.setDescription(tempDescription);

                // Key descriptions get the same treatment, one category at a time.
                for(SecKey subkey : category.getKeys()){
                    tempDescription = subkey.getDescription();
                    tempDescription = lDecoder.k(tempDescription);
                    subkey.setDescription(tempDescription);
                }
            }
        }

        try {
            json = SecKeyConfigParser.serialize(secKeyBase);
        } catch (JsonProcessingException e) {
            throw new TechException(e.getMessage());
        }

        return json;
    }

    /**
     * metodo che torna la lista delle classi con le relative chiavi di sicurezza
     */
    public static String getClassesSecurityKeys(Connection conn) throws TechException {
        String json = "";
        // Only column 0 (class id) and column 2 (the key list) are read below.
        String sql = "SELECT id_classe, nome_classe, chiavi FROM arch_classes";
        LTable lt = SQL.selectLt(conn, sql);

        SecKeyClasses returnValue = new SecKeyClasses();
        for (int i = 0; i < lt.numRows(); i++) {
            String idClassi = lt.getS(i, 0);
            String chiaviSingolaClasse = lt.getS(i,2);

            // Keys are separated by single spaces, e.g. chiavi 'USER ADMIN' gives the list [USER,
            // ADMIN].
            String[] secKey = chiaviSingolaClasse.split(" ");
            // A row whose key list is empty or only blanks is skipped, so that class gets no entry
            // in the output.
            if(secKey == null || secKey.length == 0 || chiaviSingolaClasse.trim().isEmpty()){
                continue;
            }

            SecKeyClass skc = new SecKeyClass();
            skc.setId(idClassi);
            // Arrays.asList wraps the split array in a fixed-size list, so keys cannot be added to
            // or removed from it later.
            skc.setKeys(Arrays.asList(secKey));
            returnValue.getClasses().add(skc);
        }

        try {
            json = SecKeyConfigParser.serialize(returnValue);
        } catch (JsonProcessingException e) {
            throw new TechException(e.getMessage());
        }

        return json;
    }


    /**
     * Reads the file as UTF-8 and asks the mapper for a SecKeyBase. The concrete subclass depends
     * on the type information the mapper applies, such as the blockId mapping declared on
     * SecKeyJsonMixIn. Parse errors are JsonProcessingException, a subtype of IOException, so they
     * propagate like read failures.
     */
    public static SecKeyBase readFile(String fileFullPath) throws IOException {
        SecKeyBase secKeyBase = null;
        InputStreamReader isr = null;

        try {
            ObjectMapper obj = ConfKeyConfigParser.getMapperWithMixins();
            isr = new InputStreamReader(new FileInputStream(fileFullPath), U.UTF8);
            secKeyBase = obj.readValue(isr, SecKeyBase.class);
        } finally {
            // Closing in finally releases the file even when parsing throws; isr is still null if
            // the stream could not be opened.
            U.close(isr);
        }

        return secKeyBase;
    }

    /**
     * A new mapper is built on each call with the same configuration that readFile uses.
     */
    private static String serialize(SecKeyBase secKeyBase) throws JsonProcessingException {
        String returnValue = "";
        ObjectMapper obj = ConfKeyConfigParser.getMapperWithMixins();
        returnValue = obj.writeValueAsString(secKeyBase);
        return returnValue;
    }

    private static void writeFile(String fileFullPath, SecKeyConfig secKeyConfig) throws IOException {
        OutputStreamWriter osw = null;

        try {
            ObjectMapper obj = ConfKeyConfigParser.getMapperWithMixins();
            osw = new OutputStreamWriter(new FileOutputStream(fileFullPath), U.UTF8);
            obj.writeValue(osw, secKeyConfig);
        } finally {
            U.close(osw);
        }
    }
}
