package it.garlevan.app.queuemetrics.jdbcTester;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of every schema updater. dbUpdater gives it the connection (setDbTools), runs doUpdate and
 * checkSanity, moves the stored version to getDbVersionAfter when isUpdateOk, and shows
 * getUpdateDescr.
 *
 * The helpers record each step they take. A failed step sets dbErrors, so isUpdateOk is false and
 * the version stays where it was; the steps that did run are not undone.
 */
public abstract class BasicUpdater {

    /** Outcomes of a step, as shown in column 2 of getUpdateDescr. */
    public static final String OK = "OK";
    public static final String KO = "KO";
    public static final String SKIPPED = "SKIPPED";

    /**
     * The audit columns that the framework's insert/update templates write, for the tables an
     * updater creates.
     */
    public static final String SYS_FIELDS =
            " `sys_dt_creazione` DATETIME NOT NULL DEFAULT '0000-00-00 00:00:00',"
            + " `sys_user_creazione` INT NOT NULL DEFAULT 0,"
            + " `sys_dt_modifica` DATETIME NOT NULL DEFAULT '0000-00-00 00:00:00',"
            + " `sys_user_modifica` INT NOT NULL DEFAULT 0,"
            + " `sys_optilock` INT NOT NULL DEFAULT 0 ";

    /** Table options of the tables an updater creates. */
    public static final String TABLE_OPTIONS = " ENGINE=InnoDB DEFAULT CHARSET=utf8mb4";

    private static final Logger logger = LoggerFactory.getLogger(BasicUpdater.class);

    /** Set by doUpdate once it has started. */
    protected boolean boHasRun = false;
    /** Set by any step that failed. */
    protected boolean dbErrors = false;
    /** The connection of the chain; set by dbUpdater before doUpdate. */
    protected DbTools dbt = null;

    /** One row a step: 0 step, 1 outcome, 2 detail. */
    private final LTable ltSteps = new LTable();

    /** The schema version this updater runs on. */
    public abstract int getUpdatesOn();

    /** The schema version the database has after this updater. */
    public abstract int getDbVersionAfter();

    /** The name of the version reached, for the outcome. */
    public abstract String getDbVersionNameAfterUpdate();

    /** Performs the update. */
    public abstract void doUpdate();

    /** Checks run after doUpdate; nothing by default. */
    public void checkSanity() {
    }

    public boolean isUpdateOk() {
        return !dbErrors;
    }

    public boolean hasAlreadyRun() {
        return boHasRun;
    }

    public String getClassName() {
        return getClass().getSimpleName();
    }

    public void setDbTools(DbTools dbt) {
        this.dbt = dbt;
    }

    /**
     * The outcome: first a row for the updater (0 class, 1 versions, 2 OK/KO, 3 ""), then one row
     * for each step it took (0 class, 1 step, 2 OK/KO/SKIPPED, 3 detail).
     */
    public LTable getUpdateDescr() {
        LTable lt = new LTable();
        lt.putS(0, 0, getClassName());
        lt.putS(0, 1, "Version " + getUpdatesOn() + " -> " + getDbVersionAfter()
                + " (" + getDbVersionNameAfterUpdate() + ")");
        lt.putS(0, 2, isUpdateOk() ? OK : KO);
        lt.putS(0, 3, "");
        for (int i = 0; i < ltSteps.numRows(); i++) {
            lt.putS(i + 1, 0, getClassName());
            lt.putS(i + 1, 1, ltSteps.getS(i, 0));
            lt.putS(i + 1, 2, ltSteps.getS(i, 1));
            lt.putS(i + 1, 3, ltSteps.getS(i, 2));
        }
        return lt;
    }

    /**
     * Records a step that ran no statement, e.g. ("Nothing to do", SKIPPED).
     */
    protected void setUpdateDescription(String stDescr, String stOutcome) {
        addStep(stDescr, stOutcome, "");
    }

    /**
     * Runs a statement; values go in as JDBC parameters. A failure is recorded and sets dbErrors.
     */
    protected void execSQL(String stDescr, String stSQL, Object... params) {
        try {
            dbt.execSQL(stSQL, params);
            addStep(stDescr, OK, "");
        } catch (TechException e) {
            logger.error("{}: {} failed", getClassName(), stDescr, e);
            dbErrors = true;
            addStep(stDescr, KO, e.getMessage());
        }
    }

    /**
     * Runs a statement whose failure is recorded but does not fail the update.
     */
    protected void execSQLSilent(String stDescr, String stSQL) {
        try {
            dbt.execSQL(stSQL);
            addStep(stDescr, OK, "");
        } catch (TechException e) {
            logger.warn("{}: {} failed, ignored: {}", getClassName(), stDescr, e.getMessage());
            addStep(stDescr, SKIPPED, e.getMessage());
        }
    }

    /**
     * Adds the column, defined as in ALTER TABLE ADD, unless the table already has it.
     */
    protected void addFieldIfMissing(String table, String field, String definition) {
        String stDescr = "Add field " + table + "." + field;
        if (dbt.fieldExists(table, field)) {
            addStep(stDescr, SKIPPED, "already present");
            return;
        }
        execSQL(stDescr, "ALTER TABLE `" + table + "` ADD `" + field + "` " + definition);
    }

    /**
     * Runs the CREATE statement unless the table already exists.
     */
    protected void addTableIfMissing(String table, String createSql) {
        String stDescr = "Create table " + table;
        if (dbt.tableExists(table)) {
            addStep(stDescr, SKIPPED, "already present");
            return;
        }
        execSQL(stDescr, createSql);
    }

    /**
     * Adds an index on the columns (a list as in CREATE INDEX) unless the table has one of that
     * name.
     */
    protected void addIndexIfMissing(String table, String index, String columns) {
        String stDescr = "Add index " + table + "." + index;
        if (dbt.indexExists(table, index)) {
            addStep(stDescr, SKIPPED, "already present");
            return;
        }
        execSQL(stDescr, "CREATE INDEX `" + index + "` ON `" + table + "` (" + columns + ")");
    }

    private void addStep(String stDescr, String stOutcome, String stDetail) {
        int r = ltSteps.numRows();
        ltSteps.putS(r, 0, stDescr);
        ltSteps.putS(r, 1, stOutcome);
        ltSteps.putS(r, 2, stDetail == null ? "" : stDetail);
    }
}
