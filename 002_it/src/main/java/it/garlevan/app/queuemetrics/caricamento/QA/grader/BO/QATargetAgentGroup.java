/*
 * Target rule matching rows whose agent group equals the given group exactly. Its info string is
 * "AG:" followed by the group.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.grader.BO;

public class QATargetAgentGroup extends QATarget
{
	private String localAgentGroup="";

	public QATargetAgentGroup(String stAgentGroup)
	{
		this.localAgentGroup=stAgentGroup;
	}

	@Override
	public boolean considerThisRow(GraderRow gr)
	{
		// The match is case-sensitive. Rows whose agent was unmapped carry "-" and match only a
		// target built with "-".
		return (localAgentGroup.equals(gr.getAgentGroup()));
	}

	public String getTargetCode()
	{
		return "AG";
	}

	public String getTargetParameter()
	{
		return localAgentGroup;
	}


}
