package it.garlevan.app.queuemetrics.tasks;

/**
 * A training the addressee is to take (task type 102).
 */
public class TrainingTask extends BasicTask {

    public TrainingTask() {
        typeId = 102;
    }
}
