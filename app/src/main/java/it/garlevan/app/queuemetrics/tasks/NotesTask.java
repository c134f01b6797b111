package it.garlevan.app.queuemetrics.tasks;

/**
 * A note (task type 100).
 */
public class NotesTask extends BasicTask {

    public NotesTask() {
        typeId = 100;
    }
}
