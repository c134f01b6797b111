package it.garlevan.app.queuemetrics._tpf_staging;

import ch.garlevan.oss.slicedbread.MessagingConsole;
import ch.garlevan.oss.slicedbread.TaskProcess;
import ch.garlevan.oss.slicedbread.messages.Msg;
import ch.garlevan.oss.slicedbread.messages.common.MsgPleaseStop;
import ch.garlevan.oss.slicedbread.messages.common.MsgProcessEnded;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.cs.pub.SysProps;
import it.garlevan.tpf.web.GarlevanHttpClient;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Background process that forwards error texts to a remote endpoint and throttles repeats.
 * Subclasses supply the application identity and the logger.
 */
public abstract class ErrorTrackerThread extends TaskProcess {
		
		public static final String REGISTERED_THREAD_NAME = "TPF/ErrorTracker";
		
		public static class ErrorMessage extends Msg {
			final String error;
			final long createdOn;
			
			private ErrorMessage(Throwable t) {
				this(U.stringifyException(t));
			}
			private ErrorMessage(String s) {
				error = s;
				createdOn = System.currentTimeMillis();
			}
			
			public static ErrorMessage build(Throwable t) {
				return new ErrorMessage(t);
			}
		}
		
		MessagingConsole mc = MessagingConsole.getConsole();
		GarlevanHttpClient client = new GarlevanHttpClient();
		Map<String,Integer> mErrors = new HashMap<>();
		long lastMsgProcessed = 0L;
		
		/**
		 * Return the short acronym of an application, such as QM or FA
		 * @return
		 */
		public abstract String application();
		
		/**
		 * Return the version of the application
		 * @return
		 */
		public abstract String version();
		
		/**
		 * Return the ID of the licensee
		 * @return
		 */
		public abstract String licensee();
		
		public String plex() { return SysProps.getInstance().getSystemInfo().plexId; };
		
		/**
		 * The address errors are posted to: the system property "tpf.errorTracker.url", by default
		 * the vendor's server.
		 * @return
		 */
		public String notifyUrl() { return System.getProperty("tpf.errorTracker.url", "https://licence.vendor.example/licence/notify-error/"); }
		
		
		/**
		 * Return the error text to be notified, or null if it should be hidden.
		 * For instance you can check for a certain exception, and return NULL in this method
		 * @param e
		 * @return
		 */
		public String errorValve(ErrorMessage e) { return e.error; };
		
		/**
		 * Valve should return TRUE if a given count is a power of two like 1, 2, 4, 8 etc.
		 * @param n
		 * @return True if we want to notify the error
		 */
		public boolean errorRetryNumberValve(int n) { return n > 0 && (n & (n - 1)) == 0; }; 

		/**
		 * Set this logger to be filled by the ErrorTrackerThread
		 * @return
		 */
		public abstract Logger logger();
		
		/**
		 * Return the maximum idle time - after this time the process should be killed, in millisecond.
		 * This can be used to also kill the agent when the process is not used, so we don't take
		 * a lot of server resources. The default is 300000 ms, which is 5 minutes.
		 * @return
		 */				
		public long maxIdleTime() { return 5 * 60 * 1000; }
		
		/**
		 * Notify an error
		 * @param txt
		 */
		public void notify(String txt) {
			if (Str.isEmpty(txt)) {
				logger().error("Empty or null message to be notified: '{}' - skipping", txt);
				return;
			}
			
				
			ErrorMessage m = new ErrorMessage(txt);
			// Messages are addressed through the registered name, so callers reach the process
			// under REGISTERED_THREAD_NAME, and this instance is registered if none is running.
			m.setRecipients(null, mc.registerIfNotRunning(null, REGISTERED_THREAD_NAME, this));
			mc.send(m);
		}

		/**
		 * Nofify a stacktrace
		 * @param t
		 */		
		public void notify(Throwable t) {
			if (t == null) {
				logger().error("Null stacktrace to be notified - skipping");
				return;
			}
			
			notify(U.stringifyException(t));
		}

		/**
		 * This is the thread which keeps looping and waiting for messages to be processed
		 */
		public void run() {
			logger().warn("Error notification thread starting on pid {}", getOwnPid());
			
			// The idle clock starts at startup, so a process that never gets a message still ends
			// after maxIdleTime().
			lastMsgProcessed = System.currentTimeMillis();
			boolean die = false;
			try {
				while (!die) {
					// We loop here waiting for registrations messages
					Msg msg = mc.receive(getOwnPid(), 1000);
					if (msg instanceof ErrorMessage) {
						ErrorMessage m = (ErrorMessage)msg;
						notifyErrorIfNeeded(m);
						// Only error messages refresh the idle clock. Other traffic does not keep
						// the process alive.
						lastMsgProcessed = System.currentTimeMillis();
					} else if (msg instanceof MsgPleaseStop) {
						logger().warn("PID {} terminating on {}", getOwnPid(), msg);
						
						// The end notice is only sent when the stop request names its sender.
						if (msg.getFromPid() != null) {
							MsgProcessEnded mDead = new MsgProcessEnded();
							mDead.setRecipients(getOwnPid(),  msg.getFromPid() );
							mc.send(mDead);
						}
						
						die = true;
					} else if (System.currentTimeMillis() - lastMsgProcessed > maxIdleTime()) {
						logger().warn("PID {} Terminating on idling", getOwnPid());
						die = true;
					}
				}
			} catch (Throwable t) {
				// Any throwable, including one from the valves or the HTTP call, ends the loop and
				// the process.
				logger().error("Thread {} interrupted", getOwnPid(), t);
			}			
		}
		
		protected void notifyErrorIfNeeded(ErrorMessage m) {
			// First, let's check if we still want to do it
			String useError = errorValve(m);
			// A null from the valve drops the error before counting, so hidden errors never
			// advance the retry counter.
			if (useError == null) {
				logger().info("Error notification skipped for '{}'", shortErrorMsg(m.error));
				return;
			}
			
			// And now if we notified it already to much
			int attempt = mErrors.getOrDefault(useError, 0) + 1;
			// Counts are keyed by the valve output, not the raw text. A valve that normalizes
			// texts therefore merges them into one counter. Entries are never removed in this
			// class.
			mErrors.put(useError, attempt);
			
			// With the default valve, attempts 1, 2, 4, 8, 16 are sent and the others are only
			// logged. A power of two has one set bit, so n & (n - 1) is zero: 8 & 7 = 0, but 6 & 5
			// = 4.
			if (errorRetryNumberValve(attempt)) {
				actuallyNotifyErrorToServer(m, useError);
			} else {
				logger().warn("Skipping error notification for '{}...' on attempt {}", shortErrorMsg(useError), attempt);
			}
		}
		
		protected void actuallyNotifyErrorToServer(ErrorMessage m, String e) {
			long before = System.currentTimeMillis();
			// Time the message waited in the queue before sending: created at 10000 ms and sent at
			// 10250 ms logs 250 ms. It is stamped in the constructor, so it includes the wait.
			long delay = before - m.createdOn;
			boolean verbose = false;
			
			// The client is shared between sends; it is reset so parameters from the previous
			// notification are not carried over.
			client.reset();
			
			client.setUrl(notifyUrl(), GarlevanHttpClient.Request.POST)
				.setVerbose(verbose)
				.addParm("D_A", application())
				.addParm("D_V", version())
				.addParm("D_L", licensee())
				.addParm("D_P", plex())
				.addParm("D_E", e);
			
			try {
				client.connect();
				logger().warn("Error notified: '{}...' status: {} - before sending: {} ms - notification {} ms", shortErrorMsg(e), client.getHttpStatusCode(), delay, System.currentTimeMillis() - before);
			} catch (TechException ex) {
				// A failed send is only logged. The attempt stays counted, so the next try waits
				// for the next power of two.
				logger().error("Error notification failed for '{}'", shortErrorMsg(e) ,ex);
			}			
		}
		
		private String shortErrorMsg(String error) {
			// Inner-exception markers and newlines are removed so the text fits on one log line
			// before Str.sl is applied with 60.
			return Str.sl(error.replace("-- Inner Exception --", "").replace("\n", " "), 60).trim();
		}
}
