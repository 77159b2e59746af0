package de.zenrarix.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of a condition handling object: every thread can wait for or 
 * check a given boolean condition to be true or false.
 * 
 */
public final class Condition {
	
	/**
	 * This class's logger.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(Condition.class);
	
	static {
		LOG.debug("Class Condition loaded.");
	}
	
	/**
	 * the condition
	 */
	private boolean satisfied;

	/**
	 * Call {@link #Condition(boolean)} with a value of 
	 * <code>false<code> for the condition.
	 * @see #Condition(boolean)
	 */
	public Condition() {
		this(false);
	}
	
	/**
	 * Constructor. You can set the initial condition to either true or false
	 * by passing true or false to this constructor.
	 * @param satisfied The initial condition.
	 */
	public Condition(final boolean satisfied) {
		this.satisfied = satisfied;
	}
	
	/**
	 * @return Returns <code>true</code> if the condition is 
	 * 		<code>false<code>
	 */
	public synchronized boolean isFalse() {
		return !this.satisfied;
	}
	
	/**
	 * @return Returns <code>true</code> if the condition is 
	 * 		<code>true<code>
	 */
	public synchronized boolean isTrue() {
		return this.satisfied;
	}
	
	/** 
	 * Notifies all waiting threads that the condition has changed.
	 * Does <strong>not</strong> release the thread if the condition has not
	 * changed. Only releases the waiting threads.
	 */
	public synchronized void releaseAll() {
		// The flag is not changed here, so a thread woken in waitForTrue() may return while the
		// condition is still false.
		notifyAll();
	}
	
	/** 
	 * Notifies exactly one waiting thread that the condition has changed.
	 * Note that <strong>not</strong> necessarily the thread that have gone to 
	 * waiting first is released. Use only if only one thread is expected to be 
	 * waiting for the condition to be changed and consumed. 
	 */
	public synchronized void releaseOne() {
		// notify() wakes an arbitrary waiter, whether it waits for true or for false.
		notify();
	}
	
	/** 
	 * Sets the condition to false. Notifies all waiting threads that the
	 * condition has changed.
	 */
	public synchronized void setFalse() {
		this.satisfied = false;
		// The flag is written before notifyAll() under the same lock, so every waiter that
		// reacquires the lock sees the new value.
		notifyAll();
	}
	
	/**
	 * Sets the condition to true. Notifies all waiting threads that the
	 * condition has changed.
	 */
	public synchronized void setTrue() {
		this.satisfied = true;
		notifyAll();
	}
	
	/**
	 * Waits for the condition to be false, returns immediately if the 
	 * condition is false. If the condition changes, all waiting threads will 
	 * be awoken. Those, however, which evaluate the condition before the change
	 * will return from waiting immediately and must reobtain the synchronized 
	 * lock for their operation. So if you can't be sure you are the only one
	 * watching for a condition, re-check the condition.
	 * @throws InterruptedException If the wait has been interrupted.
	 */
	public synchronized void waitForFalse() throws InterruptedException {
		// The flag is tested once, not in a loop. A spurious wakeup, a release call or a timeout
		// all return without a second test, so callers must check isFalse() afterwards.
		if(this.satisfied) {
			wait();
		}
	}
	
	/**
	 * 
	 * Waits given time in milliseconds for the condition to be false, returns 
	 * immediately if the condition is false. If the condition changes, all 
	 * waiting threads will be awoken. Those, however, which evaluate the 
	 * condition before the change will return from waiting immediately and 
	 * must reobtain the synchronized lock for their operation. So if you can't
	 * be sure you are the only one watching for a condition, re-check it. 
	 * These are not busy waits, so CPU time will be available for other 
	 * processes.
	 * @param out The time in milliseconds to wait for the condition to become 
	 * 		<code>false</code>
	 * @throws InterruptedException If the wait has been interrupted
	 */
	public synchronized void waitForFalse(final long out) 
	throws InterruptedException {
		if(this.satisfied) {
			// wait(0) waits with no time limit and a negative value throws
			// IllegalArgumentException. Returning does not tell a timeout apart from a
			// notification.
			wait(out);
		}
	}

	/**
	 * Waits for the condition to be true, returns immediately if the condition
	 * is true. If the condition changes, all waiting threads will be awoken. 
	 * Those, however, which evaluate the condition before the change will 
	 * return from waiting immediately and must reobtain the synchronized lock 
	 * for their operation. So if you can't be sure you are the only one 
	 * watching for a condition, re-check the condition. Recheck only releases 
	 * the locks, not the condition.
	 * @throws InterruptedException If the wait has been interrupted
	 */
	public synchronized void waitForTrue() throws InterruptedException {
		// Single test as in waitForFalse(): after returning, check isTrue() again.
		if(!this.satisfied) {
			wait();
		}
	}
	
	/**
	 * Waits given time in milliseconds for the condition to be true, returns
	 * immediately if the condition is true. If the condition changes, all 
	 * waiting threads will be awoken. Those, however, which evaluate the 
	 * condition before the change will return from waiting immediately and 
	 * must reobtain the synchronized lock for their operation. So if you can't
	 * be sure you are the only one watching for a condition, re-check it. 
	 * These are not busy waits, so CPU time will be available for other 
	 * processes.
	 * @param out The time in milliseconds to wait for the condition to become 
	 * 		<code>true</code>
	 * @throws InterruptedException If the wait has been interrupted
	 */
	public synchronized void waitForTrue(final long out) 
	throws InterruptedException {
		if(!this.satisfied) {
			wait(out);
		}
	}

}
