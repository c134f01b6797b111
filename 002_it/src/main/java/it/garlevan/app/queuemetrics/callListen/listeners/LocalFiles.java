/*
 * Finds recordings of the current call by listing files, matched by the call id through listFiles,
 * under a path read from the properties. Both query methods run search once and reuse ltR until
 * reset. Each file becomes a row with a cleaned name, a relative streaming URL carrying the
 * URL-encoded file, and a zero. getFQCallUrls can prefix those URLs with baseUrl.
 */
package it.garlevan.app.queuemetrics.callListen.listeners;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A listener that plugs to a shared file system and doesn't make any assumption about the file name.
 *
 *
 */
public class LocalFiles extends PluggableListener {

    LTable ltR = new LTable();
    boolean hasSearched = false;
    private static final Logger logger = LoggerFactory.getLogger(LocalFiles.class);


    public LocalFiles() {
        logger.info("$Id: LocalFiles.java,v 1.10 2015/02/08 11:25:33 devuser Exp $");
    }


    public boolean _isCallPresent() throws TechException {
        if (!hasSearched)
            search();
        return ltR.numRows() > 0;
    }

    public LTable _getCallUrls() throws TechException {
        if (!hasSearched)
            search();
        log(ltR.dump("Found"));
        return ltR;
    }

    @Override
    public LTable getFQCallUrls() throws TechException {
        // Prefixes column 1 of each row in place with baseUrl: baseUrl /qm/ turns
        // qm_popup_streamAudio.do?x into /qm/qm_popup_streamAudio.do?x. An empty baseUrl leaves
        // the rows unchanged.
        LTable R = getCallUrls();
        // Add baseUrl to the url
        if (baseUrl.length() != 0) {
            for (int i=0; i<R.numRows(); ++i) {
                String name = R.getS(i, 1);
                R.putS(i, 1, baseUrl + name);
            }
        }
        return R;
    }


    public void reset() {
        ltR = new LTable();
        hasSearched = false;
    }


    private void search() {
        String ignored = "";
        // Get our path, like c:\\asterisk\monitor\*.gsm
        String listPath = "";


        // An empty server name uses default.monitored_calls; otherwise
        // cluster.<server>.monitored_calls is used. A missing key gives an empty path.
        if (stServer.length() == 0) {
            listPath = props.getS("default.monitored_calls", "");
        } else {
            listPath = props.getS("cluster." + stServer + ".monitored_calls", "");
        }

        // Get the list of files
        ArrayList<String> opts = listFiles(listPath, stAstClid);


        for (int i = 0; i < opts.size(); i++) {
            String f = (String) opts.get(i);
            int row = ltR.numRows();
            ltR.putS(row, 0, bonificaNomeFile(f));
            ltR.putS(row, 1, "qm_popup_streamAudio.do?" + Str.urlencode(f));
            ltR.putI(row, 2, 0);
        }

        logger.info("Searching in {}.... found {} files",listPath, ltR.numRows());
        hasSearched = true;
    }

}
