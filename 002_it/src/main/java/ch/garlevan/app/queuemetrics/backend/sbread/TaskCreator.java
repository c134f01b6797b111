package ch.garlevan.app.queuemetrics.backend.sbread;

import ch.garlevan.oss.slicedbread.TaskProcess;

/**
 * This factory is used to create some tasks.
 */
public interface TaskCreator {
    TaskProcess buildTask();
    String getTaskName();
}
