/*
 * Runnable base with a volatile stop flag that subclasses poll through isStopped; once set, it
 * can't be cleared.
 */
package com.mitaza.flipclock;

public abstract class StoppableRun implements Runnable {
	private volatile boolean stopped = false;

	public boolean isStopped() {
		return stopped;
	}

	private void setStopped(boolean stopped) {
		if (this.stopped != stopped) {
			this.stopped = stopped;
		}
	}

	public void stop() {
		this.setStopped(true);
	}
}
