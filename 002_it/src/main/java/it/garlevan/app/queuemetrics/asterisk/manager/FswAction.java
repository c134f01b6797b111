/*
 * Builds the plain-text commands that AstManager and BufferedAstManager send over a socket URI of
 * type FSW. Each command is one command line followed by "name: value" attribute lines. The
 * message ends with a blank line. Static factories either set a raw command line through cmd(), or
 * build a "sendevent CUSTOM" event by calling addQmEvent first and then adding attributes.
 * toString() renders the command, and the stop word and the no-parse flag tell the caller how to
 * read the reply.
 */
package it.garlevan.app.queuemetrics.asterisk.manager;

import it.garlevan.app.queuemetrics.liveData.actions.PQueue;
import it.garlevan.tpf.Str;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class FswAction extends GenericPbxCommand {
  private String command = "";
  private List<String> variables = new ArrayList<>();

  public static final String CR = "\n";
  public static final String EOL = CR + CR;

  @Override
  public boolean hasParsableResponse() {
    // Returning false makes AstManager.sendCommand skip parseResponse, so the blocks from an
    // earlier parse stay as they were after an FswAction is sent.
    return false;
  }

  @Override
  public String waitForStopWord() {
    // The empty line after the last attribute ends every rendered message, and the data source
    // waits for it as the stop word.
    return EOL;
  }

  public enum AgentStatus {
    AVAILABLE("Available"), //
    LOGGEDOUT("Logged Out"), //
    PAUSED("On Break"), //
    ;

    private AgentStatus(String fswStatus) {
      this.fswStatus = fswStatus;
    }

    /**
     * This text is quoted into agentSetStatus; for example, PAUSED sends 'On Break'.
     */
    final String fswStatus;

  }

  public static FswAction setPauseCode(String agentId, String status) {
    FswAction action = new FswAction();
    action.addQmEvent(FswQmEvent.PAUSECODE);
    action.addAttribute(FswAttributes.QmAgentId, agentId);
    action.addAttribute(FswAttributes.QmStatus, status);
    return action;
  }

  public static FswAction evtCustomDial(String agent, String phoneNumber, String queue,
      String cookie) {
    FswAction action = new FswAction();

    action.addQmEvent(FswQmEvent.DIALOUT);
    action.addAttribute(FswAttributes.QmTenant, cookie);
    action.addAttribute(FswAttributes.QmQueueId, queue);
    action.addAttribute(FswAttributes.QmAgentChannel, agent);
    action.addAttribute(FswAttributes.QmDialNumber, phoneNumber);

    return action;
  }

  public static FswAction evtPauseUnpause(boolean pause, String agent, String cookie,
      String status) {
    FswAction action = new FswAction();

    action.addQmEvent(FswQmEvent.PAUSEUNPAUSE);
    action.addAttribute(FswAttributes.QmTenant, cookie);
    action.addAttribute(FswAttributes.QmAgentId, agent);
    action.addAttribute(FswAttributes.QmVerb, pause ? "PAUSEALL" : "UNPAUSEALL");
    // An empty status leaves out the qm-status line rather than sending an empty value.
    action.addAttributeIfPresent(FswAttributes.QmStatus, status);

    return action;
  }

  /** We use an enum here since the attribute names are known and fixed, so we save on typos */
  public enum FswAttributes {
    EventSubclass("event-subclass"), //
    QmSource("qm-source"), //
    QmVersion("qm-version"), //
    QmAgentId("qm-agent-id"), //
    QmQueueId("qm-queue-id"), //
    QmCallId("qm-call-id"), //
    QmVerb("qm-verb"), //
    QmData1("qm-data1"), //
    QmData2("qm-data2"), //
    QmData3("qm-data3"), //
    QmTenant("qm-tenant"), //
    QmAgentChannel("qm-agent-channel"), //
    QmDialNumber("qm-dial-number"), //
    QmQueues("qm-queues"), //
    QmVariable("qm-var-name"), //
    QmVarValue("qm-var-value"), //
    CcAction("cc-action"), //
    QmStatus("qm-status"), //
    ;

    private FswAttributes(String onFsw) {
      this.onFsw = onFsw;
    }

    /**
     * The header name written before ": " by addAttribute.
     */
    final String onFsw;
  }


  public static FswAction hangup(String srvUUID) {
    return cmd(Str.str("api uuid_kill ", srvUUID));
  }

  public static FswAction transfer(String srvUUID, String data, String ddiExt) {
    return cmd(Str.str("bgapi uuid_transfer ", srvUUID, " ", data, " XML ", ddiExt));
  }

  public static FswAction originate(String params) {
    return cmd(Str.str("bgapi originate ", params));
  }

  public FswAction addAttribute(FswAttributes attr, String value) {
    // Lines keep insertion order and repeated names are not merged; for example, (QmAgentId,
    // "101") adds "qm-agent-id: 101".
    variables.add(Str.str(attr.onFsw, ": ", value));
    return this;
  }

  public FswAction addAttributeIfPresent(FswAttributes attr, String value) {
    if (Str.notEmpty(value)) {
      addAttribute(attr, value);
    }
    return this;
  }

  public enum FswQmEvent {
    PAUSECODE,
    QLOG,
    ADDMEMBER,
    REMMEMBER,
    DIALOUT,
    PAUSEUNPAUSE,;
  }

  /**
   * Each call replaces the command line but appends three more attribute lines. The factories call
   * it before their own attributes so these header lines come first.
   */
  public FswAction addQmEvent(FswQmEvent eventName) {
    this.command = "sendevent CUSTOM";
    this.addAttribute(FswAttributes.EventSubclass, "garlevan::qm");
    this.addAttribute(FswAttributes.CcAction, Str.str("qm-evt-", eventName.name()));
    this.addAttribute(FswAttributes.QmSource, "QUEUEMETRICS 26.01.1");
    return this;
  }

  @Override
  public String toString() {
    List<String> l = new ArrayList<>();
    l.add(command);
    l.addAll(variables);

    // cmd("exit") renders as "exit\n\n". An event renders as "sendevent CUSTOM\nevent-subclass:
    // garlevan::qm\n…" and ends with the same blank line.
    return Str.str(Str.join(l, "\n"), EOL);
  }

  /**
   * No attributes are added, so the output is only the command line plus EOL.
   */
  private static FswAction cmd(String cmd) {
    FswAction fswAction = new FswAction();
    fswAction.command = cmd;
    return fswAction;
  }

  public static FswAction agentSetStatus(String agentList, AgentStatus status) {
    return cmd(Str.str("api callcenter_config agent set status ", agentList, " '", status.fswStatus,
        "'"));
  }

  /**
   * doLogin passes the login string here. AstManager.connectFromUri accepts the reply only if it
   * contains "+OK accepted".
   */
  public static FswAction login(String pwd) {
    return cmd(Str.str("auth ", pwd));
  }

  public static FswAction logoff() {
    return cmd("exit");
  }

  public static FswAction evtSetOutcome(String cookie, String callId, String outcome) {
    // The outcome goes into qm-data1, and the empty agent and queue arguments fall back to "NONE"
    // in customQlog.
    return customQlog(cookie, callId, "", "", "callstatus", outcome, "", "");
  }

  public static FswAction evtSetTag(String cookie, String callId, String tag) {
    return customQlog(cookie, callId, "", "", "info", "tag", tag, "");
  }

  public static FswAction evtSetVariable(String cookie, String callId, String queueId, String varid,
      String value) {
    return customQlog(cookie, callId, queueId, "", "info", "var", varid, value);
  }

  public static FswAction evtAddFeature(String cookie, String callId, String feature,
      String value) {
    return customQlog(cookie, callId, "", "", "info", "ftr", feature, value);
  }

  public static FswAction evtRemFeature(String cookie, String callId, String feature) {
    return customQlog(cookie, callId, "", "", "info", "noftr", feature, "");
  }

  public static FswAction evtAddQueues(String cookie, String agent, List<PQueue> queues) {
    return setQueues(true, agent, queues, cookie);
  }

  public static FswAction evtRemQueues(String cookie, String agent, List<PQueue> queues) {
    return setQueues(false, agent, queues, cookie);
  }

  private static FswAction customQlog(String cookie, String callId, String queueId, String agentId,
      String qlogVerb, String data1, String data2, String data3) {
    // The tenant, agent, queue, call id and verb lines are written every time, with "NONE" passed
    // as the fallback for ids. The three data lines are written only when non-empty.
    FswAction action = new FswAction();

    action.addQmEvent(FswQmEvent.QLOG);
    action.addAttribute(FswAttributes.QmTenant, cookie);
    action.addAttribute(FswAttributes.QmAgentId, Str.first(agentId, "NONE"));
    action.addAttribute(FswAttributes.QmQueueId, Str.first(queueId, "NONE"));
    action.addAttribute(FswAttributes.QmCallId, Str.first(callId, "NONE"));
    action.addAttribute(FswAttributes.QmVerb, qlogVerb);
    action.addAttributeIfPresent(FswAttributes.QmData1, data1);
    action.addAttributeIfPresent(FswAttributes.QmData2, data2);
    action.addAttributeIfPresent(FswAttributes.QmData3, data3);

    return action;
  }

  private static FswAction setQueues(boolean add, String agent, List<PQueue> queues,
      String cookie) {
    // Ids are sorted before joining, so the same queues give the same text in any list order; for
    // example, q2 and q1 become "q1|q2". An empty list gives an empty value.
    String queueIds =
        queues.stream().map(queue -> queue.getQueueId()).sorted().collect(Collectors.joining("|"));
    FswAction action = new FswAction();

    action.addQmEvent(add ? FswQmEvent.ADDMEMBER : FswQmEvent.REMMEMBER);
    action.addAttribute(FswAttributes.QmTenant, cookie);
    action.addAttribute(FswAttributes.QmAgentId, Str.first(agent, "NONE"));
    action.addAttribute(FswAttributes.QmQueues, queueIds);

    return action;
  }
}
