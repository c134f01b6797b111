package it.garlevan.app.queuemetrics.tasks;

/**
 * A meeting or appointment (task type 103).
 */
public class MeetingTask extends BasicTask {

    public MeetingTask() {
        typeId = 103;
    }
}
