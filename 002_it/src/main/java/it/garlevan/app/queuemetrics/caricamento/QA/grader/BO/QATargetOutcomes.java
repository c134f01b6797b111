package it.garlevan.app.queuemetrics.caricamento.QA.grader.BO;

public class QATargetOutcomes extends QATarget
{
	private String localOutcome="";

	public QATargetOutcomes(String stOutcome)
	{
		this.localOutcome=stOutcome;
	}

	// Questa funzione viene chiamata per ogni riga per vedere se e' considerata.
	public boolean considerThisRow(GraderRow gr)
	{
		// Compares with the stored outcome. Unmapped or empty outcomes were stored as "KN", so
		// only a "KN" target matches them.
		return (localOutcome.equals(gr.getCallOutcomeType()));
	}

	public String getTargetCode()
	{
		return "OU";
	}

	public String getTargetParameter()
	{
		return localOutcome;
	}
}
