/*
 * Exposes three quality-assessment tables already held in the context (form structure, per-call
 * section values and form comments) as SmartTables with fixed column layouts. dispatch picks the
 * table by block name, and each builder also stores the table it builds in the inherited field T.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;

public class QAFormDO extends BasicDO {
	
	public static final String THIS_DO = "QualAssFormDO";	

	public static final String FORM_STRUCTURE = "FormStructure";
	public static final String FORM_SECTIONVALUES = "SectionValues";
	public static final String FORM_COMMENTS = "Comments";
	

	@Override
	public SmartTable dispatch(String M, String ARG) throws TechException {

		if 	(M.equals(FORM_STRUCTURE)) {
			return computeFormStructure();
		}
		else if 	(M.equals(FORM_SECTIONVALUES)) {
			return computeSectionValues();
		}
		else if 	(M.equals(FORM_COMMENTS)) {
			return computeComments();
		}
        else {
            throw new TechException("Class QualAssFormDO: unknown graph '" + M + "'");
        }
    }
        
	/**
	 * The layout is ID, name and locked flag in columns 0 to 2, then ten section pairs, three
	 * summary columns in 23 to 25, and the item columns after them.
	 */
	private SmartTable computeFormStructure()   {
		LTable l = oC.getLt("QAR_FormStructure");
		
		SmartTable st = T = new SmartTable("x", l);
		

		st.addSortableColumn("ID",0,  "50", "N");
		st.addSortableColumn("Name",1,  "100", "N");
		st.addSortableColumn("Locked",2,  "50", "N");
		
		// Issue, Improv. and MeetsExp. use the literal indices 23 to 25, so changing maxSections
		// would mean moving them as well.
		int maxSections = 10;
		int maxItems = 130;
		
		for (int i=1; i<=maxSections; i++) {
			// Section i uses column 3+(i-1)*2 for its value and the next column for its length:
			// section 1 is columns 3 and 4, and section 10 is 21 and 22, which is why Issue starts
			// at 23.
			st.addSortableColumn("Section"+ i,3 +(i-1)*2,  "50", "N");
			st.addSortableColumn("Section" + i + " Len",4 +(i-1)*2,  "50", "N");						
		}
		st.addSortableColumn("Issue",23,  "50", "N");
		st.addSortableColumn("Improv.",24,  "50", "N");
		st.addSortableColumn("MeetsExp.",25,  "50", "N");
		
		
		for (int i=1; i<=maxItems; i++) {
			// Item i maps to column 25+i: item 1 is column 26, item 130 is column 155.
			st.addSortableColumn("Item"+ i,25+i,  "50", "N");
		}
	    
		return st;
	}    

	
	private SmartTable computeSectionValues() {

		LTable l = oC.getLt("QAR_SectionValues");
		
		SmartTable st = T = new SmartTable("x", l);
		
		// The identification columns occupy 0 to 4, so section scores begin at column 5.
		st.addSortableColumn("ID",0,  "50", "N");
		st.addSortableColumn("CallID",1,  "100", "N");
		st.addSortableColumn("Caller",2,  "100", "N");
		st.addSortableColumn("Agent",3,  "100", "N");
		st.addSortableColumn("Queue",4,  "100", "N");
		
		int maxSections = 10;
		int maxItems = 130;
		
		for (int i=1; i<=maxSections; i++) {
			// Score_i maps to column 4+i (5 to 14), and ItemVal_i maps to column 14+i (15 to 144).
			st.addSortableColumn("Score_"+ i,4 + i,  "50", "N");					
		}
		
		for (int i=1; i<=maxItems; i++) {
			st.addSortableColumn("ItemVal_"+ i,14+i,  "50", "N");
		}
	    	    
		
		return st;
	}    
		
	
	private SmartTable computeComments() {

		LTable l = oC.getLt("QAR_FormComments");
		
		SmartTable st = T = new SmartTable("x", l);
		
		// Columns are declared in display order, not index order: UserID (column 4) follows
		// InsertionDate (column 5), and columns 2 and 6 are not displayed.
		st.addSortableColumn("ID",0,  "50", "N");
		st.addSortableColumn("CallID",1,  "100", "N");
		st.addSortableColumn("FormComment",3,  "300", "N");		
		st.addSortableColumn("InsertionDate",5,  "100", "N");
		st.addSortableColumn("UserID",4,  "50", "N");
		st.addSortableColumn("UserName",7,  "150", "N");
		st.addSortableColumn("ItemCode",8,  "150", "N");
		st.addSortableColumn("FormId",9,  "150", "N");
		st.addSortableColumn("FormName",10,  "150", "N");
		
		return st;
    }    	
	
}
