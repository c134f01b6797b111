package ch.garlevan.app.queuemetrics.synchronizer.actions;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.SQueue;

/**
 * Create, update or delete a queue (code_possibili). An update carries the queue as the database
 * holds it in previous, and as it is to be in queue. The members of a queue to be created are
 * the children of its action.
 */
public class SQueueAction extends SAction {

    public SQueue queue;
    public SQueue previous;

    SQueueAction() {
    }

    public SQueueAction(Type type, SQueue queue, SQueue previous) {
        super(type);
        this.queue = queue;
        this.previous = previous;
    }

    @Override
    public String getDescription() {
        return verb() + " queue " + queue.getQueue_name() + " (" + queue.getQueue_composition() + ")";
    }
}
