/*
 * Finds recordings of the current call by asking an XML-RPC audio server, whose address comes from
 * the properties, for the call's stored files. Both query methods run search once and reuse ltR
 * until reset. Each recording becomes a row holding its description, its data URL and a zero.
 */
package it.garlevan.app.queuemetrics.callListen.listeners;

import it.garlevan.app.queuemetrics.xmlrpc.FindAudioViaXmlRpc;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClassicXmlRpcRecordings extends PluggableListener {
    LTable ltR = new LTable();
    boolean hasSearched = false;
    private static final Logger logger = LoggerFactory.getLogger(ClassicXmlRpcRecordings.class);


    public ClassicXmlRpcRecordings() {
        log("$Id: ClassicXmlRpcRecordings.java,v 1.11 2015/02/08 11:25:33 devuser Exp $");
    }


    public boolean _isCallPresent() throws TechException {
        if (!hasSearched)
            search();
        return ltR.numRows() > 0;
    }

    public LTable _getCallUrls() throws TechException {
        if (!hasSearched)
            search();
        // Each fetch of the URLs logs a dump of the table, even when the result came from the
        // cache.
        log(ltR.dump("Found"));
        return ltR;
    }

    public void reset() {
        ltR = new LTable();
        hasSearched = false;
    }

    private void search()  throws TechException {

        String errors = "";
        String rpcAddr = "";
        // An empty server name reads the default address; otherwise the per-cluster key is used,
        // so server X reads cluster.X.audioRpcServer. A missing key yields an empty address.
        if (stServer.length() == 0) {
            rpcAddr = props.getS("default.audioRpcServer", "");
        } else {
            rpcAddr = props.getS("cluster." + stServer + ".audioRpcServer", "");
        }

        FindAudioViaXmlRpc xmlRpc = new FindAudioViaXmlRpc();
        xmlRpc.setServerUrl(rpcAddr);
        xmlRpc.setAsteriskCallId(stAstClid);
        xmlRpc.setAsteriskServerId(stServer);
        // The current user's id and login are sent with the request along with the call and server
        // ids.
        xmlRpc.setCurrentUser(inUserId, stUser);


        xmlRpc.queryStoredFile();
        // A failed query, or a call the server doesn't know, adds no rows but still marks the
        // search done, so it is not retried until reset.
        if (xmlRpc.boQueryOk && xmlRpc.boCallFound) {
            for (FoundRecording foundRecording : xmlRpc.lRecordings) {
                int row = ltR.numRows();
                ltR.putS(row, 0, foundRecording.description);
                ltR.putS(row, 1, foundRecording.dataUrl);
                ltR.putI(row, 2, 0);
            }
        }


        logger.info("$Id: ClassicXmlRpcRecordings.java,v 1.11 2015/02/08 11:25:33 devuser Exp $ is searching.... found " + ltR.numRows() + " files");
        hasSearched = true;
    }

}
