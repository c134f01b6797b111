/*
 * Groups the lookup translators used by editor services and the classes they set up. Six builders
 * call JsonSqlTranslator.buildSimple with a table, its id column and its name column. The report
 * and screen builders give their own lookup queries, and one builder returns a DecoderTranslator
 * over a text file. Each call returns a new translator, so callers share no translator state.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.autenticazione.caricaDatiIniziali;
import it.garlevan.app.queuemetrics.autenticazione.controllaChiaveRobot;
import it.garlevan.app.queuemetrics.autenticazione.effettuaLogOn;
import it.garlevan.app.queuemetrics.validazione.logon;
import it.garlevan.tpf.transaction.db.json.JsonPagedTransactorWrapper;
import it.garlevan.tpf.transaction.db.json.translators.AnyJsonTranslator;
import it.garlevan.tpf.transaction.db.json.translators.DecoderTranslator;
import it.garlevan.tpf.transaction.db.json.translators.JsonSqlTranslator;

import java.util.Arrays;
import java.util.List;

/**
 * Handles the editor services
 */
public abstract class AnyQmEditor extends JsonPagedTransactorWrapper {

    public AnyQmEditor() {
    }

    public AnyJsonTranslator buildUserTranslator() {
        // Arguments are table, id column, name column and a flag; the flag is true here and for
        // groups and locations, and false for classes, queues and clients.
        return JsonSqlTranslator.buildSimple("arch_users", "user_id", "login", true);
    }

    public AnyJsonTranslator buildClassTranslator() {
        return JsonSqlTranslator.buildSimple("arch_classes", "id_classe", "nome_classe", false);
    }

    public AnyJsonTranslator buildGroupTranslator() {
        return JsonSqlTranslator.buildSimple("agent_groups", "id_group", "group_name", true);
    }

    public AnyJsonTranslator buildLocationTranslator() {
        return JsonSqlTranslator.buildSimple("locations", "id_location", "loc_name", true);
    }

    public AnyJsonTranslator buildQueueTranslator() {
        return JsonSqlTranslator.buildSimple("code_possibili", "id_coda", "nome_coda", false);
    }

    public AnyJsonTranslator buildReportTranslator() {
        // Both queries fill #VAL#: the first turns an item_id into its title, the second turns a
        // title back into its item_id. item_type 'rep' keeps 'scr' items with the same title out.
        return new JsonSqlTranslator("select title from qm_reports where item_id = #VAL# and item_type='rep'",
                "select item_id from qm_reports where title = #VAL# and item_type='rep'", true);
    }

    public AnyJsonTranslator buildScreenTranslator() {
        return new JsonSqlTranslator("select title from qm_reports where item_id = #VAL# and item_type='scr'",
                "select item_id from qm_reports where title = #VAL# and item_type='scr'", true);
    }

    public AnyJsonTranslator buildClientTranslator() {
        return JsonSqlTranslator.buildSimple("qm_clients", "id", "name", false);
    }

    public AnyJsonTranslator buildRecordStatusDecoder() {
        return new DecoderTranslator("record_status_icon", "record_status.txt", 0, 2);
    }

    public List<Class> setupClasses() {
        // Arrays.asList gives a fixed-size list, so callers can't add or remove classes; a new
        // list is built on each call.
        return Arrays.asList(logon.class,
                effettuaLogOn.class,
                controllaChiaveRobot.class,
                caricaDatiIniziali.class
        );
    }

}
