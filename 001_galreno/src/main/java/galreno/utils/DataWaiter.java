package galreno.utils;

/**
 * This is a minimal class for waiting on data.
 */
public class DataWaiter {

	/**
	 * This keeps track of whether it has been notified. The object starts off
	 * with no data, and hence has not been notified.
	 */
	private boolean notified = false;

	/**
	 * Determine whether notification has been sent
	 * 
	 * @see java.lang.Object#notify()
	 */
	public synchronized boolean isNotified() {
		return (this.notified);
	}

	/**
	 * Notifies the waiting thread (only one of them) that data is available
	 * 
	 * @see java.lang.Object#notify()
	 */
	public synchronized void notifyData() {
		// Setting the flag under the same lock as wait means a waiter that starts later still
		// returns at once.
		notify();
		this.notified = true;
	}

	/**
	 * Reset the data waiter to indicate that this hasn't been notified
	 */
	public synchronized void reset() {
		// Must be called before waiting again, or waitData returns immediately from the last
		// notification.
		this.notified = false;
	}

	/**
	 * Blocks the current thread indefinitely, or until notified
	 * 
	 * @see java.lang.Object#wait()
	 */
	synchronized public void waitData() throws InterruptedException {
		// Loops so that a spurious wakeup does not return before notifyData.
		while (!this.notified) {
			wait();
		}
	}

	/**
	 * Blocks the current thread for a maximum of timeout milliseconds, or until
	 * notified.
	 * 
	 * @see java.lang.Object#wait(long)
	 */
	synchronized public void waitData(final int timeout)
			throws InterruptedException {
		// Returns on notification or timeout without saying which; callers check isNotified. A
		// timeout of zero or less returns without waiting.
		long waitTime;
		long endTime = (System.currentTimeMillis() + timeout);
		// The remaining time is recomputed after each wakeup, e.g. a 1000 ms wait woken at 300 ms
		// waits about 700 ms more.
		waitTime = timeout;
		// Do not return if we have not been notified and our time has
		// not yet elapsed
		while (!this.notified && waitTime > 0) {
			// Sit here and wait until we are notified, or the specified
			// timeout has elapsed.
			wait(waitTime);
			// If we have not been notified, and there remains some
			// waiting time, we repeat
			waitTime = endTime - System.currentTimeMillis();
		}
	}
}
