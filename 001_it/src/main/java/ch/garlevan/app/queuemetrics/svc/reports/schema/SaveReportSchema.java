/*
 * Takes a report schema sent as JSON text in the "parameters" request field and stores it as a
 * report. setRequest must run before processRequest, because it loads the input that getInput
 * later returns. saveReportSchema parses the text with Jackson and rejects invalid schemas. It
 * then makes sure every custom data block carried by the schema exists in custom_blocks, and drops
 * settings that equal the defaults. Finally it commits the resulting reports through
 * ReportsStorage. No failure escapes: each one becomes an ERROR reply holding the exception text.
 */
package ch.garlevan.app.queuemetrics.svc.reports.schema;

import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Settings;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveReportSchema
    extends JsonSvcV2_InSessionSvc<SaveReportSchema.SaveReportSchemaInput> {
  private static final Logger logger = LoggerFactory.getLogger(SaveReportSchema.class);
  
  HttpServletRequest httpRequest = null;

  /**
   * Returns an empty array, so this service lists no security keys of its own.
   */
  @Override
  public String[] withSecurityKeys() {
    String[] s = new String[0];
    return s;
  }

  public void setRequest(HttpServletRequest httpRequest) throws TpfException {
    this.httpRequest = httpRequest;
    this.doLoadFromJsonParm(httpRequest, "parameters", SaveReportSchemaInput.class);
  }

  public Object processRequest() throws TechException {
    SaveReportSchemaInput sReport = this.getInput();
    Connection conn               = this.getConnection();
    LUser user                    = this.getUser();
    LProperties props             = this.getProps();
    LContext context              = this.getLContext();
    
    return saveReportSchema(sReport, conn, user, props, context);
  }
  
  /**
   * Static, so it takes the connection, user, properties and context as arguments. The steps are
   * order-dependent: block creation may rename dispatchName values inside receivedSchema, so it
   * must finish before toManyReports copies the schema into reports.
   */
  public static SaveReportSchemaResponse saveReportSchema(SaveReportSchemaInput sReport, Connection conn, LUser user,
      LProperties props, LContext context){
    SaveReportSchemaResponse resp = new SaveReportSchemaResponse();
    try {
      ObjectMapper mapper = new ObjectMapper();
      ReportSchema receivedSchema = mapper.readValue(sReport.schemaJsonData, ReportSchema.class);   
      // The TechException is caught below, so an invalid schema yields an ERROR reply whose
      // message contains "Report not valid".
      if(!receivedSchema.isValid()) throw new TechException("Report not valid");

      // check for existing custom blocks and update block references if needed
      createMissingCustomBlocks(conn, user, receivedSchema);
      
      // dump default settings from received schema
      Settings s = receivedSchema.getQuery().getSettings().diffWithDefault(Settings.buildWithDefaults(props));
      // The diff is written back before toManyReports, so the stored query carries only the
      // settings that differ from the defaults built from props.
      receivedSchema.getQuery().setSettings(s);

      // intelligent commit
      ReportsStorage ourStorage = ReportsStorage.build(conn, user, props, context);
      ReportsStorage.ManyReports oReports = receivedSchema.toManyReports();
      // If toManyReports returns an empty list, get(0) throws and the catch below turns that into
      // an ERROR reply. The id is read only after intelligentCommit has run on this same Report
      // object.
      Report newReport = oReports.reports.get(0);
      ourStorage.intelligentCommit(oReports);
      
      resp.reportId = newReport.getReportId();
      resp.setup(OutputReply.Status.OK, 0);
    }catch(Exception ex) {
      // Also catches the RuntimeException thrown by createMissingCustomBlocks; reportId then stays
      // "".
      resp.setup(OutputReply.Status.ERROR, 0, ex.toString());
    }
    return resp;
  }
  
  // check for existing custom blocks and update block references if needed
  private static void createMissingCustomBlocks(Connection conn, LUser user, ReportSchema reportSchema){
    // Each block is looked up by block_id. With zero rows it is inserted as given. With one
    // identical row nothing happens. With one differing row a renamed copy is inserted and the
    // views are retargeted. With two or more rows nothing is done.
    for(CustomDataBlockSchema cbschema : reportSchema.customDataBlocks) {
      String sql = "SELECT * FROM custom_blocks WHERE block_id = " + SQL.qq(cbschema.blockId);
      try {
        LTitledTable ltt = SQL.selectLtt(conn, sql);
        if (ltt.numRows() == 0){
          // If missing - create
          String toSave = "INSERT INTO custom_blocks (block_id, title, description, block_provider, source_body, source_recap, attributes, graph_provider, graph_params) VALUES "
              + "(" + SQL.qq(cbschema.blockId) + ", " + SQL.qq(cbschema.title) + ", " + SQL.qq(cbschema.description) + ", " + SQL.qq(cbschema.provider) + ", "
              + SQL.qq(cbschema.sourceBody) + ", " + SQL.qq(cbschema.sourceRecap) + ", " + SQL.qq(cbschema.attributes) + ", "
              + SQL.qq(cbschema.chartProvider) + ", " + SQL.qq(cbschema.chartParameters) + ")";
          SQL.insertSql(conn, toSave, user);
        } else if(ltt.numRows() == 1) {
          LRow storedBlock = ltt.row(0);
          boolean isEqual = true;
          // All nine stored columns are compared with the schema's fields; a single mismatch is
          // enough to insert a separate copy rather than overwrite the stored block.
          if(!storedBlock.getS("block_id").equals(cbschema.blockId)) isEqual = false;
          if(!storedBlock.getS("title").equals(cbschema.title)) isEqual = false;
          if(!storedBlock.getS("description").equals(cbschema.description)) isEqual = false;
          if(!storedBlock.getS("block_provider").equals(cbschema.provider)) isEqual = false;
          if(!storedBlock.getS("source_body").equals(cbschema.sourceBody)) isEqual = false;
          if(!storedBlock.getS("source_recap").equals(cbschema.sourceRecap)) isEqual = false;
          if(!storedBlock.getS("attributes").equals(cbschema.attributes)) isEqual = false;
          if(!storedBlock.getS("graph_provider").equals(cbschema.chartProvider)) isEqual = false;
          if(!storedBlock.getS("graph_params").equals(cbschema.chartParameters)) isEqual = false;
          
          if(!isEqual) {
            // if different - create new handling potential dupes through doName duplicate
            String uniquedoName = SQL.createUniqueNameOnTable(conn, cbschema.blockId, "custom_blocks", "block_id", "_", "");
            String blockTitle = SQL.createUniqueNameOnTable(conn, cbschema.title, "custom_blocks", "title", " (", ")");
            String toSave = "INSERT INTO custom_blocks (block_id, title, description, block_provider, source_body, source_recap, attributes, graph_provider, graph_params) VALUES "
                + "(" + SQL.qq(uniquedoName) + ", " + SQL.qq(blockTitle) + ", " + SQL.qq(cbschema.description) + ", " + SQL.qq(cbschema.provider) + ", "
                + SQL.qq(cbschema.sourceBody) + ", " + SQL.qq(cbschema.sourceRecap) + ", " + SQL.qq(cbschema.attributes) + ", "
                + SQL.qq(cbschema.chartProvider) + ", " + SQL.qq(cbschema.chartParameters) + ")";
            SQL.insertSql(conn, toSave, user);
            
            // update new doName in all dbv schemas
            for(PageSchema ps : reportSchema.pages) {
              for (DataBlockViewSchema dbvs : ps.dataBlockViews) {
                if (dbvs.dispatchName.equals(cbschema.blockId)) dbvs.dispatchName = uniquedoName;
              }
            }         
          }
        }
      }catch(TechException te) {
      logger.error(U.stringifyException(te));
      // Wrapping the checked exception stops the loop over the remaining blocks; saveReportSchema
      // then reports ERROR. Rows inserted for earlier blocks are not removed here.
      throw new RuntimeException(te);
      }catch(OptiLockException ox) {
        logger.error(U.stringifyException(ox));
        throw new RuntimeException(ox);
      }
    }
  }
  
  public static class SaveReportSchemaResponse extends OutputReply implements Serializable {
    
    /**
     * Stays "" unless the save completed.
     */
    public String reportId = "";
    
    /**
     * Three-argument form that also sets the message, used for errors; it stamps srvTime with the
     * current clock.
     */
    public void setup(Status s, int rt, String m) {
      this.status = s;
      this.runTimeMs = rt;
      this.message = m;
      this.srvTime = System.currentTimeMillis();
    }
  }
  
  public static class SaveReportSchemaInput 
      implements Serializable {
    /**
     * Raw JSON text, parsed into a ReportSchema by saveReportSchema.
     */
    public String schemaJsonData;
  }

}
