/*
 * Turns a window position into level coordinates. Mithril's isoUnproject fills the reused vector,
 * the result is truncated to ints, and it is then split into 32-unit cells plus the centre of that
 * cell. update changes this object in place and returns it.
 */
package de.welromex.iroll.rolled;

import de.welromex.mithril.Mithril;

import java.awt.event.MouseEvent;

import org.lwjgl.util.vector.Vector3f;

public class Coord {
    public int col;
    public int row;
    public int snapX;
    public int snapY;
    private Vector3f vector = new Vector3f();
    public int x;
    public int y;

    public Coord update(MouseEvent event) {
	return update(event.getX(), event.getY());
    }

    public Coord update(int windowX, int windowY) {
	Mithril.getMithril().isoUnproject(windowX, windowY, vector);
	x = (int) vector.x;
	y = (int) vector.y;
	// Example: x=70 gives col 2 and snapX 2*32+16=80. Integer division truncates toward zero, so
	// x=-10 gives col 0.
	col = x / 32;
	row = y / 32;
	snapX = col * 32 + 16;
	snapY = row * 32 + 16;
	return this;
    }

    @Override
    public String toString() {
	StringBuilder builder = new StringBuilder(128);
	builder.append("X=");
	builder.append(col);
	builder.append(" Y=");
	builder.append(row);
	return builder.toString();
    }
}
