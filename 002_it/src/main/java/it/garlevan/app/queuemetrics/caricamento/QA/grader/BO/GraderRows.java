package it.garlevan.app.queuemetrics.caricamento.QA.grader.BO;

import java.util.ArrayList;

public class GraderRows
{
	private ArrayList arD=new ArrayList(); /*mia <GraderRow>*/;
	/**
	 * Any add makes maxItem stale. getMaxItem returns -1 until reindex runs.
	 */
	private boolean mustReindex=true;
	private int maxItem=0;
	private int searchAttempt=0;
	/**
	 * Number of failed draws allowed before used or deleted rows are compacted away.
	 */
	private int REINDEX_AFTER=5;

	public GraderRows()
	{
		super();
	}

	public void addRow(GraderRow gr)
	{
		arD.add(gr);
		mustReindex=true;
	}

	public int numRows()
	{
		return arD.size();
	}

	public GraderRow getRow(int i)
	{
		return (GraderRow)arD.get(i);
	}

	/**
	 * Linear scan; returns null when no row has that call id.
	 */
	public GraderRow getRow(String stCallID)
	{
		for (int i=0;i<arD.size();i++)
		{
			GraderRow gr=getRow(i);
			if (stCallID.equals(gr.getCallID())) return gr;
		}

		return null;
	}

	/**
	 * rowID is a position in the current list. Positions shift after reindex drops rows.
	 */
	public void deleteRow(int rowID)
	{
		getRow(rowID).setStatusDeleted();
	}

	public void deleteRowUsed(int rowID)
	{
		getRow(rowID).setStatusUsed();
	}

	public int getMaxItem()
	{
		if (!mustReindex) return maxItem; else return -1;
	}

	/**** L'algoritmo che seleziona quale e' la prossima riga da estrarre.
	 */

	public GraderRow getRowByWeightList(int nRow)
	{
		return getRowByWeightList_algoSimple(nRow);
	}

	/**
	 * Draws in [0, maxItem). Call reindexIfNeeded first so maxItem matches the list. If no
	 * weighted row covers the drawn index (for example maxItem 0), the result is null.
	 */
	public GraderRow getRandowWeightedRow()
	{
		int nRowPrecedenza=(int)(Math.random()*maxItem);

		GraderRow r=getRowByWeightList(nRowPrecedenza);

		if (r==null) return null;

		// Faccio la verifica se la riga e' ancora buona...
		if (r.isNotDeletable() == true)
		{
			// Marking the row used makes any later draw landing on it count as a miss.
			r.setStatusUsed(); // La segnalo come usata... cosi' non la ripesco.
			return r;
		} else
		{
			// Mi segno che presto facendo routine di reindex
			searchAttempt++;

			// Faccio il reindex, se necessario
			reindexIfNeeded();

			// Ora richiamo il metodo ancora una volta per pescare qualcosa di diverso...
			return getRandowWeightedRow();
		}
	}

	/**
	 * Each row owns nTargets consecutive indexes. With weights 2, 0, 3: indexes 0-1 give the first
	 * row, 2-4 the third, and the zero-weight row is skipped.
	 */
	private GraderRow getRowByWeightList_algoSimple(int nRow)
	{
		int nPrecedenza=0;

		for (int i=0;i<arD.size();i++)
		{
			GraderRow r=(GraderRow)arD.get(i);

			if (r.getNTargets() ==0) continue;

			if ((nPrecedenza <= nRow) && (nRow<(nPrecedenza+r.getNTargets()) ))
			{
				return r;
			}
			nPrecedenza+=r.getNTargets();
		}

		return null;
	}

	public void reindexIfNeeded()
	{
		if (mustReindex) reindex();

		if (searchAttempt >=REINDEX_AFTER) reindex();
	}

	/**
	 * Drops rows that are not STATUS_OK or have no weight, then gives each kept row its start
	 * offset. Weights 2, 3 give minValue 0, 2 and maxItem 5.
	 */
	public void reindex()
	{
		int index=0;

		// PEZZO 1: ELIMINO PRIMA TUTTI I VALORI CHE SONO STATI CONTRASSEGNATI COME TERMINATI.
		final int nRigheIniziali=arD.size();
		ArrayList tmpArD=new ArrayList(arD.size());
		for (int i=0;i<arD.size();i++)
		{
			GraderRow gr=(GraderRow)arD.get(i);
			if (gr.isNotDeletable()) tmpArD.add(gr);
		}

		arD=tmpArD;


		// PEZZO 2: CALCOLA TUTTO.
		for (int i=0;i<arD.size();i++)
		{
			GraderRow gr=(GraderRow)arD.get(i);

			gr.setMinValue(index);
			index+=gr.getNTargets();
		}

		maxItem=index;
		mustReindex=false;
		searchAttempt=0;
	}

	public String toString()
	{
		StringBuffer sb=new StringBuffer();
		sb.append("Obj: ").append(super.toString()).append("\n");
		for (int i=0;i<numRows();i++)
		{
			sb.append(" #").append(i).append(": ").append(getRow(i).toString()).append("\n");
		}
		return sb.toString();
	}

}
