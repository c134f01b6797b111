/*
 * Carries a code, a message and a key as public strings that start empty rather than null, with a
 * readable toString.
 */
package ch.garlevan.app.queuemetrics.platform.pbxs.enswitch;

public class SvcResponse {

    public String code = "";
    public String message = "";
    public String key = "";

    public SvcResponse() {

    }

    @Override
    public String toString() {
        return "SvcResponse{" +
                "code=" + code +
                ", message=" + message +
                ", key=" + key +
                '}';
    }
}
