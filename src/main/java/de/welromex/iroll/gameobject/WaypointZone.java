/*
 * A rectangular zone that does not block mobs and is drawn yellow in the editor. When a marble
 * reaches its center, it passes its shape number to the level logic as the waypoint that was
 * reached.
 */
package de.welromex.iroll.gameobject;

import de.welromex.iroll.Collision;
import de.welromex.iroll.GameObject;
import de.welromex.iroll.Level;
import de.welromex.iroll.Marble;
import de.welromex.iroll.collisionmask.RectangleMask;

import org.lwjgl.util.ReadableColor;

public class WaypointZone extends GameObject {
    public WaypointZone(Level level, int x, int y, int shape, int variant) {
        super(level, x, y, shape, variant);
        setZoneMask(new RectangleMask(this));
    }

    @Override
    public boolean blocksMobs() {
        return false;
    }

    @Override
    public ReadableColor getEditorProxyColor() {
        return ReadableColor.YELLOW;
    }

    @Override
    public int getShapes() {
        return 10;
    }

    @Override
    public boolean onMarbleEnterCenter(Collision collision, Marble marble) {
        // Returns false here, while the win zone returns true after completing the level.
        level.logic.onWaypointReached(shape);
        return false;
    }
}
