/*
 * Process-wide Observable whose notifyChanged sets the changed flag first, because Observable
 * notifies no observer while that flag is clear.
 */
package com.mitaza.flipclock;

import java.util.Observable;

public class FlipClockOverObservable extends Observable {
	private static FlipClockOverObservable instance = new FlipClockOverObservable();

	public static FlipClockOverObservable getInstance() {
		return instance;
	}

	private FlipClockOverObservable() {
	}

	public final void notifyChanged() {
		setChanged();
		notifyObservers();
	}
}
