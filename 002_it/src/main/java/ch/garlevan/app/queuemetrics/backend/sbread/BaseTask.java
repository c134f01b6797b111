package ch.garlevan.app.queuemetrics.backend.sbread;

import ch.garlevan.oss.slicedbread.TaskProcess;
import ch.garlevan.oss.slicedbread.messages.Msg;
import ch.garlevan.oss.slicedbread.messages.common.MsgPleaseStop;

import javax.servlet.ServletContext;

import org.slf4j.Logger;

/**
 * This is the master-class for all sliced-bread threads.
 * It is fairly different from TaskProcess because it relies on callbacks
 * instead of enforcing you to write the boilerplate code time and again.
 *
 * @see ch.garlevan.oss.slicedbread.TaskProcess
 */
public abstract class BaseTask extends TaskProcess {

	/**
	 * alarmAfter() returning exactly -1 disables the timer; 0 or any other negative value makes
	 * the alarm fire on every loop pass.
	 */
	static final long ALARM_OFF = -1l ;

	long  nextAlarm = ALARM_OFF;
    private ServletContext appCtx = null;

    public BaseTask() {
	}

	public abstract Logger logger();

	/**
	 * Any Throwable from setup or onMsg ends the task through doShutdown; there is no restart
	 * here.
	 */
	public void run() {
		try {
			doSetup();
			// run for ever-ever
			while ( true ) {
				// Blocks at most pollRate() ms, so the alarm below can fire up to one poll
				// interval late.
				Msg m = getConsole().receive(getOwnPid(),pollRate());
				// MsgPleaseStop is handled here and never reaches onMsg.
				if (m instanceof MsgPleaseStop ) {
					doShutdown(null);
					return;
				}

				if ( m != null ) {
					onMsg(m);
				}

				// alarm is not off and has rung...
				if ( nextAlarm != ALARM_OFF && System.currentTimeMillis() > nextAlarm ) {
					onMsg(new MsgAlarmRings());
					rescheduleAlarm();
				}

			}
		} catch ( Throwable t ) {
			doShutdown(t);
			return;
		}
	}

	/**
	 * Setup and alarm schedule
	 * @throws Throwable
	 */
	private void doSetup() throws Throwable {
		setup();
		rescheduleAlarm();
	}

	/**
	 * Log, manages and shutdown.
	 *
	 * @param t
	 */
	private void doShutdown(Throwable t) {
		if ( t != null ) {
			logger().error("Shutdown on error", t);
		} else {
			logger().warn("Normal shutdown");
		}

		// Errors from the subclass shutdown are logged and swallowed, so the termination line is
		// always written.
		try {
			shutdown();
		} catch (Throwable shutdown) {
			logger().error("Error in module shutdown",shutdown);
		}

		logger().error("Thread " + getOwnPid() + " terminated.");
	}

	/**
	 * Override this method to specify what happens on Thread initializazione
	 *
	 * @throws Throwable
	 */
	public abstract void setup() throws Throwable ;

	/**
	 * Override this method to specify what happens when you receive a message
	 * @param m
	 * @throws Throwable
	 */
	public abstract void onMsg( Msg m ) throws Throwable;

	/**
	 * Override this method to specify what to do on shutdown
	 *
	 * @throws Throwable
	 */
	public abstract void shutdown() throws Throwable ;

	/**
	 * Override this method to specify how long you wish to wait until a timer goes off.
	 * @return -1 for no timer, any other value to wake up the process when the alarm goes off
	 */
	public long alarmAfter() {
		return ALARM_OFF;
	}

	/**
	 * Override this method to specify the polling rate you want for your messages.
	 *
	 * @return the amount of time in milliseconds to wait between messages check.
	 */
	public int pollRate() {
		return 100 ;
	}

	private void rescheduleAlarm() {
		if ( alarmAfter() == ALARM_OFF )
			nextAlarm = ALARM_OFF ;
		else
			nextAlarm = ( System.currentTimeMillis() + alarmAfter() );
	}

	public ServletContext getApplication() {
		return appCtx;
	}

	/**
	 * Binds the application context to the thread.
	 * @param applicationContext
	 */
	public void setApplication( ServletContext applicationContext ) {
		this.appCtx = applicationContext;
	}
}
