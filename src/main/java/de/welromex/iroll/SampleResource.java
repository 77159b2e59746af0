/*
 * Names each sound effect and derives its file path from the constant name.
 */
package de.welromex.iroll;

import java.net.URL;

public enum SampleResource {
	ARROW_BOOST,
	BOUNCE_FORCEFIELD,
	BOUNCE_GLASS,
	BOUNCE_PLASTIC,
	BOUNCE_SLOW,
	BOUNCE_SPEED,
	BREAK_GLASS,
	BREAK_STONE,
	CLOCK,
	CLOSE,
	DEATH_ENERGIZED,
	DEATH_FALLEN,
	DOOR_CLOSE,
	DOOR_OPEN,
	EXPLOSION,
	GAME_OVER,
	GAME_WON,
	GROUND_BREAK,
	GROUND_DESTROYED,
	HEARTBEAT,
	LEVEL_COMPLETE,
	LEVEL_LOST,
	LEVEL_START,
	MATCH,
	MENU_CLACK, MENU_CLICK,
	MONEY,
	OPEN,
	PICKUP_EXTRALIFE,
	PICKUP_MONEY,
	PICKUP_MONEY_1, PICKUP_MONEY_2, PICKUP_MONEY_3, PICKUP_MONEY_4, PICKUP_MONEY_5, PICKUP_MONEY_6,
	POINTS,
	POWERUP_ARMOR, POWERUP_FADING, POWERUP_LEVITATE, POWERUP_SHIELD,
	ROLLING_DARK, ROLLING_DEFAULT, ROLLING_GLUE, ROLLING_ICE,
	STATIC,
	SWITCH, SWITCH_OFF, SWITCH_ON
	;
	
	public final String file;
	
	public final String ext;
	
	SampleResource() {
		this(null);
	}
	
	SampleResource(String file) {
		this(file, "ogg");
	}
	
	/**
	 * With no file given, the path comes from the lower-cased name with underscores turned into
	 * hyphens, and every constant uses ogg. For example, PICKUP_MONEY_1 gives
	 * resources/sfx/pickup-money-1.ogg.
	 */
	SampleResource(String file, String ext) {
		if (file == null) {
			file = "resources/sfx/" + name().toLowerCase().replace('_', '-');
		}
		this.file = file;
		this.ext = ext;
	}
	
	public String getPath() {
		return file + "." + ext;
	}
	
	/**
	 * Looks the path up on the system class path and returns null when it is absent.
	 */
	public URL getURL() {
		return ClassLoader.getSystemResource(getPath());
	}
	
}
