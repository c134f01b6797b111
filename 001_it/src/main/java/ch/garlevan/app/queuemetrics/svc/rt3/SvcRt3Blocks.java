/*
 * Runs the realtime report once for each requested block and returns all results as table data in
 * one JSON reply. perform wraps perform_real, which reads the blocks list from the JSON and, for
 * each block, calls processRT and copies the block's info into its OutputBlock. processRT copies
 * the session context, sets fixed realtime options on the copy and runs the realtime analysis. It
 * then picks a SmartTable by the block's dispatch name and renders it with the block's page and
 * sort options. Custom blocks are limited to their configured source columns; the custom-block
 * definitions are loaded once per service instance.
 */
package ch.garlevan.app.queuemetrics.svc.rt3;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.gwt.server.BaseJsonService;
import ch.garlevan.app.queuemetrics.svc.reports.GetDataBlocks;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputBlock;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReplyBlocks;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReplyErr;
import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3Block;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.CustomBlkDO;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DOFactory;
import it.garlevan.app.queuemetrics.liveData.AnalisiRealtime;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.presentation.html.JsTable;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.st.STableFilteringRecipe;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvcRt3Blocks extends BaseJsonService {

    static final Logger logger = LoggerFactory.getLogger(SvcRt3Blocks.class);

    /**
     * Created and initialised on the first CustomBlkDO block, then reused for later blocks handled
     * by the same instance.
     */
    protected CustomBlkDO customBlkDo = null;

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Object perform() throws TechException {
        try {
            // A failure in any block fails the whole reply; no partial list is returned.
            return OutputReplyBlocks.ok(perform_real(), serviceDuration());
        }
        catch (UserException ue) {
            logger.error(U.stringifyException(ue));
            // Every UserException raised by the blocks maps to status TOO_MANY_AGENTS, with the
            // exception text as the message.
            return OutputReplyErr.err(OutputReply.Status.TOO_MANY_AGENTS, serviceDuration(), ue.toString());
        }
        catch (Throwable t) {
            logger.error(U.stringifyException(t));
            // Any other throwable gives status ERROR, with the text from U.stringifyException as
            // the message.
            return OutputReplyErr.err(OutputReply.Status.ERROR, serviceDuration(), U.stringifyException(t));
        }
    }

    public List<OutputBlock> perform_real() throws TechException, UserException {
        // Rt3Block.LIST_OF gives getJson the element type; blocks are handled in request order and
        // the output keeps that order.
        List<Rt3Block> blocks = getJson("blocks", Rt3Block.LIST_OF);
        List<OutputBlock> ret = new ArrayList<OutputBlock>();

        for (Rt3Block blk : blocks) {
            JsTable jsTable = processRT(blk);
            OutputBlock output = OutputBlock.fromJsTable(jsTable);
            output.setBlockInfo(blk);
            ret.add(output);
        }

        return ret;
    }

    @Override
    public Object errorHandler(Throwable t) {
        return OutputReplyErr.err(OutputReply.Status.ERROR, serviceDuration(), t.toString());
    }

    /**
     * Runs the realtime report for a block and renders it as a JsTable.
     */
    public JsTable processRT(Rt3Block block) throws TechException, UserException {

        // whitelisted system settings for realtime
        LContext oContext = cloneOC(oC);
        // Only the copy is changed, never oC, so these overrides stay out of the session; each
        // call to processRT starts from a fresh copy.
        oContext.putS("REALTIME_toggle_calls", "0"); // ignore system preference
        oContext.putS("REALTIME_toggle_memberagentsonly", Props.as01(Props.rtMembersOnly(getProps()))); // take it from the system preference

        // Non-translating decoder, used when the block is not localized
        LDecoder useDecoder = oDec.asNonTranslatingDecoder();

        // Always keep OK calls
        oContext.putI("AGAW_keep_ltOk", 1);

        LProperties metaProps = FA.props(context);
        String webApp = Web.getWebApp(request);

        SmartTable table = null;
        // The localized branch uses the session's translating decoder for the report and the
        // table, the other branch the non-translating one, so each branch uses one decoder from
        // start to end.
        if (block.isLocalized) {
            // NOTE: Decoder is translating in this instance
            AnalisiRealtime.runRealtimeReport(oContext, conn, oU, oDec, metaProps);
            table = DOFactory.autodispatch(conn, oContext, oDec, oU, metaProps, webApp, block.dispatchName);
            table.setDecoder(oDec);
        } else {
            // NOTE: Decoder is not translating in this instance
            AnalisiRealtime.runRealtimeReport(oContext, conn, oU, useDecoder, metaProps);
            table = DOFactory.autodispatch(conn, oContext, useDecoder, oU, metaProps, webApp, block.dispatchName);
            table.setDecoder(useDecoder);
        }

        // Page and sort settings come straight from the client's block; columnIds stays null
        // unless the custom-block step below sets it.
        STableFilteringRecipe recipe = new STableFilteringRecipe();
        recipe.pageSelected = block.pageSelected;
        recipe.pageSize = block.pageSize;
        recipe.sortBy = block.sortBy;
        recipe.sortAsc = block.isAsc;

        String blockGroup = "";
        String blockName = "";
        try {
            // Example: SkillsetBlocks.QSTATUS_DISTRIBUTION gives the group SkillsetBlocks and the
            // name QSTATUS_DISTRIBUTION. A name with no dot throws on the second split; the catch
            // leaves blockName empty, so the custom-block step is skipped.
            blockGroup = block.dispatchName.split("\\.")[0]; // className (ex: SkillsetBlocks)
            blockName = block.dispatchName.split("\\.")[1]; // metricName (ex: QSTATUS_DISTRIBUTION)
        } catch (Exception ex) {
            logger.error("Exception trying to retrieve block parameters while splitting block name.");
        }

        // Custom blocks only render their configured source columns
        if (blockGroup.length() > 0 && blockName.length() > 0) {
            // The group name is compared without regard to case.
            if (blockGroup.equalsIgnoreCase("CustomBlkDO")) {
                if (customBlkDo == null) {
                    customBlkDo = new CustomBlkDO();
                    customBlkDo.initCustomBlocks(conn);
                }

                // The block is looked up by the part after the dot; its source-fields string is
                // parsed into column ids only when it holds a real list of fields.
                String sourceFields = customBlkDo.loadBlock(blockName).getSourceFields();

                // if there are no specific columns then the recipe remains with null columnIds
                // and the output will return ALL columns.
                if (sourceFields != null && sourceFields.length() > 0 && !sourceFields.equals("ERROR") && !sourceFields.equals("*")) {
                    // We need to tell the renderer which columns to process
                    // Otherwise we get all of it
                    recipe.columnIds =  GetDataBlocks.getColumnIdsFromParameters(sourceFields);
                }
            }
        }

        JsTable jsTable = table.renderJsTable(recipe, true);

        return jsTable;
    }

    /**
     * Copies each key and its value from ctx into a new LContext through keySet, get and put; the
     * double cast lets the raw key set be read as Set<String>.
     */
    private static LContext cloneOC(LContext ctx) {
        LContext tgt = new LContext();
        for (String k : (Set<String>) (Set) ctx.keySet()) tgt.put(k, ctx.get(k));
        return tgt;
    }
}
