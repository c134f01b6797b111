package ch.garlevan.app.queuemetrics.platform.pbxs.enswitch;

import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.tpf.Str;

/**
 * What identifies an Enswitch recording (server, record group, recording, call's unique id),
 * written as one name for the link that plays it (qm_popup_streamAudio_enswitch.do?name) and
 * read back from it.
 */
public class EnswitchInputFileCoder {

    public PServer server = new PServer("");
    public String recordGroupId = "";
    public String recordingId = "";
    public String unqId = "";

    /** The four parts, URL-encoded, separated by "|". */
    public String asFilename() {
        return Str.urlencode(server.getId()) + "|" + Str.urlencode(recordGroupId) + "|" + Str.urlencode(recordingId) + "|"
                + Str.urlencode(unqId);
    }

    /**
     * The recording a name of asFilename stands for.
     *
     * @throws IllegalArgumentException for a name of another form
     */
    public static EnswitchInputFileCoder fromFilename(String name) {
        String[] p = Str.s(name).split("\\|", -1);
        if (p.length != 4) {
            throw new IllegalArgumentException("Not an Enswitch recording: " + name);
        }
        EnswitchInputFileCoder c = new EnswitchInputFileCoder();
        c.server = new PServer(Str.urldecode(p[0]));
        c.recordGroupId = Str.urldecode(p[1]);
        c.recordingId = Str.urldecode(p[2]);
        c.unqId = Str.urldecode(p[3]);
        return c;
    }
}
