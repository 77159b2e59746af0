/*
 * Goal zone: a 160 by 160 ground-layer object with a circular mask that draws a pulsing, spinning
 * star and particles, and completes the level when a marble reaches its center. The constructor
 * only loads the particle data and the texture. compileGraphics builds the clocked animations, the
 * emitter and a display list for the star, and render and update then use them. Because the
 * emitter starts out null, compileGraphics must run before the first update or render.
 */
package de.welromex.iroll.gameobject;

import de.zenrarix.util.Alpha;
import de.zenrarix.util.Clock;
import de.zenrarix.util.DefaultClock;
import de.welromex.iroll.Collision;
import de.welromex.iroll.Constants;
import de.welromex.iroll.GameObject;
import de.welromex.iroll.Level;
import de.welromex.iroll.Marble;
import de.welromex.iroll.ResourceManager;
import de.welromex.iroll.TextureResource;
import de.welromex.iroll.collisionmask.CircleMask;
import de.welromex.mithril.Toolkit;
import de.welromex.mithril.particle.ParticleEffectsManager;
import de.welromex.mithril.particle.ParticleEmitter;
import de.welromex.mithril.particle.ParticleEmitterData;
import de.welromex.mithril.particle.SimpleOpenGLRenderer;
import de.welromex.mithril.texture.Texture2D;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.ReadableColor;

/**
 * Ziel-Feld
 */
public class WinZone extends GameObject {

    // Visuals
    private Alpha alphaPulse;
    /**
     * The rotation value is multiplied by 360 in render, so it acts as a fraction of a full turn.
     */
    private Alpha alphaRotate;
    /**
     * Name of the display list holding the star quad; zero until compileGraphics first runs.
     */
    private int displayList;
    private ParticleEmitter emitterBase = null;
    private ParticleEmitterData emitterDataBase;
    private Texture2D texture;

    public WinZone(Level level, int x, int y, int shape, int variant) {
        super(level, x, y, shape, variant);

        this.emitterDataBase = ParticleEffectsManager.getEmitterData("winZone");
        this.texture = ResourceManager.get(TextureResource.WIN_ZONE);

        setZoneMask(new CircleMask(this, 54));
    }

    @Override
    public boolean blocksMobs() {
        return false;
    }

    @Override
    public void compileGraphics() {
        super.compileGraphics();

        // Animation
        Clock c = new DefaultClock().start();
        // Both Alphas and the emitter share clock c, so pulse, rotation and particles run on one
        // time base.
        this.alphaPulse = new Alpha(c, 1, 2000, 0,
                2000, 0);
        this.alphaRotate = new Alpha(c, 0, 2000, 0,
                0, 0);

        // Partikel
        this.emitterBase = new ParticleEmitter(c, emitterDataBase);
        this.emitterBase.opacity = 0.7f;
        this.emitterBase.location.set(x, y, z);

        // Display-List zum Rendern des Sterns (schneller als immer neu Zeichnen)
        GL11.glDeleteLists(this.displayList, 1);
        this.displayList = GL11.glGenLists(1);
        GL11.glNewList(displayList, GL11.GL_COMPILE);

        texture.bind();
        Toolkit.glColor(ReadableColor.WHITE);
        // Integer halving: 160 / 2 gives 80, so the quad spans -80 to 80 around the origin and
        // render's translate positions it.
        float dx = getWidth() / 2;
        float dy = getHeight() / 2;

        GL11.glBegin(GL11.GL_QUADS);
        GL11.glTexCoord2f(0, 1);
        GL11.glVertex3f(-dx, -dy, z);
        GL11.glTexCoord2f(1, 1);
        GL11.glVertex3f(dx, -dy, z);
        GL11.glTexCoord2f(1, 0);
        GL11.glVertex3f(dx, dy, z);
        GL11.glTexCoord2f(0, 0);
        GL11.glVertex3f(-dx, dy, z);
        GL11.glEnd();

        GL11.glEndList();
    }

    @Override
    public int getHeight() {
        return 160;
    }

    @Override
    public int getLayer() {
        return Constants.LAYER_GROUND;
    }

    @Override
    public int getWidth() {
        return 160;
    }

    @Override
    public boolean onMarbleEnterCenter(Collision collision, Marble marble) {
        super.onMarbleEnterCenter(collision, marble);

        // The marble is slowed and its control is zeroed before the logic learns that the level is
        // complete.
        marble.brake(50);
        marble.control = 0f;

        level.logic.onLevelComplete();
        return true;
    }

    @Override
    public void render(RenderStage stage, int offsetX, int offsetY) {
        super.render(stage, offsetX, offsetY);

        if (stage == RenderStage.OBJECT) {
            GL11.glPushMatrix();
            // Stern
            GL11.glTranslatef(x, y, 0f);
            // The rotation value times 360 gives degrees; for example, 0.25 turns the star 90
            // degrees about z.
            GL11.glRotatef((float) (this.alphaRotate.getValue() * 360), 0, 0, 1);
            // Maps the pulse value to a scale of 0.8 at 0 up to 1.0 at 1; for example, 0.5 gives
            // 0.9.
            float scale = ((float) this.alphaPulse.getValue() * 0.2f) + 0.8f;
            GL11.glScalef(scale, scale, 1f);
            GL11.glCallList(this.displayList);
            GL11.glPopMatrix();

            // Partikel
            SimpleOpenGLRenderer.render(this.emitterBase, 0, 0);
        }
    }

    @Override
    public void update() {
        super.update();

        // Particles advance on every update, regardless of render stage.
        this.emitterBase.update();
    }
}
