/*
 * Holds one QA form together with the call it is filled in for, as a serializable bean with public
 * fields and matching getters and setters. The form layout is kept as comments, ratings, an
 * ordered items list and a sections list. The call is identified by the fields from callId to
 * graderType, with decoded variants beside agent, queue and statusCode. Scoring results are kept
 * as strings in totSum, totMaxSum and average. LoadQAData orders a list of these by formId and
 * sends each one through UpdateQAForm before returning it.
 */
package ch.garlevan.app.queuemetrics.svc.qa;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class QAForm implements Serializable {
    /**
     * Every list field starts as Collections.emptyList(), which is shared and immutable: adding to
     * it throws UnsupportedOperationException, so a caller must assign a new list through the
     * setter before adding elements.
     */
    public List<QAComment> comments = Collections.emptyList();
    public String formId; // QA_FORMS Id
    public String formName;
    /**
     * The three security key names for input, report and queues are only stored here; this class
     * checks none of them.
     */
    public String securityKeyInput;
    public String securityKeyReport;
    public String securityKeyQueues;
    /**
     * The lock and editing flags are independent plain values, and nothing in this class keeps
     * them consistent with each other.
     */
    public boolean isLocked;
    public boolean isEditing;
    public List<QARating> ratings = Collections.emptyList();

    // This holds the "string" - in order
    // of the sections
    public List<QAItem> items = Collections.emptyList();

    // This holds the "appiattito" version of the sections:
    // call it the "matrix view".
    public List<QASection> sections = Collections.emptyList();

    public String formDataId;
    public boolean isCompiled = false;
    // These are all the fields
    // related to the call identification
    public String callId;
    /**
     * callTst is the only numeric call field; every other call identifier, ids included, is held
     * as a string.
     */
    public int callTst;
    public String caller;
    public String agent;
    /**
     * The decoded fields sit beside the raw agent, queue and statusCode values, are set
     * separately, and are not printed by toString.
     */
    public String decodedAgent;
    public String agentGroupId;
    public String queue;
    public String decodedQueue;
    public String statusCode;
    public String decodedStatusCode;
    public String status;
    public String graderType;
    // comment on the wider form
    public String formComment;
    // total summary on the form
    public String totSum;
    /**
     * The totals and the average are strings, so any arithmetic must parse them first, and each
     * stays null until it is set.
     */
    public String totMaxSum;
    public String average;

    /**
     * Defaults to false like the other boolean flags until a setter changes it.
     */
    public boolean shortcutPresent;


    /**
     * The getters and setters read and write the public fields directly, with no checks or copies.
     * A list passed to a setter is stored as is, so later changes to that list show through this
     * form.
     */
    public String getFormDataId() {
        return formDataId;
    }

    public void setFormDataId(String formDataId) {
        this.formDataId = formDataId;
    }

    /**
     * The boolean accessors follow bean naming: isCompiled, isLocked and isEditing read the
     * matching isX fields, while setCompiled, setLocked and setEditing write them.
     */
    public boolean isCompiled() {
        return isCompiled;
    }

    public void setCompiled(boolean compiled) {
        isCompiled = compiled;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getSecurityKeyInput() {
        return securityKeyInput;
    }

    public void setSecurityKeyInput(String securityKeyInput) {
        this.securityKeyInput = securityKeyInput;
    }

    public String getSecurityKeyReport() {
        return securityKeyReport;
    }

    public void setSecurityKeyReport(String securityKeyReport) {
        this.securityKeyReport = securityKeyReport;
    }

    public String getSecurityKeyQueues() {
        return securityKeyQueues;
    }

    public void setSecurityKeyQueues(String securityKeyQueues) {
        this.securityKeyQueues = securityKeyQueues;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public boolean isEditing() {
        return isEditing;
    }

    public void setEditing(boolean editing) {
        isEditing = editing;
    }

    public List<QAItem> getItems() {
        return items;
    }

    public void setItems(List<QAItem> items) {
        this.items = items;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public int getCallTst() {
        return callTst;
    }

    public void setCallTst(int callTst) {
        this.callTst = callTst;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public String getAgentGroupId() {
        return agentGroupId;
    }

    public void setAgentGroupId(String agentGroupId) {
        this.agentGroupId = agentGroupId;
    }

    public String getQueue() {
        return queue;
    }

    public void setQueue(String queue) {
        this.queue = queue;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGraderType() {
        return graderType;
    }

    public void setGraderType(String graderType) {
        this.graderType = graderType;
    }

    public String getFormComment() {
        return formComment;
    }

    public void setFormComment(String formComment) {
        this.formComment = formComment;
    }

    public List<QAComment> getComments() {
        return comments;
    }

    public void setComments(List<QAComment> comments) {
        this.comments = comments;
    }

    public boolean isShortcutPresent() {
        return shortcutPresent;
    }

    public void setShortcutPresent(boolean shortcutPresent) {
        this.shortcutPresent = shortcutPresent;
    }

    public List<QASection> getSections() {
        return sections;
    }

    public List<QARating> getRatings() {
        return ratings;
    }

    public void setRatings(List<QARating> ratings) {
        this.ratings = ratings;
    }

    public void setSections(List<QASection> sections) {
        this.sections = sections;
    }

    public String getTotSum() {
        return totSum;
    }

    public void setTotSum(String totSum) {
        this.totSum = totSum;
    }

    public String getTotMaxSum() {
        return totMaxSum;
    }

    public void setTotMaxSum(String totMaxSum) {
        this.totMaxSum = totMaxSum;
    }

    public String getAverage() {
        return average;
    }

    public void setAverage(String average) {
        this.average = average;
    }

    public String getDecodedAgent() {
        return decodedAgent;
    }

    public void setDecodedAgent(String decodedAgent) {
        this.decodedAgent = decodedAgent;
    }

    public String getDecodedQueue() {
        return decodedQueue;
    }

    public void setDecodedQueue(String decodedQueue) {
        this.decodedQueue = decodedQueue;
    }

    public String getDecodedStatusCode() {
        return decodedStatusCode;
    }

    public void setDecodedStatusCode(String decodedStatusCode) {
        this.decodedStatusCode = decodedStatusCode;
    }

    /**
     * Builds a single-line dump that prints nested comments, ratings, items and sections through
     * their own toString, so it can grow long for a form with many items.
     */
    @Override
    public String toString() {
        return "QAForm{" +
                "comments=" + comments +
                ", formId='" + formId + '\'' +
                ", formName='" + formName + '\'' +
                ", securityKeyInput='" + securityKeyInput + '\'' +
                ", securityKeyReport='" + securityKeyReport + '\'' +
                ", securityKeyQueues='" + securityKeyQueues + '\'' +
                ", isLocked=" + isLocked +
                ", isEditing=" + isEditing +
                ", ratings=" + ratings +
                ", items=" + items +
                ", sections=" + sections +
                ", formDataId='" + formDataId + '\'' +
                ", isCompiled=" + isCompiled +
                ", callId='" + callId + '\'' +
                ", callTst=" + callTst +
                ", caller='" + caller + '\'' +
                ", agent='" + agent + '\'' +
                ", agentGroupId='" + agentGroupId + '\'' +
                ", queue='" + queue + '\'' +
                ", statusCode='" + statusCode + '\'' +
                ", status='" + status + '\'' +
                ", graderType='" + graderType + '\'' +
                ", formComment='" + formComment + '\'' +
                ", totSum='" + totSum + '\'' +
                ", totMaxSum='" + totMaxSum + '\'' +
                ", average='" + average + '\'' +
                ", shortcutPresent=" + shortcutPresent +
                '}';
    }
}
