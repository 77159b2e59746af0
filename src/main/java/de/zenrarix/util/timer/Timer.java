package de.zenrarix.util.timer;

import de.zenrarix.util.Clock;

/**
 * Ein Timer, der Intervalle mißt und eine Aktion mit der seit der letzten erfolgten
 * Aktion verstrichenen Zeit auslöst. Dabei verwendet man als Zeitraster einen {@link Clock}. 
 *
 *
 * @see TimerAction
 */
public final class Timer {
	private final TimerAction action;
	
	private final Clock clock;
	
	private float lastTime;
	
	/**
	 * Erzeugen einen Timer.
	 * 
	 * @param clock als Zeitquelle, dieser muß gestartet sein.
	 * @param action die Aktion, die im Intervall auszuführen ist.
	 */
	public Timer(Clock clock, TimerAction action) {
		// The clock must already be running at construction, since the first reading is taken
		// below.
		if ( clock == null )
			throw new NullPointerException( "clock" );
		else if ( !clock.isRunning() )
			throw new IllegalStateException( "clock must be running" );
		else if ( action == null )
			throw new NullPointerException( "action" );
		
		this.clock = clock;
		this.action = action;
		// The first trigger therefore reports the time elapsed since construction.
		this.lastTime = clock.getMillisAsFloat();
	}

	/**
	 * Öffentlicher Getter für den Clock.
	 * 
	 * @return clock der zugrundeliegende Clock
	 */
	public Clock getClock() {
		return clock; 
	}
	
	/**
	 * Ruft die Aktion mit der seit der letzten erfolgten Aktion verstrichenen Zeit auf.
	 * Die lastTime wird nur gesetzt, wenn die Aktion erfolgte.
	 */
	public boolean trigger() {
		return trigger( null );
	}
	
	/**
	 * Ruft die Aktion mit der seit der letzten erfolgten Aktion verstrichenen Zeit auf.
	 * Die lastTime wird nur gesetzt, wenn die Aktion erfolgte.
	 * @param sender der Trigger, kann null sein.
	 */
	public boolean trigger(Object sender) {
		float time = clock.getMillisAsFloat();
		float duration = time - lastTime;
		// lastTime advances only when the action reports success, so declined calls accumulate.
		// Example: created at 100, a trigger at 250 that is declined passes 150, and a trigger at
		// 400 that succeeds passes 300.
		boolean done = action.performAction( sender, duration );
		if ( done )
			lastTime = time;
		return done;
	}
}
