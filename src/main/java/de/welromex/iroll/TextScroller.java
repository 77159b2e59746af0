/*
 * Shows short texts that drift upward from where they were added and vanish after a fixed time.
 * addText stamps each item with the clock's time; each render call first advances every item,
 * dropping expired ones, then draws the rest through the stylus with the shared alignment and
 * opacity.
 */
package de.welromex.iroll;

import de.zenrarix.util.Clock;
import de.welromex.mithril.Alignment;
import de.welromex.mithril.font.Stylus;

import java.util.ArrayList;
import java.util.List;

public class TextScroller {

	protected Alignment alignment;
	protected Clock clock;
	protected int distance;
	protected int duration;
	private List<Item> items;
	public float opacity;
	private Stylus stylus;

	private class Item {
		public float startTime;
		public int startX;
		public int startY;
		public String text;
		public int x;
		public int y;

		public Item(Clock clock, int x, int y, String text) {
			this.x = x;
			this.y = y;
			this.text = text;
			this.startX = x;
			this.startY = y;
			startTime = clock.getMillisAsFloat();
		}

		public boolean update(float now) {
			float time = now - startTime;
			float factor = time / duration;
			if (factor > 1.0f) {
				return false;
			}
			// The text rises in proportion to elapsed time, for example a distance of 50 over 1000
			// ms puts it 25 pixels up after 500 ms.
			y = (int)(startY - factor * distance);
			return true;
		}
	}

	public TextScroller(Clock clock, Stylus stylus, Alignment alignment, int distance, int duration) {
		this.clock = clock;
		this.stylus = stylus;
		this.alignment = alignment;
		this.distance = distance;
		this.duration = duration;

		opacity = 1.0f;
		items = new ArrayList<Item>();
	}

	public void addText(int x, int y, String text) {
		items.add(new Item(clock, x, y, text));
	}

	public void render(int offsetX, int offsetY) {
		update();
		for (int i = 0; i < items.size(); i++) {
			Item item = items.get(i);
			stylus.render(offsetX + item.x, offsetY + item.y, alignment, item.text, opacity, 0.0f, 1.0f);
		}
	}

	private void update() {
		float now = clock.getMillisAsFloat();
		// The loop walks backwards so that removing an item does not shift the ones still to be
		// checked.
		for (int i = items.size() - 1; i >= 0; i--) {
			Item item = items.get(i);
			if (!item.update(now))
				items.remove(i);
		}
	}

}
