package de.welromex.iroll;

import de.zenrarix.util.DefaultClock;

final class Effect {

	final TextEffectLayer owner;
	
	/**
	 * x becomes count, y sets both duration and startValue, and weight holds clock milliseconds
	 * at creation.
	 */
	public Effect(TextEffectLayer owner, DefaultClock clock, int x, int y, String text) {
		this.owner = owner;
		this.count = x;
		this.duration = y;
		this.name = text;
		this.startValue = y;
		this.weight = clock.getMillisAsFloat();
	}

	public int count;
	public float weight;
	public int duration, startValue;
	public String name;
}
