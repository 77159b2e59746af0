/*
 * A trigger area that does not block the marble: entering its rectangle tells the host to select
 * the switch whose number is this object's X variant.
 */
package de.welromex.iroll.entities;

import de.welromex.iroll.Collision;
import de.welromex.iroll.Level2;
import de.welromex.iroll.LevelObject;
import de.welromex.iroll.Marble;
import de.welromex.iroll.shape.RectShape;
import org.lwjgl.util.ReadableColor;

public class Bumper extends LevelObject
{
    public Bumper(Level2 l, int x, int y, int w, int h)
    {
        super(l, x, y, w, h);
        // Uses the secondary behaviour slot for the shape, unlike the bumpers that set
        // primaryBehavior.
        this.secondaryBehavior = new RectShape(this);
    }

    @Override
    public final boolean isBlocking()
    {
        return false;
    }

    @Override
    public final ReadableColor getTint()
    {
        return ReadableColor.YELLOW;
    }

    @Override
    public final int getVariantsX()
    {
        // The 10 X variants are passed to selectSwitch as switch numbers.
        return 10;
    }

    @Override
    public final boolean onCollisionEnter(Collision c, Marble m)
    {
        level.host.selectSwitch(variantX);
        // Returning false passes no further signal from this collision.
        return false;
    }
}
