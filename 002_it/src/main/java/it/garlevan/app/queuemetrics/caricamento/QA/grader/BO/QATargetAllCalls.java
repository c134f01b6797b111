package it.garlevan.app.queuemetrics.caricamento.QA.grader.BO;

/**
 * Target rule matching every row, code "AC". Its empty parameter makes getTargetInfo return plain
 * "AC".
 */
public class QATargetAllCalls extends QATarget
{
	public QATargetAllCalls()
	{
	}

	public boolean considerThisRow(GraderRow gr)
	{
		return true;
	}

	public String getTargetCode()
	{
		return "AC";
	}

	public String getTargetParameter()
	{
		return "";
	}
}
