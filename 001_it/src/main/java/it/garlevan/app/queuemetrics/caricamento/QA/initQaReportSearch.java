package it.garlevan.app.queuemetrics.caricamento.QA;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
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

/**
 * Prepares the QA report search page: default dates, date-type choices and the lookup lists.
 */
public class initQaReportSearch implements TpfProcessorInterface {
    @Override
    public void doRun(HttpServletRequest request, ServletContext context, Connection con)
            throws UserException, OptiLockException, TechException {

        HttpSession session = request.getSession();
        LContext l = (LContext)session.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder)session.getAttribute("TPF_DECODER");
        LUser formUser = (LUser)session.getAttribute("TPF_USER");
        LProperties props = FA.props(context);
        int iPreviousDate = 30;


        /*
         * Si imposta nel contesto la data iniziale e quella finale relative alla ricerca personalizzata sulle form qa
         */
        if (!l.defined("QAR_dtInizio")) {

            // Predisponi la dt-ini e la dt-fine
            Date dtOggi = new Date();
            // Only set when QAR_dtInizio is absent. The default range runs from 30 days ago at
            // 00:00:00 to today at 23:59:00.
            Date dtInizio = FA.dateAdd( dtOggi, Calendar.DATE, -iPreviousDate);
            Date dtFine = FA.dateAdd( dtOggi, Calendar.DATE, 0);
            String sInizio = U.gtData("yyyy-MM-dd", dtInizio)+" 00:00:00";
            String sFine = U.gtData("yyyy-MM-dd", dtFine)+" 23:59:00";
            l.putS("QAR_dtInizio", sInizio);
            l.putS("QAR_dtFine", sFine);
        }

        /*
         * Si imposta il valore di default per la tipologia di intervallo temporale
         */
        LTable ltFTypes = new LTable();

        // 02 - form date
        ltFTypes.putI(0,0, 2);
        // Code 2 is form date and code 1 is call date. These must match the "1" and "2" values
        // stored in QAR_date_cftype.
        ltFTypes.putS(0,1, decoder.k("custrep_date_form"));
        // 01 - call date
        ltFTypes.putI(1,0, 1);
        ltFTypes.putS(1,1, decoder.k("custrep_date_call"));

        // QAR_date_cftype is set only when absent. The property default.searchQA_byCallDate
        // defaults to true, which selects 1, call date.
        l.putLt("DATI_date_cftype", ltFTypes);

        // Viene prelevato da un file di properties il flag relativo al default da utilizzare
        if (!l.defined("QAR_date_cftype")){
            // Recupera il flag dalle properties
            boolean bFlag  = props.getB("default.searchQA_byCallDate", true);
            // Se il flag e vero allora va impostato il parametro 01 altrimenti va impostato il parametro 02
            if (bFlag){
                // valore 01
                l.putS("QAR_date_cftype", "1");
            }
            else{
                // valore 02
                l.putS("QAR_date_cftype", "2");
            }
        }

        // Vengono caricati nel contesto i parametri supervisori
        LTable lt = FA.caricaSupervisori(con);
        l.putLt("DATI_supervisors", lt);

        // Vengono caricati nel contesto tutti gli utenti che hanno la chiave QA_GRADER
        lt = FA.caricaUtentiConChiave(con, "QA_GRADER");
        // Graders are the users holding the QA_GRADER key.
        l.putLt("DATI_graders", lt);

        // Contestualizzo l'elenco degli esiti
        lt = FA.loadOutcomes(con);
        l.putLt("DATI_outcomes", lt);

        // Ok ora preparo l'elenco dei tipi di grader da poter selezionare


        LTable ltType = initializeGraderTypes(decoder);


        l.putLt("DATI_graderTypes", ltType);

    }

    /**
     * Restituisce l'elenco dei tipi di riga supportati per i grader
     * @param decoder Istanza del decoder
     * @return elenco dei tipi di grader
     */
    private LTable initializeGraderTypes(LDecoder decoder) {
        LTable lt = new LTable();

        int row = 0;

        // Column 0 is the shown label and column 1 a fixed code. Row 0 is a "-" placeholder coded
        // "unknown".
        lt.putS(row,0, "-");
        lt.putS(row,1, "unknown");

        row ++;
        lt.putS(row,0, decoder.k("qa_gtype_grader"));
        lt.putS(row,1, "grader");

        row++;
        lt.putS(row,0, decoder.k("qa_gtype_agent"));
        lt.putS(row,1, "agent");

        row++;
        lt.putS(row,0, decoder.k("qa_gtype_caller"));
        lt.putS(row,1, "caller");

        return lt;
    }
}
