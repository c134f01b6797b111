package ch.garlevan.app.queuemetrics.synchronizer.actions;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.SAgent;

/**
 * Create, update or delete an agent (agenti_noti). An update carries the agent as the database
 * holds it in previous, and as it is to be in agent.
 */
public class SAgentAction extends SAction {

    public SAgent agent;
    public SAgent previous;

    SAgentAction() {
    }

    public SAgentAction(Type type, SAgent agent, SAgent previous) {
        super(type);
        this.agent = agent;
        this.previous = previous;
    }

    @Override
    public String getDescription() {
        return verb() + " agent " + agent.getAgent_id() + " (" + agent.getAgent_name() + ")"
                + (agent.isUserToBeCreated() ? " and its user" : "");
    }
}
