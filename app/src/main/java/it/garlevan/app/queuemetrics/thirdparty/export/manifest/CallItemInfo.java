package it.garlevan.app.queuemetrics.thirdparty.export.manifest;

/**
 * One exported call in a manifest: the call and the files its recordings were saved to.
 */
public class CallItemInfo {

    /**
     * The call, as the report analysis gives it.
     */
    public static class CallInfo {
        public String uniqueId = "";
        /** When the call started, Unix time in seconds */
        public long timeStart = 0;
        public String queue = "";
        public String agent = "";
        /** Talk time in seconds */
        public String talkTime = "";
        /** How it ended, e.g. COMPLETECALLER */
        public String callStatus = "";
        /** True when the call has QA forms filled in (qa_data) */
        public boolean qaInfoPresent = false;
    }

    public CallInfo callInfo = new CallInfo();

    /** The number of files (chunks) of the call's recording */
    public int chunksNumber = 0;

    /** The files in the output folder, comma-separated */
    public String localFileNames = "";
}
