/*
 * Returns the user's saved sort settings for wallboard tables. fetchUserWbTablePrefs reads the
 * user's user_prefs rows under wallboard.tables and groups their values by table id, in a map from
 * attribute name to value. It then turns each group into one Rt3TableSortSettings with its sort
 * column and direction. Both that method and perform mark the reply OK.
 */
package ch.garlevan.app.queuemetrics.svc.rt3;

import ch.garlevan.app.queuemetrics.gwt.server.BaseJsonDoService;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;
import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3TableSortSettings;
import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3TableUserPrefs;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvcFetchWbTableUserPrefs extends BaseJsonDoService {
    static final Logger logger = LoggerFactory.getLogger(SvcFetchWbTableUserPrefs.class);

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Object perform() throws TechException {
        // User prefs
        Rt3TableUserPrefs results = fetchUserWbTablePrefs();
        results.setup(OutputReply.Status.OK, 0);

        return results;
    }


    private Rt3TableUserPrefs fetchUserWbTablePrefs() throws TechException {
        String userId = oU.getUserId();
        Rt3TableUserPrefs metaData = new  Rt3TableUserPrefs();

        // Fetch the wallboard table preferences of this user
        String condExtra = "";

        condExtra = "select preference, value from user_prefs where entity_identifier = " +
                SQL.qq(userId) + " AND preference LIKE \"wallboard.tables%\"";

        LTitledTable ltt = SQL.selectLtt(conn, condExtra);
        String preference = ""; String value = "";

        String[] arrayElement;
        String columnName = "", sourceColumn = "";

        metaData.sortSettings = new ArrayList<>();
        HashMap<String, HashMap<String, String>> columnDatabase = new HashMap<>();
        HashMap<String, String> columnAttributes;

        for(int i = 0; i < ltt.numRows(); i++) {
            preference = ltt.getS(i, "preference");
            value = ltt.getS(i, "value");

            // Example: wallboard.tables.sortby.blk.qs becomes [sortby, blk, qs], giving attribute
            // sortby and table id blk.qs.
            arrayElement = preference.replace("wallboard.tables.", "").split("\\.");

            columnName = "";
            sourceColumn = "";
            // A key with any other number of parts leaves both names empty, so its value is stored
            // under table id "" and attribute "", and it later yields an entry with an empty
            // tableId.
            if(arrayElement.length == 3) {
                columnName = arrayElement[0]; // attribute: sortby || asc
                sourceColumn = arrayElement[1] + "." + arrayElement[2]; // table id
            }

            // A later row with the same table id and attribute overwrites the earlier value.
            if (columnDatabase.containsKey(sourceColumn)) {
                columnDatabase.get(sourceColumn).put(columnName, value);
            } else {
                columnAttributes = new HashMap<>();
                columnAttributes.put(columnName, value);
                columnDatabase.put(sourceColumn, columnAttributes);
            }
        }

        // HashMap iteration order is unspecified, so the order of sortSettings in the reply can
        // change between calls.
        for (String key : columnDatabase.keySet()) {
            HashMap<String, String> dbEntities = columnDatabase.get(key);

            Rt3TableSortSettings sortSettings = new Rt3TableSortSettings();
            sortSettings.tableId = key;
            // A table without a sortby row gets null here; without an asc row,
            // Boolean.valueOf(null) yields false.
            sortSettings.sortBy = dbEntities.get("sortby");
            sortSettings.asc = Boolean.valueOf(dbEntities.get("asc"));
            sortSettings.status = OutputReply.Status.OK;

            metaData.sortSettings.add(sortSettings);
        }

        // perform calls setup again on this same object, also with OK and 0 ms.
        metaData.setup(OutputReply.Status.OK, 0);

        return metaData;
    }
}
