/*
 * Turns a "DoName.method" string into a running DataObject and returns its dispatched SmartTable.
 * buildDoAsReportItem resolves the string first: a "DRI.<id>" string is replaced by the DataObject
 * spec and parameters stored in a qm_reports item, after checking the item's type, its parent
 * chain and the user's keys. buildDO then maps the name to a new instance. Each instance must be
 * init-ed with the request context and connection before dispatch is called on it.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.app.queuemetrics.DO.SearchQuery;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.app.queuemetrics.caricamento.dynPage.BlockParms;
import it.garlevan.app.queuemetrics.payroll.agentSessionsDO;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.sql.Connection;
import java.util.ArrayList;

public class DOFactory {

   /**
    * Matches doName against a fixed list, ignoring case, so "okdo" and "OKDO" both give a new
    * CallOkDO. doName must be non-null, since equalsIgnoreCase is called on it. A fresh instance
    * is built on every call.
    */
   public static BasicDO buildDO(String doName) throws TechException {
      BasicDO ret = null;
      
      if (doName.equalsIgnoreCase("OkDO")) ret = new CallOkDO();
      else if (doName.equalsIgnoreCase("KoDO")) ret = new CallKoDO();
      else if (doName.equalsIgnoreCase("DistrDO")) ret = new CallAcdDistribDO();
      else if (doName.equalsIgnoreCase("DetailsDO")) ret = new DetailsDO();
      else if (doName.equalsIgnoreCase("AgentsDO")) ret = new AgentsDO();
      else if (doName.equalsIgnoreCase("AreaAnDO")) ret = new AreaAnDO();
      else if (doName.equalsIgnoreCase("RealTimeDO")) ret = new RealtimeDO();
      else if (doName.equalsIgnoreCase("CallDistrDO")) ret = new CallDistributionDO();
      else if (doName.equalsIgnoreCase("OutcomesDO")) ret = new OutcomesDO();
      else if (doName.equalsIgnoreCase("QualAssDO")) ret = new QualityAssessmentDO();
      else if (doName.equalsIgnoreCase("QualAssFormDO")) ret = new QAFormDO();
      else if (doName.equalsIgnoreCase("PayRollAGSessDO")) ret = new agentSessionsDO();
      else if (doName.equalsIgnoreCase("QAGradingDO")) ret = new QAGradingDO();
      else if (doName.equalsIgnoreCase("IvrDO")) ret = new IvrDO();
      else if (doName.equalsIgnoreCase("ExtSourceDO")) ret = new ExtSourceDO();
      else if (doName.equalsIgnoreCase("CallTagDO")) ret = new CallTagDO();
      else if (doName.equalsIgnoreCase("FcrDO")) ret = new FcrDO();
      else if (doName.equalsIgnoreCase("UserSessionDO")) ret = new UserSessionDO();
      else if (doName.equalsIgnoreCase("GroupingsDO")) ret = new GroupingsDO();
      else if (doName.equalsIgnoreCase("CustomBlkDO")) ret = new CustomBlkDO();
      else if (doName.equalsIgnoreCase("CaseDO")) ret = new CaseDO();
      else if (doName.equalsIgnoreCase("TeamsDO")) ret = new TeamsDO();
      
      // An unmatched name is not turned into a default object; callers get a TechException naming
      // the rejected string.
      if (ret==null)
         throw new TechException("Unknown DO: '"+doName+"'");
      
      return ret;
   }
   
   /**
    * Parameters come only from the resolved tuple: a plain "OkDO.x" dispatches with an empty
    * parameter string, while "DRI.42" uses the parameters column of report item 42.
    */
   public static SmartTable autodispatch(Connection oConn, LContext oC, LDecoder oDec, LUser oU, 
                                         LProperties lProps, String stWebHere,
                                         String sMethod) throws TechException {
      DOasReportItem oTuple = buildDoAsReportItem(oConn, oU, sMethod);
      BasicDO bdo = buildDO(oTuple.doName);
      bdo.init(oC, 
               oDec, 
               oU, 
               lProps, 
               stWebHere,  
               SearchQuery.build(oC), 
               oConn);
      
      return bdo.dispatch(oTuple.doMethod, oTuple.parms);
   }

   /**
    * This allows to overwrite the parms when invoking a DataObject.
    */
   public static SmartTable autodispatchWithExtraParams(Connection oConn, LContext oC, LDecoder oDec, LUser oU, 
           LProperties lProps, String stWebHere,
           String sMethod,
           BlockParms extraParms) throws TechException {

      // Resolution, building and init are the same as in autodispatch; only the parameter string
      // handed to dispatch differs.
      DOasReportItem oTuple = buildDoAsReportItem(oConn, oU, sMethod);

      BasicDO bdo = buildDO(oTuple.doName);

      bdo.init(oC, 
       oDec, 
       oU, 
       lProps, 
       stWebHere,  
       SearchQuery.build(oC), 
       oConn);

      // the original DataBlock params are built
      BlockParms newParms = BlockParms.build(oTuple.parms);
      // overwriting the bp with the extra parms
      newParms.merge(extraParms);

      return bdo.dispatch(oTuple.doMethod, newParms.toString());
   }


   /**
    * The "DRI" check ignores case. The part after the dot is converted with U.cint and used as the
    * qm_reports item id, so "DRI.42" loads item 42.
    */
   private static DOasReportItem buildDoAsReportItem(Connection oConn, LUser oU, String sMethod) throws TechException {

      DOasReportItem oTuple = DOasReportItem.build(sMethod);
      if (oTuple.doName.equalsIgnoreCase(DO_AS_REPORT_ITEM)) {
         oTuple = loadDoFromReport(oConn, oU, U.cint(oTuple.doMethod));
      }

      return oTuple;
   }
   
   /**
    * Load the DOAsReportItem object from the qm_reports table
    */
   public static DOasReportItem loadDoFromReport(Connection oConn, LUser oU, int itemId) throws TechException {
      // The item row must have type "ite". The next line walks up two levels: the item's parent
      // must be a "scr" row, and that row's parent must be a "rep" row. Each row must pass
      // fetchItemRow's checks, so one missing row or key aborts the whole load with a
      // TechException. The returned rows of the upper levels are not kept.
      LTitledTable ltt = fetchItemRow(oConn, oU, "ite", itemId);
      // checks that the parent section and report can be loaded as well
      fetchItemRow(oConn, oU, "rep", fetchItemRow(oConn, oU, "scr", ltt.getI(0, "parent")).getI(0, "parent"));
      
      String doSpec = ltt.getS(0, "dataobject");
      String doParms = ltt.getS(0, "parameters");
      
      // The dataobject column is parsed like any direct spec, so it must itself hold
      // "DoName.method". Only parms is then taken from the row.
      DOasReportItem dri = DOasReportItem.build(doSpec);
      dri.parms = doParms;
      
      return dri;
   }
   
   /**
    * Returns the single qm_reports row for iItemId after three checks, each of which throws a
    * TechException: the row exists exactly once, its item_type equals itemType ignoring case, and
    * the user holds its visibility_key.
    */
   public static LTitledTable fetchItemRow(Connection oConn, LUser oU, String itemType, int iItemId) throws TechException {
      // Id 0 is refused before any query is run.
      if (iItemId==0)
         throw new TechException("Cannot retrieve reportItem with ID = 0");
      
      LTitledTable ltt;
      
      // load item
      ltt = SqlCache.selectLtt_2m(oConn, "SELECT item_id, item_type, parent, visibility_key, dataobject, parameters"+
                                   "   FROM qm_reports"+
                                   "   WHERE item_id = " + iItemId);
      
      if (ltt.numRows() != 1)
         throw new TechException("Could not load report item "+itemType+"/"+iItemId+
                                 "- Not found ");
      
      if (! ltt.getS(0, "item_type").equalsIgnoreCase(itemType))
         throw new TechException("Could not load report item "+itemType+"/"+iItemId+
                                 " - type found:"+ltt.getS(0, "item_type"));
      
      if (! oU.hasKey(ltt.getS(0, "visibility_key")))
         throw new TechException("Could not load report item "+itemType+"/"+iItemId+
                                 " - security key ");
      
      return ltt;
   }
   
   // ---------------------------- Report Item loader -------------------------------
   
   public static final String DO_AS_REPORT_ITEM = "DRI";
   /**
    * Holds a DataObject name, its method and its raw parameter string. All three start empty
    * rather than null.
    */
   public static class DOasReportItem {
      String doName;
      String doMethod;
      String parms;
      
      public DOasReportItem() {
         doName = "";
         doMethod = "";
         parms = "";
      }
      
      /**
       * The first dot-separated piece becomes doName and the second becomes doMethod. parms stays
       * empty until a caller sets it, as loadDoFromReport does.
       */
      public static DOasReportItem build(String sMethod) {
         DOasReportItem sqd = new DOasReportItem();
         
         ArrayList<String> v = U.split(sMethod, ".");
         sqd.doName   = v.get(0);
         sqd.doMethod = v.get(1);
         return sqd;
      }

      @Override
      public String toString() {
         return "DOasReportItem{" +
                 "doName='" + doName + '\'' +
                 ", doMethod='" + doMethod + '\'' +
                 ", parms='" + parms + '\'' +
                 '}';
      }
   }
   
   /**
    * Builds the indirect form: 42 gives "DRI.42", which buildDoAsReportItem sends to
    * loadDoFromReport.
    */
   public static String mkDirectItem(int itemId) {
      return DO_AS_REPORT_ITEM+"."+itemId;
   }
}
