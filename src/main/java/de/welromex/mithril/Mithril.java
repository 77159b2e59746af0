/*
 * Opens an OpenGL window through LWJGL, or draws into a context it did not create, and drives each
 * frame for a pluggable Renderer. A static block loads shared configuration once, and each create
 * call replaces the globally reachable instance. start must run before render. It creates the
 * display if a mode was given, reads GL limits, sets up the viewport and 2D view, then initializes
 * the renderer and marks the display valid. render clears the screen, draws the background and
 * renderer output, and performs any screenshot queued by saveScreenshot. The iso methods cache
 * projection and modelview matrices so world points can be projected to screen pixels and back.
 */
package de.welromex.mithril;

import de.zenrarix.util.BoundProperties;
import de.zenrarix.util.Buffers;
import de.zenrarix.util.Resources;
import de.welromex.mithril.sprite.SpriteDataFactory;
import de.welromex.mithril.texture.ScreenTexture;
import de.welromex.mithril.texture.TextureFactory;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import org.lwjgl.BufferUtils;
import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GLContext;
import org.lwjgl.opengl.PixelFormat;
import org.lwjgl.util.glu.GLU;
import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.vector.Vector2f;
import org.lwjgl.util.vector.Vector3f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances are built only through the create factories or subclasses, so the static reference
 * always points at the most recently created engine.
 */
public class Mithril {

    /**
     * Shared by every instance and filled only during class loading; start reads the
     * debug.multitexturing key from it.
     */
    private static final BoundProperties CONFIGURATION;

    private static final Logger LOG = LoggerFactory.getLogger(Mithril.class);

    /**
     * An object giving access to the mithril engine.
     */
    private static Mithril mithril;

    /**
     * Timestamp pattern for generated screenshot names: four-digit year, month and day, a dash,
     * then hour, minute and second.
     */
    private static final DateFormat DATE;

    static {
        // Default properties are loaded first and user properties second, both into this same
        // object.
        CONFIGURATION = new BoundProperties();

        // Any exception here, including a failing stream close, is caught and only its message is
        // logged, so class loading continues without default properties.
        try {
            LOG.debug("Searching default properties...");
            // Default properties are read only when this system property is set; there is no
            // fallback path.
            String props = System.getProperty("mithril.default.properties");
            if (props != null) {
                URL url = Resources.asURL(props);
                if (url != null) {
                    LOG.debug("Default properties found. [path=\"" + props + "\"]");
                    InputStream inputStream = url.openStream();
                    try {
                        CONFIGURATION.load(inputStream);
                    } catch (final IOException e) {
                        LOG.warn("Couldn't read default properties from " + props + ".");
                    } finally {
                        // Closing in finally releases the stream even when load fails; an
                        // IOException from close itself lands in the outer catch.
                        inputStream.close();
                    }
                } else {
                    LOG.debug("No default properties found. [path=\"" + props + "\"]");
                }
            } else {
                LOG.debug("No default properties found (system property not set).");
            }
        } catch (Exception e) {
            LOG.warn(e.getMessage());
        }


        try {
            LOG.debug("Searching user properties...");
            // Unlike the defaults, user properties fall back to a fixed relative path when the
            // system property is absent.
            String props = System.getProperty("mithril.user.properties", "./mithril.user.properties");
            URL url = Resources.asURL(props);
            if (url != null) {
                LOG.debug("User properties found. [path=\"" + props + "\"]");
                InputStream inputStream = url.openStream();
                try {
                    CONFIGURATION.load(inputStream);
                } catch (final IOException e) {
                    LOG.warn("Couldn't read user properties from " + props + ".");
                } finally {
                    inputStream.close();
                }
            } else {
                LOG.debug("No user properties found. [path=\"" + props + "\"]");
            }
        } catch (Exception e) {
            LOG.warn(e.getMessage());
        }

        DATE = new SimpleDateFormat("yyyyMMdd-HHmmss");

        LOG.debug("Class {} loaded.", Mithril.class.getName());
    }

    /**
     * Each call overwrites the static instance without disposing the previous one, so the caller
     * owns earlier instances.
     */
    public static Mithril create(Renderer renderer, DisplayMode dm, boolean fullscreen, String title) {
        Mithril newMithril = new Mithril(renderer, dm, fullscreen, title);
        mithril = newMithril;
        return newMithril;
    }

    public static Mithril create(Renderer renderer, int width, int height) {
        Mithril newMithril = new Mithril(renderer, width, height);
        mithril = newMithril;
        return newMithril;
    }

    /**
     * Returns null until the first create call.
     */
    public static Mithril getMithril() {
        return mithril;
    }

    /**
     * Kept as a private mutable copy; setBackgroundColor copies components into it rather than
     * storing the caller's object.
     */
    private Color backgroundColor;
    private ScreenTexture backgroundTexture;
    private int depthBits;
    private DisplayMode displayMode;

    private boolean displayValid;
    private FPSCounter fps;
    private boolean fullscreen;
    private float isoCameraX;
    private float isoCameraY;
    private float isoCameraZ;
    /**
     * Each 4x4 matrix is filled from glGetDouble in column-major order, so the outer index is the
     * column.
     */
    private float[][] isoMasterProjectionArray;
    private float[][] isoModelviewArray;
    private float[][] isoProjectionArray;
    /**
     * These flags start true and are cleared only by setViewIso and its helpers; no code shown
     * here sets them true again.
     */
    private boolean isoMasterProjectionInvalid;
    private boolean isoModelviewInvalid;
    private boolean isoProjectionInvalid;
    private float isoZoom;
    private int max2DTextureSize;
    private int max3DTextureSize;
    private int maxTextureUnits;
    private boolean multiTexturingAvailable;
    private File nextScreenshot;
    private Renderer renderer;
    private boolean running;
    /**
     * Reused across screenshots while width * height * 3 stays the same, so repeated captures do
     * not allocate.
     */
    private ByteBuffer screenshotBuffer;
    private File screenshotDirectory;
    private String screenshotPrefix;
    private SpriteDataFactory spriteFactory;
    private boolean takeScreenshot;
    private DoubleBuffer tempDoubleBuffer16;
    /**
     * Shared scratch output for gluProject and gluUnProject, so the project and unproject methods
     * must not run concurrently.
     */
    private float[] tempProjection;
    private TextureFactory textureFactory;
    private String title;
    private Viewport viewport;
    /**
     * Viewport x, y, width and height as reported by GL; all zeros until setViewport runs, and the
     * project methods depend on it.
     */
    private int[] viewportArray;
    private boolean vSyncEnabled;
    private int width;
    private int height;

    /**
     * Makes no GL calls, so it works before any context exists; the display is created later in
     * start. With dm null no LWJGL window is managed and width and height stay 0 here.
     */
    protected Mithril(Renderer renderer, DisplayMode dm, boolean fullscreen, String title) {

        this.renderer = renderer;
        this.displayMode = dm;
        this.fullscreen = fullscreen;
        this.title = title;
        this.backgroundColor = new Color(ReadableColor.BLACK);
        this.backgroundTexture = null;
        this.depthBits = 0;
        this.displayValid = false;
        this.fps = new FPSCounter();
        this.isoMasterProjectionArray = new float[4][4];
        this.isoModelviewArray = new float[4][4];
        this.isoProjectionArray = new float[4][4];
        this.isoMasterProjectionInvalid = true;
        this.isoModelviewInvalid = true;
        this.isoProjectionInvalid = true;
        // Zoom 1 places the iso camera at (0, -1.732, 1).
        this.setIsoZoom(1.0f);

        this.max2DTextureSize = 0;
        this.max3DTextureSize = 0;

        this.maxTextureUnits = 0;
        this.multiTexturingAvailable = false;

        this.spriteFactory = new SpriteDataFactory();
        this.textureFactory = new TextureFactory();

        this.nextScreenshot = null;
        this.screenshotBuffer = null;
        this.screenshotDirectory = null;
        // The width/height constructor passes a null title, so generated screenshot names then
        // begin with "null-".
        this.screenshotPrefix = title;
        this.takeScreenshot = false;


        if (dm != null) {
            width = dm.getWidth();
            height = dm.getHeight();
            viewport = new Viewport(0, 0, width, height);
        }


        tempProjection = new float[3];
        viewportArray = new int[4];
        vSyncEnabled = true;

        tempDoubleBuffer16 = Buffers.createDoubleBuffer(16, true);

        if (LOG.isDebugEnabled()) {
            LOG.debug("LWJGL display adapter: " + Display.getAdapter());
            LOG.debug("LWJGL display title: " + Display.getTitle());
            LOG.debug("LWJGL display version: " + Display.getVersion());
        }
    }

    /**
     * Passing a null display mode makes start skip window creation and dispose skip
     * Display.destroy, so a GL context must already be current when start runs.
     */
    protected Mithril(Renderer renderer, int width, int height) {
        this(renderer, null, false, null);
        this.width = width;
        this.height = height;
        viewport = new Viewport(0, 0, width, height);
    }

    private void checkCapabilities() {
    }

    /**
     * The renderer is disposed while the display still exists, so it can release GL resources
     * before the window is destroyed. running and displayValid are left unchanged.
     */
    public void dispose() {
        LOG.debug("Disposing...");

        if (renderer != null) {
            renderer.rendererDispose();
        }

        if (displayMode != null) {
            Display.destroy();
        }

        LOG.debug("Disposed.");
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public ScreenTexture getBackgroundTexture() {
        return backgroundTexture;
    }

    public int getDepthBits() {
        return depthBits;
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    public FPSCounter getFps() {
        return fps;
    }

    public int getHeight() {
        return height;
    }

    public float getIsoZoom() {
        return isoZoom;
    }

    public int getMax2DTextureSize() {
        return max2DTextureSize;
    }

    public int getMax3DTextureSize() {
        return max3DTextureSize;
    }

    public int getMaxTextureUnits() {
        return maxTextureUnits;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public SpriteDataFactory getSpriteFactory() {
        return spriteFactory;
    }

    public TextureFactory getTextureFactory() {
        return textureFactory;
    }

    public String getTitle() {
        return title;
    }

    public Viewport getViewport() {
        return viewport;
    }

    public int getWidth() {
        return width;
    }

    /**
     * V-sync is applied only here, during start; setVSyncEnabled afterwards just records the flag.
     */
    private void initDisplay() {
        if (displayMode != null) {
            Display.setVSyncEnabled(vSyncEnabled);
        }
    }

    private void initGL() {
        // The viewport is set first so viewportArray is filled before any projection math uses it.
        setViewport(viewport);
        setView2D();
    }

    private void initLWJGL() {
    }

    /**
     * Expects render to have checked takeScreenshot and saveScreenshot to have set the target
     * file.
     */
    private void internalSaveScreenshot() {
        assert takeScreenshot;
        assert nextScreenshot != null;
        // The flag is cleared before any work, so a failed write is not retried on every later
        // frame.
        takeScreenshot = false;

        LOG.info("Saving screenshot to \"" + nextScreenshot.getAbsolutePath() + "\"");

        // Three bytes per pixel; for example 800x600 needs 1,440,000 bytes.
        if (screenshotBuffer == null || screenshotBuffer.capacity() != width * height * 3) {
            screenshotBuffer = BufferUtils.createByteBuffer(width * height * 3);
        } else {
            screenshotBuffer.clear();
        }
        // Rows of width * 3 bytes are not always a multiple of the default 4-byte alignment (for
        // example width 801 gives 2403), so tight packing keeps rows contiguous for the read loop.
        GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, 1);
        GL11.glReadPixels(0, 0, width, height, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, screenshotBuffer);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        WritableRaster raster = image.getRaster();

        int[] rgb = new int[3];

        // GL returns rows bottom-up, so buffer row r becomes image row height - r - 1.
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                rgb[0] = screenshotBuffer.get();
                rgb[1] = screenshotBuffer.get();
                rgb[2] = screenshotBuffer.get();
                raster.setPixel(col, height - row - 1, rgb);
            }
        }

        image.flush();

        try {
            // A write failure is logged and not thrown, so the frame loop continues.
            ImageIO.write(image, "png", nextScreenshot);
        } catch (IOException e) {
            LOG.error(e.getMessage());
        }
    }

    public boolean isDisplayValid() {
        return displayValid;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public boolean isMultiTexturingAvailable() {
        return multiTexturingAvailable;
    }

    /**
     * Copies the current GL projection matrix into isoProjectionArray. clear resets the position
     * so exactly 16 values are read from the start.
     */
    public void isoGrabProjection() {
        tempDoubleBuffer16.clear();
        GL11.glGetDouble(GL11.GL_PROJECTION_MATRIX, tempDoubleBuffer16);
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                isoProjectionArray[i][j] = (float) tempDoubleBuffer16.get();
            }
        }
    }

    /**
     * Same as isoProject but uses the master projection captured on the first setViewIso call.
     * isoProjectionArray can later be replaced by another isoGrabProjection call.
     */
    public void isoMasterProject(float x, float y, float z, Vector2f target) {
        GLU.gluProject(x, y, z, isoMatrixBuffer(isoModelviewArray), isoMatrixBuffer(isoMasterProjectionArray), IntBuffer.wrap(viewportArray), FloatBuffer.wrap(tempProjection));
        // Converts GL's bottom-up y to top-down; with height 600, window y 100 becomes 500.
        tempProjection[1] = getHeight() - tempProjection[1];
        target.set(tempProjection[0], tempProjection[1]);
    }

    /**
     * Flattens a matrix filled from glGetDouble, one column per inner array, back into the
     * column-major order GLU reads.
     */
    private static FloatBuffer isoMatrixBuffer(float[][] matrix) {
        FloatBuffer buffer = FloatBuffer.allocate(16);
        for (float[] column : matrix) {
            buffer.put(column);
        }
        // flip sets limit 16 and position 0, so GLU reads all 16 values from the start of this
        // freshly allocated heap buffer.
        buffer.flip();
        return buffer;
    }

    public void isoProject(float x, float y, float z, Vector2f target) {
        GLU.gluProject(x, y, z, isoMatrixBuffer(isoModelviewArray), isoMatrixBuffer(isoProjectionArray), IntBuffer.wrap(viewportArray), FloatBuffer.wrap(tempProjection));
        // flip y from OpenGL window coordinates to top-down screen coordinates
        tempProjection[1] = getHeight() - tempProjection[1];
        target.set(tempProjection[0], tempProjection[1]);
    }

    /**
     * Reads the depth under a top-down pixel and unprojects it to world space with the cached iso
     * matrices. It must run while the depth buffer still holds the rendered scene.
     */
    public boolean isoUnproject(int x, int y, Vector3f target) {
        final int bufferSize = 16;
        // Only the first 4 bytes receive the single float depth value.
        ByteBuffer buffer = Buffers.createByteBuffer(bufferSize, true);

        // Converts the top-down y to a GL row; with height 600, y 0 reads row 599.
        GL11.glReadPixels(x, height - 1 - y, 1, 1, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, buffer);
        assert buffer.position() == 0;
        assert buffer.limit() == bufferSize;
        final float depth = buffer.getFloat(0);

        // Depths near 0 or 1 are treated as nothing under the pixel, for example the cleared far
        // plane, and target is left untouched.
        if (depth < 0.01f || depth > 0.99f) {
            return false;
        }

        // target is set even when gluUnProject reports failure, so callers must check the returned
        // flag.
        boolean result = GLU.gluUnProject(x, height - 1 - y, depth, isoMatrixBuffer(isoModelviewArray), isoMatrixBuffer(isoProjectionArray), IntBuffer.wrap(viewportArray), FloatBuffer.wrap(tempProjection));
        target.set(tempProjection[0], tempProjection[1], tempProjection[2]);

        return result;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isVSyncEnabled() {
        return vSyncEnabled;
    }

    /**
     * Undoes pushView in reverse order, restoring the modelview matrix first and then the
     * projection matrix, and leaves modelview mode current.
     */
    public void popView() {
        GL11.glPopMatrix();
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glPopMatrix();
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
    }

    /**
     * The first push acts on whatever matrix mode is current; setView2D and setViewIso both leave
     * modelview current. Each call needs a matching popView.
     */
    public void pushView() {
        GL11.glPushMatrix();
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glPushMatrix();
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
    }

    public void render() {


        // Nothing is drawn until start has succeeded.
        if (!displayValid) {
            return;
        }

        Toolkit.glClearColor(backgroundColor);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        // The view is reset to 2D every frame, so the background and renderer always start from
        // top-left pixel coordinates.
        setView2D();

        if (backgroundTexture != null) {
            backgroundTexture.render();
        }

        if (renderer != null) {
            renderer.rendererRender();
        }

        // The capture runs after the renderer has drawn, so it includes the finished frame; the
        // hooks let the renderer change state just for the capture.
        if (takeScreenshot) {
            if (renderer != null) {
                renderer.rendererBeforeScreenshot();
            }
            internalSaveScreenshot();
            if (renderer != null) {
                renderer.rendererAfterScreenshot();
            }
        }

        fps.countFrame();
    }

    /**
     * Only queues a capture for the next render call; calling twice before that keeps the last
     * file. With a null directory, the name resolves against the working directory.
     */
    public void saveScreenshot() {
        String filename = screenshotPrefix + "-" + DATE.format(new Date()) + ".png";
        nextScreenshot = new File(screenshotDirectory, filename);
        takeScreenshot = true;
    }

    public void saveScreenshot(File file) {
        nextScreenshot = file;
        takeScreenshot = true;
    }

    public void setBackgroundColor(ReadableColor backgroundColor) {
        this.backgroundColor.setColor(backgroundColor);
    }

    public void setBackgroundTexture(ScreenTexture backgroundTexture) {
        this.backgroundTexture = backgroundTexture;
    }

    /**
     * The depth function is set even though depth testing is off, so code that enables depth
     * testing gets LEQUAL. The black clear color is replaced by backgroundColor in each render
     * call.
     */
    public void setDefaultGLStates() {
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDepthFunc(GL11.GL_LEQUAL);
        GL11.glHint(GL11.GL_PERSPECTIVE_CORRECTION_HINT, GL11.GL_NICEST);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glShadeModel(GL11.GL_FLAT);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glDisable(GL11.GL_LINE_SMOOTH);
        Toolkit.glClearColor(ReadableColor.BLACK);
        Toolkit.glColor(ReadableColor.WHITE);
    }

    /**
     * The field changes before Display.setFullscreen, so it stays updated even if LWJGL throws.
     */
    public void setFullscreen(boolean fullscreen) throws LWJGLException {
        this.fullscreen = fullscreen;
        if (displayMode != null) {
            Display.setFullscreen(fullscreen);
        }
    }

    /**
     * Places the camera in the y-z plane at distance 2 * zoom and 30 degrees above the ground
     * plane, since z / |y| = 1 / √3.
     */
    public void setIsoZoom(float isoZoom) {
        this.isoZoom = isoZoom;
        isoCameraX = 0.0f;
        isoCameraY = (float) -Math.sqrt(3.0d) * isoZoom;
        isoCameraZ = isoZoom;
    }

    /**
     * Sets the renderer to use for this display.
     *
     * @param renderer a Renderer object
     */
    public void setRenderer(Renderer renderer) {
        // Passing the current renderer again does nothing, which avoids disposing and
        // reinitializing it. Otherwise the old renderer is disposed before the new one is
        // initialized, even if start has not run yet.
        if (this.renderer == renderer) {
            return;
        }

        if (this.renderer != null) {
            this.renderer.rendererDispose();
        }

        if (renderer != null) {
            renderer.rendererInit(this);
        }

        this.renderer = renderer;
    }

    public void setScreenshotDirectory(File file) {
        screenshotDirectory = file;
    }

    public void setScreenshotPrefix(String prefix) {
        screenshotPrefix = prefix;
    }

    /**
     * Builds a top-left-origin pixel projection. After the scale and translate, y maps to height -
     * y, so y 0 reaches the top edge. The lookAt only moves the eye to z = 1, which stays within
     * the -10..10 depth range.
     */
    public void setView2D() {
        // Set Orthographic View
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadIdentity();
        GL11.glOrtho(0.0, width, 0.0, height, -10.0, 10.d);
        GL11.glScalef(1.0f, -1.0f, 1.0f);
        GL11.glTranslatef(0.0f, -(float) height, 0.0f);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadIdentity();

        GLU.gluLookAt(0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);


    }

    /**
     * On the first call the master projection is captured and the method calls itself once. That
     * second pass rebuilds the projection, captures isoProjectionArray and sets the modelview.
     * Later calls skip every capture whose flag is already cleared.
     */
    public void setViewIso() {
        // Set View
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadIdentity();

        GL11.glOrtho(0.0, width, 0.0, height, -10000.0, 10000.d);
        // Integer division centers the origin; width 801 gives 400.
        GL11.glTranslatef(width / 2, height / 2, 0f);

        if (isoMasterProjectionInvalid) {
            isoMasterProjectionInvalid = false;
            DoubleBuffer doubleTemp = Buffers.createDoubleBuffer(16, true);
            GL11.glGetDouble(GL11.GL_PROJECTION_MATRIX, doubleTemp);
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    isoMasterProjectionArray[i][j] = (float) doubleTemp.get();
                }
            }
            setViewIso();
            return;
        } else if (isoProjectionInvalid) {
            isoProjectionInvalid = false;
            isoGrabProjection();
        }

        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadIdentity();

        GLU.gluLookAt(isoCameraX, isoCameraY, isoCameraZ, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
        // The 45 degree turn about z, after the elevated lookAt, gives the isometric diamond
        // orientation.
        GL11.glRotatef(45.0f, 0.0f, 0.0f, 1.0f);

        if (isoModelviewInvalid) {
            isoModelviewInvalid = false;
            DoubleBuffer doubleTemp = Buffers.createDoubleBuffer(16, true);
            GL11.glGetDouble(GL11.GL_MODELVIEW_MATRIX, doubleTemp);
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    isoModelviewArray[i][j] = (float) doubleTemp.get();
                }
            }
        }
    }

    /**
     * The values are read back from GL instead of copied from the argument, so viewportArray holds
     * exactly what GL applied.
     */
    public void setViewport(Viewport viewport) {
        this.viewport = viewport;

        GL11.glViewport(viewport.x, viewport.y, viewport.width, viewport.height);

        // The buffer has 16 slots but only the first four are read.
        IntBuffer intTemp = BufferUtils.createIntBuffer(16);
        GL11.glGetInteger(GL11.GL_VIEWPORT, intTemp);


        for (int i = 0; i < 4; i++) {
            viewportArray[i] = intTemp.get();
        }
    }

    public void setVSyncEnabled(boolean syncEnabled) {
        vSyncEnabled = syncEnabled;
    }

    /**
     * GL queries need the display created just above, and displayValid is set before rendererInit.
     * Any Throwable from any step is only logged, leaving displayValid false and running
     * unchanged.
     */
    public void start() {

        LOG.debug("Starting...");

        try {
            if (displayMode != null) {
                LOG.debug("Setting display mode...");

                try {
                    Display.setTitle(title);
                    Display.setDisplayMode(displayMode);
                    Display.setFullscreen(fullscreen);
                    Display.create(new PixelFormat(8, 8, 8));
                } catch (LWJGLException e) {
                    LOG.error("Unable to create display.", e);
                    // Rethrown after logging so the outer catch stops the whole startup.
                    throw e;
                }
            }

            depthBits = Toolkit.glGetInteger(GL11.GL_DEPTH_BITS);
            max2DTextureSize = Toolkit.glGetInteger(GL11.GL_MAX_TEXTURE_SIZE);
            max3DTextureSize = Toolkit.glGetInteger(GL12.GL_MAX_3D_TEXTURE_SIZE);
            maxTextureUnits = Toolkit.glGetInteger(GL13.GL_MAX_TEXTURE_UNITS);

            // Multitexturing requires the configuration switch, which defaults to true, and more
            // than one texture unit.
            multiTexturingAvailable = CONFIGURATION.getBoolean("debug.multitexturing", true) ?
                    maxTextureUnits > 1 : false;

            if (LOG.isDebugEnabled()) {
                LOG.debug("OpenGL 1.1: " + GLContext.getCapabilities().OpenGL11);
                LOG.debug("OpenGL 1.2: " + GLContext.getCapabilities().OpenGL12);
                LOG.debug("OpenGL 1.3: " + GLContext.getCapabilities().OpenGL13);
                LOG.debug("OpenGL 1.4: " + GLContext.getCapabilities().OpenGL14);
                LOG.debug("OpenGL 1.5: " + GLContext.getCapabilities().OpenGL15);

                LOG.debug("ARB_vertex_buffer_object: " + GLContext.getCapabilities().GL_ARB_vertex_buffer_object);

                LOG.debug("Depth bits: " + depthBits);
                LOG.debug("Maximum 2D texture size: " + max2DTextureSize);
                LOG.debug("Maximum 3D texture size: " + max3DTextureSize);
                LOG.debug("Maximum texture units: " + maxTextureUnits);
            }

            LOG.debug("Initializing LWJGL...");
            initLWJGL();
            initDisplay();

            LOG.debug("Initializing OpenGL...");
            initGL();
            setDefaultGLStates();

            LOG.debug("Loading system resources...");

            LOG.debug("Checking system capabilites...");
            checkCapabilities();

            LOG.debug("Initializing renderer...");
            displayValid = true;
            if (renderer != null) {
                renderer.rendererInit(this);
            } else {
                LOG.debug("No renderer found.");
            }

            LOG.debug("Completing initialization...");

            // Memory is collected before the FPS counter starts, so startup garbage is not
            // collected during the first timed frames.
            System.gc();
            fps.start();
            running = true;
            LOG.debug("Started.");
        } catch (Throwable t) {
            displayValid = false;
            LOG.error(t.getMessage(), t);
        }
    }

}
