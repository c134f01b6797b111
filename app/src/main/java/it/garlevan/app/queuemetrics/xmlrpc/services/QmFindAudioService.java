package it.garlevan.app.queuemetrics.xmlrpc.services;

import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.app.queuemetrics.callListen.listeners.PluggableListener;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * QM.findAudio: the recordings of a call ("callid" or "callid@server", started at inDate) with
 * the module of setting audio.server; the user needs CALLMONITOR. Block audio: a row Name, Url,
 * then one row per recording (full URLs). The location and number are not needed to find it.
 */
public class QmFindAudioService extends AnyService {

    public Map findAudio(String inUsername, String inPassword, String inCallId, String inAgent, String inLocationId,
                         String inPhoneNumber, String inDate) {
        return answer(a -> {
            logOn(inUsername, inPassword, "CALLMONITOR");
            PluggableListener pl = PluggableListener.pluggableListenerFactory(props, getLUser(), request, conn);
            List<List<String>> r = rows(new String[]{"Name", "Url"});
            try {
                pl.setCallId(new QMUId(inCallId), epoch(inDate), "", inAgent, true);
                LTable lt = pl.isCallPresent() ? pl.getFQCallUrls() : new LTable();
                for (int i = 0; i < lt.numRows(); i++) {
                    r.add(new ArrayList<>(List.of(lt.getS(i, 0), lt.getS(i, 1))));
                }
            } finally {
                pl.close();
            }
            a.put("audio", r);
        });
    }
}
