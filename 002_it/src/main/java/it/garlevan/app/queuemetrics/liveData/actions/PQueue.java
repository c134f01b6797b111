/*
 * Holds a queue id and a penalty level taken from QueuePenalty, which pairs each level with a
 * one-letter code and an integer. The level starts as UNKNOWN. It can be set from the enum, from
 * the letter or from the integer. The constructor matches the letter ignoring case, but
 * setPenaltyFromString is case-sensitive. Any input that is not recognised maps to UNKNOWN.
 */
package it.garlevan.app.queuemetrics.liveData.actions;

public class PQueue {

    /**
     * The pairs are U/-1, M/0, W/1 and S/2. setPenaltyFromInt and setPenaltyFromString hard-code
     * the same pairs, so a change here needs a matching change there.
     */
    public enum QueuePenalty {

        UNKNOWN("U", -1),
        MAIN("M", 0),
        WRAP("W", 1),
        SPILL("S", 2);

        public final String code;
        public final int value;

        private QueuePenalty(String pCode, int pValue) {
            code = pCode;
            value = pValue;
        }
    }

    private String id;
    private QueuePenalty level = QueuePenalty.UNKNOWN;

    public PQueue(String pId) {
        id = pId;
    }

    public PQueue(String pId, QueuePenalty pLevel) {
        id = pId;
        level = pLevel;
    }

    public PQueue(String pId, String pLevel) {
        // the input is a letter, as defined in the enum
        // so we map it here
        id = pId;
        level = QueuePenalty.UNKNOWN;
        // Because of compareToIgnoreCase, "w" and "W" both give WRAP. "U", or any other letter,
        // keeps the UNKNOWN set just above.
        if (pLevel.compareToIgnoreCase(QueuePenalty.MAIN.code) == 0) {
            level = QueuePenalty.MAIN;
        } else if (pLevel.compareToIgnoreCase(QueuePenalty.WRAP.code) == 0) {
            level = QueuePenalty.WRAP;
        } else if (pLevel.compareToIgnoreCase(QueuePenalty.SPILL.code) == 0) {
            level = QueuePenalty.SPILL;
        }
    }

    public void setQueueId(String pId) {
        id = pId;
    }

    public String getQueueId() {
        return id;
    }

    public void setPenalty(QueuePenalty pPen) {
        level = pPen;
    }

    /**
     * Values outside -1..2, such as 5, fall through to UNKNOWN, the same as -1.
     */
    public void setPenaltyFromInt(int pPen) {
        if (pPen == -1) {
            level = QueuePenalty.UNKNOWN;
        } else if (pPen == 0) {
            level = QueuePenalty.MAIN;
        } else if (pPen == 1) {
            level = QueuePenalty.WRAP;
        } else if (pPen == 2) {
            level = QueuePenalty.SPILL;
        } else {
            level = QueuePenalty.UNKNOWN;
        }
    }

    /**
     * Unlike the String constructor, this matching is case-sensitive, so "m" gives UNKNOWN and not
     * MAIN.
     */
    public void setPenaltyFromString(String pPen) {
        if (pPen.equals("U")) {
            level = QueuePenalty.UNKNOWN;
        } else if (pPen.equals("M")) {
            level = QueuePenalty.MAIN;
        } else if (pPen.equals("W")) {
            level = QueuePenalty.WRAP;
        } else if (pPen.equals("S")) {
            level = QueuePenalty.SPILL;
        } else {
            level = QueuePenalty.UNKNOWN;
        }
    }


    public QueuePenalty getPenalty() {
        return level;
    }

    @Override
    public String toString() {
        // Uses the enum name rather than the letter, e.g. "Q:300/WRAP".
        return "Q:" + id + "/" + level.name();
    }

    /**
     * A queue counts as empty when its id has length zero or equals NONE in any case, such as
     * "none".
     */
    public boolean isEmpty() {
        if (id.isEmpty()) {
            return true;
        } else if (id.equalsIgnoreCase("NONE")) {
            return true;
        } else {
            return false;
        }
    }


}
