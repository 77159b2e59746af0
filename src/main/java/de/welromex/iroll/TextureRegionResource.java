/*
 * Names rectangular areas of a texture: each entry holds its texture and the area's x, y, width
 * and height in pixels.
 */
package de.welromex.iroll;

public enum TextureRegionResource {

	HUD_LIVES(TextureResource.HUD_AQUA, 160, 64, 96, 64), HUD_SCORE(TextureResource.HUD_AQUA, 0, 0, 256, 64), HUD_TIME(
			TextureResource.HUD_AQUA, 0, 64, 160, 64);

	public final TextureResource texture;
	public final int x, y, width, height;

	private TextureRegionResource(TextureResource texture, int x, int y, int width, int height) {
		this.texture = texture;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
