/*
 * Builds the HTML SmartTable for a filtered call-list popup, using the OK, KO or IVR layout that
 * the popup definition in the cached entry selects. Call init first: it stores the context,
 * decoder, user, properties and cache entry, and it precomputes the queue-name map, the close-call
 * permission and the two screen-pop URLs that some column decorators need. render then walks the
 * entry's column list in order. For each visible column whose name matches one of the constants,
 * it adds a sortable column bound to a fixed index of the source table. Each layout ends with the
 * same trailing detail column and CSS classes.
 */
package it.garlevan.app.queuemetrics.caricamento.filteredPopup;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.BasicDO;
import it.garlevan.app.queuemetrics.smartTableDecorators.CallTagDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.DNISDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.FeatureDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.IVRDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.MultiOutcomeDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.NStintsDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.ScreenpopUrlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.VariableDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.agentiDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.disconnectionDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.nomeCodaDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.popupOkKoDetailDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.secondDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.timestampUnixDecor;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.util.Map;

/**
 * Holds per-popup state that only init fills in. Calling render on a fresh instance throws a
 * NullPointerException, because entry is still null when render reads entry.popupDef.
 */
public class PopupTableRenderer {
    /**
     * Column names for the OK layout. Matching is equalsIgnoreCase against ColumnInfo.colName, so
     * the string values count, not the field names. For example, OK_tstStart matches "OK_tstEnter"
     * and OK_featsNum matches "OK_featuresNum", so renaming a value breaks matching for stored
     * column lists that use the old text.
     */
    public static final String OK_tstStart = "OK_tstEnter";
    public static final String OK_from = "OK_from";
    public static final String OK_queue = "OK_queue";
    public static final String OK_waitLen = "OK_waitLen";
    public static final String OK_callLen = "OK_callLen";
    public static final String OK_oPos = "OK_oPos";
    public static final String OK_reason = "OK_reason";
    public static final String OK_agent = "OK_agent";
    public static final String OK_attempts = "OK_attempts";
    public static final String OK_stcode = "OK_stcode";
    public static final String OK_nStints = "OK_nStints";
    public static final String OK_serverId = "OK_serverId";
    public static final String OK_callid = "OK_callid";
    public static final String OK_mohEvts = "OK_mohEvts";
    public static final String OK_mohDur = "OK_mohDur";
    public static final String OK_ivrWait = "OK_ivrWait";
    public static final String OK_dnis = "OK_dnis";
    public static final String OK_ivr = "OK_ivr";
    public static final String OK_url = "OK_url";
    public static final String OK_ivrTime = "OK_ivrTime";
    public static final String OK_callTag = "OK_callTag";
    public static final String OK_featsNum = "OK_featuresNum";
    public static final String OK_varsNum = "OK_varsNum";
    public static final String OK_transfer = "OK_transfer";
    public static final String OK_features = "OK_features";
    public static final String OK_variables = "OK_variables";

    /**
     * Column names for the KO layout, matched case-insensitively in renderKO. As with the OK set,
     * values such as "KO_tstEnter" and "KO_featuresNum" differ from their field names.
     */
    public static final String KO_tstStart = "KO_tstEnter";
    public static final String KO_agentOut = "KO_agentOut";
    public static final String KO_from = "KO_from";
    public static final String KO_queue = "KO_queue";
    public static final String KO_reason = "KO_reason";
    public static final String KO_quePos = "KO_quePos";
    public static final String KO_waitLen = "KO_waitLen";
    public static final String KO_oPos = "KO_oPos";
    public static final String KO_attempts = "KO_attempts";
    public static final String KO_stcode = "KO_stcode";
    public static final String KO_keyPress = "KO_keyPress";
    public static final String KO_nStints = "KO_nStints";
    public static final String KO_serverId = "KO_serverId";
    public static final String KO_callid = "KO_callid";
    public static final String KO_ivrWait = "KO_ivrWait";
    public static final String KO_dnis = "KO_dnis";
    public static final String KO_ivr = "KO_ivr";
    public static final String KO_url = "KO_url";
    public static final String KO_ivrTime = "KO_ivrTime";
    public static final String KO_callTag = "KO_callTag";
    public static final String KO_featsNum = "KO_featuresNum";
    public static final String KO_varsNum = "KO_varsNum";
    public static final String KO_features = "KO_features";
    public static final String KO_variables = "KO_variables";

    /**
     * Column names for the IVR layout, prefixed "IR_", matched only in renderIVR. As in the other
     * sets, "IR_tstEnter" and "IR_featuresNum" differ from their field names.
     */
    public static final String IR_tstStart = "IR_tstEnter";
    public static final String IR_from = "IR_from";
    public static final String IR_serverId = "IR_serverId";
    public static final String IR_callid = "IR_callid";
    public static final String IR_dnis = "IR_dnis";
    public static final String IR_ivr = "IR_ivr";
    public static final String IR_ivrTime = "IR_ivrTime";
    public static final String IR_goal = "IR_goal";
    public static final String IR_callTag = "IR_callTag";
    public static final String IR_featsNum = "IR_featuresNum";
    public static final String IR_varsNum = "IR_varsNum";
    public static final String IR_features = "IR_features";
    public static final String IR_variables = "IR_variables";


    /**
     * Supplies popupDef, which picks the layout in render, and columns, whose order and visible
     * flags set which columns appear and in what order.
     */
    public PopupCache.PopupCacheEntry entry = null;
    public LDecoder      oDec = null;
    public LContext      oC   = null;
    public LUser         oU   = null;
    public LProperties   lProps = null;

    /**
     * Built in init from the DATI_code table and handed to every nomeCodaDecor for the queue
     * column. It stays null until init runs.
     */
    Map<String, String>    hmNomiCode   = null;

    /**
     * Result of BasicDO.possoChiudereChiamate for this user and context, computed once in init and
     * passed into both disconnectionDecor instances.
     */
    boolean boChiudiChiamata = false;
    /**
     * queueURL is "" unless initUrlForReportingQueue finds exactly one reported queue in
     * DATI_code. defaultURL comes from Props.defaultCrmApp. Both go to ScreenpopUrlDecor.
     */
    String  queueURL, defaultURL;


    /**
     * The fields must be assigned before the derived values are computed, because those calls read
     * this.oC, this.oU and this.lProps. initUrlForReportingQueue runs last since it reads oC.
     */
    public void init (LContext oC, LDecoder oDec, LUser oU, LProperties lProps, PopupCache.PopupCacheEntry entry) {
        this.oC = oC;
        this.oDec = oDec;
        this.oU = oU;
        this.lProps = lProps;
        this.entry = entry;

        // Uses the same DATI_code table that initUrlForReportingQueue scans for the queue URL.
        hmNomiCode = logCodeLib.ottieneNomiCodeSemplici(this.oC.getLt("DATI_code"));
        boChiudiChiamata = BasicDO.possoChiudereChiamate(this.oU, this.oC);

        defaultURL = Props.defaultCrmApp(this.lProps);
        initUrlForReportingQueue();
    }

    /**
     * Leaves queueURL at "" when CODA_composizione lists several queues or no row matches.
     * Otherwise it resolves the name with FA.trovaNomeCoda and copies column 7 of the matching
     * DATI_code row. For example, "q1|q2" returns at once with "". The loop does not break, so if
     * several rows match, the last one wins.
     */
    private void initUrlForReportingQueue () {
        this.queueURL = "";
        LTable lt = oC.getLt("DATI_code");
        String n = oC.getS("CODA_composizione");

        // A URL is only picked when a single queue is being reported
        if (n.contains("|")) { return; }
        // The comparison below is exact and case-sensitive: compareTo must return 0 against column
        // 0 of each row.
        n = FA.trovaNomeCoda(n, lt);
        for (int i = 0; i < lt.numRows(); i++) {
            if ( n.compareTo(lt.getS(i, 0)) == 0){
                queueURL = lt.getS(i, 7);
            }
        }
    }

    /**
     * The checks run in the order OK, KO, IVR, and the first true one wins. If none holds, an
     * IllegalArgumentException is thrown. The column indices used by each layout refer to columns
     * of the lt passed here, so lt must have the shape that layout expects.
     */
    public SmartTable render (LTable lt) {
        if (entry.popupDef.isForCallsOk()) { return renderOK(lt); }
        if (entry.popupDef.isForCallsKo()) { return renderKO(lt); }
        if (entry.popupDef.isForCallsIvr()){ return renderIVR(lt); }
        throw new IllegalArgumentException("Unknown table for render???");
    }

    /**
     * Builds the OK table with id T_callsOk on the given rows. Header labels come from oDec.k
     * keys.
     */
    private SmartTable renderOK (LTable lt) {
        SmartTable st = new SmartTable("T_callsOk", lt);
        st.setDecoder(oDec);

        // Prepare decoders for lookup
        LTable tENTRY_ivr = oC.getLt("DATI_decode_ivr");
        // The IVR, DNIS and feature lookup tables are fetched once here and shared by the
        // decorators created in the loop.
        LTable tENTRY_dnis = oC.getLt("DATI_decode_dnis");
        LTable tFeatures = oC.getLt("DATI_call_features");

        // Display order follows entry.columns, not the order of the constants. Hidden entries and
        // names that match no constant are skipped without error. Each addSortableColumn call
        // takes a translated header, a source column index, a string argument, an optional
        // decorator and a type code.
        for (int x = 0; x < entry.columns.size(); x++) {
            CallListPopup.ColumnInfo ci = (CallListPopup.ColumnInfo) entry.columns.get(x);
            if (ci.visible) {
                String name = ci.colName;
                // The 13 and 0 passed to disconnectionDecor in the reason column are the same
                // indices that the server and call-id columns read in this layout. The url column
                // also reads index 0 and passes mode 0 to ScreenpopUrlDecor, while renderKO passes
                // 1.
                if (name.equalsIgnoreCase(OK_tstStart)) { st.addSortableColumn(oDec.k("cld_date"), 25, "150", new timestampUnixDecor(), "Ds"); }
                else if (name.equalsIgnoreCase(OK_from)) { st.addSortableColumn(oDec.k("cld_caller"), 1, "150", "T"); }
                else if (name.equalsIgnoreCase(OK_queue)) { st.addSortableColumn(oDec.k("cld_queue"), 8, "100", new nomeCodaDecor(this.hmNomiCode), "T"); }
                else if (name.equalsIgnoreCase(OK_waitLen)) { st.addSortableColumn(oDec.k("cld_wait"), 3, "50", new secondDecor(), "Nt"); }
                else if (name.equalsIgnoreCase(OK_callLen)) { st.addSortableColumn(oDec.k("cld_duration"), 4, "50", new secondDecor(), "Nt"); }
                else if (name.equalsIgnoreCase(OK_oPos)) { st.addSortableColumn(oDec.k("cld_opos"), 15, "30", "Nt"); }
                else if (name.equalsIgnoreCase(OK_reason)) { st.addSortableColumn(oDec.k("cld_disconnection"), 5, "100", new disconnectionDecor(true, boChiudiChiamata, 13, 0), "T"); }
                else if (name.equalsIgnoreCase(OK_transfer)) { st.addSortableColumn(oDec.k("cld_transfer_to"), 7, "100", "T"); }
                else if (name.equalsIgnoreCase(OK_agent)) { st.addSortableColumn(oDec.k("cld_handled_by"), 6, "150", new agentiDecor(this.oC.getLt("DATI_agenti")), "T"); }
                else if (name.equalsIgnoreCase(OK_attempts)) { st.addSortableColumn(oDec.k("cld_attempts"), 10, "50", "N"); }
                else if (name.equalsIgnoreCase(OK_stcode)) {  st.addSortableColumn(oDec.k("cld_status_code"), 12, "50", new MultiOutcomeDecor(2, oC.getLt("DATI_call_status")), "T");; }
                else if (name.equalsIgnoreCase(OK_nStints)) {  st.addSortableColumn(oDec.k("cld_stints"), 14, "50", new NStintsDecor(), "N");; }
                else if (name.equalsIgnoreCase(OK_serverId)) { st.addSortableColumn(oDec.k("cld_server"), 13, "50", "T"); }
                else if (name.equalsIgnoreCase(OK_callid)) { st.addSortableColumn(oDec.k("cld_asterisk_call_id"), 0, "50", "T"); }
                else if (name.equalsIgnoreCase(OK_mohEvts)) { st.addSortableColumn(oDec.k("cld_asterisk_mohevts"), 22, "50", "N"); }
                else if (name.equalsIgnoreCase(OK_mohDur)) { st.addSortableColumn(oDec.k("cld_asterisk_mohdur"), 23, "50", new secondDecor(), "Nt"); }
                else if (name.equalsIgnoreCase(OK_ivrWait)) { st.addSortableColumn(oDec.k("cld_asterisk_ivrwait"), 24, "50", new secondDecor().setInvalidValue(-1, ""), "Nt"); }
                else if (name.equalsIgnoreCase(OK_ivr)) { st.addSortableColumn(oDec.k("cld_asterisk_ivr"), 17, "100", new IVRDecor(tENTRY_ivr), "T"); }
                else if (name.equalsIgnoreCase(OK_dnis)) { st.addSortableColumn(oDec.k("cld_asterisk_dnis"), 16, "100", new DNISDecor(tENTRY_dnis), "T"); }
                else if (name.equalsIgnoreCase(OK_url)) {   st.addSortableColumn(oDec.k("cld_nbsp"), 0, "18", new ScreenpopUrlDecor(this.queueURL, this.defaultURL, 0), "T"); }
                else if (name.equalsIgnoreCase(OK_ivrTime)) { st.addSortableColumn(oDec.k("cld_ivr_time"), 26, "50", new secondDecor(), "Nt"); }
                else if (name.equalsIgnoreCase(OK_callTag)) { st.addSortableColumn(oDec.k("cld_calltag"), 28, "100", new CallTagDecor(oC.getLt("DATI_call_tags")), "T"); }
                else if (name.equalsIgnoreCase(OK_featsNum)) { st.addSortableColumn(oDec.k("cld_featuresnum"), 30, "50", "N"); }
                else if (name.equalsIgnoreCase(OK_varsNum)) { st.addSortableColumn(oDec.k("cld_variablesnum"), 29, "50", "N"); }
                else if (name.equalsIgnoreCase(OK_features)) { st.addSortableColumn(oDec.k("cld_features"), 33, "50", new FeatureDecor(tFeatures), "T"); }
                else if (name.equalsIgnoreCase(OK_variables)) { st.addSortableColumn(oDec.k("cld_variables"), 33, "50", new VariableDecor(), "T"); }
            }
        }

        // Always appended after the loop, even when no column is visible. It is added with
        // addColumn rather than addSortableColumn, reads index 0 and uses the OK variant of the
        // detail decorator.
        st.addColumn(oDec.k("cld_nbsp"), 0, "18", popupOkKoDetailDecor.buildOK());
        // The same class string is applied in all three layouts, so a style change must be
        // repeated in each.
        st.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-100");

        return st;
    }

    /**
     * Has the same structure as renderOK, but the table id is T_callsKO and the source indices
     * follow the KO row layout. For example, the date is read from index 22 here and from 25 in
     * the OK table, so indices cannot be copied between layouts.
     */
    private SmartTable renderKO(LTable lt) {
        SmartTable st = new SmartTable("T_callsKO", lt);
        st.setDecoder(oDec);

        // The lookup tables are loaded once per render and shared by the IVR, DNIS and feature
        // decorators below.
        LTable tENTRY_ivr = oC.getLt("DATI_decode_ivr");
        LTable tENTRY_dnis = oC.getLt("DATI_decode_dnis");
        LTable tFeatures = oC.getLt("DATI_call_features");

        // Iterates the entry's columns in stored order, skipping entries whose visible flag is
        // false and names outside the KO set.
        for (int x = 0; x < entry.columns.size(); x++) {
            CallListPopup.ColumnInfo ci = (CallListPopup.ColumnInfo) entry.columns.get(x);
            if (ci.visible) {
                String name = ci.colName;
                // In the reason column, disconnectionDecor gets false and the indices 12 and 0,
                // which match the KO server and call-id columns. The agent column here reads index
                // 17 through agentiDecor on DATI_agenti, and ScreenpopUrlDecor is given mode 1.
                if (name.equalsIgnoreCase(KO_tstStart)) { st.addSortableColumn(oDec.k("cld_date"), 22, "150", new timestampUnixDecor(), "Ds"); }
                else if (name.equalsIgnoreCase(KO_agentOut)) { st.addSortableColumn(oDec.k("cld_agent"), 17, "150", new agentiDecor(this.oC.getLt("DATI_agenti")), "T"); }
                else if (name.equalsIgnoreCase(KO_from)) { st.addSortableColumn(oDec.k("cld_caller"), 1, "150", "T"); }
                else if (name.equalsIgnoreCase(KO_queue)) { st.addSortableColumn(oDec.k("cld_queue"), 6, "100", new nomeCodaDecor(this.hmNomiCode), "T"); }
                else if (name.equalsIgnoreCase(KO_reason)) { st.addSortableColumn(oDec.k("cld_disconnection"), 3, "150", new disconnectionDecor(false, boChiudiChiamata, 12, 0), "T"); }
                else if (name.equalsIgnoreCase(KO_quePos)) { st.addSortableColumn(oDec.k("cld_position"), 4, "90", "Nt"); }
                else if (name.equalsIgnoreCase(KO_waitLen)) { st.addSortableColumn(oDec.k("cld_wait"), 5, "80", new secondDecor(), "Nt"); }
                else if (name.equalsIgnoreCase(KO_oPos)) { st.addSortableColumn(oDec.k("cld_opos"), 14, "30", "Nt"); }
                else if (name.equalsIgnoreCase(KO_attempts)) { st.addSortableColumn(oDec.k("cld_attempts"), 8, "50", "N"); }
                else if (name.equalsIgnoreCase(KO_stcode)) { st.addSortableColumn(oDec.k("cld_status_code"), 10, "50", new MultiOutcomeDecor(2, oC.getLt("DATI_call_status")), "T"); }
                else if (name.equalsIgnoreCase(KO_keyPress)) { st.addSortableColumn(oDec.k("cld_key"), 11, "50", "T"); }
                else if (name.equalsIgnoreCase(KO_nStints)) { st.addSortableColumn(oDec.k("cld_stints"), 13, "50", new NStintsDecor(), "N"); }
                else if (name.equalsIgnoreCase(KO_serverId)) { st.addSortableColumn(oDec.k("cld_server"), 12, "50", "T"); }
                else if (name.equalsIgnoreCase(KO_callid)) { st.addSortableColumn(oDec.k("cld_asterisk_call_id"), 0, "150", "Nt"); }
                else if (name.equalsIgnoreCase(KO_ivrWait)) { st.addSortableColumn(oDec.k("cld_asterisk_ivrwait"), 21, "50", new secondDecor().setInvalidValue(-1, ""), "Nt"); }
                else if (name.equalsIgnoreCase(KO_ivr)) { st.addSortableColumn(oDec.k("cld_asterisk_ivr"), 16, "100", new IVRDecor(tENTRY_ivr), "T"); }
                else if (name.equalsIgnoreCase(KO_dnis)) { st.addSortableColumn(oDec.k("cld_asterisk_dnis"), 15, "100", new DNISDecor(tENTRY_dnis), "T"); }
                else if (name.equalsIgnoreCase(KO_url)) {  st.addSortableColumn(oDec.k("cld_nbsp"), 0, "18", new ScreenpopUrlDecor(this.queueURL, this.defaultURL, 1), "T"); }
                else if (name.equalsIgnoreCase(KO_ivrTime)) { st.addSortableColumn(oDec.k("cld_ivr_time"), 23, "50", new secondDecor(), "Nt"); }
                else if (name.equalsIgnoreCase(KO_callTag)) { st.addSortableColumn(oDec.k("cld_calltag"), 25, "100", new CallTagDecor(oC.getLt("DATI_call_tags")), "T"); }
                else if (name.equalsIgnoreCase(KO_featsNum)) { st.addSortableColumn(oDec.k("cld_featuresnum"), 27, "50", "N"); }
                else if (name.equalsIgnoreCase(KO_varsNum)) { st.addSortableColumn(oDec.k("cld_variablesnum"), 26, "50", "N"); }
                else if (name.equalsIgnoreCase(KO_features)) { st.addSortableColumn(oDec.k("cld_features"), 29, "50", new FeatureDecor(tFeatures), "T"); }
                else if (name.equalsIgnoreCase(KO_variables)) { st.addSortableColumn(oDec.k("cld_variables"), 29, "50", new VariableDecor(), "T"); }
            }
        }

        // The trailing detail column uses buildKO and is added whatever columns are visible.
        st.addColumn(oDec.k("cld_nbsp"), 0, "18", popupOkKoDetailDecor.buildKO());
        // Same CSS classes as the other two layouts.
        st.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-100");

        return st;
    }

    /**
     * Builds the IVR table with id T_callsIVR. Compared with the other layouts, it has no queue,
     * agent, disconnection or screen-pop URL columns, and it adds a goal column read from index 7.
     */
    private SmartTable renderIVR(LTable lt) {
        SmartTable st = new SmartTable("T_callsIVR", lt);
        st.setDecoder(oDec);

        // Prepare decoders for lookup
        LTable tENTRY_ivr = oC.getLt("DATI_decode_ivr");
        LTable tENTRY_dnis = oC.getLt("DATI_decode_dnis");
        LTable tFeatures = oC.getLt("DATI_call_features");

        // As in the other layouts, visible columns are added in the entry's order, and names
        // outside the IR_ set are ignored.
        for (int x = 0; x < entry.columns.size(); x++) {
            CallListPopup.ColumnInfo ci = (CallListPopup.ColumnInfo) entry.columns.get(x);
            if (ci.visible) {
                String name = ci.colName;
                // Indices here follow the IVR row layout: the call id is at 0, the caller at 1,
                // the server at 2, the DNIS at 3 and the date at 4.
                if (name.equalsIgnoreCase(IR_tstStart)) {  st.addSortableColumn(oDec.k("cld_date"), 4, "150", new timestampUnixDecor(), "Ds");; }
                else if (name.equalsIgnoreCase(IR_from)) {  st.addSortableColumn(oDec.k("cld_caller"), 1, "150", "T");; }
                else if (name.equalsIgnoreCase(IR_serverId)) {  st.addSortableColumn(oDec.k("cld_server"), 2, "50", "T");; }
                else if (name.equalsIgnoreCase(IR_callid)) {  st.addSortableColumn(oDec.k("cld_asterisk_call_id"), 0, "150", "Nt");; }
                else if (name.equalsIgnoreCase(IR_ivr)) {  st.addSortableColumn(oDec.k("cld_asterisk_ivr"), 5, "100", new IVRDecor(tENTRY_ivr), "T");; }
                else if (name.equalsIgnoreCase(IR_dnis)) {  st.addSortableColumn(oDec.k("cld_asterisk_dnis"), 3, "100", new DNISDecor(tENTRY_dnis), "T");; }
                else if (name.equalsIgnoreCase(IR_ivrTime)) {  st.addSortableColumn(oDec.k("cld_ivr_time"), 6, "50", new secondDecor(), "Nt");; }
                else if (name.equalsIgnoreCase(IR_goal)) {  st.addSortableColumn(oDec.k("cld_goal"), 7, "50", "Nt");; }
                else if (name.equalsIgnoreCase(IR_callTag)) {  st.addSortableColumn(oDec.k("cld_calltag"), 9, "100", new CallTagDecor(oC.getLt("DATI_call_tags")), "T");; }
                else if (name.equalsIgnoreCase(IR_featsNum)) {  st.addSortableColumn(oDec.k("cld_featuresnum"), 11, "50", "N");; }
                else if (name.equalsIgnoreCase(IR_varsNum)) {  st.addSortableColumn(oDec.k("cld_variablesnum"), 10, "50", "N");; }
                else if (name.equalsIgnoreCase(IR_features)) {  st.addSortableColumn(oDec.k("cld_features"), 12, "50", new FeatureDecor(tFeatures), "T");; }
                else if (name.equalsIgnoreCase(IR_variables)) {  st.addSortableColumn(oDec.k("cld_variables"), 12, "50", new VariableDecor(), "T");; }
            }
        }

        // The IVR detail column comes from buildIVR and is appended after all configured columns.
        st.addColumn(oDec.k("cld_nbsp"), 0, "18", popupOkKoDetailDecor.buildIVR());
        st.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-100");

        // The caller receives the configured table.
        return st;

    }



}
