package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.app.queuemetrics.DO.SearchQuery;
import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtObjectList;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.DateTimeLocalizer;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the data objects: each one turns the results of a report analysis, held in the
 * session context, into the tables ("blocks") that its {@link #dispatch} names.
 * <p>
 * The results come from the report loader (caricaCodaFast): CODA_ltOK taken calls (LtCallsOK),
 * CODA_ltKO lost calls (LtCallsKO), CODA_ltIR IVR-only calls (LtInfoRecords), CODA_ltAgenti agent
 * sessions (LtAgents); the lookups from the session start (DATI_*). {@link #init} only keeps
 * the references; {@link #initBasicDO} reads the tables and is called by each block before it
 * computes.
 */
public abstract class BasicDO {

    protected LContext oC = null;
    protected LDecoder oDec = null;
    protected LUser oU = null;
    protected LProperties lProps = null;
    /** the path of the web app, or what the caller passes (page mode) */
    protected String stWebHere = "";
    protected SearchQuery searchQuery = null;
    protected Connection conn = null;

    /** the table the last block built */
    protected SmartTable T = null;

    protected LTable ltOK = new LTable();
    protected LTable ltKO = new LTable();
    protected LTable ltIR = new LTable();
    protected LTable ltAgenti = new LTable();

    /** 0 code, 1 description */
    protected LTable ltDecodeIVR = new LTable();
    protected LTable ltDecodeDNIS = new LTable();

    protected DateTimeLocalizer dtl = null;
    /** the time offset of the report (CODA_offset_orario, hours) as shown after a time: " (+2h)"; "" when none */
    protected String stOffsetOrario = "";

    /** the rows of the header table: 0 label, 1 value, 2 CSS class of the label */
    protected LTable ltRepDett = new LTable();

    public void init(LContext oC, LDecoder oDec, LUser oU, LProperties lProps, String owner,
                     SearchQuery searchQuery, Connection conn) {
        this.oC = oC;
        this.oDec = oDec;
        this.oU = oU;
        this.lProps = lProps;
        this.stWebHere = owner == null ? "" : owner;
        this.searchQuery = searchQuery;
        this.conn = conn;
        this.dtl = new DateTimeLocalizer(oDec);
    }

    /**
     * The block called sMethod, with the parameters of its report item.
     *
     * @throws TechException for a name the data object does not know
     */
    public abstract SmartTable dispatch(String sMethod, String sParams) throws TechException;

    /**
     * Reads the analysis results and the decoders from the context.
     */
    public void initBasicDO() {
        ltOK = oC.getLt("CODA_ltOK");
        ltKO = oC.getLt("CODA_ltKO");
        ltIR = oC.getLt("CODA_ltIR");
        ltAgenti = oC.getLt("CODA_ltAgenti");
        ltDecodeIVR = oC.getLt("DATI_decode_ivr");
        ltDecodeDNIS = oC.getLt("DATI_decode_dnis");
        int offset = U.cint(oC.getS("CODA_offset_orario"));
        stOffsetOrario = offset == 0 ? "" : " (" + (offset > 0 ? "+" : "") + offset + "h)";
    }

    public boolean possoChiudereChiamate() {
        return possoChiudereChiamate(oU, oC);
    }

    /**
     * Whether the call tables offer to close calls left open in the queue_log: the user needs the
     * key CALLMONITOR, and the report must have been run on the database (CODA_file "sql:..." or
     * empty, the default source); calls read from a file can't be closed.
     */
    public static boolean possoChiudereChiamate(LUser oU, LContext oC) {
        String file = oC.getS("CODA_file").trim();
        return oU.hasKey("CALLMONITOR") && (file.isEmpty() || file.toLowerCase().startsWith("sql:"));
    }

    /**
     * The calls behind the result tables: the taken ones, then the lost ones, as asked.
     */
    protected List<BasicCall> unifiedCallList(boolean withTaken, boolean withLost) {
        List<BasicCall> l = new ArrayList<>();
        if (withTaken) addCalls(l, ltOK);
        if (withLost) addCalls(l, ltKO);
        return l;
    }

    private static void addCalls(List<BasicCall> l, LTable lt) {
        if (lt instanceof LtObjectList) {
            for (Object o : ((LtObjectList<?>) lt).getArrayList()) {
                if (o instanceof BasicCall) l.add((BasicCall) o);
            }
        }
    }

    /**
     * The rows of a table grouped on a column: each value and its rows, values in the order met.
     */
    protected static Map<String, List<Integer>> groupRows(LTable lt, int col) {
        Map<String, List<Integer>> m = new LinkedHashMap<>();
        for (int r = 0; lt != null && r < lt.numRows(); r++) {
            m.computeIfAbsent(lt.getS(r, col), k -> new ArrayList<>()).add(r);
        }
        return m;
    }

    /**
     * The sum of a column over some rows.
     */
    protected static int sumOf(LTable lt, List<Integer> rows, int col) {
        int s = 0;
        for (int r : rows) {
            s += lt.getI(r, col);
        }
        return s;
    }

    /**
     * The description of a DNIS; "untracked" for none, the DNIS itself when it has no description.
     */
    protected String dnisLabel(String dnis) {
        return dnis.isEmpty() ? oDec.k("clok_untracked") : FA.decLt(ltDecodeDNIS, dnis);
    }

    // ------------------------------------------------------------------ header

    /**
     * Adds a row to the header table: the label of the key, its value.
     *
     * @param style the CSS class of the label cell
     */
    public void addToTable(String style, String key, String value) {
        int r = ltRepDett.numRows();
        ltRepDett.putS(r, 0, oDec.k(key));
        ltRepDett.putS(r, 1, value);
        ltRepDett.putS(r, 2, style);
    }

    /**
     * The header table built by addToTable: labels under the title, values beside them.
     */
    public SmartTable generateHeaderSmartTable(String title, String widthLabel, String widthValue) {
        SmartTable st = new SmartTable("T_repdett", ltRepDett);
        st.setDecoder(oDec);
        st.addColumn(title, 0, widthLabel, new StyledCell());
        st.addColumn("", 1, widthValue);
        return st;
    }

    /**
     * The details of the report on top of its pages: queues, period and the agent filter.
     */
    public SmartTable computeReportDetails() {
        initBasicDO();
        ltRepDett = new LTable();
        LTable ltCode = oC.getLt("DATI_code");
        String comp = oC.getS("CODA_composizione");
        if (oC.defined("DATI_showQueueComposition")) {
            addToTable("ST_TR1T", "clhdr_atomic_queues_considered", FA.decodificaNomiCode(comp, ltCode));
        } else {
            addToTable("ST_TR1T", "clhdr_atomic_queues_considered", FA.trovaNomeCoda(comp, ltCode));
        }
        addToTable("ST_TR1T", "clhdr_period_start_date",
                dtl.getDateComplete(FA.getTstsDataMysql(oC.getS("CODA_dtInizio"))) + stOffsetOrario);
        addToTable("ST_TR1T", "clhdr_period_end_date",
                dtl.getDateComplete(FA.getTstsDataMysql(oC.getS("CODA_dtFine"))) + stOffsetOrario);
        String agent = oC.getS("CODA_F_agenteFiltro");
        if (!agent.isEmpty()) {
            addToTable("ST_TR1T", "clhdr_agent", FA.decodificaDaLTable(agent, oC.getLt("DATI_agenti"), 0, 1, true));
        }
        return generateHeaderSmartTable(oDec.k("clhdr_report_details"), "250", "450");
    }

    /**
     * The link under a block that downloads it as CSV. The block is named as DOFactory.autodispatch
     * reads it: "DO.method", or "DRI.itemId" for a report item with parameters; the verb
     * qm_dynapage_export runs it again and sends its rows.
     */
    public String exportButtons(LDecoder dec, String sDO, String sMethod) {
        String href = "qm_dynapage_export.do?CODA_exportBlock=" + Str.urlencode(sDO + "." + sMethod)
                + "&CODA_exportFormat=csv";
        return "<div class='qm-export-buttons'><a href='" + Str.safeHtml(href) + "'>"
                + Str.safeHtml(dec.k("dynpage_export_csv")) + "</a></div>\n";
    }

    /**
     * A cell whose class is the one stored in column 2 of its row.
     */
    static class StyledCell implements TpfCellDecoratorInterface {
        @Override
        public String decorate(LTable lt, int row, int col, String width) {
            return "  <td class='" + Str.safeHtml(lt.getS(row, 2)) + "' style='width: " + width + ";'>"
                    + Str.safeHtml(lt.getS(row, col)) + "</td>\n";
        }
    }
}
