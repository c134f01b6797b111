package it.garlevan.app.queuemetrics.caricamento.ivr.BO;

/**
 * Info on a single IVR destination.
 *
 */
public class IvrCase
{
	/**
	 * Queue and goal names carry these prefixes in getNextAsString so they cannot be mistaken for
	 * a menu path, which starts with "/".
	 */
	public static final String QUEUE_PREFIX="Q:";
	public static final String GOAL_PREFIX="G:";

	public enum Type {UNDEF, IVR, QUEUE, GOAL};

	/**
	 * How was spent in the current IVR menu? 
	 */
	public AvgMinMax currIvr=new AvgMinMax();
	/**
	 * How was spent since the beginning of the call?
	 */
	public AvgMinMax totIvr=new AvgMinMax();
	/**
	 * Destination type: IVR, GOAL, QUEUE
	 */
	Type type=Type.UNDEF;
	/**
	 * Next IVR if this case is of type IVR
	 */
	String nextIvr="";
	/**
	 * Next queue or goal if this case is of type QUEUE or GOAL
	 */
	String goalName="";
	/**
	 * Number of calls coming after this case 
	 * and known to have ended up lost by looking into info records
	 */
	public int nLostAfter=0;
	/**
	 * Number of calls coming after this case 
	 * with a Goal defined, but not necessarily matching the current. 
	 */
	public int nGoalsAfter=0;
	
	/**
	 * Add some duration time inside this menu
	 * @param duration seconds spent in this menu
	 */
	public void updateCurrIvrTime(int duration)
	{
		currIvr.update(duration);
	}
	/**
	 * Update the total duration from start of call
	 * @param totalDuration
	 */
	public void updateTotalIvrTime(int totalDuration)
	{
		totIvr.update(totalDuration);
	}
	public void lostAfter()
	{
		nLostAfter++;
	}
	public void goalAfter()
	{
		nGoalsAfter++;
	}
	/**
	 * A QUEUE case with goalName "300" gives "Q:300". A case whose type was never set gives "?".
	 */
	public String getNextAsString()
	{
		switch (type)
		{
		case IVR:
			return nextIvr;
		case QUEUE:
			return QUEUE_PREFIX + goalName;
		case GOAL:
			return GOAL_PREFIX + goalName;
		default:
			return "?";
		}
	}

	/**
	 * A case routed to a queue counts as reaching a goal, just like an explicit GOAL.
	 */
	public boolean isGoal()
	{
		return type==Type.QUEUE || type==Type.GOAL;
	}

	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		// Format: hits in this menu, total seconds in this menu, goals after, lost after, next
		// step, e.g. "H3 42s G2 L1 Q:300".
		sb.append("H").append(currIvr.getHits())
			.append(" ").append(currIvr.getTotal()).append("s")
			.append(" G").append(nGoalsAfter)
			.append(" L").append(nLostAfter)
			.append(" ").append(getNextAsString());
		return sb.toString();
	}
}
