/*
 * Holds an ordered list of QATarget rules and applies them to a GraderRows set in two passes.
 * Phase one counts, for each target, the matching rows and how many of those have completed forms.
 * Phase two relies on those counts to add hits to rows whose form is not completed, so it must run
 * second. Both passes accumulate, so repeating a pass adds again.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.grader.BO;

import java.util.ArrayList;

public class TargetSet
{
	ArrayList arTargets=new ArrayList(); // mia <QATarget>

	public TargetSet()
	{
	}

	public void addTarget(QATarget aTarget)
	{
		arTargets.add(aTarget);
	}

	public QATarget getTarget(int n)
	{
		return (QATarget)arTargets.get(n);
	}

	public QATarget getTarget(String stRef)
	{
		for (int i=0;i<arTargets.size();i++)
		{
			QATarget t=(QATarget)arTargets.get(i);
			// Matches by info string ignoring case, for example "AC" or "AG:" plus a group. The
			// first match wins, and null is returned if none matches.
			if (stRef.equalsIgnoreCase(t.getTargetInfo())) return t;
		}

		return null;
	}

	public int numTargets()
	{
		return arTargets.size();
	}

	/** Phase One aggiorna i contatori di ogni target con tutte le righe.
	 *
	 */
	public void runPhase1DataCollection(GraderRows gr)
	{
		// Every row updates every target, including rows whose form is already completed.
		int nMax=gr.numRows();

		for (int i=0;i<nMax;i++)
		{
			GraderRow gRow=gr.getRow(i);

			for (int nTarget=0;nTarget<arTargets.size();nTarget++)
			{
				QATarget qa=(QATarget)arTargets.get(nTarget);
				qa.updateCounters(gRow);
			}
		}
	}

	/****
	 * Phase Two assegna a ogni riga i target che ancora le servono.
	 */
	public void runPhase2TargetSetting(GraderRows gr)
	{
		// Counters are not updated during this pass, so all uncompleted matching rows get the same
		// hits. Example: 1 completed of 3 rows gives 33%, below a 50% target, so each such row
		// gets +1.
		int nMax=gr.numRows();

		for (int i=0;i<nMax;i++)
		{
			GraderRow gRow=gr.getRow(i);

			for (int nTarget=0;nTarget<arTargets.size();nTarget++)
			{
				QATarget qa=(QATarget)arTargets.get(nTarget);
				qa.addTargetHits(gRow);
			}
		}
	}

	public String toString()
	{
		StringBuffer sb=new StringBuffer();
		sb.append("Obj: ").append(super.toString()).append("\n");
		for (int i=0;i<arTargets.size();i++)
		{
			QATarget t=(QATarget)arTargets.get(i);
			sb.append(" #").append(i).append(": ").append(t).append("\n");
		}
		return sb.toString();
	}
}
