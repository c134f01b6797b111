package it.garlevan.app.queuemetrics.thirdparty.export.jobs;

import it.garlevan.app.queuemetrics.thirdparty.export.manifest.ManifestXML;
import it.garlevan.app.queuemetrics.thirdparty.export.manifest.ManifestXMLMP3_QA;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * The handlers of the export jobs (export_jobs.job_handler): what a job writes beside the
 * recordings.
 */
public class ExportJobList {

    /** manifest.xml of the calls and their files */
    public static final int XML_MANIFEST = 1;
    /** manifest.xml, and each MP3 recording tagged (ID3) with its call and QA information */
    public static final int XML_MANIFEST_MP3_QA = 2;

    public static ExportJob buildExportJob(int handlerId) throws TechException {
        switch (handlerId) {
            case XML_MANIFEST:
                return new ExportJob(new ManifestXML());
            case XML_MANIFEST_MP3_QA:
                return new ExportJob(new ManifestXMLMP3_QA());
            default:
                throw new TechException("Unknown export job handler: " + handlerId);
        }
    }

    /**
     * The handlers for the job editor: column 0 the id, column 1 the name.
     */
    public static LTable populateHandlerSelector() {
        LTable lt = new LTable();
        lt.putI(0, 0, XML_MANIFEST);
        lt.putS(0, 1, "XML manifest");
        lt.putI(1, 0, XML_MANIFEST_MP3_QA);
        lt.putS(1, 1, "XML manifest, MP3 files tagged with QA information");
        return lt;
    }
}
