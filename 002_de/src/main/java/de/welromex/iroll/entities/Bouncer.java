/*
 * A rectangular bumper whose size is its tile counts times 32, at least 32 on each axis, with a
 * white tint and a plastic bounce sound.
 */
package de.welromex.iroll.entities;

import de.welromex.iroll.Assets;
import de.welromex.iroll.Level2;
import de.welromex.iroll.SoundId;
import de.welromex.iroll.shape.RectShape;
import org.lwjgl.util.ReadableColor;

public class Bouncer extends BaseBumper
{
    private int sizeX;
    private int sizeY;

    public Bouncer(Level2 l, int x, int y, int w, int h)
    {
        super(l, x, y, w, h);
        // w << 5 multiplies by 32, so w = 3 gives 96; a w of zero or less still gives 32.
        this.sizeX = Math.max(w << 5, 32);
        this.sizeY = Math.max(h << 5, 32);

        this.bumperSkin = Assets.getSound(SoundId.BOUNCE_PLASTIC);
        this.primaryBehavior = new RectShape(this);
    }

    @Override
    public final ReadableColor getTint()
    {
        return ReadableColor.WHITE;
    }

    @Override
    public final int getHeight2()
    {
        return sizeY;
    }

    @Override
    public final int getLayer()
    {
        return 0;
    }

    @Override
    public final int getVariantsX()
    {
        // There are 22 variants on each axis.
        return 22;
    }

    @Override
    public final int getVariantsY()
    {
        return 22;
    }

    @Override
    public final int getWidth2()
    {
        return sizeX;
    }
}
