/*
 * A solid wall that breaks when the marble hits it during play. onImpact caps the marble's speed,
 * spawns a debris burst, plays a stone sound, awards 10 points and starts a fade. draw renders the
 * shadow and the wall with the fade value as alpha, and the debris on the LAYER pass. updateFade
 * advances the burst and clears it once it has finished.
 */
package de.welromex.iroll.entities;

import de.welromex.audio.Sample;
import de.welromex.render.Renderer;
import de.welromex.particle.ParticleEmitter;
import de.welromex.particle.ParticleEmitter2;
import de.welromex.particle.ParticleLibrary;
import de.welromex.particle.ParticleRenderer;
import de.welromex.sprite.StillSprite;
import de.welromex.iroll.Assets;
import de.welromex.iroll.Collision;
import de.welromex.iroll.Level2;
import de.welromex.iroll.Marble;
import de.welromex.iroll.RenderLayer;
import de.welromex.iroll.SoundId;
import de.welromex.iroll.SoundManager;
import de.welromex.iroll.SpriteType;
import de.welromex.iroll.shape.RectShape;

public class BreakableWall extends BaseBumper
{
    private ParticleEmitter2 debrisBurst;
    private ParticleEmitter debrisId;
    private StillSprite wallSprite;
    private StillSprite shadowSprite;
    private Sample stoneSprite;

    public BreakableWall(Level2 l, int x, int y, int w, int h)
    {
        super(l, x, y, w, h);

        this.wallSprite = Assets.getTile(SpriteType.WALL_BREAKABLE).createSprite();
        this.shadowSprite = Assets.getTile(SpriteType.SWITCH_SHADOW).createSprite();
        this.debrisBurst = null;
        this.debrisId = ParticleLibrary.getEmitter("debris");

        this.bumperSkin = Assets.getSound(SoundId.BOUNCE_PLASTIC);
        this.stoneSprite = Assets.getSound(SoundId.BREAK_STONE);
        // The rectangle collision shape is given 18 and 18 instead of the defaults used by other
        // bumpers.
        this.primaryBehavior = new RectShape(this, 18, 18);
    }

    @Override
    public final void onImpact(Collision c, Marble m)
    {
        // The base class handles the bounce first, so the wall still bounces the marble even when
        // the level is not playing.
        super.onImpact(c, m);

        if (!level.host.game.getLevel().isPlaying())
        {
            return;
        }

        // Slows the marble to a speed of at most 50 as it breaks through.
        m.limitSpeed(50);

        debrisBurst = new ParticleEmitter2(clock, debrisId);
        // The debris starts 12 pixels above the wall's screen position.
        debrisBurst.position.set(screenX, screenY - 12);
        SoundManager.INSTANCE.playAt(stoneSprite, screenX, screenY);
        // The score popup is placed at the wall's tile, offset by its height plus 32.
        level.host.game.addScore(10, tileX, tileY, (int)(height + 32));
        // The fade that follows makes the wall transparent, since both wall sprites use fade as
        // their alpha.
        startFade(250, 750);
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
            Renderer.popMatrices();
        }
        else if (layer == RenderLayer.OBJECT)
        {
            Renderer.pushMatrices();
            Renderer.getInstance().setup2dView();
            wallSprite.setAlpha(fade);
            wallSprite.draw(screenX + x, screenY + y, true);
            Renderer.popMatrices();
        }
        else if (layer == RenderLayer.LAYER)
        {
            if (debrisBurst != null)
            {
                Renderer.pushMatrices();
                Renderer.getInstance().setup2dView();
                ParticleRenderer.render(debrisBurst, x, y);
                Renderer.popMatrices();
            }
        }
    }

    @Override
    public final void updateFade()
    {
        super.updateFade();

        if (debrisBurst != null)
        {
            // The burst is advanced only here, so it plays only while updateFade is being called.
            debrisBurst.update();
            if (debrisBurst.isFinished())
            {
                debrisBurst = null;
            }
        }
    }
}
