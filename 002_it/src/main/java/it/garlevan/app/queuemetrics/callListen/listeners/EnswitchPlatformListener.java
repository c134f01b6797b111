/*
 * Finds recordings of the current call through a platform console that init builds once from obU
 * and props. Both query methods go through searchIfNeeded, which runs search the first time and
 * caches the table in results until reset. search sends the server name, the call id and the start
 * time to the console. It turns each recording found into a row with a cleaned .wav name, a
 * relative streaming URL carrying an encoded recording reference, and a zero.
 */
package it.garlevan.app.queuemetrics.callListen.listeners;

import ch.garlevan.app.queuemetrics.platform.pbxs.EnswitchConsole;
import ch.garlevan.app.queuemetrics.platform.pbxs.enswitch.EnswitchInputFileCoder;
import ch.garlevan.app.queuemetrics.platform.pbxs.enswitch.SvcRecordingRecordingsList;

import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A listener that plugs to an Enswitch platform.
 *
 *
 */
public class EnswitchPlatformListener extends PluggableListener {

    private static final Logger logger = LoggerFactory.getLogger(EnswitchPlatformListener.class);

    EnswitchConsole console = null;
    /**
     * Set only when search completes; a TechException leaves it false, so the search is retried on
     * the next query.
     */
    public boolean hasSearched = false;

    // Contains the data
    public LTable results = new LTable();

    @Override
    public void init() {
        try {
            console = new EnswitchConsole();
            // If setup fails, console is left null, and every later query then throws
            // IllegalArgumentException instead of returning an empty result.
            console.setUp(obU, props, null);
        } catch (TechException e) {
            logger.error("Cannot initialize Enswitch console",e);
            console = null;
        }
    }


    @Override
    public boolean _isCallPresent() throws TechException {
        searchIfNeeded();
        return (results.numRows() > 0);
    }

    @Override
    public LTable _getCallUrls() throws TechException {
        searchIfNeeded();
        return results;
    }

    /** Forgets the last search, so the next call is searched for. */
    @Override
    public void reset() {
        results = new LTable();
        hasSearched = false;
    }

    // ------------------------- PRIVATE -------------------------


    private void searchIfNeeded() {
        if (console == null) {
            throw new IllegalArgumentException("Enswitch console appears to be non-initialized.");
        }

        if (!hasSearched) {
            try {
                search();
                this.hasSearched = true;
            } catch (TechException e) {
                logger.error("Error searching: ", e);
            }
        }
    }

    private void search() throws TechException {
        // Convert parameters
        PServer instanceName = new PServer(stServer);
        int callTime = this.callStart;
        PUnqId uniqueid = new PUnqId(stAstClid);

        // Search
        List<SvcRecordingRecordingsList> data = console.findCallRecording(instanceName, uniqueid, callTime);

        // Convert results to an LTable
        LTable newData = new LTable();
        for (SvcRecordingRecordingsList elt: data) {
            EnswitchInputFileCoder encoder = new EnswitchInputFileCoder();
            encoder.server = instanceName;
            encoder.recordGroupId = elt.recordgroup;
            encoder.recordingId = elt.recordid;
            encoder.unqId = elt.uniqueid;
            // The coder packs server, record group, record id and unique id into one string, which
            // is URL-encoded as the whole query of the streaming URL.
            String recordId = encoder.asFilename();
            // Add the data
            int row = newData.numRows();
            // The display name is the record's asteriskid with .wav appended, passed through
            // bonificaNomeFile.
            newData.putS(row, 0, bonificaNomeFile(elt.asteriskid+".wav"));
            newData.putS(row, 1, "qm_popup_streamAudio_enswitch.do?"+Str.urlencode(recordId));
            newData.putI(row, 2, 0);
        }

        // Assign
        results = newData;
    }

}
