/*
 * Checks the grader search form before the search runs. When the split date fields are present, it
 * rebuilds QAG_dtInizio and QAG_dtFine through FA.getJQueryComboDataOra, parses both and rejects
 * an end before the start. It then checks the percentage field of individual agents, all calls,
 * every agent group row and every outcome row, and throws a UserException naming the first invalid
 * one.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.grader;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class validateGraderSearchInput implements TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest request, ServletContext context,Connection cnn) throws UserException, OptiLockException, TechException 
	{
	
		HttpSession session = request.getSession();
		LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser u = (LUser) session.getAttribute("TPF_USER");


		// The combined date values are rebuilt only when the form posted the date part; otherwise
		// the values already in the context are parsed as they are.
		if (ctx.defined("QAG_dtInizio_date") )
		{
			FA.getJQueryComboDataOra("QAG_dtInizio", ctx);
			FA.getJQueryComboDataOra("QAG_dtFine", ctx);
		}

		Date dtz=U.stringToDate(ctx.getS("QAG_dtInizio"), "yyyy-MM-dd HH:mm:ss" );
		Date dtz1=U.stringToDate(ctx.getS("QAG_dtFine"), "yyyy-MM-dd HH:mm:ss" );
		// Equal start and end are accepted; only a start strictly after the end is rejected.
		if (dtz.getTime()>dtz1.getTime())
		{
			throw new UserException("End date should be after start date");
		}
		
		// The localized label from dec.k is used only in the error message.
		checkFields(ctx, dec, dec.k("qa_individual_agents"), "QAG_AGX");
		checkFields(ctx, dec, dec.k("qa_all_calls"), "QAG_AC");
		
		// The column indexes match the ones the search uses: agent groups take the tag from column
		// 0 and the label from column 1, and outcomes the other way round.
		checkFields(ctx, dec, "QAG_ltAgentGroups", 1, 0, "QAG_val_");
		checkFields(ctx, dec, "QAG_ltOutcomes", 0, 1, "QAG_outcome_");
		
	}
	
	private void checkFields(LContext ctx, LDecoder dec, String table, int descTag, int valTag, String varBase) throws UserException {
		LTable tt=ctx.getLt(table);
		for (int j=0; j<tt.numRows(); j++) 
		{
			String tag=tt.getS(j,valTag);
			String description=tt.getS(j,descTag);
			checkFields(ctx, dec, description, varBase+tag);
		}
	}
	
	/**
	 * Only the _min percentage field is checked; the _num field is not read here.
	 */
	private void checkFields(LContext ctx, LDecoder dec, String desc, String base) throws UserException {
		checkField(dec, desc+" - %", ctx.getS(base+"_min"));
	}
	
	private void checkField(LDecoder dec, String desc, String val ) throws UserException
	{
		val=val.trim();
		// A blank value is accepted.
		if (val.length()==0) return;
		float vv= it.garlevan.app.queuemetrics.FA.getFloatNum( val, dec.getLocale() );
		// The value is parsed with the user's locale and must be within 0..100 inclusive; e.g.
		// "150" for the all calls row fails with the label followed by " - %".
		if (vv<0||vv>100) throw new UserException("Invalid field: "+desc);
		
	}	
	
	
}
