/*
 * A round pad that calls the host's onLevitateEnd when the marble first enters it, then calls
 * onRestart once more than 2000 ms have passed on the game timer, and can trigger again after
 * that. update rebuilds the base and field particle emitters. draw shows the base shadow and base
 * particles on the shadow pass and the field particles on the object pass. updateFade advances
 * both emitters and checks the delay.
 */
package de.welromex.iroll.entities;

import de.zenrarix.util.DefaultClock;
import de.welromex.render.Renderer;
import de.welromex.particle.ParticleEmitter;
import de.welromex.particle.ParticleEmitter2;
import de.welromex.particle.ParticleLibrary;
import de.welromex.particle.ParticleRenderer;
import de.welromex.sprite.StillSprite;
import de.welromex.iroll.Assets;
import de.welromex.iroll.Collision;
import de.welromex.iroll.Level2;
import de.welromex.iroll.LevelObject;
import de.welromex.iroll.Marble;
import de.welromex.iroll.RenderLayer;
import de.welromex.iroll.SpriteType;
import de.welromex.iroll.shape.CircleShape;

public class Teleporter extends LevelObject
{
    private ParticleEmitter2 baseSprite;
    private ParticleEmitter2 fieldSprite;
    private ParticleEmitter baseId;
    private ParticleEmitter fieldId;
    private StillSprite baseShadowSprite;
    private boolean used;
    private long lastUseTime;

    public Teleporter(Level2 level, int tileX, int tileY, int variantX, int variantY)
    {
        super(level, tileX, tileY, variantX, variantY);

        this.baseShadowSprite = Assets.getTile(SpriteType.TELEPORTER_BASE).createSprite();
        this.baseSprite = null;
        this.baseId = ParticleLibrary.getEmitter("teleporterBase");
        this.fieldSprite = null;
        this.fieldId = ParticleLibrary.getEmitter("teleporterField");

        // The trigger circle has radius 26 and uses the secondary behaviour slot, as Bumper does.
        this.secondaryBehavior = new CircleShape(this, 26);
    }

    @Override
    public final boolean isDestructible()
    {
        return true;
    }

    @Override
    public final void update()
    {
        super.update();

        // Each update replaces both emitters with new ones running on a newly started clock, so
        // the particle effects begin again from that moment.
        DefaultClock emitterClock = new DefaultClock().start();
        baseSprite = new ParticleEmitter2(emitterClock, baseId);
        // The base emitter gets three coordinates (tile x, tile y and height), while the field
        // emitter is placed at the screen position 16 pixels higher.
        baseSprite.position.set(tileX, tileY, height);
        fieldSprite = new ParticleEmitter2(emitterClock, fieldId);
        fieldSprite.position.set(screenX, screenY - 16);
    }

    @Override
    public final int getVariantsX()
    {
        return 10;
    }

    @Override
    public final boolean onCollisionEnter(Collision collision, Marble marble)
    {
        super.onCollisionEnter(collision, marble);
        // used blocks further triggers until updateFade clears it; the collision result is true
        // whether or not this entry triggered.
        if (!used)
        {
            used = true;
            lastUseTime = level.host.game.getTimer().getMillis();
            level.host.onLevitateEnd();
        }
        return true;
    }

    @Override
    public final void draw(RenderLayer layer, int x, int y)
    {
        super.draw(layer, x, y);

        if (layer == RenderLayer.SHADOW)
        {
            Renderer.pushMatrices();
            Renderer.getInstance().setup2dView();
            baseShadowSprite.setAlpha(fade);
            baseShadowSprite.draw(screenX + x, screenY + y, true);
            Renderer.popMatrices();

            // The base particles are drawn after popMatrices, outside the 2D view set up for the
            // shadow sprite.
            ParticleRenderer.render(baseSprite, 0, 0);
        }
        else if (layer == RenderLayer.OBJECT)
        {
            Renderer.pushMatrices();
            Renderer.getInstance().setup2dView();

            ParticleRenderer.render(fieldSprite, x, y);

            Renderer.popMatrices();
        }
    }

    @Override
    public final void updateFade()
    {
        super.updateFade();

        baseSprite.update();
        fieldSprite.update();

        // Once more than 2000 ms have passed since the recorded use, the host restarts from this
        // teleporter and used is cleared so the next entry triggers again.
        if (used && level.host.game.getTimer().getMillis() - lastUseTime > 2000)
        {
            level.host.onRestart(this);
            used = false;
        }
    }
}
