package it.garlevan.app.queuemetrics.caricamento.QA;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.payroll.internalDataAnalysis;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class getMissingInfoForGrading implements TpfProcessorInterface {
    @Override
    public void doRun(HttpServletRequest request, ServletContext context, Connection con)
            throws  UserException, OptiLockException, TechException {

        HttpSession session = request.getSession();
        LContext l = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser u = (LUser) session.getAttribute("TPF_USER");

        doRunExternal(l, decoder, u, request, context, con);
    }

    /**
     * Finds the call by its Asterisk id near the given start time and fills the context for a new
     * grading in mode "I".
     */
    public static  void    doRunExternal(LContext l, LDecoder decoder, LUser u, HttpServletRequest request, ServletContext context, Connection con)
            throws TechException, UserException {
        String sAstClid = l.getS("QAE_astclid");
        String sFormName = l.getS("QAE_formName");
        String sCallStart = l.getS("QAE_CallStartDate");
        String sQueue = l.getS("QAE_queue");
        int lFormId = l.getI("QAE_formId");

        /*
          In questo caso, se e' stato fornito un form name, devo trovare l'id del form
        selezionato restituendo un errore in caso il form name non sia valido
         */

        if (sFormName.length() != 0){
            // devo trovare l'id del form
            lFormId = SQL.selectInt(con, "SELECT form_id FROM `qa_forms` WHERE " +
                    "nome_form = '" + SQL.quoteString(sFormName) + "'");

            // A form name takes precedence over QAE_formId. If the lookup yields 0, the check
            // below rejects it.
            l.putI("QAE_formId", lFormId);
        }

        if (lFormId == 0){
            throw new UserException("Invalid form name specified in the URL");
        }
        // La data e' fornita nel formato yyyy-MM-dd.HH:mm:ss
        // Ottengo la date inizio da inserire nel report per estrapolare le chiamate
        Date dtSearchStart = FA.dateAdd(U.stringToDate(sCallStart, "yyyy-MM-dd.HH:mm:ss"), Calendar.MINUTE, -60);
        // The window starts 60 minutes before the given call start and lasts 2 days. A start of
        // 10:30 on day D searches from 09:30 on D to 09:30 on D+2.
        Date dtSearchEnd = FA.dateAdd(dtSearchStart, Calendar.DATE, 2);

        // Genero ora la coda di analisi di dati per estrarre le chaimata dato l'id asterisk
        internalDataAnalysis analyzer = new internalDataAnalysis(con, request, context);

        // Imposto ora nel contesto l'inizio ricerca 1 ora prima e la fine 2 giorni dopo l'inizio
        analyzer.addStringValueOnContext(U.gtData("yyyy-MM-dd HH:mm:ss", dtSearchStart), "CODA_dtInizio");
        analyzer.addStringValueOnContext(U.gtData("yyyy-MM-dd HH:mm:ss", dtSearchEnd), "CODA_dtFine");


        // ok ora copio dal contesto originale i report richiesti dall'analyzer
        analyzer.addStringItemOnContext("QAE_astclid", "CODA_F_asteriskid");
        // The queue filter for the analysis is the requested queue.
        analyzer.addStringItemOnContext("QAE_queue", "CODA_queuesIn");

        analyzer.addStringItemOnContext("CODA_offset_orario", "CODA_offset_orario");

        analyzer.addStringItemOnContext("CODA_file", "CODA_file");
        analyzer.addStringItemOnContext("SYS_LIC_appl", "SYS_LIC_appl");
        analyzer.addStringItemOnContext("SYS_LIC_keys", "SYS_LIC_keys");

        analyzer.addLtItemOnContext("DATI_agenti", "DATI_agenti");
        analyzer.addLtItemOnContext("DATI_aliases", "DATI_aliases");


        analyzer.runAnalysis();
        LTable ltResults = analyzer.getLtResult("CODA_ltOK");

        if (ltResults.numRows() == 0){
            throw new UserException("No calls with the specified callId were found.");
        }
        else {
            // Abbiamo trovato la chiamata coi sulla base di alcuni dati, prendiamo quelli che ci servono per completare il form e avere una nuova entry
            String sCallId = ltResults.getS(0,0);
            String sAgent = ltResults.getS(0,6);
            String sAgentGroup = FA.retrieveAgentGroupId(l.getLt("DATI_agenti"), sAgent);
            String sTimestampGrading = ltResults.getS(0,9);
            String sCaller = ltResults.getS(0,1);
            // The comparison ignores case. A different call id fails here instead of grading
            // another call.
            if (sCallId.compareToIgnoreCase(sAstClid) != 0){
                throw new UserException("Error: A call with callId different from what was specified was found");
            }

            // Ho a disposizione il callid e l'agente, posso quindi estrarlo ed usarlo nella maschera di inserimento del champione
            l.putI("QAE_formId", lFormId);
            l.putS("QAE_mode", "I");
            l.putS("QAE_agent", sAgent);
            l.putS("QAE_agent_group_id", sAgentGroup);
            l.putS("QAE_call_tst", sTimestampGrading);
            // The queue written back is the requested one, not one taken from the results.
            l.putS("QAE_queue", sQueue);
            l.putS("QAE_caller", sCaller);
        }
    }
}
