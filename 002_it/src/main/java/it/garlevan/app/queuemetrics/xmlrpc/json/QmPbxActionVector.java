package it.garlevan.app.queuemetrics.xmlrpc.json;

import ch.garlevan.app.queuemetrics.platform.PBXConsole;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable holder for one PBX action request and its result. Every field starts as an empty string,
 * an empty list or SPY rather than null, but the setters store whatever they are given, null
 * included.
 */
public class QmPbxActionVector {
    /*  - action: the PBX action to be performed
            - queues: the queues to work on (only for queue-related actions)
            - extension: the extension of the agent to connect (some actions)
            - agent: the agent name (for some actions)
            - pause: the code of the pause, for functions that allow this
            - callid: a call ID to work on, for some actions
            - outcome: the disposition of a call, for actions that require it
            - targetext: for eavesdrop, whispering, monitoring, the extension
                to be used for the eavesdrop
            - message: for script execution, the message to be sent
            - optValues: some actions require 1 or more parameters.
                They are stored positionally in this list.
            - resultStatus: the outcome of the action
      */

    // Fields default to empty values rather than null.

   private String action =  "";
   /**
    * The getter hands out this same list instance, so changes made by a caller also change this
    * object.
    */
   private List<String> queues = new ArrayList<String>();
   private String extension =  "";
   private String server =  "";
   private String agent = "";
   private String pause =  "";
   private String callid =  "";
   private String outcome =  "";
   private String targetext = "";
   private String message =  "";
   /**
    * Defaults to SPY when no mode is set.
    */
   private PBXConsole.SpyMode spyMode =  PBXConsole.SpyMode.SPY;
   /**
    * Parameters are read by position, so their order is part of the contract for each action.
    */
   private List<String> optValues =  new ArrayList<String>();
   /**
    * Stays empty until the action has been carried out and its outcome is recorded here.
    */
   private String resultStatus =  "";

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public List<String> getQueues() {
        return queues;
    }

    /**
     * Stores the caller's list reference as is; no copy is made.
     */
    public void setQueues(List<String> queues) {
        this.queues = queues;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public String getPause() {
        return pause;
    }

    public void setPause(String pause) {
        this.pause = pause;
    }

    public String getCallid() {
        return callid;
    }

    public void setCallid(String callid) {
        this.callid = callid;
    }

    public String getOutcome() {
        return outcome;
    }

    public void setOutcome(String outcome) {
        this.outcome = outcome;
    }

    public String getTargetext() {
        return targetext;
    }

    public void setTargetext(String targetext) {
        this.targetext = targetext;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getOptValues() {
        return optValues;
    }

    public void setOptValues(List<String> optValues) {
        this.optValues = optValues;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    public PBXConsole.SpyMode getSpyMode() {
        return spyMode;
    }

    public void setSpyMode(PBXConsole.SpyMode spyMode) {
        this.spyMode = spyMode;
    }

    /**
     * Lists every field, including the message text and the queue and option lists.
     */
    @Override
    public String toString() {
        return "QmPbxActionVector{" +
                "action='" + action + '\'' +
                ", queues=" + queues +
                ", extension='" + extension + '\'' +
                ", server='" + server + '\'' +
                ", agent='" + agent + '\'' +
                ", pause='" + pause + '\'' +
                ", callid='" + callid + '\'' +
                ", outcome='" + outcome + '\'' +
                ", targetext='" + targetext + '\'' +
                ", message='" + message + '\'' +
                ", spyMode=" + spyMode +
                ", optValues=" + optValues +
                ", resultStatus='" + resultStatus + '\'' +
                '}';
    }
}
