package it.garlevan.app.queuemetrics.caricamento.QA.grader.BO;

/**
 * Target rule matching rows whose agent equals the given name exactly, case-sensitive. Its info
 * string is "IA:" followed by that name.
 */
public class QATargetIndividualAgents extends QATarget
{
	private String stAgente="";

	public QATargetIndividualAgents(String stAgente)
	{
		this.stAgente=stAgente;
	}

	@Override
	public boolean considerThisRow(GraderRow gr)
	{
		return stAgente.equals(gr.getAgent());
	}

	public String getTargetCode()
	{
		return "IA";
	}

	public String getTargetParameter()
	{
		return stAgente;
	}
}
