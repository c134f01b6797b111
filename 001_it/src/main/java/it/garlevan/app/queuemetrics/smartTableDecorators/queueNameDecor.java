package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

/**
 * Decoratore che mostra il nome della coda al posto del suo codice
 */
public class queueNameDecor implements TpfCellDecoratorInterface
{

	// La lista delle code
	LTable ltQueueList = null;

	/**
	 * @param ltQueueList La lista delle code: nome in colonna 0, codice in colonna 1
	 */
	public queueNameDecor(LTable ltQueueList)
	{
		super();
		this.ltQueueList = ltQueueList;
	}
	
	public String decorate(LTable ltGrezzo, int riga, int col, String larghezza_attuale)
		throws	TechException
	{
		String s = ltGrezzo.getS(riga, col);
		
		// Case-insensitive match of the code against column 1; the first match swaps in the name
		// from column 0. Codes with no match are shown unchanged.
		for (int i = 0; i < ltQueueList.numRows(); i++)
		{
			if (s.equalsIgnoreCase(ltQueueList.getS(i,1)))
			{
				s = ltQueueList.getS(i,0);
				break;
			}
		}
		
		String data = "";
		data = "  <td class='stData' style='width: "+ larghezza_attuale +";'> "+ escapeHtml(s) + " </td>\n";
		return data;
	}

	/**
	 * Escapes the five HTML-special characters; null stays null.
	 */
	private static String escapeHtml(String s)
	{
		if (s == null) return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
