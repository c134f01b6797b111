package it.garlevan.app.queuemetrics.tasks;

/**
 * A flag (task type 104).
 */
public class FlagTask extends BasicTask {

    public FlagTask() {
        typeId = 104;
    }
}
