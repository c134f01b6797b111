package it.garlevan.app.queuemetrics.caricamento.QA.grader.BO;

/**
 * Base target: it matches no row, so it never counts or adds hits. Subclasses supply
 * considerThisRow and the code/parameter.
 */
public class QATarget
{
	private int target_absoluteNum=0; // Il numero assoluto di righe domandato
	private float target_percentage =0; // la percentuale di righe domandata
	private int measured_absoluteNum=0; // Quante righe considerate hanno gia' il form completato
	/**
	 * Counters are never reset. Feeding the same rows twice through updateCounters doubles them.
	 */
	private int measured_referenceRows=0; // Quante righe di callsOK assomma a questo punto?

	private String stDecoratedParameter=null; // se il target e' definito (ad esempio, se il parametro e' il nome di un agente, contiene quello rappresentato in stringa).

	public QATarget()
	{
	}

	/**** Indica se la riga obbedisce al criterio di questo target.
	 */
	public boolean considerThisRow(GraderRow gr)
	{
		return false; // sempre e comunque.
	}

	public String getTargetCode()
	{
		return "--";
	}

	public String getTargetParameter()
	{
		return "--";
	}

	/**
	 * An empty parameter gives just the code, e.g. "AC"; otherwise "AG:name".
	 */
	public String getTargetInfo()
	{
		String s=getTargetCode();
		String p=getTargetParameter();

		if (p.length() >0) return s+":"+p; else return s;
	}

	public int hitsTarget(GraderRow gr)
	{
		return 0;
	}

	public void updateCounters(GraderRow gr)
	{
		if (considerThisRow(gr))
		{
			measured_referenceRows++;

			// Se il form della riga e' completato, aggiorno il mio conteggio
			if (gr.getFormCompleted() == true)
			{
				measured_absoluteNum++;
			}
		}
	}

	/**
	 * Needs every row to have passed updateCounters first, since the measured counts decide the
	 * hits. An unfinished matching row gets up to 2 hits: one while below the absolute target and
	 * one while below the percentage.
	 */
	public void addTargetHits(GraderRow gr)
	{
		int nTargetHits=0;

		// Solo le righe senza form completato possono ricevere target.
		if (gr.getFormCompleted() ==false)
		{
			// Questo e' un criterio che mi riguarda?
			if (considerThisRow(gr))
			{
				// Se sono sotto al numero assoluto richiesto, piazzo un hit.
				if (measured_absoluteNum< target_absoluteNum) nTargetHits++;

				// Se sono sotto al target percentuale predeterminato, piazzo un hit.
				if (getCurrentPercentage(measured_absoluteNum) < target_percentage) nTargetHits++;
			}
		}

		gr.addNTargets(nTargetHits);
	}

	public void setTargetAbsolute(int minuti)
	{
		target_absoluteNum=minuti;
	}

	public void setTargetPercent(float percent)
	{
		target_percentage=percent;
	}

	public int getRequestedAbsolute() { return target_absoluteNum; }
	public float getRequestedPercent() { return target_percentage; }

	public int getMeasuredTotalRows() { return measured_referenceRows; }

	/**
	 * Returns the larger shortfall, never below 0. With 200 rows, 10%, 5 done and an absolute
	 * target of 12: (int)(200*0.1)-5 = 15 vs 12-5 = 7, so 15.
	 */
	public int getRemainingAbsolute()
	{
		int nAssoluto1=(int)(measured_referenceRows * (target_percentage /100))-measured_absoluteNum;

		int nAssoluto2=target_absoluteNum-measured_absoluteNum;

		if (nAssoluto1 <0) nAssoluto1=0;
		if (nAssoluto2 <0) nAssoluto2=0;

		if (nAssoluto2 >nAssoluto1) { return nAssoluto2; } else { return nAssoluto1; }
	}

	protected float getCurrentPercentage(int i)
	{
		if (measured_referenceRows==0) return 0.0f;

		// Integer division before the float conversion: 1 of 3 gives 33.0, not 33.33.
		return (i*100)/measured_referenceRows;
	}

	public String toString()
	{
		StringBuilder sb=new StringBuilder();
		sb.append("QATarget '").append(getTargetInfo()).append("'");
		sb.append(" TN: ").append(target_absoluteNum);
		sb.append(" T%: ").append(target_percentage);

		sb.append(" MN: ").append(measured_absoluteNum);
		sb.append(" M%: ").append(getCurrentPercentage(measured_absoluteNum));
		sb.append(" TR: ").append(measured_referenceRows);

		return sb.toString();
	}

	public float getMeasuredPercentage()
	{
		return getCurrentPercentage(measured_absoluteNum);
	}

	public int getMeasuredNum()
	{
		return measured_absoluteNum;
	}

	/**
	 * Falls back to the raw parameter until a decorated value is set.
	 */
	public String getDecoratedParameter()
	{
		if (stDecoratedParameter!=null) return stDecoratedParameter; else return getTargetParameter();
	}

	public void setDecoratedParameter(String stDecoratedParameter)
	{
		this.stDecoratedParameter=stDecoratedParameter;
	}

}
