/*
 * Builds a map of IVR menus from traced calls, keyed by the path of menu contexts a caller walked
 * through. For each digit it keeps how long callers stayed, where the digit led, and how many
 * calls after it reached a goal or were lost. traceAll feeds taken calls, then lost calls, then
 * info records, and each goes through traceCallEvents. That method replays the IVR events in order
 * while a DigitMenu remembers the last digit pressed and the menu it was pressed in. That last
 * digit is then marked with the call's outcome: the queue for taken and lost calls, and goal or
 * lost for info records.
 */
package it.garlevan.app.queuemetrics.caricamento.ivr.BO;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.CallEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.IvrEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.intern.Interner;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsKO;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsOK;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtInfoRecords;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents an IVR tree built from the traced calls
 *
 */
public class IvrTree
{
	public int timeoutAfter = 30;//sec
	public int forcedClosureAfter = 10;//sec
	
	/**
	 * Keyed by the path built in traceCallEvents, so every key starts with "/" and a DigitMenu
	 * still holding its empty defaults matches no menu.
	 */
	Map<String, IvrMenu> menus = new HashMap<String, IvrMenu>(); 
	
	/**
	 * A table is only checked for its specific subclass when it has rows, so an empty table of any
	 * class is simply skipped.
	 */
	public void traceAll(LTable ltOK, LTable ltKO, LTable infoRecords) {
		
		if (ltOK.numRows()>0) {
			if (!(ltOK instanceof LtCallsOK)) {throw new IllegalArgumentException("ltOK supposed to be a LtCallsOk but is a "+ltOK.getClass());}
			for (TakenCall call : (List<TakenCall>) ((LtCallsOK)ltOK).getArrayList()) {
				traceTakenCall(call);
			}
		}
		if (ltKO.numRows()>0) {
			if (!(ltKO instanceof LtCallsKO)) {throw new IllegalArgumentException("ltKo supposed to be a LtCallsKo but is a "+ltKO.getClass());}
			for (LostCall call : (List<LostCall>) ((LtCallsKO)ltKO).getArrayList()) {
				traceLostCall(call);
			}
		}
		if (infoRecords.numRows()>0) {
			if (!(infoRecords instanceof LtInfoRecords)) {throw new IllegalArgumentException("infoRecords supposed to be a LtInfoRecords but is a "+infoRecords.getClass());}
			for (InfoRecord ir : (List<InfoRecord>) ((LtInfoRecords) infoRecords).getArrayList()) {
				traceInfoRecord(ir);
			}
		}
	}
	
	public void traceTakenCall(TakenCall call)
	{
		traceBasicCall(call);
	}
	
	public void traceLostCall(LostCall call)
	{
		traceBasicCall(call);
	}
	
	public void traceBasicCall(BasicCall call) {
		int tstStart = call.getTstStart();
		List<CallEvent> callEvents = call.getCallEvents();
		
		DigitMenu dm = traceCallEvents(tstStart, callEvents);
		// The last digit pressed before the call reached the queue gets type QUEUE and the queue
		// name; a call with no IVR digit leaves dm empty and nothing changes.
		updateType(dm, IvrCase.Type.QUEUE, Str.s(call.getQueue()));
		// Taken and lost calls both count as a goal after their last digit, since both reached a
		// queue.
		incrementGoalCalls(dm);
	}

	private DigitMenu traceCallEvents(int tstStart, List<CallEvent> callEvents) {
		StringBuilder theBuffer = new StringBuilder();
		
		DigitMenu dm = new DigitMenu();
		
		for (CallEvent ce : callEvents)
		{
			if (ce instanceof IvrEvent)
			{
				IvrEvent ie = (IvrEvent) ce;
				switch (ie.getType())
				{
				case IVR_DIGIT:
					// Each digit event extends the path with its context, so a caller going
					// through main and then sales yields "/main" and then "/main/sales".
					theBuffer.append("/").append(ie.getContext());
					String menuTree = theBuffer.toString(); 
					// dm still holds the previous digit here, so that digit is marked as leading
					// to this menu path; on the first digit dm is empty and this does nothing.
					updateType(dm, IvrCase.Type.IVR, menuTree);
					// Time from call start to the end of this menu, e.g. start 1000 and an event
					// at 1010 lasting 5 give 15 seconds.
					int callTotalDuration = ie.getTimestamp() + ie.getDuration() - tstStart;
					updateMenu(menuTree, ie.getDigit(), ie.getDuration(), callTotalDuration);
					// dm moves on only after updateMenu, so the case it now points to already
					// exists in the tree.
					dm.update(ie.getDigit(), menuTree);
					break;
				case IVR_GOAL:
					// A goal overrides the type of the last digit's case, and the goal name is
					// read from the event's digit field.
					updateType(dm, IvrCase.Type.GOAL, ie.getDigit());
					break;
				}
			}
		}
		
		// Holds the last digit and its menu path, or empty strings if the call had no digit event.
		return dm;
	}


	public void traceInfoRecord (InfoRecord record) {
		int tstStart = record.getTstStart();
		List<CallEvent> callEvents = record.getCallEvents();
		
		DigitMenu dm = traceCallEvents(tstStart, callEvents);
		// An info record with no IVR goal counts as lost after its last digit; any other counts as
		// a goal.
		if (record.ivrGoal().isEmpty()) {
			this.incrementLostCalls(dm);
		} else {
			incrementGoalCalls(dm);
		}
	}

	private void updateMenu(String menuTree, String digit, int duration, int callDuration)
	{
		IvrMenu menu = null;

		if (menus.containsKey(menuTree))
		{
			menu = menus.get(menuTree);
		} else
		{
			// The interned path serves both as the map key and as the menu's own path.
			String iMenuTree = Interner.intern(menuTree);
			menu = new IvrMenu(iMenuTree);
			menus.put(iMenuTree, menu);
		}

		menu.markTraversal(digit, duration, callDuration);
	}

	public void updateType(DigitMenu dm, IvrCase.Type type, String nextMenu)
	{
		// Does nothing when dm points to an unknown menu, e.g. before any digit was traced.
		if (menus.containsKey(dm.menuTree))
		{
			IvrMenu menu = menus.get(dm.menuTree);

			switch (type)
			{
			case QUEUE:
			case IVR:
				menu.setDestinationType(dm.digit, type, nextMenu);
				break;
			case GOAL:
				//
				// setDestinationType does not handle goals, so the case is updated here
				//
				IvrCase ic = menu.destinations.get(dm.digit);
				ic.type = IvrCase.Type.GOAL;
				ic.goalName = nextMenu;
				break;
			}
		}
	}


	/**
	 * Returns null when either the menu or the digit is unknown; both increment methods then skip
	 * the call.
	 */
	private IvrCase getCase(DigitMenu dm)
	{
		IvrCase ic = null;
		if (menus.containsKey(dm.menuTree))
		{
			IvrMenu menu = menus.get(dm.menuTree);
			if (menu.destinations.containsKey(dm.digit))
			{
				ic = menu.destinations.get(dm.digit);
			}
		}
		
		return ic;
	}
	public void incrementLostCalls(DigitMenu dm)
	{
		IvrCase ic = getCase(dm);
		if (ic!=null)
		{
			ic.lostAfter();
		}
	}
	public void incrementGoalCalls(DigitMenu dm)
	{
		IvrCase ic = getCase(dm);
		if (ic!=null)
		{
			ic.goalAfter();
		}
	}

	
	/**
	 * Cursor for the last digit pressed and the menu path it was pressed in; it starts empty and
	 * only traceCallEvents moves it.
	 */
	public static class DigitMenu
	{
		String digit="";
		String menuTree="";
		
		private void update(String digit, String menuTree)
		{
			this.digit=digit;
			this.menuTree=menuTree;
		}
		
		@Override
		public String toString()
		{
			return digit+"@"+menuTree;
		}
	}
	
	/**
	 * Returns the internal map itself, so changes made by callers change this tree.
	 */
	public Map<String, IvrMenu> getTree() {return menus;}
	
	/**
	 * 
	 * @param ivrPath the name of the menu node 
	 * @param digit the IVR_DIGIT
	 * @return
	 */
	public IvrCase getIvrCase(String ivrPath, String digit) {
		if (menus.containsKey(ivrPath)) {
			IvrMenu menu = menus.get(ivrPath);
			if (menu.destinations.containsKey(digit)) {
				return menu.destinations.get(digit);
			}
		}
		// An unknown path or digit yields a fresh IvrCase with zero counters and type UNDEF
		// instead of null; it is not stored in the tree.
		return new IvrCase();
	}

	public String printLarge() {
		StringBuilder sb = new StringBuilder();
		
		for (String ivrKey : FA.sortKeys(menus)) {
			sb.append(menus.get(ivrKey).printLarge());
		}
		
		return sb.toString();
	}
}
