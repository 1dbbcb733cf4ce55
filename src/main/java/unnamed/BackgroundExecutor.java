/*
 * Shared executor that runs submitted tasks one at a time, in the order they were submitted, on a
 * single background thread.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Runs tasks one after another on a single background (daemon) thread. */
public class BackgroundExecutor {
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "background");
			// The thread is a daemon, so a pending task does not keep the JVM from exiting.
			t.setDaemon(true);
			return t;
		}
	});

	public static void execute(Runnable task) {
		EXECUTOR.execute(task);
	}
}
