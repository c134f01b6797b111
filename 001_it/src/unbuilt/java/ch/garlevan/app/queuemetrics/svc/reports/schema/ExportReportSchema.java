/*
 * Exports one report, looked up by id, as a portable ReportSchema. The export also carries the
 * stored definition of every custom data block that the report's views use. perform reads the
 * reportId parameter and delegates to the static exportReportSchema. That method walks every view
 * of every page, fetches custom_blocks rows for views of type CustomBlkDO, and keeps one entry per
 * block id in customDataBlocks. A failed database query makes the whole reply ERROR with no
 * schema.
 */
package ch.garlevan.app.queuemetrics.svc.reports.schema;

import ch.garlevan.app.queuemetrics.gwt.server.BaseJsonDoService;
import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportReportSchema extends BaseJsonDoService{
  static final Logger logger = LoggerFactory.getLogger(ExportReportSchema.class);


  @Override
  public Logger getLogger() {
    return logger;
  }
  
  @Override
  public Object perform() throws TechException {
    String reportId = this.getS("reportId");
    
    return exportReportSchema(reportId, conn, oC, oU, FA.props(context));    
  }
  
  public static ExportReportSchemaResponse exportReportSchema(
      String reportId, Connection conn, LContext ocon, LUser ougr, LProperties props){
    // Built outside the try, so an exception from build is not turned into an ERROR reply here.
    ReportsStorage ourStore = ReportsStorage.build(conn, ougr, props, ocon);
    ExportReportSchemaResponse resp = new ExportReportSchemaResponse();
    try {
      ReportsStorage.ManyReports oR = ourStore.fetchCompleteReportById(U.cint(reportId));
      ReportSchema rs = ReportSchema.buildFromManyReports(oR, props);
      List<CustomDataBlockSchema> cblist = new ArrayList<>();
      for(PageSchema ps : rs.pages) {
        for (DataBlockViewSchema dbvs : ps.dataBlockViews) {
          // Only CustomBlkDO views refer to custom blocks; their dispatchName holds the block_id.
          if (dbvs.doName.equals("CustomBlkDO")) {
            CustomDataBlockSchema cbSchema = addCustomDataBlockInfo(conn, dbvs);
            // Null is returned only when the query failed, and the export stops at the first such
            // failure.
            if (cbSchema == null) {
              resp.setup(OutputReply.Status.ERROR, 0);
              return resp;
            }
            // Two views of the same block produce one entry. For example, views A and B both
            // dispatching "x" add "x" once.
            if(!existsWithBlockId(cblist, cbSchema)) cblist.add(cbSchema);
          }
        }
      }
      rs.customDataBlocks = cblist;
      resp.schema = rs;
      resp.setup(OutputReply.Status.OK, 0);
    } catch (TechException ex) {
      // resp.schema stays null on this path.
      resp.setup(OutputReply.Status.ERROR, 0);
    }
    
    return resp;
  }
  
  // Queries db for custom data block information
  private static CustomDataBlockSchema addCustomDataBlockInfo(Connection conn, DataBlockViewSchema dbvs){
    CustomDataBlockSchema cbSchema = new CustomDataBlockSchema();
    String blockId = dbvs.dispatchName;
    String sql = "SELECT * FROM custom_blocks WHERE block_id = " + SQL.qq(blockId);
    try {
      LTitledTable ltt = SQL.selectLtt(conn, sql);
      // When the row count is not exactly one, the fields are left unset and the empty object is
      // still returned. The export therefore continues with a block whose blockId is null.
      if(ltt.numRows() == 1) {
        LRow row = ltt.row(0);
        cbSchema.blockId = row.getS("block_id");
        cbSchema.title = row.getS("title");
        cbSchema.description = row.getS("description");
        cbSchema.provider = row.getS("block_provider");
        cbSchema.sourceBody = row.getS("source_body");
        cbSchema.sourceRecap = row.getS("source_recap");
        cbSchema.attributes = row.getS("attributes");
        cbSchema.chartProvider = row.getS("graph_provider");
        cbSchema.chartParameters = row.getS("graph_params");
      }
    }catch(TechException te) {
      logger.error(U.stringifyException(te));
      return null;
    }

    return cbSchema;
  }
  
  public static boolean existsWithBlockId(List<CustomDataBlockSchema> list, CustomDataBlockSchema cbschema) {
    // Objects.equals also matches two null ids, so only the first block left empty by a failed
    // lookup is kept.
    return list.stream().anyMatch(cb -> Objects.equals(cb.getBlockId(), cbschema.getBlockId()));
  }
  
  static class ExportReportSchemaResponse extends OutputReply implements Serializable{

    /**
     * Null whenever the reply status is ERROR.
     */
    public ReportSchema schema;

    
  }
 
}
