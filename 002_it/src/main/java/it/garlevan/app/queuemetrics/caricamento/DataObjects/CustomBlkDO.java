package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.app.queuemetrics.caricamento.dynPage.BlockParms;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.JsTable;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.sql.Connection;
import java.util.Comparator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data object that runs a user-defined block from the custom_blocks table. It dispatches the data
 * block named in the block's source body and forwards the page parameters to it.
 */
public class CustomBlkDO extends BasicDO {

    public static final String THIS_DO = "CustomBlkDO";

    final static private Logger     logger     = LoggerFactory.getLogger(CustomBlkDO.class);
    /**
     * Loaded at most once per instance. A load failure stores an empty table here, so that
     * instance sees no blocks and never retries.
     */
    protected                LTitledTable customBlkLtt             = null;

    /**
     * Does nothing once the table is set, even if a different connection is passed later.
     */
    public void initCustomBlocks(Connection oConn) {
        if (customBlkLtt == null) {
            try {
                customBlkLtt = SQL.selectLtt(oConn, "SELECT title, description, block_id, source_body, source_recap, " +
                                                "attributes, graph_provider, graph_params, block_provider, security_key " +
                                                "FROM custom_blocks");
            } catch (TechException e) {
                logger.error("Cannot load list of custom blocks - making do as if there were none", e);
                customBlkLtt = new LTitledTable();
            }
        }
    }
    public LTitledTable getCustomBlkLtt(Connection oConn) {
        initCustomBlocks(oConn);
        return customBlkLtt;
    }

    @Override
    public SmartTable dispatch(String sMethod, String sPageParms) throws TechException {

        // Must run before loadBlock, which reads the field without loading it.
        initCustomBlocks(conn);

        BlockParms oParms = BlockParms.build(sPageParms);
        // CUSTOM_BLK_DEPTH is passed on in the parameters given to the source block. A custom
        // block whose source is another custom block therefore sees a higher count. Calls arriving
        // with 0 to 9 go ahead; an eleventh nested call arrives with 10 and gets the error table,
        // which stops blocks that reference each other in a loop.
        int iDepth = U.cint(oParms.get("CUSTOM_BLK_DEPTH", "0"));
        if (iDepth >= 10) {
            return errorTable("Infinite Loop Detected.", oDec);
        } else {
            iDepth = iDepth + 1;
            // Written before dispatch so the nested call reads the incremented value, e.g. 0
            // becomes 1.
            oParms.updateOrInsert("CUSTOM_BLK_DEPTH", "n", "" + iDepth);
        }

        CustomDataBlock block = loadBlock(sMethod);

        if (block == null || block.blockId.length() == 0)
            return errorTable("The requested DataBlock does not exist.", oDec);

        if ( ! oU.hasKey(block.security_key))
            return errorTable("The user doesn't have the appropriate security key to run this DataBlock.", oDec);

        // dispatching the datablock
        SmartTable oST;
        // getClause keeps the original case, hence the lowercase test. An invalid body yields
        // "ERROR" and takes the normal branch.
        if (block.getClause().toLowerCase().contains("explain")) {
            SmartTable oST2;
            try {
                // EXPLAIN still runs the source block in full; only its column layout is kept, not
                // its rows.
                oST2 = DOFactory.autodispatchWithExtraParams(conn, oC, oDec, oU, lProps, stWebHere,
                                                             block.getSourceBlockDispatchName(),
                                                             oParms);
            } catch (Exception e) {
                logger.error("Error while dispatching explain table.", e);
                return errorTable("Error while dispatching explain table.", oDec);
            }
            LTable oExplainTable = new LTable();

            JsTable jsTable = oST2.renderJsTable();
            Map<String, JsTable.JsTableColumnInfo> mpColumns = jsTable.cols;
            // Sorted by pos so the rows follow column position regardless of map iteration order.
            JsTable.JsTableColumnInfo[] columns = mpColumns.entrySet().stream().map(Map.Entry::getValue).sorted(Comparator.comparingInt(x -> x.pos)).toArray(JsTable.JsTableColumnInfo[]::new);
            int dRow = 0;
            // One row per column: id in column 0, title in column 1.
            for (JsTable.JsTableColumnInfo col : columns) {
                oExplainTable.putS(dRow, 0, col.id);
                oExplainTable.putS(dRow, 1, col.ttl);
                dRow++;
            }
            oST = new SmartTable("Explain", oExplainTable);
            oST.addColumn(oDec.k("customblk_id"), 0, "");
            oST.addColumn(oDec.k("customblk_title"), 1, "");
        } else {

            try {
                // Any exception, including a TechException for an unknown data object, becomes an
                // error table instead of propagating.
                oST = DOFactory.autodispatchWithExtraParams(conn, oC, oDec, oU, lProps, stWebHere, block.getSourceBlockDispatchName(), oParms);
            } catch (Exception e) {
                // make error table if something wrong happens while the system tries to dispatch.
                logger.error("Error while dispatching Custom DataBlock.", e);
                oST = errorTable("Error while dispatching Custom DataBlock.", oDec);
            }

        }

        return oST;
    }

    /**
     * Loads the block object from the structural table.
     * Source_body, source_recap and graph_params are rewritten with single spaces, as if the query was written by hand.
     * They also get trimmed.
     * @throws TechException
     */
    public CustomDataBlock loadBlock(String blockId) throws TechException {
        // Returns a blank block, not null, when no row has this id.
        return CustomDataBlock.load(blockId, customBlkLtt);
    }

    /**
     * This creates and error table as if the error happened during a datablock's fetch.
     *
     * @param error the error, printed on the ErrorMsg field.
     * @return the error table.
     */
    public static SmartTable errorTable(String error, LDecoder oDec) {
        // The message is logged as well as returned. The table has a single row: status label in
        // column 0, message in column 1.
        logger.error(error);
        LTable table = new LTable();

        table.putS(0, 0, oDec.k("reports_fetch_error"));
        table.putS(0, 1, error);

        SmartTable st = new SmartTable("Error", table);

        st.addColumn(oDec.k("reports_datablock_status"), 0, "200");
        st.addColumn(oDec.k("reports_datablock_errormsg"), 1, "200");

        return st;
    }

    public static String validateBlockProvider(BlockProvider enBlkProvider, String sBlkParm, String idField) {


        if (enBlkProvider == null) {
            logger.error("Null provider");
            return "Unknown provider";
        }

        return "";
    }

    /**
     * Checks the source body; returns an error message, or an empty string if it is valid.
     */
    public static String validateSourceBody(String sBody) {

        // Fast path for exactly one field character or *, one DoName.TableName and an optional
        // single-column order. "select * from AgentsDO.x order by a asc" matches here; "select a,
        // b from AgentsDO.x" falls through to the checks below.
        Pattern explainOrSelect = Pattern.compile("(select|explain) (\\*|\\w) from (\\w+\\.\\w+)(?: order by \\w+ (asc|desc))?", Pattern.CASE_INSENSITIVE);

        if (!explainOrSelect.matcher(sBody).matches()) {
            // The checks below work on the lowercased body, so keywords are matched regardless of
            // case.
            String sBodyLower = sBody.toLowerCase();

            if (! (sBodyLower.contains("select") || sBodyLower.contains("explain"))) {
                logger.error("Source must include EXPLAIN or SELECT.");
                return "Source must include EXPLAIN or SELECT.";
            }

            if (!sBodyLower.contains("from")) {
                logger.error("Source does not contain FROM." );
                return "Source does not contain FROM." ;
            }

            // splitting the source body in SELECT clause and FROM/ORDER BY section
            String[] selectAndFromOrOrderBySections = sBodyLower.replaceAll("select", "").split("from");

            // this means that there's nothing after FROM
            if (selectAndFromOrOrderBySections.length < 2 ||
                    selectAndFromOrOrderBySections[1].trim().length() == 0) {
                logger.error("No valid table specified in FROM clause.");
                return "No valid table specified in FROM clause.";
            }

            if (selectAndFromOrOrderBySections[0].trim().length() == 0) {
                logger.error("No valid fields specified in SELECT clause.");
                return "No valid fields specified in SELECT clause.";
            }

            // only the FROM/ORDER BY part
            String fromAndOrderBySection = selectAndFromOrOrderBySections[1];

            // splitting FROM section in TABLE and ORDER BY section
            String[] tableAndOrderBySections = fromAndOrderBySection.split("order by");

            if (tableAndOrderBySections.length == 2) {

                // the table goes from the beginning until the 'order by' keyword
                String sTable = tableAndOrderBySections[0].trim();
                if (sTable.split(" ").length > 1) {
                    logger.error("Only one table can be specified in the FROM clause.");
                    return "Only one table can be specified in the FROM clause.";
                }

                if (sTable.split("\\.").length != 2) {
                    logger.error("The table specified in the FROM clause must follow the following format: DoName.TableName .");
                    return "The table specified in the FROM clause must follow the following format: DoName.TableName .";
                }

                // the order by goes from 'order by' until the end, therefore the order by section is the second element of the array
                String sOrderBy = tableAndOrderBySections[1].trim();
                if (sOrderBy.trim().length() == 0) {
                    logger.error("No valid order specified in ORDER BY clause.");
                    return "No valid order specified in ORDER BY clause.";
                }

                // Only the word count is checked here; getSourceSorting additionally requires
                // asc or desc, in any case.
                if (sOrderBy.trim().split(" ").length == 1) {
                    logger.error("Please specify ASC or DESC when ordering.");
                    return "Please specify ASC or DESC when ordering.";
                }

                if (sTable.length() == 0) {
                    logger.error("No valid table specified in FROM clause.");
                    return "No valid table specified in FROM clause.";
                }
            } else {

                // there's no single ORDER BY clause
                if (tableAndOrderBySections.length > 2) {
                    logger.error("There can't be more than one ORDER BY clause.");
                    return "There can't be more than one ORDER BY clause.";
                }

                // without ORDER BY, the whole section is the table
                String sTable = fromAndOrderBySection.trim();
                if (sTable.split(" ").length > 1) {
                    logger.error("Only one table can be specified in the FROM clause.");
                    return "Only one table can be specified in the FROM clause.";
                }

                if (sTable.split("\\.").length != 2) {
                    logger.error("The table specified in the FROM clause must follow the following format: DoName.TableName .");
                    return "The table specified in the FROM clause must follow the following format: DoName.TableName .";
                }
            }
        }

        return "";
    }

    public static String validateGraphProvider(GraphProvider enGrphProvider, String sGrphParm) {
        return "--some-error-";
    }

    /**
     * This encloses all the informations uniquely identifying a CustomDataBlock queried from structural table.
     */
    public static class CustomDataBlock {

        public String blockId      = "";
        public String title        = "";
        public String description  = "";
        public String security_key = "";

        public BlockProvider blockProvider   = BlockProvider.VIEW;

        public String        sourceBody      = ""; // this is the executable part of the query body
        public String        sourceRecap     = ""; // this is what the user types in query body field
        public String        attributes      = "";
        public GraphProvider graphProvider = GraphProvider.NONE;
        public String        graphParms    = "";

        /**
         * block_id must match exactly. If several rows share the id, the last one wins.
         */
        public static CustomDataBlock load(String sMethod,
                                     LTitledTable customBlkLtt) throws TechException {
            CustomDataBlock cbo = new CustomDataBlock();

            int idx = -1;
            for (int dRow=0; dRow<customBlkLtt.numRows(); dRow++) {
                if (customBlkLtt.getS(dRow, "block_id").equals(sMethod)) {
                    idx = dRow;
                }
            }

            if (idx >= 0) {
                cbo.title = customBlkLtt.getS(idx, "title");
                cbo.description = customBlkLtt.getS(idx, "description");
                cbo.blockId = customBlkLtt.getS(idx, "block_id");
                cbo.security_key = customBlkLtt.getS(idx, "security_key");
                // Whitespace runs collapse to one space so the patterns below, which expect single
                // spaces such as "from ", can match.
                cbo.sourceBody = customBlkLtt.getS(idx, "source_body").replaceAll("\\s+", " ").trim();
                cbo.sourceRecap = customBlkLtt.getS(idx, "source_recap").replaceAll("\\s+", " ").trim();
                cbo.attributes = customBlkLtt.getS(idx, "attributes");
                cbo.graphProvider = graphProviderByName(customBlkLtt.getS(idx, "graph_provider"));
                cbo.graphParms = customBlkLtt.getS(idx, "graph_params").replaceAll("\\s+", " ").trim();
                cbo.blockProvider   = blockProviderByName(customBlkLtt.getS(idx, "block_provider"));
            }

            return cbo;

        }

        /**
         * This parses the custom block's sourceBody and returns the dispatch name of the source block
         */
        public String getSourceBlockDispatchName() {
            String ret = "";

            if (validateSourceBody(sourceBody).length() == 0) {

                // Takes the first run of word characters and dots after "from ", keeping its case:
                // "select a from AgentsDO.foo" gives "AgentsDO.foo". The result is "ERROR"
                // whenever the body fails validation.
                final Pattern SOURCE_BLOCK_DISPATCHNAME_PATTERN = Pattern.compile("(?<=from )(\\w|\\.)+", Pattern.CASE_INSENSITIVE);
                Matcher matcher = SOURCE_BLOCK_DISPATCHNAME_PATTERN.matcher(sourceBody);

                if (matcher.find()) {
                    ret = matcher.group();
                } else {
                    ret = "ERROR";
                }

            } else {
                ret = "ERROR";
            }

            return ret;

        }

        /**
         * This parses the custom block's sourceBody and returns requested fields
         */
        public String getSourceFields() {
            String ret = "";

            if (validateSourceBody(sourceBody).length() == 0) {

                // Takes the text between the clause word and " from" with spaces removed: "select
                // a, b from X.Y" gives "a,b".
                final Pattern SQL_BODY_FIELDS_PATTERN = Pattern.compile("(?<=explain |select )(\\w|\\*| |,|#)+(?= from)", Pattern.CASE_INSENSITIVE);
                Matcher matcher = SQL_BODY_FIELDS_PATTERN.matcher(sourceBody);

                if (matcher.find()) {
                    // removing the spaces between fields, so that they can be compared directly with graph parms
                    ret = matcher.group().replaceAll(" ", "");
                } else {
                    ret = "ERROR";
                }

            } else {
                ret = "ERROR";
            }

            return ret;

        }

        /**
         * This parses the custom block's sourceBody and returns the requested order by clause
         * @return
         */
        public CustomBlkDoSorting getSourceSorting() {
            CustomBlkDoSorting sorting = null;

            if (validateSourceBody(sourceBody).length() == 0) {

                // The group holds everything after "order by ", e.g. "a asc". A sorting is built
                // only when there are exactly two words and the second is asc or desc in any case,
                // passed on lowercased. Extra words or an invalid body give null.
                final Pattern ORDER_BY_PATTERN = Pattern.compile("(?<=order by )(.*) (.*)", Pattern.CASE_INSENSITIVE);
                Matcher matcher = ORDER_BY_PATTERN.matcher(sourceBody);
                String[] sOrdering = matcher.find() ? matcher.group().split(" ") : null;
                if (sOrdering != null && sOrdering.length == 2 && (sOrdering[1].equalsIgnoreCase("asc") || sOrdering[1].equalsIgnoreCase("desc"))) {
                    sorting = CustomBlkDoSorting.build(sOrdering[0], sOrdering[1].toLowerCase());
                }
            }

            return sorting;
        }

        /**
         * This parses the custom block's sourceBody, grabs the CLAUSE and returns it.
         */
        public String getClause() {
            String ret = "";

            if (validateSourceBody(sourceBody).length() == 0) {

                // First word of the body with its original case kept, e.g. "Explain".
                final Pattern EXPLAIN_PATTERN = Pattern.compile("^([\\w]+)", Pattern.CASE_INSENSITIVE);
                Matcher matcher = EXPLAIN_PATTERN.matcher(sourceBody);

                if (matcher.find()) {
                    ret = matcher.group().replaceAll(" ", "");
                } else {
                    ret = "ERROR";
                }
            } else {
                ret = "ERROR";
            }

            return ret;
        }

        /**
         * This looks up a Block Provider from a string and returns a Enum Value
         */
        public static BlockProvider blockProviderByName(String name) {
            BlockProvider result;

            try {
                // valueOf needs the exact constant name. A null or unknown name is caught and
                // falls back to VIEW.
                result = BlockProvider.valueOf(name);
            } catch (Throwable t) {
                logger.error("Unknown value for BlockProvider: '" + name + "' - returning VIEW");
                result = BlockProvider.VIEW;
            }

            return result;
        }

        /**
         * This looks up a Graph Provider from a string and returns a Enum Value
         */
        public static GraphProvider graphProviderByName(String name) {
            GraphProvider result;

            try {
                // Matches constant names such as "REACT", not the lowercase labels, so "react"
                // falls back to NONE.
                result = GraphProvider.valueOf(name);
            } catch (Throwable t) {
                logger.error("Unknown value for GraphProvider: '" + name + "' - returning NONE");
                result = GraphProvider.NONE;
            }

            return result;
        }

        @Override
        public String toString() {
            return "CustomDataBlock{" +
                    "blockId='" + blockId + '\'' +
                    ", title='" + title + '\'' +
                    ", description='" + description + '\'' +
                    ", security_key='" + security_key + '\'' +
                    ", blockProvider=" + blockProvider +
                    ", sourceBody='" + sourceBody + '\'' +
                    ", sourceRecap='" + sourceRecap + '\'' +
                    ", attributes='" + attributes + '\'' +
                    ", graphProvider=" + graphProvider +
                    ", graphParms='" + graphParms + '\'' +
                    '}';
        }
    }

    /**
     * This has a static .build() method.
     */
    public static class CustomBlkDoSorting {
        public String field;
        public String direction;

        public static CustomBlkDoSorting build(String field, String direction) {
            CustomBlkDoSorting cbds = new CustomBlkDoSorting();
            cbds.field = field;
            cbds.direction = direction;
            return cbds;
        }

    }

    public enum BlockProvider {VIEW}

    /**
     * Each constant carries a lowercase label, returned by getGraphProvider.
     */
    public enum GraphProvider {
        NONE("none"),
        REACT("react");

        private final String graphProvider;

        GraphProvider(String graphProvider) {
            this.graphProvider = graphProvider;
        }

        public String getGraphProvider() {
            return graphProvider;
        }
    }
}
