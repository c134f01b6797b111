package ch.garlevan.app.queuemetrics.backend;

/**
 * Registry names for the service tasks; callers look tasks up by these exact strings, e.g.
 * askForReloadDb finds CRONJOBS.
 */
public class Task {

	public static final String WATCHDOG = "QM/SUPERVISOR"; // the one who watches everything

	/** Asynchronous maintenance jobs */
	public static final String JANITOR  = "QM/JANITOR";

	/** AGAW - maintenance job */
	public static final String AGAW     = "QM/AGAW";

	/** Cron-like jobs */
	public static final String CRONJOBS = "QM/CRONJOBS";

	/** REALTIME jobs */
	public static final String REALTIME = "QM/REALTIME";
	
	// Queuemetrics tracker (the starter)
	public static final String STARTER  = "QM/QmTracker";
}
