package it.garlevan.app.queuemetrics.caricamento.QA.grader;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.UrlSignature;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/**
 * This class just helps to create the URL for the external grader
 */
public class ExternalGraderURLHelper
{

    /** generates a url that allows to grade a call directly.
     * Input is the coordinates, output is a well-crafted URL.
     *
     * @param oReq the request
     * @param oP properties
     * @param sQmUidAst the call ID to be graded
     * @param sForm the form to grade
     * @param sCallStartDate the tstEnter date of the call to grade
     * @param sQueue the queue to grade
     * @return the complete URL to be used for grading
     */
    public static String generateURLForGrading(HttpServletRequest oReq, LProperties oP, String sQmUidAst, String sForm, String sCallStartDate, String sQueue) 
    {
        String sInterfaceURL = FA.getPublicQmBaseUrlWithSlash(oReq, oP) + "/qm_qa_gradecall.do";

        // Transform sCallStartDate (an Unix Epoch) into a valid date and time-
        String sCallStartDt = U.gtData("yyyy-MM-dd.HH:mm:ss", new Date( U.clng(sCallStartDate)*1000L ) );
        sInterfaceURL +=  "?QAE_astclid="+Str.urlencode(sQmUidAst);
        sInterfaceURL +=  "&QAE_queue="+Str.urlencode(sQueue);
        sInterfaceURL +=  "&QAE_formId="+Str.urlencode(sForm);
        sInterfaceURL +=  "&QAE_CallStartDate="+Str.urlencode(sCallStartDt);
        sInterfaceURL +=  "&QAE_ID="+generateHash( sQmUidAst, sForm, sCallStartDt, sQueue );
        return sInterfaceURL;
    }
 
    /**
     * Given the data in the request parameter, it will check if the hash
     * provided in the URL string is valid. The hash is passed in
     * the URL and is built from the callId, formId, call start date and queue.
     * Used to verify that a grading URL produced by QueueMetrics
     * is actually valid and not forged.
     * @param oC the data coming from the request
     * @return true if the hash matches the URL
     */
    public static boolean checkGradingURL( LContext oC) 
    {
        String sQSEcallId = oC.getS("QAE_astclid");
        String sQSEformId = oC.getS("QAE_formId");
        String sQSEcallStartDt = oC.getS("QAE_CallStartDate");
        String sQSEQueue = oC.getS("QAE_queue");
        String sQSEID = oC.getS("QAE_ID");
        
        String sHash = generateHash( sQSEcallId, sQSEformId, sQSEcallStartDt, sQSEQueue );
        return ( sQSEID.compareTo( sHash ) == 0 );
    }

    /** Generate the hash for the given string that will be validated afterwards:
     * an HMAC keyed with this server's secret (UrlSignature), so only this server can make it.
     *
     * @param sCallId
     * @param sFormId
     * @param sCallStartDt
     * @param sQueue
     * @return 
     */
    private static String generateHash(String sCallId, String sFormId, String sCallStartDt, String sQueue) {
        return UrlSignature.sign(sCallId + "\n" + sFormId + "\n" + sCallStartDt + "\n" + sQueue);
    }
    
    
}
