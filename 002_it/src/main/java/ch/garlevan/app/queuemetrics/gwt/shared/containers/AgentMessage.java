/*
 * Carries either a plain message or a task sent to an agent, told apart by msgType. The buildMsg
 * and buildTsk factories both delegate to build, fixing the type and, for messages, setting taskId
 * to 0.
 */
package ch.garlevan.app.queuemetrics.gwt.shared.containers;

/**
 * A message or task sent to an agent.
 */
public class AgentMessage {

    /**
     * These two values are the only types the factories produce; build accepts any int.
     */
    public static final int TYPE_MESSAGE = 1;
    public static final int TYPE_TASK = 2;

    public int msgType;
    public String fromUser;
    public int createdOn;
    public String msg;
    public int taskId;

    /**
     * Defaults to a message with empty text and zero stamps, matching what buildMsg yields for
     * empty arguments.
     */
    public AgentMessage() {
        msgType = TYPE_MESSAGE;
        fromUser = "";
        createdOn = 0;
        msg = "";
        taskId = 0;
    }

    public static AgentMessage buildMsg(String fromUser, int createdOn, String msg) {
        // Messages carry no task, so taskId is fixed at 0.
        return build(TYPE_MESSAGE, fromUser, createdOn, msg, 0);
    }

    public static AgentMessage buildTsk(String fromUser, int createdOn, String msg, int taskId) {
        return build(TYPE_TASK, fromUser, createdOn, msg, taskId);
    }

    /**
     * Copies each argument unchanged into a new instance; no value is checked.
     */
    public static AgentMessage build(int msgType, String fromUser, int createdOn, String msg, int taskId) {
        AgentMessage am = new AgentMessage();
        am.msgType = msgType;
        am.fromUser = fromUser;
        am.createdOn = createdOn;
        am.msg = msg;
        am.taskId = taskId;
        return am;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AgentMessage{");
        sb.append("msgType=").append(msgType);
        sb.append(", fromUser='").append(fromUser).append('\'');
        sb.append(", createdOn=").append(createdOn);
        sb.append(", msg='").append(msg).append('\'');
        sb.append(", taskId=").append(taskId);
        sb.append('}');
        return sb.toString();
    }
}
