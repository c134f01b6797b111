package it.garlevan.app.queuemetrics.configurazione;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the entry point for editing the QA forms.
 */
public class mostraPaginaQAFormsItems implements TpfProcessorInterface {

	private static final Logger logger = LoggerFactory.getLogger(mostraPaginaQAFormsItems.class);

	/**
	 * Builds the edit page: one combo per item whose codes editPaginaQAFormsItems reads back on
	 * save.
	 */
	public void doRun(HttpServletRequest request, ServletContext application,
			Connection db) throws UserException, OptiLockException, TechException {

		/** get the stuff from session */
		HttpSession s=request.getSession();
		LContext ctx=(LContext)s.getAttribute("TPF_CONTESTO");
		LDecoder dec=(LDecoder)s.getAttribute("TPF_DECODER");
		LUser usr=(LUser)s.getAttribute("TPF_USER");

		int formId=ctx.getI("TPF_XPAR1");
		// Falls back to the id already in the context when no id is passed as a parameter.
		if (formId==0) formId=ctx.getI("QFI_formId");

		String FormName=SQL.selectScalare(db,"SELECT nome_form FROM qa_forms WHERE `form_id`= '"+formId+"'");

		ctx.putI("QFI_formId", formId);
		ctx.putS("QFI_formName", FormName);

		/** All the information about the items we get returned to us via a lTable */
		QAFormInfo fi=new QAFormInfo();

		fi.DBLoad(db, formId);
		// Stored so the save page can hand the same token to DBSave.
		ctx.putS("QFI_optilock", fi.getOptiLock());

		/** dump */
		LTable LT=fi.getResults();
		logger.info(LT.dump("QFI.0"));

		/** number of items per 'section' */
		for (int sect=0; sect<10; sect++) {

			// All ten sections are written, even unnamed ones, because the save reads QFI_SEC_LEN_
			// for every index from 0 to 9.
			String sectname=fi.getSectionName(sect);
			int nitem=fi.countItemsPerSection(sectname);
			ctx.putS("QFI_SEC_"+sect, sectname);
			ctx.putI("QFI_SEC_LEN_"+sect, nitem);

			// now, for each item...
			for (int i1=0; i1<nitem; i1++) {
				String prefixo="QFI_"+sect+"_"+i1;

				String itemcod=fi.fetchElement(sectname, i1);
				String rule=fi.fetchItemAttribute(itemcod, "rule");
				String extscore=fi.fetchItemAttribute(itemcod, "extrascore");
				String nonscoring=fi.fetchItemAttribute(itemcod, "nonscoring");

				/** prepare a combo */
				ltScelte=new LTable();
				// Every code is one letter plus the section digit, the two-character form the save
				// requires. "X" is the default and keeps the item where it is.
				addScelta( "X"+sect , " - " );
				addScelta( "R"+sect , " Remove " );

				// put possible targets
				for (int xx=0; xx<10; xx++) {
					// The item's own section is skipped, and so are sections without a name.
					if (xx==sect) continue;
					String xx_name=fi.getSectionName(xx);
					if (xx_name.length()>0) addScelta("M"+xx, "&raquo; "+xx_name );
				}

				// offer moving up or down only where possible
				if (!fi.isFirstInSection(itemcod)) addScelta("U"+sect,"Move up");
				if (!fi.isLastInSection(itemcod)) addScelta("D"+sect, "Move down");

				/** store the stuff */
				ctx.putLt(prefixo+"_lt",ltScelte);
				// The default is the keep command, so an untouched item is saved unchanged.
				ctx.putS(prefixo+"_cmd","X"+sect);
				ctx.putS(prefixo+"_cv",itemcod);
				ctx.putS(prefixo+"_rule",rule);
				ctx.putS(prefixo+"_extscore",extscore);
				ctx.putS(prefixo+"_nonscoring", nonscoring);
			}

		}

		// finally, add the option to add a new item to a combo
		ltScelte=new LTable();
		// A bare "X" is one character long, so the save ignores it.
		addScelta("X", "");

		// put possible targets
		for (int xx=0; xx<10; xx++) {

			String xx_name=fi.getSectionName(xx);
			if (xx_name.length()>0) addScelta("M"+xx, ""+xx_name );
		}

		ctx.putLt("QFI_top_lt",ltScelte);
		// "nil" and "-" make the save skip the append unless the user picks a section and an item.
		ctx.putS("QFI_top_cmd", "nil");
		ctx.putS("QFI_top_cv", "-");

		/** Fetch the items from the QAForms */
		// get the stuff w/ a simple select
		LTable I1=SQL.selectLt(db,
				"SELECT `item_code` , concat( item_code, ': ', `item_desc` )   "+
						"FROM `qa_forms_items`  ORDER BY item_code ");

		LTable LItems=new LTable();
		// Row 0 is "-", so no item is chosen by default. The database rows follow it.
		LItems.putS(0,0,"-");
		LItems.putS(0,1,"");
		LItems.concat(I1);

		ctx.putLt("QFI_combo_items", LItems);

	}


	// --------------------------------------------------------------------------------

	LTable ltScelte=null;

	/**
	 * Appends a row at the next free index of ltScelte. ltScelte is replaced before each combo is
	 * built.
	 */
	private void addScelta(String codice, String desc) {
		int d=ltScelte.numRows();
		ltScelte.putS(d, 0, codice);
		ltScelte.putS(d, 1, desc);
	}

}
///~
