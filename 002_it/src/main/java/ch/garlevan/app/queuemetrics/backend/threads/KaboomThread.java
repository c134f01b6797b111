/*
 * Minimal BaseTask that logs at setup and at shutdown and asks for an alarm every 2 seconds. On
 * each ring, BaseTask delivers a MsgAlarmRings to onMsg.
 */
package ch.garlevan.app.queuemetrics.backend.threads;

import ch.garlevan.app.queuemetrics.backend.sbread.BaseTask;
import ch.garlevan.oss.slicedbread.messages.Msg;

import it.garlevan.tpf.U;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KaboomThread extends BaseTask {

	private static final Logger logger = LoggerFactory.getLogger(WatchdogThread.class); // Our own logger

	@Override
	public Logger logger() {
		return logger ;
	}


	@Override
	public void setup() throws Throwable {
		ll("setup.");
	}

	@Override
	public void onMsg(Msg m) throws Throwable {
		if ( U.randomInt(0, 10) == 1 ) {


		}
	}

	@Override
	public void shutdown() throws Throwable {
		ll("shutdown.");
	}

	@Override
	public long alarmAfter() {
		// 2000 ms, reset by BaseTask after each ring.
		return ( 1000 * 2 );
	}

	private void ll(String s) {
		// Messages are logged at WARN level, prefixed with this task's PID.
		logger().warn("PID " + getOwnPid() + ": " + s);
	}
}
