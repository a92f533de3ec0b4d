package fenvozo.greenwinter.breath;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Waits for work that other threads (an HTTP client's pool, say) post to the main looper
 * in Robolectric's PAUSED looper mode: runs what the main looper has queued, checks the
 * condition, sleeps a little in real time, and gives up after a bounded real-time timeout.
 * Must be called on the test (main) thread.
 */
final class MainLooperWait {
	private MainLooperWait() {}

	static void until(String what, BooleanSupplier condition, long timeoutMillis) {
		long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMillis);
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();   // run everything posted so far
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.nanoTime() - deadline > 0) {
				throw new AssertionError("timed out after " + timeoutMillis + " ms waiting for " + what);
			}
			try {
				Thread.sleep(10);                       // let the background threads run
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new AssertionError("interrupted while waiting for " + what, e);
			}
		}
	}
}
