/*
 * Starts one supervisor task when the web application starts and stops it when the application is
 * destroyed, using the sliced-bread messaging console. The constructor registers the container
 * thread under Task.STARTER, and that PID is the sender and mailbox for both the start and the
 * stop exchanges. Stopping works by name: doStopThread sends MsgPleaseStop, which BaseTask.run
 * answers by shutting down, then polls the mailbox until an end or undeliverable message arrives
 * or the timeout passes.
 */
package ch.garlevan.app.queuemetrics.backend;

import ch.garlevan.app.queuemetrics.backend.sbread.BaseTask;
import ch.garlevan.app.queuemetrics.backend.threads.WatchdogThread;
import ch.garlevan.oss.slicedbread.MessagingConsole;
import ch.garlevan.oss.slicedbread.SbTools;
import ch.garlevan.oss.slicedbread.containers.PID;
import ch.garlevan.oss.slicedbread.containers.QueueInfo;
import ch.garlevan.oss.slicedbread.messages.Msg;
import ch.garlevan.oss.slicedbread.messages.common.MsgPleaseStop;
import ch.garlevan.oss.slicedbread.messages.common.MsgProcessEnded;
import ch.garlevan.oss.slicedbread.messages.error.MsgErrUndeliverable;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QmTracker implements ServletContextListener {

	static Logger logger = LoggerFactory.getLogger(QmTracker.class);

	final MessagingConsole console;  // Messaggistica
	final PID    qmTracker ; // This is US

	public QmTracker() {
		console = MessagingConsole.getConsole();
		// Registers the calling thread so it has a PID to send from and receive on; the start and
		// stop paths both reuse it.
		qmTracker = console.registerExistingThread(Task.STARTER);
	}

	@Override
	public void contextInitialized(ServletContextEvent event) {
		// A null event skips startup entirely, so no watchdog is started.
		if ( event != null ) {
			ServletContext ec = event.getServletContext();
			logger.error("Initializing ContextPath: " + ec.getContextPath());
			customInit(ec);
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		customDispose();
	}

	public void customInit(ServletContext ctx) {
		logger.error("QueueMetrics 26.01.1-4 - 2026.01.16-15:58 - 3e6e47e1263@rel_26_01_m starting up.");
		startWatchdog(ctx);
	}


	public void customDispose() {
		logger.error("QueueMetrics 26.01.1-4 - 2026.01.16-15:58 - 3e6e47e1263@rel_26_01_m shutting down.");
		stopWatchdog();
	}

	public void startWatchdog(ServletContext ec) {
		BaseTask t = new WatchdogThread();
		t.setApplication(ec);
		// The task is registered under the name Task.WATCHDOG, which is the name stopWatchdog
		// later looks up to find it.
		console.register(qmTracker,Task.WATCHDOG, t);

		try {
			// Waits up to 5000 ms for any message on the starter's mailbox. A null result means
			// nothing arrived; a failure is only logged, so startup goes on.
			Msg m = console.receive(qmTracker,5000);
			if ( m != null ) {
				logger.warn(m.toString());
			}
		} catch (Throwable t1) {
			logger.error("Cannot start Watchdog", t1);
		}
	}

	public void stopWatchdog() {
		try {
			stopThread(qmTracker,Task.WATCHDOG,3000);
		} catch (Throwable t1) {
			logger.error("Cannot stop Watchdog", t1);
		}
	}


	public static boolean doStopThread( final PID myself , final String threadToStop, long timeout ) {
		// if the thread does not exist, returns immediately
		final MessagingConsole mc = MessagingConsole.getConsole();
		PID worker = mc.registerExistingThreadByName(threadToStop);
		// No task by that name means there is nothing to stop, which is reported as success.
		if ( worker == null ) return true;
		//
		MsgPleaseStop p = MsgPleaseStop.build(myself, worker);
		mc.send(p);

		return new SbTools.BlockUntil() {

			@Override
			public boolean stopIfTrue() {
				try {
					// Polls in 50 ms steps; a null result is logged too and the loop goes on until
					// the outer timeout.
					Msg m = mc.receive(myself, 50);
					logger.error("When stopping " + threadToStop + " received msg: " + m);
					if ( m instanceof MsgProcessEnded ) {
						return true;
					}

					// An undeliverable reply also ends the wait, as the target can no longer be
					// reached.
					if ( m instanceof MsgErrUndeliverable ) {
						return true;
					}

				} catch (Throwable t) {
					// Any error while receiving ends the wait as well.
					return true;
				}
				// if we got timeout, keep trying - the rest will be managed by the external loop
				return false;
			}
		}.sync(timeout);
	}


	public static boolean stopThread( PID myself, String threadToStop , long timeout ){
		// see doStopThread
		// only do non-blocked operations here
		boolean asked = false;
		logger.error("Thread " + threadToStop + " being stopped.");

		try {
			long t1 = System.currentTimeMillis();
			asked = doStopThread(myself,threadToStop,timeout);
			long t2 = System.currentTimeMillis();
			logger.error("Thread " + threadToStop + " stopped in " + (t2 - t1) + "ms");
		} catch (Throwable t3) {
			logger.error("After stopthread", t3);
		}

		// False if doStopThread threw; otherwise its result.
		return asked;
	}

	public static List<String> currentState() {
		MessagingConsole console = MessagingConsole.getConsole();
		List<String> stt = new ArrayList<String>();
		// The raw double cast treats every entry of console.list() as a QueueInfo; one string is
		// produced per entry.
		for ( QueueInfo qi : (List<QueueInfo>) (List) console.list() ) stt.add(qi.toString());
		return stt;
	}

}
