/*
 * Holds one queue entry from the PBX's list of queues an agent is logged on. The field names match
 * the JSON keys, and qu_id is what pause and unpause send as the queue. Equality and hash code use
 * all three fields.
 */
package ch.garlevan.app.queuemetrics.platform.pbxs;

import java.io.Serializable;
import java.util.Objects;

/**
 * Fields are public so the JSON reader can fill them directly; other keys in the reply are
 * ignored.
 */
public class MirtaQueue implements Serializable {
    public String qu_id;
    public String qu_name;
    public String qu_number;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MirtaQueue that = (MirtaQueue) o;
        return Objects.equals(qu_id, that.qu_id) && Objects.equals(qu_name, that.qu_name) && Objects.equals(qu_number, that.qu_number);
    }

    @Override
    public int hashCode() {
        return Objects.hash(qu_id, qu_name, qu_number);
    }

    @Override
    public String toString() {
        return "MirtaQueue{" +
                "qu_id='" + qu_id + '\'' +
                ", qu_name='" + qu_name + '\'' +
                ", qu_number='" + qu_number + '\'' +
                '}';
    }
}
