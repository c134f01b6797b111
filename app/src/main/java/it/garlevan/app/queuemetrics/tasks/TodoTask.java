package it.garlevan.app.queuemetrics.tasks;

/**
 * A to-do item (task type 106).
 */
public class TodoTask extends BasicTask {

    public TodoTask() {
        typeId = 106;
    }
}
