package it.garlevan.app.queuemetrics.caricamento.ivr.BO;

import it.garlevan.app.queuemetrics.FA;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents one single menu within an IVR tree
 *
 */
public class IvrMenu implements Comparable<IvrMenu>
{
	public IvrMenu(String pPath)
	{
		this.path = pPath;
	}

	String path = "";
	public Map<String, IvrCase> destinations = new HashMap<String, IvrCase>();

	/**
	 * Sort menus lexicographically.
	 */
	public int compareTo(IvrMenu o)
	{
		// Plain string order, so "/main" sorts before "/main/sales". The asserts only run when
		// assertions are enabled.
		String localPath = this.path;
		String otherPath = o.path;
		assert (localPath != null);
		assert (otherPath != null);

		return localPath.compareTo(otherPath);
	}

	/**
	 * Update menu destination
	 * @param digit
	 * @param duration
	 */
	public void markTraversal(String digit, int duration, int callDuration)
	{
		// The first traversal of a digit creates its case. Every traversal adds one sample both to
		// the time spent in this menu and to the time since call start.
		IvrCase ic = null;
		if (destinations.containsKey(digit))
		{
			ic = destinations.get(digit);
		} else
		{
			ic = new IvrCase();
			destinations.put(digit, ic);
		}
		ic.updateCurrIvrTime(duration);
		ic.updateTotalIvrTime(callDuration);
	}

	/**
	 * Compute totals for this menu for quick access. Allocate totals on an empty IvrCase object used to hold totals for this menu.
	 * @return
	 */
	public IvrCase getTotals()
	{
		// Only currIvr and the two counters are summed. totIvr stays empty and the type stays
		// UNDEF, so the totals print "?" as their next step.
		IvrCase absoluteTotals = new IvrCase();
		
		for (IvrCase ic : destinations.values())
		{
			absoluteTotals.currIvr.add(ic.currIvr);
			absoluteTotals.nGoalsAfter += ic.nGoalsAfter;
			absoluteTotals.nLostAfter += ic.nLostAfter;
			
		}
		
		return absoluteTotals;
	}
	
	/**
	 * Set destination type
	 * @param digit
	 * @param type
	 * @param value
	 */
	void setDestinationType(String digit, IvrCase.Type type, String value)
	{
		// Unknown digits are ignored. Each call overwrites the type, so the last traced call
		// decides. For GOAL only the type is set here; IvrTree sets goalName itself.
		IvrCase ic = null;
		if (destinations.containsKey(digit))
		{
			ic = destinations.get(digit);
			ic.type = type;
			switch (type)
			{
			case QUEUE:
				ic.goalName = value;
				break;
			case IVR:
				ic.nextIvr = value;
				break;

			}
		}
	}

	/**
	 * Short-hand for literal dumps
	 * @return
	 */
	public String printLarge() {
		StringBuilder sb = new StringBuilder();
		sb.append(path).append(":\n");
		
		for (String digit : FA.sortKeys(destinations)) {
			sb.append("     - '").append(digit).append("': ").append(destinations.get(digit).toString()).append("\n");
		}
		
		return sb.toString();
	}

}
