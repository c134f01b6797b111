package it.garlevan.app.queuemetrics.caricamento.dynPage;

import it.garlevan.app.queuemetrics.DO.SearchQuery;
import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.BasicDO;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DOFactory;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DoMethodTuple;
import it.garlevan.app.queuemetrics.caricamento.dynPage.PageCharts.QmPageChart;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

/**
 * Dynamic page construction
 * 
 * CODA context items:
 *   CODA_dynaPage => LTable structure with the whole data set
 */
public class DynamicPages {
	
	private Connection conn;
	private LUser oU;
	private LProperties lProps;
	private LTable ltV;
	private Map<String,BasicDO> hmCacheDO;
	
	
	/** Cached list of my reports */
	private AvailableQmReports obAvailableReports=null;
	
	/* *************************************************************************
	 * Constants
	 * 
	*/

	public static final String TREETYPE_QMREPORT = "rep";
	public static final String TREETYPE_RT       = "rt";
	public static final String TREETYPE_WALLBOARD = "wb";
	public static final String TREETYPE_SCREEN   = "scr";
	public static final String TREETYPE_ITEM     = "ite";
	public static final String TREETYPE_IVR      = "ivr";
	
	public static final int DBCOL_ITEMID = 0;
	public static final int DBCOL_PARENT = 2;
	public static final int DBCOL_VISIBLEALL = 12;
	
	/**
	 * Set up this object
	 * 
	 * @param conn
	 * @param oU
	 * @param lProps
	 */
	public void setup(Connection conn,LUser oU,LProperties lProps) {
		this.conn = conn;
		this.oU = oU;
		this.lProps = lProps;
		this.obAvailableReports = new AvailableQmReports();
		this.obAvailableReports.initWithCustomDataBlocks(conn, oU);
	}
	
	
	/**
	 * Finish using this object
	 */
	public void teardown() {
		conn = null;
		oU = null;		
	}
	

	
	/**
	 * Load tree structure
	 * @param reportId root item to start
	 * @throws TechException 
	 */
	public void loadTree(int reportId) throws TechException {
		
		// The column order here fixes every index used on the tree: 0 item_id, 1 report_id, 2
		// parent, 3 item_type, 4 visibility_key, 5 name_short, 6 title, 7 subtitle, 8 dataobject,
		// 10 parameters, 12 visible_in_all. Reordering breaks the DBCOL_* constants and the
		// numeric getS/getI calls.
		String sSel = " R.item_id, "+reportId+" as report_id, R.parent, R.item_type, "+
						    "R.visibility_key, R.name_short, R.title, R.subtitle, "+ 
						    "R.dataobject, '' AS datasource, R.parameters, R.sort_order, "+      		
						    "R.visible_in_all, "+
						    "R.sys_dt_creazione, R.sys_user_creazione, R.sys_dt_modifica, "+
						    "R.sys_user_modifica, R.sys_optilock ";
		
		LTable lt1, lt2, lt3, lt4,lt1_100;
		
		// Level 1
		String sQuery1 = 
				"SELECT "+sSel+
				"  FROM qm_reports as R "+ 
				"  WHERE R.item_id = "+reportId+" "+ 
				"ORDER BY R.sort_order ASC ";
		lt1 = SQL.selectLt(conn,sQuery1);

		// Rows are filtered on visibility_key (column 4) before their children are queried, so
		// nothing below a hidden item is ever loaded.
		lt1 = AvailableQmReports.filterByKey(lt1, 4, oU);
		
		// Level 2
		String sQuery2 = 
				"SELECT "+sSel+
				"  FROM qm_reports as R "+ 
				"  WHERE "+SQLclauseIn("R.parent",lt1,0)+" "+ 
				"ORDER BY R.sort_order ASC ";
		lt2 = SQL.selectLt(conn,sQuery2);
		lt2 = AvailableQmReports.filterByKey(lt2, 4, oU);
		
		
		// 00_all container
		lt1_100 = getScreenRowFor00All(reportId);
		
		
		
		// Level 3
		String sQuery3 = 
				"SELECT "+sSel+
				"  FROM qm_reports R, qm_reports Rs "+ 
				"  WHERE R.parent = Rs.item_id  "+ 
				"  AND "+SQLclauseIn("R.parent",lt2,0)+" "+ 
				"ORDER BY Rs.sort_order ASC, R.sort_order ASC ";
		// The join with Rs orders items by their screen's sort_order first, then by their own.
		lt3 = SQL.selectLt(conn,sQuery3);
		lt3 = AvailableQmReports.filterByKey(lt3, 4, oU);
		// Level 4
				
		lt4=getItemsFor00All(lt3,lt2);
		
		// Concat order sets the screen order. Level-2 screens come first and the synthetic 00_all
		// screen (id -1) follows them, so getFirstScreen returns -1 only when there are no level-2
		// screens.
		ltV = new LTable();
		ltV.concat(lt1);
		ltV.concat(lt2);
		ltV.concat(lt1_100);
		ltV.concat(lt3);
		ltV.concat(lt4);
		realityCheck(reportId);
	}
	
	/**
	 * SQL.clauseIn gives an empty string for an empty table, which would leave a dangling WHERE.
	 * The always-false clause instead makes the next level load no rows.
	 */
	private String SQLclauseIn(String sField,LTable lt, int colNum) {
		String sRet = SQL.clauseIn(sField,lt,colNum);
		if(sRet.length()>0) return sRet;
		return " ( 0 = 1 ) ";
	}
	
	
	
	
	/**
	 * Extract items from a tree
	 * @return the loaded tree
	 */
	public LTable getTree() {
		return ltV;
	}
	
	
	
	/**
	 * Use a tree after it was serialized
	 * @param ltV
	 * @throws TechException
	 */
	public void setTree(LTable ltV) throws TechException {
		this.ltV = ltV;
		// A deserialized tree goes through the same master-row check as a freshly loaded one.
		realityCheck(-1);
	}
	
	/**
	 * Create a 00_all screen
	 * @param reportId
	 */
	private LTable getScreenRowFor00All(int reportId) {
		LTable lt1_100 = new LTable();
		// The id -1 matches the parent set on every copied row in getItemsFor00All, so
		// getScreenItems(-1) returns exactly those copies.
		lt1_100.putI(0, DBCOL_ITEMID,-1);
		lt1_100.putI(0, 1,reportId); // reportid
		lt1_100.putI(0, DBCOL_PARENT,reportId);
		lt1_100.putS(0, 3,TREETYPE_SCREEN);
		lt1_100.putS(0, 4,"");
		lt1_100.putS(0, 5,"#hdr_all#");
		lt1_100.putS(0, 6,"#hdr_all#");
		lt1_100.putS(0, 7,"");
		return lt1_100;
	}
	
	
	/**
	 * Produce the "00_all" container with everything that set visible@100
	 * 
	 * @param lt3
	 * @param lt2
	 * @return
	 */
	private LTable getItemsFor00All(LTable lt3, LTable lt2) {
		LTable lt1_100;
		int numCols = lt3.nCols()+1;
		
		// MUST WORK on EVERY SINGLE POSSIBLE TYPE in LTable
		lt1_100 = new LTable();
		for(int nRow=0;nRow<lt3.numRows();nRow++) {
			// Accept a source record must:
			//  be a record having @100=1
			//  belonging to a container having @100=1
			if(lt3.getI(nRow, DBCOL_VISIBLEALL)==1 && 
					isScreenVisible(lt2, lt3.getI(nRow, DBCOL_PARENT))) {
				int dest = lt1_100.numRows();
				for(int z=0;z<numCols;z++)
					lt1_100.putObject(dest, z, lt3.getObject(nRow, z));
				// A copy keeps the item_id of its source row and differs only in parent, so the
				// same id appears twice in the tree.
				lt1_100.putI(dest, DBCOL_PARENT, -1);
			}				
			
		}
		return lt1_100;
	}




	/**
	 * True if this screen has @100 = true
	 * @param lt2
	 * @param id
	 * @return
	 */
	private boolean isScreenVisible(LTable lt2, int id) {
		int nR = lt2.find(0, id);
		if (nR>-1) {
			return lt2.getI(nR, DBCOL_VISIBLEALL)==1;			
		}
		return false;
	}




	private void realityCheck(int reportId) throws TechException {
		// An empty tree is accepted as is. Any other tree must hold exactly one rep/rt/wb row, or
		// it is replaced by an empty one.
		if (ltV.numRows()==0) {
			return;
		}
		if (getMasterRow().numRows() != 1) {
			ltV = new LTable();
		}
		
	}
	
	/**
	 * Get master row, it means the row with a report, realtime or wallboard tree type
	 * @return
	 */
	public LTable getMasterRow() {
		LTable lt = new LTable();
		for(int nRow=0;nRow<ltV.numRows();nRow++) {
			String sT = ltV.getS(nRow, 3);
			if(sT.equalsIgnoreCase(TREETYPE_QMREPORT) ||
					sT.equalsIgnoreCase(TREETYPE_RT) ||
					sT.equalsIgnoreCase(TREETYPE_WALLBOARD)) {
				lt.addLtRow(ltV,nRow);
			}
		}
		return lt;
	}
	
	

	/**
	 * Get list of available screens
	 * @return
	 */
	public LTable getScreens() {
		LTable lt = new LTable();
		for(int nRow=0;nRow<ltV.numRows();nRow++) {
			if(ltV.getS(nRow, 3).equalsIgnoreCase(TREETYPE_SCREEN))
				lt.addLtRow(ltV, nRow);
		}
		return lt;
	}
	

	/**
	 * Get all items in a screen
	 * 
	 * @param nScreen master row id
	 * @return list of items
	 */
	public LTable getScreenItems(int nScreen) {
		LTable lt = new LTable();
		
		for(int nRow=0;nRow<ltV.numRows();nRow++) {
			String sT = ltV.getS(nRow, 3);
			int parent = ltV.getI(nRow, 2);
			if(sT.equalsIgnoreCase(TREETYPE_ITEM) && parent==nScreen)
				lt.addLtRow(ltV, nRow);
		}
		return lt;
	}
	

	
	/**
	 * List of all my available reports
	 * @return the list
	 */
	public AvailableQmReports getAllAvalialeReports() {
		return this.obAvailableReports;
	}
	
	
	/**
	 * Format a screen and produce HTML
	 * @param nScreen
	 * @param cont current TPF context
	 * @param dec decoder
	 * @return html rendering
	 * @throws TechException 
	 */
	public String renderScreen(int nScreen, LContext cont,LDecoder dec,String sPageMode) throws TechException {
		String sDO,sMethod,sSubtitle,sParameters,sTitle;
		LTable screen = getScreenItems(nScreen);
		BasicDO d;
		DoMethodTuple t;
		
		// The cache is rebuilt on every render, so a data object instance is shared only among
		// items of one screen.
		hmCacheDO = new HashMap<String,BasicDO>();
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("<h1 class=\"uk-margin-left L-text-center\">").append(getReportScreenTitle(dec,nScreen)).append("</h1>\n");
		sSubtitle=getScreenSubtitle(dec,nScreen);
		if(sSubtitle.length()>0) 
			sb.append("<i class=\"uk-margin-left\">").append(sSubtitle).append("</i><p>\n");
		SearchQuery q = SearchQuery.build(cont);
		for(int nR=0; nR<screen.numRows();nR++) {
			t = new DoMethodTuple();
			
			
			
			sTitle = FA.dec(dec,screen.getS(nR, 6));
			sSubtitle = FA.dec(dec,screen.getS(nR, 7));
			sDO = screen.getS(nR, 8);

			sParameters=screen.getS(nR, 10);
			int nID=screen.getI(nR, 0);
			
			t.setDoAndMethod(sDO);
			QmReport rep = obAvailableReports.getReport(t);
			// Items whose data object and method are not in the user's available reports are left
			// out silently.
			if(!rep.exists()) continue; // User has no right
			
			sMethod = t.getMethod();
			sDO = t.getDataObject();
			
			d = getDO(sDO,cont,dec,sPageMode,q);

			// This is keyed on the row index, not on the first rendered item. If row 0 is skipped
			// for lack of rights, no details block is written.
			if(nR==0) {
				SmartTable dettaglio = d.computeReportDetails();
				dettaglio.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-100");
				String goog_ansUnans = cont.getS("DATA_goog_ansunans");
				sb.append("<div class=\"uk-margin uk-margin-left uk-flex uk-flex-center\">");
				sb.append("<div class=\" uk-flex uk-flex-middle\" uk-grid>");
					sb.append("<div class=\" uk-width-1-2@s \" >");
					sb.append(dettaglio.render());
					sb.append("</div>");

					sb.append("<div class=\" uk-width-1-2@s \"> ");
					sb.append(goog_ansUnans);
					sb.append("</div>");

				sb.append("</div>");
				sb.append("</div>");
			}
			
			
			sb.append("<h2 class=\"qm-report-title uk-margin-left\">"+sTitle+"</h2>");
			if(sSubtitle.length()>0)
				sb.append("<small class=\"qm-report-subtitle uk-margin-left\"><i>").append(sSubtitle).append("</i></small><p>\n");

			sb.append("<a name='"+sDO+"."+sMethod+"'> </a>");

			sb.append("<hr>");
			sb.append("<div uk-grid class=\" qm-report-container qmblock uk-margin-left uk-margin-right  uk-child-width-1-1@m uk-child-width-expand@l \">\n");
			
				sb.append("<div class=\"qm-table-container  \" >");
					SmartTable tab = d.dispatch(sMethod,sParameters);
					tab.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-100");
		
		

							
					sb.append(tab.render());
				
					// a block of HTML (FreeFormHtml_SmartTable: a script, a button) has no rows to export
					if (!(tab instanceof NoExportButtons_SmartTable || tab instanceof FreeFormHtml_SmartTable)) {
						// Items without parameters export by data object and method. Items with
						// parameters export as "DRI" with their item id.
						if (sParameters.trim().isEmpty())
							sb.append(d.exportButtons(dec,sDO,sMethod));
						else
							sb.append(d.exportButtons(dec,"DRI",Integer.toString(nID)));
					}
				sb.append("</div>");
				
				if(rep.getGraphProvider().length()>0) {
					// The chart div id is "pic" plus DO plus method, matching the table id given
					// to the chart below.
					sb.append("<div class=\"qm-chart qmblockpicture\" id='pic").append(sDO).append(sMethod).append("'>");
					sb.append("</div>\n");
					QmPageChart gra = QmPageChart.factory(rep.getGraphProvider(),rep.getGraphParms());
					gra.setRelatedTableId(sDO+sMethod);
					String sJS = gra.getJavaScript();
					if(sJS.length()>0)
						sb.append("\n\n").append("<script>\n").append("$(document).ready(function() {\n").append(sJS).append("} );\n").append("</script>\n\n");
				}  
			sb.append("</div>\n");
		}
		
		return sb.toString();
	}
	
	
	/**
	 * Extract a report's screen title 
	 * @param d
	 * @param nScreen
	 * @return
	 */
	public String getReportScreenTitle(LDecoder d,int nScreen) {
		String s2=FA.dec(d,getS(nScreen,6));
		// The screen's parent row supplies the first half. For 00_all that parent is the report
		// itself.
		String s1=FA.dec(d,getS(getI(nScreen,2),6));
		return s1+" &raquo; "+s2;
	}
	
	/**
	 * Get the subtitle of this screen
	 * @param d
	 * @param i
	 * @return
	 */
	public String getScreenSubtitle(LDecoder d,int i) {
		String s2=FA.dec(d,getS(i,7));
		return s2;
	}
	
	
	
	/** 
	 * Convenience
	 * @param iId
	 * @param iField
	 * @return
	 */
	private String getS(int iId,int iField) {
		// A lookup that ends in IndexOutOfBoundsException yields "" here and 0 in getI.
		try {
			return ltV.getS(getRowByMasterId(iId), iField);
		} catch(IndexOutOfBoundsException e) {
			return "";
		}
	}
	
	
	/** 
	 * Convenience
	 * @param iId
	 * @param iField
	 * @return
	 */
	private int getI(int iId,int iField) {
		try {
			return ltV.getI(getRowByMasterId(iId), iField);
		} catch(IndexOutOfBoundsException e) {
			return 0;
		}
	}
	
	
	
	
	/**
	 * Given a master ID of this tree, get its row
	 * @param iId
	 * @return
	 */
	private int getRowByMasterId(int iId) {
		return ltV.find(0, iId);
	}
	
	
	
	/** 
	 * Generate a DO instantiation, using a cache to return the same instance
	 * to all we ask for the same report.
	 *
	 * @param sDOName dataobject to prepare
	 * @param cont the context
	 * @param dec the decoder
	 * @param sPageMode the page mode
	 * @param q the search query 
	 * @return prepared DO
	 * @throws TechException
	 */
	private BasicDO getDO(String sDOName,LContext cont,
			LDecoder dec,String sPageMode,SearchQuery q) throws TechException {
		
		// Keyed by data object name, so init runs once per name and later items reuse that state.
		if(!hmCacheDO.containsKey(sDOName)) {
			BasicDO d = DOFactory.buildDO(sDOName);
			d.init(cont, dec, oU, lProps, sPageMode, q, conn);
			hmCacheDO.put(sDOName,d);
		}
		return hmCacheDO.get(sDOName);
	}


	/**
	 * Generate a menu structure
	 * @return
	 */
	public LTable generateMenu() {
		LTable ltScreens = getScreens();
		LTable ltRet = new LTable();
		for(int nR=0;nR<ltScreens.numRows();nR++) {
			String sTitle = ltScreens.getS(nR, 5);
			int ID = ltScreens.getI(nR, 0);
			String sID = ""+ID;
			// The screen id travels back through CODA_dynaPageSel.
			String sLink = "qm_dynapage_selector.do?CODA_dynaPageSel="+ID;
			ltRet.putS(nR, 0, sTitle);
			ltRet.putS(nR, 1, sLink);
			ltRet.putS(nR, 2, sID);
		}
		return ltRet;
	}


	/**
	 * When we re-load a page without specifying screen, this comes handy
	 * 
	 * @return
	 */
	public int getFirstScreen() {
		LTable ltScreens = getScreens();
		return ltScreens.getI(0, 0);
	}
	
	
	/**
	 * Search the report in the DB and return its item ID, from sReportName title 
	 * Where sReportName must be raw. If not found, return default
	 * @param sReportName report's title  
	 * @param conn connection to the DB to use
	 * @return item id, default if not found.
	 * @throws TechException 
	 */
	public static int searchReportId(String sReportName,Connection conn) throws TechException {
		int nDefault;
		String sQ;
		LTable lt;
		
		nDefault=0;
		// The exact title match is tried first. An empty name goes straight to the fallback.
		if(sReportName.length()!=0) {
			sQ = "SELECT item_id FROM qm_reports WHERE item_type = 'rep' AND title = '"+SQL.quoteString(sReportName)+"'";
			lt=SQL.selectLt(conn, sQ);
			if(lt.numRows() != 0) return lt.getI(0, 0);
		}
		// The fallback is the first 'rep' row with parent 0. The method returns 0 when neither
		// query finds a row.
		sQ = "SELECT item_id FROM qm_reports WHERE item_type = 'rep' AND parent = '0'";
		lt=SQL.selectLt(conn, sQ);
		if(lt.numRows() != 0) nDefault=lt.getI(0,0);
		
		return nDefault;
	}
	

}
