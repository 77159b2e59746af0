package de.welromex.iroll;

public enum HudElement {

	/**
	 * Each entry is an x, y, width, height rectangle on the HUD_AQUA sheet.
	 */
	HUD_LIVES(SpriteAsset.HUD_AQUA, 160, 64, 96, 64), HUD_SCORE(SpriteAsset.HUD_AQUA, 0, 0, 256, 64), HUD_TIME(
			SpriteAsset.HUD_AQUA, 0, 64, 160, 64);

	public final SpriteAsset sheet;
	public final int x, y, width, height;

	private HudElement(SpriteAsset sheet, int x, int y, int width, int height) {
		this.sheet = sheet;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = 64;
	}
}
