package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls;

import java.io.Serializable;

/**
 * BasicCall plus why the call was lost, where it was in the queue and the key the caller pressed
 * to leave it.
 */
public class LostCall extends BasicCall implements Serializable {

    /** Disconnection reason code of the lost call. */
    private String reasonKo = "";
    /** Position in queue when the call left it. */
    private int queuePos = 0;
    private String keyPressed = "";

    @Override
    public void forceIntern() {
        super.forceIntern();
        setReasonKo(xIntern(getReasonKo()));
        setKeyPressed(xIntern(getKeyPressed()));
    }

    public String getReasonKo() {
        return reasonKo;
    }

    public void setReasonKo(String reasonKo) {
        this.reasonKo = reasonKo;
    }

    public int getQueuePos() {
        return queuePos;
    }

    public void setQueuePos(int queuePos) {
        this.queuePos = queuePos;
    }

    public String getKeyPressed() {
        return keyPressed;
    }

    public void setKeyPressed(String keyPressed) {
        this.keyPressed = keyPressed;
    }

    @Override
    public String toString() {
        return "LostCall{" +
                "reasonKo='" + reasonKo + '\'' +
                ", queuePos=" + queuePos +
                ", keyPressed='" + keyPressed + '\'' +
                "} " + super.toString();
    }
}
