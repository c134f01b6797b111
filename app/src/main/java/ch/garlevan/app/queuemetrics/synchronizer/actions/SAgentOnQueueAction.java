package ch.garlevan.app.queuemetrics.synchronizer.actions;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.SAgentOnQueue;

/**
 * Add an agent to a queue, change its membership (its penalty gives the list: main, wrap or
 * spill) or remove it from the queue.
 */
public class SAgentOnQueueAction extends SAction {

    public SAgentOnQueue agentOnQueue;

    SAgentOnQueueAction() {
    }

    public SAgentOnQueueAction(Type type, SAgentOnQueue agentOnQueue) {
        super(type);
        this.agentOnQueue = agentOnQueue;
    }

    @Override
    public String getDescription() {
        return verb() + " membership of " + agentOnQueue.getAgent_id() + " in queue " + agentOnQueue.getQueue_name()
                + " (penalty " + agentOnQueue.getAgent_penalty() + ")";
    }
}
