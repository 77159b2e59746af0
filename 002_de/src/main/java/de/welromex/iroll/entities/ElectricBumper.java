/*
 * A destructible, collectible electric barrier drawn as a flickering lightning arc with a particle
 * effect, which shocks the marble on contact. The constructor fixes the size and collision
 * rectangle from type. update builds the particle emitter, and updateFade re-randomises the six
 * zig-zag offsets and advances the emitter. draw renders both only while the barrier is enabled.
 * setActive switches the collision shape and the drawing together, and onCollisionExit slows the
 * marble and forwards a SHOCK event unless the game state is immune. draw and updateFade use
 * electricEffect, so update must run before either of them.
 */
package de.welromex.iroll.entities;

import de.zenrarix.util.DefaultClock;
import de.zenrarix.util.Dice;
import de.welromex.iroll.Collision;
import de.welromex.iroll.DeathCause;
import de.welromex.iroll.Level2;
import de.welromex.iroll.LevelObject;
import de.welromex.iroll.Marble;
import de.welromex.iroll.MovementController;
import de.welromex.iroll.RenderLayer;
import de.welromex.iroll.shape.RectShape;
import de.welromex.particle.ParticleEmitter2;
import de.welromex.particle.ParticleLibrary;
import de.welromex.particle.ParticleRenderer;

import org.lwjgl.opengl.GL11;

public class ElectricBumper extends LevelObject {

    private int width;
    private int height3;
    private ParticleEmitter2 electricEffect;
    private boolean enabled;
    private MovementController shape;
    private int topLeftY;
    private int topMidY;
    private int topRightY;
    private int bottomLeftY;
    private int bottomMidY;
    private int bottomRightY;

    public ElectricBumper(Level2 hostLevel, int x, int y, int type, int variant) {
        super(hostLevel, x, y, type, variant);

        // Type 0 is a horizontal 96 by 32 barrier whose collision rectangle is 96 by 16. Any other
        // type gives a vertical 32 by 96 barrier with a 16 by 96 rectangle. The 16 removed from
        // the thin side makes the hit area narrower than the drawn size.
        if (type == 0) {
            width = 96;
            height3 = 32;
            shape = new RectShape(this, width, height3 - 16);
        } else {
            width = 32;
            height3 = 96;
            shape = new RectShape(this, width - 16, height3);
        }

        enabled = true;

        // The shape is kept in a field so setActive can remove it from secondaryBehavior and put
        // it back later.
        secondaryBehavior = shape;
    }

    @Override
    public final boolean isDestructible() {
        return true;
    }

    @Override
    public final void update() {
        super.update();

        DefaultClock c = new DefaultClock().startClock(false);
        electricEffect = new ParticleEmitter2(c, ParticleLibrary.getEmitter("electric"));
        // Variant 1 turns the particle effect by 90, to match the 90 degree rotation that draw
        // applies to the arc for the same variant.
        if (variantX == 1) {
            electricEffect.spin = 90;
        }
    }

    @Override
    public final int getHeight2() {
        return height3;
    }

    @Override
    public final int getVariantsX() {
        return 2;
    }

    @Override
    public final int getWidth2() {
        return width;
    }

    @Override
    public final boolean isCollectible() {
        return true;
    }

    public final boolean isActive3() {
        return enabled;
    }

    @Override
    public final boolean onCollisionExit(Collision collision, Marble marble) {
        // A hit counts only while enabled and when the game state is not immune. It caps the
        // marble speed at 50, clears its glow and reports SHOCK. Otherwise false is returned and
        // the marble is untouched.
        if (enabled && !level.host.game.getState().isImmune()) {
            marble.limitSpeed(50);
            marble.glowScale = 0f;

            level.host.forwardEvent(DeathCause.SHOCK, collision);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void draw(RenderLayer layer, int clientCenterX, int clientCenterY) {
        // Being disabled hides the arc on every layer, and setActive(false) has also removed the
        // collision shape.
        if (!enabled) {
            return;
        }

        if (layer == RenderLayer.OBJECT) {
            GL11.glPushMatrix();
            // The arc is modelled along the x axis from -48 to 48, covering the 96 width. For
            // variant 1 a 90 degree turn about z makes it vertical, and the y flip mirrors the
            // zig-zag. The whole drawing sits 16 above the object's height.
            GL11.glTranslatef(tileX, tileY, height + 16f);

            if (variantX == 1) {
                GL11.glRotatef(90f, 0f, 0f, 1f);
                GL11.glScalef(1f, -1f, 1f);
            }

            GL11.glDisable(GL11.GL_TEXTURE_2D);
            // The first pass uses additive blending with a wide, faint magenta line to form a
            // glow. The second pass restores normal alpha blending with a narrower, stronger
            // magenta line, and the third draws a 1 pixel white core. All three loops share the
            // same eight vertices.
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            GL11.glLineWidth(7f);
            GL11.glColor4f(1f, 0f, 1f, 0.125f);
            GL11.glBegin(GL11.GL_LINE_LOOP);
            GL11.glVertex2i(-48, 0);
            GL11.glVertex2i(-24, topLeftY);
            GL11.glVertex2i(0, topMidY);
            GL11.glVertex2i(24, topRightY);
            GL11.glVertex2i(48, 0);
            GL11.glVertex2i(24, bottomRightY);
            GL11.glVertex2i(0, bottomMidY);
            GL11.glVertex2i(-24, bottomLeftY);
            GL11.glEnd();

            // The blend function is reset here so the later passes and everything drawn after this
            // object use normal alpha blending.
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glLineWidth(3f);
            GL11.glColor4f(1f, 0f, 1f, 0.3f);
            GL11.glBegin(GL11.GL_LINE_LOOP);
            GL11.glVertex2i(-48, 0);
            GL11.glVertex2i(-24, topLeftY);
            GL11.glVertex2i(0, topMidY);
            GL11.glVertex2i(24, topRightY);
            GL11.glVertex2i(48, 0);
            GL11.glVertex2i(24, bottomRightY);
            GL11.glVertex2i(0, bottomMidY);
            GL11.glVertex2i(-24, bottomLeftY);
            GL11.glEnd();

            GL11.glLineWidth(1f);
            GL11.glColor4f(1f, 1f, 1f, 1f);
            GL11.glBegin(GL11.GL_LINE_LOOP);
            GL11.glVertex2i(-48, 0);
            GL11.glVertex2i(-24, topLeftY);
            GL11.glVertex2i(0, topMidY);
            GL11.glVertex2i(24, topRightY);
            GL11.glVertex2i(48, 0);
            GL11.glVertex2i(24, bottomRightY);
            GL11.glVertex2i(0, bottomMidY);
            GL11.glVertex2i(-24, bottomLeftY);
            GL11.glEnd();

            // Texturing was disabled for the untextured lines and is switched back on before the
            // particles and the rest of the scene are drawn.
            GL11.glEnable(GL11.GL_TEXTURE_2D);

            // The emitter is placed at the local origin, so it inherits the translation and
            // rotation pushed above and is rendered before the matrix is popped.
            electricEffect.position.set(0, 0, 0);
            ParticleRenderer.render(electricEffect, 0, 0);

            GL11.glPopMatrix();
        }
    }

    public final void setActive(boolean active) {
        enabled = active;
        // Enabling restores the stored collision shape. Disabling sets secondaryBehavior to null,
        // so the marble no longer collides with the barrier.
        if (active) {
            secondaryBehavior = shape;
        } else {
            secondaryBehavior = null;
        }
    }

    @Override
    public final void updateFade() {
        super.updateFade();

        // New random offsets for the zig-zag of the lightning arc
        topLeftY = Dice.getInstance().nextIntInRange(-16, 16);
        // The offsets are regenerated on every updateFade call, so the arc changes shape each
        // tick. Each value lies between -16 and 16, matching the thin side of the barrier.
        topMidY = Dice.getInstance().nextIntInRange(-16, 16);
        topRightY = Dice.getInstance().nextIntInRange(-16, 16);
        bottomLeftY = Dice.getInstance().nextIntInRange(-16, 16);
        bottomMidY = Dice.getInstance().nextIntInRange(-16, 16);
        bottomRightY = Dice.getInstance().nextIntInRange(-16, 16);

        // The emitter advances here only, so the particles stop moving if updateFade is not
        // called.
        electricEffect.update();
    }
}
