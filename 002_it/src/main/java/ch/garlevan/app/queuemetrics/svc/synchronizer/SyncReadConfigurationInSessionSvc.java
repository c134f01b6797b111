/*
 * Reads a configuration from a source chosen by the request and returns it as JSON. setRequest
 * parses the sourceInput parameter. processRequest asks CfgReaderFactory for a reader of the
 * requested kind and casts it to its concrete class to call the matching setup. It then calls read
 * once and wraps the result with OK status.
 */
package ch.garlevan.app.queuemetrics.svc.synchronizer;

import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;
import ch.garlevan.app.queuemetrics.synchronizer.cfgReaders.AmiReader;
import ch.garlevan.app.queuemetrics.synchronizer.cfgReaders.CfgReader;
import ch.garlevan.app.queuemetrics.synchronizer.cfgReaders.CfgReaderFactory;
import ch.garlevan.app.queuemetrics.synchronizer.cfgReaders.LocalFileReader;
import ch.garlevan.app.queuemetrics.synchronizer.cfgReaders.QlogDbReader;
import ch.garlevan.app.queuemetrics.synchronizer.cfgReaders.QlogReader;
import ch.garlevan.app.queuemetrics.synchronizer.cfgReaders.TestReader;
import ch.garlevan.app.queuemetrics.synchronizer.cfgReaders.UrlJsonReader;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;
import ch.garlevan.app.queuemetrics.synchronizer.handler.SynchronizerHandler;

import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

public class SyncReadConfigurationInSessionSvc extends JsonSvcV2_InSessionSvc<SyncSourceInput> {

    @Override
    public String[] withSecurityKeys() {
        return new String[] {"USRADMIN", "SYNCHRONIZER"};
    }

    /**
     * Reply body carrying the configuration read; the single-request read service returns this
     * type too.
     */
    public static class SyncGetConfJsonResponse extends OutputReply implements Serializable {
        public SConfiguration configuration;
    }

    public void setRequest(HttpServletRequest request) throws TpfException {
        doLoadFromJsonParm( request, "sourceInput", SyncSourceInput.class);
    }

    public Object processRequest() throws TechException {

        // Prepare
        CfgReaderFactory factory = new CfgReaderFactory();
        LProperties props = getProps();

        // setup of records
        SynchronizerHandler.Reader type = getInput().sourceType;
        String src  = getInput().source;

        // The casts in the switch rely on the factory returning the class matching each kind; a
        // different class makes the cast throw ClassCastException.
        CfgReader reader = factory.getCfgReader(type);

        switch (type) {
            // Cluster and single AMI kinds share the same setup call with the source string.
            case SOURCETYPE_AMI_CLUSTER:
                ((AmiReader) reader).setup(src, props);
                break;
            case SOURCETYPE_AMI_SINGLE:
                ((AmiReader) reader).setup(src, props);
                break;
            case SOURCETYPE_FILE:
                ((LocalFileReader) reader).setup(src, props);
                break;
            case SOURCETYPE_QUEUELOG:
                ((QlogReader) reader).setup(src, props);
                break;
            // This kind and SOURCETYPE_CURRENT are set up with the service's connection, so the
            // source string is not used for them.
            case SOURCETYPE_QUEUELOGDB:
                ((QlogDbReader) reader).setup(this.getConnection(), props);
                break;
            case SOURCETYPE_URL:
                ((UrlJsonReader) reader).setup(src, props);
                break;
            case SOURCETYPE_CURRENT:
                ((TestReader) reader).setup(this.getConnection(), props);
                break;
        }


        // Run
        SyncGetConfJsonResponse out = new SyncGetConfJsonResponse();
        // read runs after setup, and its configuration is placed in the reply as returned.
        out.configuration = reader.read();
        out.setup(OutputReply.Status.OK, 0);

        return out;
    }


}
