package de.welromex.gui;

import de.welromex.sprite.Sprite;

/**
 * 
 * Darstellbares Sprite-Element
 * 
 */
public final class SpriteWidget extends Component {
	// Sprite
	private Sprite sprite;
	
	/**
	 * 
	 * Initialisiert ein Sprite-Objekt ohne Sprite mit fester Größe
	 * 
	 * @param width Breite
	 * @param height Höhe
	 */
	public SpriteWidget(int width, int height) {
		this(null, width, height);
	}
	
	/**
	 * 
	 * Initialisiert ein Sprite-Objekt
	 * 
	 * @param sprite Sprite
	 */
	public SpriteWidget(Sprite sprite) {
		// The size comes from the sprite data, so sprite must not be null. The size-only
		// constructor draws nothing until setSprite.
		this(sprite, sprite.getSpriteData().getWidth(), sprite.getSpriteData().getHeight());
	}
	
	private SpriteWidget(Sprite sprite, int width, int height) {
		super(width, height);
		this.sprite = sprite;
	}
	
	@Override
	public final void draw(int offX, int offY) {
		if(sprite == null) {
			return;
		}
		
		// x and y mark the centre, so half the unscaled sprite size is subtracted.
		int locX = x - (sprite.getSpriteData().getWidth() >> 1) + offX;
		int locY = y - (sprite.getSpriteData().getHeight() >> 1) + offY;
		
		// The sprite's own scale is multiplied for this draw and then restored. Alpha is left as
		// set.
		float scaleSave = sprite.getScale();
		sprite.setScale(scale * scaleSave);
		sprite.setAlpha(alpha);
		sprite.draw(locX, locY, false);
		sprite.setScale(scaleSave);
	
	}
	
	/**
	 * 
	 * Stellt ein neues Sprite ein.
	 * 
	 * @param sprite
	 */
	public final void setSprite(Sprite sprite) {
		this.sprite = sprite;
	}
}
