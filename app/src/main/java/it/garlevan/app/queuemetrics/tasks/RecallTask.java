package it.garlevan.app.queuemetrics.tasks;

/**
 * A call the addressee is to return (task type 105).
 */
public class RecallTask extends BasicTask {

    public RecallTask() {
        typeId = 105;
    }
}
