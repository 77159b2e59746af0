package de.welromex.iroll.entities;

import de.welromex.render.Renderer;
import de.welromex.sprite.StillSprite;
import de.welromex.iroll.Assets;
import de.welromex.iroll.Collision;
import de.welromex.iroll.Level2;
import de.welromex.iroll.Marble;
import de.welromex.iroll.RenderLayer;
import de.welromex.iroll.SoundId;
import de.welromex.iroll.SpriteType;
import de.welromex.iroll.shape.CircleShape;

/**
 * A round glass switch in one of six colours, chosen by h, that fires the host's onSwitchOn on its
 * first impact only. activated is a one-shot flag cleared on that impact. draw takes the shadow
 * and object passes from the host's switchActive and fadeProgress arrays, indexed by variantY, and
 * cross-fades between the lit and unlit sprites while the host has that switch active. It
 * otherwise shows the lit sprite with its glow until the switch is hit, and the unlit sprite after
 * that.
 */
public class Switch extends BaseBumper
{
    private boolean activated;
    private StillSprite offSprite;
    private StillSprite onSprite;
    private StillSprite shadowSprite;
    private StillSprite glowSprite;

    public Switch(Level2 l, int x, int y, int w, int h)
    {
        super(l, x, y, w, h);

        this.offSprite = Assets.getTile(SpriteType.SWITCH_OFF).createSprite();
        this.shadowSprite = Assets.getTile(SpriteType.SWITCH_SHADOW).createSprite();
        this.glowSprite = Assets.getTile(SpriteType.SWITCH_GLOW).createSprite();
        // h picks one of six colours, matching the six Y variants; the glow sprite is tinted with
        // the same colour as the lit sprite.
        switch (h)
        {
        case 1:  this.onSprite = Assets.getTile(SpriteType.SWITCH_RED).createSprite();    this.glowSprite.getColor().set(255,  32,  32); break;
        case 2:  this.onSprite = Assets.getTile(SpriteType.SWITCH_BLUE).createSprite();   this.glowSprite.getColor().set(  0,  64, 255); break;
        case 0:  this.onSprite = Assets.getTile(SpriteType.SWITCH_GREEN).createSprite();  this.glowSprite.getColor().set( 32, 255,  32); break;
        case 3:  this.onSprite = Assets.getTile(SpriteType.SWITCH_YELLOW).createSprite(); this.glowSprite.getColor().set(224, 224,  32); break;
        case 4:  this.onSprite = Assets.getTile(SpriteType.SWITCH_CYAN).createSprite();   this.glowSprite.getColor().set( 32, 224, 224); break;
        case 5:  this.onSprite = Assets.getTile(SpriteType.SWITCH_PURPLE).createSprite(); this.glowSprite.getColor().set(224,  32, 224); break;
        }

        this.bumperSkin = Assets.getSound(SoundId.BOUNCE_GLASS);
        // The collision circle has radius 12.
        this.primaryBehavior = new CircleShape(this, 12);
        this.activated = true;
    }

    @Override
    public final boolean isDestructible()
    {
        return true;
    }

    @Override
    public final int getVariantsY()
    {
        return 6;
    }

    @Override
    public final void onImpact(Collision c, Marble m)
    {
        super.onImpact(c, m);
        // Only the first impact reaches onSwitchOn, because activated is cleared right after;
        // later impacts only bounce.
        if (!activated)
        {
            return;
        }
        activated = false;
        level.host.onSwitchOn(this);
    }

    @Override
    public final void draw(RenderLayer layer, int x, int y)
    {
        super.draw(layer, x, y);

        if (layer == RenderLayer.SHADOW)
        {
            Renderer.pushMatrices();
            Renderer.getInstance().setup2dView();

            shadowSprite.setAlpha(fade);
            shadowSprite.draw(screenX + x, screenY + y, true);
        }
        else if (layer == RenderLayer.OBJECT)
        {
            Renderer.pushMatrices();
            Renderer.getInstance().setup2dView();

            // While the host has this switch active, its fadeProgress cross-fades from the lit to
            // the unlit sprite: with fade 1 and progress 0.25, the lit sprite and glow are drawn
            // at 0.75 and the unlit one at 0.25.
            if (level.host.switchActive[variantY])
            {
                onSprite.setAlpha(fade * (1 - level.host.fadeProgress[variantY]));
                onSprite.draw(screenX + x, screenY + y, true);
                offSprite.setAlpha(fade * level.host.fadeProgress[variantY]);
                offSprite.draw(screenX + x, screenY + y, true);
                glowSprite.setAlpha(fade * (1 - level.host.fadeProgress[variantY]));
                glowSprite.draw(screenX + x, screenY + y, true);
            } else if (activated)
            {
                onSprite.setAlpha(fade);
                onSprite.draw(screenX + x, screenY + y, true);
                glowSprite.setAlpha(fade);
                glowSprite.draw(screenX + x, screenY + y, true);
            }
            else
            {
                offSprite.setAlpha(fade);
                offSprite.draw(screenX + x, screenY + y, true);
            }
        }
        else
        {
            // Any other layer returns before the matrix push, so the single popMatrices below
            // always pairs with the push made in either branch above.
            return;
        }

        Renderer.popMatrices();
    }
}
