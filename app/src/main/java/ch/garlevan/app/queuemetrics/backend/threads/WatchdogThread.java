package ch.garlevan.app.queuemetrics.backend.threads;

import ch.garlevan.app.queuemetrics.backend.QmTracker;
import ch.garlevan.app.queuemetrics.backend.Task;
import ch.garlevan.app.queuemetrics.backend.sbread.BaseTask;
import ch.garlevan.app.queuemetrics.backend.sbread.TaskCreator;
import ch.garlevan.oss.slicedbread.TaskProcess;
import ch.garlevan.oss.slicedbread.messages.Msg;
import ch.garlevan.oss.slicedbread.messages.MsgCommon;
import ch.garlevan.oss.slicedbread.messages.common.MsgProcessEnded;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The supervisor (Task.WATCHDOG), started by QmTracker: on setup it starts the service tasks
 * as its children, then tells its parent which ones run (QmTracker waits for that message);
 * on shutdown it stops them. A task that ends is logged and not restarted (its errors end it
 * for good).
 */
public class WatchdogThread extends BaseTask {

	private static final Logger logger = LoggerFactory.getLogger(WatchdogThread.class); // Our own logger

	/**
	 * How long shutdown waits for each task to confirm its end, in ms; QmTracker waits 3000 ms for
	 * the whole watchdog.
	 */
	static final long STOP_WAIT = 1000;

	/** Names of the tasks started and not ended yet, in start order */
	private final List<String> running = new ArrayList<String>();

	@Override
	public Logger logger() {
		return logger ;
	}

	/**
	 * The service tasks, by the names of Task. They are built by class name, so that a task whose
	 * class is not in the build (the JANITOR and AGAW ones are not in the tree) is left out and
	 * not a reason for the supervisor not to run.
	 */
	protected List<TaskCreator> tasks() {
		List<TaskCreator> l = new ArrayList<TaskCreator>();
		l.add(byClassName(Task.CRONJOBS, "ch.garlevan.app.queuemetrics.backend.threads.CronJobThread"));
		l.add(byClassName(Task.REALTIME, "ch.garlevan.app.queuemetrics.backend.threads.RealtimeThread"));
		return l;
	}

	@Override
	public void setup() throws Throwable {
		for ( TaskCreator tc : tasks() ) {
			TaskProcess t = tc.buildTask();
			if ( t == null ) {
				ll("Task " + tc.getTaskName() + " not available - not started.");
				continue;
			}
			if ( t instanceof BaseTask ) {
				((BaseTask) t).setApplication(getApplication());
			}
			getConsole().register(getOwnPid(), tc.getTaskName(), t);
			running.add(tc.getTaskName());
			ll("Task " + tc.getTaskName() + " started.");
		}

		MsgTasksStarted m = new MsgTasksStarted(new ArrayList<String>(running));
		m.setRecipients(getOwnPid(), getParentPid());
		getConsole().send(m);
	}

	@Override
	public void onMsg(Msg m) throws Throwable {
		if ( m instanceof MsgProcessEnded && m.getFromPid() != null ) {
			running.remove(m.getFromPid().description);
			ll("Task " + m.getFromPid() + " has ended.");
		} else {
			ll("Unknown message: " + m);
		}
	}

	/**
	 * Stops the running tasks, last started first.
	 */
	@Override
	public void shutdown() throws Throwable {
		for ( int i = running.size() - 1; i >= 0; i-- ) {
			QmTracker.stopThread(getOwnPid(), running.get(i), STOP_WAIT);
		}
		running.clear();
	}

	/**
	 * A creator that builds the task from its class, or gives null if the class is not there.
	 */
	static TaskCreator byClassName(final String taskName, final String className) {
		return new TaskCreator() {

			@Override
			public TaskProcess buildTask() {
				try {
					return (TaskProcess) Class.forName(className).getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					logger.warn("No task class {} for {}: {}", className, taskName, e.toString());
					return null;
				}
			}

			@Override
			public String getTaskName() {
				return taskName;
			}
		};
	}

	private void ll(String s) {
		logger().warn("PID " + getOwnPid() + ": " + s);
	}

	/**
	 * Sent to the parent once the tasks are started; names the ones that run.
	 */
	public static class MsgTasksStarted extends MsgCommon {

		final List<String> started;

		MsgTasksStarted(List<String> started) {
			this.started = started;
		}

		@Override
		public String toString() {
			return "MsgTasksStarted: " + started;
		}
	}
}
