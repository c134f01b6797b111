package ch.garlevan.app.queuemetrics.backend.threads.cron;

import it.garlevan.tpf.common.containers.LTitledTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The cron rules (see CronRule) and which of them are due in a span of time.
 */
public class Cron {

    private final List<CronRule> rules = new ArrayList<>();

    public Cron resetRules() {
        rules.clear();
        return this;
    }

    /**
     * Adds a rule for each row of cron_jobs (the columns of CronJobThread's select).
     */
    public Cron addRules(LTitledTable rows) {
        for (int i = 0; i < rows.numRows(); i++) {
            rules.add(CronRule.fromRow(rows, i));
        }
        return this;
    }

    /**
     * The rules due after lastRun and up to now, in the order they were added.
     */
    public List<CronRule> run(Date lastRun, Date now) {
        List<CronRule> due = new ArrayList<>();
        for (CronRule r : rules) {
            if (r.isDueBetween(lastRun, now)) {
                due.add(r);
            }
        }
        return due;
    }
}
