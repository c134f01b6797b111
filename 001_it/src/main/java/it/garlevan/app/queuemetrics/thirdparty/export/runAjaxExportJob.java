/*
 * Runs one round of an export job per request, or records that the job has stopped. The job id,
 * round number, handler id, parameters, name and output folder all come from the session context.
 * When EXPORT_JOB_END is 0, a job of the handler's type is built, configured, run for the current
 * round and disposed, and its download progress, manifest progress and status text are collected.
 * Otherwise the job's row in export_jobs gets status 'S'. Either way the results go back into the
 * context under JSON_* keys, and the round number is advanced for the next call.
 */
package it.garlevan.app.queuemetrics.thirdparty.export;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.callListen.listeners.PluggableListener;
import it.garlevan.app.queuemetrics.thirdparty.export.jobs.ExportJob;
import it.garlevan.app.queuemetrics.thirdparty.export.jobs.ExportJobList;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Advances one step through an export job, or marks it as stopped
 * when the job has been ended.
 */
public class runAjaxExportJob implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest request, ServletContext application, Connection conn)
            throws TechException, UserException {

        HttpSession session = request.getSession();
        LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser utente = (LUser) session.getAttribute("TPF_USER");

        int jobId = ctx.getI("EXPORT_JOB_id");
        int roundNo = ctx.getI("EXPORT_JOB_roundNo");
        int jobHandlerId = ctx.getI("EXPORT_JOB_handlerID");


        String errormsg = "";
        int avanzamentoDownloads = 0;
        int avanzamentoManifest = 0;
        String comment = "";

        LProperties props = FA.props(application);

        // Any nonzero EXPORT_JOB_END counts as ended. For example, 2 gives terminated = true, and
        // no job is run in this request.
        boolean terminated = (ctx.getI("EXPORT_JOB_END") == 0) ? false : true;

        if (terminated == false) {

            // A new listener is built for every round and handed to the job through the setter
            // chain below.
            PluggableListener pl = PluggableListener.pluggableListenerFactory(props,
                    utente, request, conn);

            try {
                ExportJob job = ExportJobList.buildExportJob(jobHandlerId);
                job.setConnection(conn)
                        .setLUser(utente)
                        .setLProperies(props)
                        .setLContext(ctx)
                        .setDecoder(decoder)
                        .setParameters(ctx.getS("EXPORT_JOB_parameters"))
                        .setParameter("EXPORT_JOB_parameters_string", ctx.getS("EXPORT_JOB_parameters"))
                        .setParameter("EXPORT_JOB_name", ctx.getS("EXPORT_JOB_name"))
                        .setOutputDirectory(ctx.getS("EXPORT_JOB_folder"))
                        .setPluggableListener(pl);

                // The round number comes from the context and is raised by one at the end of each
                // request, so repeated requests pass consecutive rounds to the job.
                job.run(jobId, roundNo);

                avanzamentoDownloads = job.getStatoAvanzamentoDownloads();
                avanzamentoManifest = job.getStatoAvanzamentoManifest();
                comment = job.getStatusDescription();

                job.dispose();
            } catch (Throwable t) {
                // Any Throwable, Errors included, becomes text in JSON_errormsg instead of
                // propagating. Progress values not yet read stay at 0 and the comment stays empty.
                errormsg = U.stringifyException(t) ;
            }

        } else {
            // The same statement that sets the 'S' status also raises sys_optilock by one.
            SQL.execSql(conn,
                    "UPDATE export_jobs "
                            + "      SET job_status = 'S', "
                            + "          sys_optilock = sys_optilock + 1 "
                            + "    WHERE job_id = " + jobId);
        }

        // Set output variables
        ctx.putI("JSON_prc_calls",avanzamentoDownloads);
        ctx.putI("JSON_prc_manifest",avanzamentoManifest);
        // Unlike the progress values, which are ints, the terminated flag is written as the string
        // "1" or "0".
        ctx.putS("JSON_prc_terminated", (terminated?"1":"0")); // prc_terminated
        ctx.putS("JSON_comment", comment);
        ctx.putS("JSON_errormsg", errormsg);    // Status of the operation
        ctx.putS("JSON_dataOra",new Date().toString());
        // Advanced on every path, including a failed round and a terminated job.
        ctx.putI("EXPORT_JOB_roundNo",roundNo+1); // Next round
    }
}
