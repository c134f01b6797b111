/*
 * Serves the HTML table of a call-list popup. The popup name picks the kind of call and its
 * default column list, and the taken, lost and IVR tables stored in the session context are loaded
 * into an empty QlogResult. A non-empty recipe is parsed, rewritten with the session's variable
 * decoder and applied to that result. The requested or default columns then go into a
 * PopupCacheEntry, which PopupTableRenderer is initialised with before it renders the table of the
 * chosen kind into SYS_DIRECT_PRINT.
 */
package it.garlevan.app.queuemetrics.caricamento.filteredPopup;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;
import ch.garlevan.app.queuemetrics.reports.QlogResult;
import ch.garlevan.app.queuemetrics.reports.ReportEngine;
import ch.garlevan.app.queuemetrics.reports.filters.Flt;
import ch.garlevan.app.queuemetrics.reports.filters.rewriters.RewriteClientAndCases;
import ch.garlevan.app.queuemetrics.reports.rewriters.ApplyFiltersRewriter;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import static it.garlevan.app.queuemetrics.caricamento.filteredPopup.PopupTableRenderer.*;

/**
 * Type: transaction (AJAX)
 * <p/>
 * The table of a filtered call-list popup (the AfpCallsOK/KO/IVR blocks of DetailsDO), over the
 * calls of the report last run in the session (CODA_ltOK, CODA_ltKO, CODA_ltIR):
 * AFP_popup "popupOK" (answered calls), "popupKO" (unanswered) or "popupIVR" (IVR-only);
 * AFP_recipe a filter string ("(and (CODA_F_agenteFiltro ^agent/101$))"; empty: every call);
 * AFP_columns the columns to show, ","-separated PopupTableRenderer names (OK_from, KO_queue...;
 * empty: all the layout's columns). The reply is the HTML table that PopupTableRenderer builds.
 */
public class runFilteredPopup implements TpfProcessorInterface {

    /**
     * Default columns for answered calls, in the order shown when AFP_columns is empty; each name
     * is a PopupTableRenderer constant, imported statically.
     */
    static final List<String> COLUMNS_OK = Arrays.asList(OK_tstStart, OK_from, OK_queue, OK_waitLen, OK_callLen,
            OK_oPos, OK_reason, OK_transfer, OK_agent, OK_attempts, OK_stcode, OK_nStints, OK_serverId, OK_callid,
            OK_mohEvts, OK_mohDur, OK_ivrWait, OK_ivr, OK_dnis, OK_url, OK_ivrTime, OK_callTag, OK_featsNum, OK_varsNum,
            OK_features, OK_variables);
    /**
     * Default columns for popupKO, used the same way as the answered-call list.
     */
    static final List<String> COLUMNS_KO = Arrays.asList(KO_tstStart, KO_agentOut, KO_from, KO_queue, KO_reason,
            KO_quePos, KO_waitLen, KO_oPos, KO_attempts, KO_stcode, KO_keyPress, KO_nStints, KO_serverId, KO_callid,
            KO_ivrWait, KO_dnis, KO_ivr, KO_url, KO_ivrTime, KO_callTag, KO_featsNum, KO_varsNum, KO_features,
            KO_variables);
    /**
     * Default columns for popupIVR, used the same way.
     */
    static final List<String> COLUMNS_IVR = Arrays.asList(IR_tstStart, IR_from, IR_serverId, IR_callid, IR_dnis,
            IR_ivr, IR_ivrTime, IR_goal, IR_callTag, IR_featsNum, IR_varsNum, IR_features, IR_variables);

    /**
     * An unknown popup name or an unreadable recipe gives a UserException, and a failed filter
     * expansion gives a TechException; SYS_DIRECT_PRINT is only set once every step has succeeded.
     */
    @Override
    public void doRun(HttpServletRequest request, ServletContext sc, Connection conn)
            throws UserException, OptiLockException, TechException {
        HttpSession ses = request.getSession();
        LContext oC = (LContext) ses.getAttribute("TPF_CONTESTO");
        LDecoder oDec = (LDecoder) ses.getAttribute("TPF_DECODER");
        LUser oU = (LUser) ses.getAttribute("TPF_USER");
        // The three values are trimmed, so a recipe or column list made only of blanks counts as
        // empty below.
        String popup = oC.getS("AFP_popup").trim();
        String recipe = oC.getS("AFP_recipe").trim();
        String columns = oC.getS("AFP_columns").trim();
        // the next call passes its own
        oC.eliminaPrefisso("AFP_");

        CallListPopup.Kind kind;
        List<String> defaults;
        // Names match without regard to case, so "POPUPok" also selects answered calls; kind later
        // decides which table is rendered as well.
        if (popup.equalsIgnoreCase("popupOK")) {
            kind = CallListPopup.Kind.OK;
            defaults = COLUMNS_OK;
        } else if (popup.equalsIgnoreCase("popupKO")) {
            kind = CallListPopup.Kind.KO;
            defaults = COLUMNS_KO;
        } else if (popup.equalsIgnoreCase("popupIVR")) {
            kind = CallListPopup.Kind.IVR;
            defaults = COLUMNS_IVR;
        } else {
            throw new UserException("Unknown popup: '" + popup + "'");
        }

        // Only the three call lists the popups read are filled in, from the tables the last report
        // left in the context.
        QlogResult res = QlogResult.buildEmpty();
        res.tc = FA.takenAsList(oC.getLt("CODA_ltOK"));
        res.lc = FA.lostAsList(oC.getLt("CODA_ltKO"));
        res.ir = FA.ivrAsList(oC.getLt("CODA_ltIR"));
        // With an empty recipe the lists stay unfiltered and every stored call is listed.
        if (!recipe.isEmpty()) {
            ComposableFilter filter;
            try {
                // The parsed filter is rewritten with a client-and-cases rewriter built from the
                // context's variable decoder before it is applied.
                filter = Flt.fromString(recipe).rewrite(RewriteClientAndCases.build(ReportEngine.readVariableDecoder(oC)));
            } catch (IllegalArgumentException e) {
                // A recipe the parser rejects is reported to the user with the parser's own
                // message.
                throw new UserException("The filter can't be read: " + e.getMessage());
            } catch (TpfException e) {
                // Errors while expanding the filter are treated as technical, not as the user's.
                throw new TechException("Filter expansion failed: " + e);
            }
            // The filter runs over the whole result and replaces res; only the list that matches
            // kind is rendered later.
            res = ApplyFiltersRewriter.build(filter).process(res);
        }

        PopupCache.PopupCacheEntry entry = new PopupCache.PopupCacheEntry(new CallListPopup(kind));
        // An explicit list is split on commas; blank entries, as in "OK_from,,OK_queue", are
        // skipped and names are trimmed, but they are not checked against the defaults. Every
        // column added is visible.
        for (String c : columns.isEmpty() ? defaults : U.split(columns, ",")) {
            if (!c.trim().isEmpty()) {
                entry.columns.add(new CallListPopup.ColumnInfo(c.trim(), true));
            }
        }
        PopupTableRenderer ptr = new PopupTableRenderer();
        ptr.init(oC, oDec, oU, FA.props(sc), entry);
        // OK renders the taken calls, KO the lost calls and IVR the info records.
        LTable lt = kind == CallListPopup.Kind.OK ? res.getTakenCalls()
                : kind == CallListPopup.Kind.KO ? res.getLostCalls() : res.getInfoRecords();

        // The renderer's table is turned into HTML and becomes the whole reply body.
        oC.putS("SYS_DIRECT_PRINT", ptr.render(lt).render());
        oC.putS("SYS_MIME_TYPE", "text/html;charset=UTF-8");
    }
}
