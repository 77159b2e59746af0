/*
 * Holds the single OpenGL renderer, built through create() and reached through getInstance().
 * Class loading reads the default properties file and then the user properties file into one
 * shared settings object. start() creates the LWJGL display, queries GL limits, reads back the
 * viewport, sets fixed GL state and hands the renderer to the handler's initFonts. Each render()
 * call clears, sets up the top-left 2D view, lets the handler draw, writes a pending screenshot
 * and counts the frame. setup3dView() caches the tilted projection and modelview matrices on its
 * first calls, and project() uses those cached matrices with the viewport read in start().
 */
package de.welromex.render;

import de.zenrarix.util.BoundProperties;
import de.zenrarix.util.Buffers;
import de.zenrarix.util.Resources;
import de.welromex.iroll.IRoll;
import de.welromex.sprite.SpriteFactory;
import de.welromex.texture.TextureLoader;
import de.welromex.texture.TextureUtils;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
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
import org.lwjgl.opengl.glu.GLU;
import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.vector.Vector2f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Initializes 2D canvas and contains various useful utility methods.
 */
public class Renderer {

  private static final Logger log = LoggerFactory.getLogger(Renderer.class);
  /**
   * Filled once by the static initializer; start() reads debug.multitexturing from it.
   */
  private static final BoundProperties settings;
  /**
   * Gives screenshot names to the second, so two requests within one second produce the same file
   * name.
   */
  private static final DateFormat timestampFormat;

  private Color clearColor;
  private TextureUtils blendState;
  private int depthBits;
  private DisplayMode displayMode;
  /**
   * render() draws nothing while this is false.
   */
  private boolean initialized;
  private IRoll renderHandler;
  private FpsCounter fpsCounter;
  private boolean fullscreen;
  private int height;
  private int width;

  /** Modelview matrix. */
  private float[][] modelviewMatrix;
  /** Projection matrix. */
  private float[][] projectionMatrix;
  /** Saved projection matrix. */
  private float[][] savedProjection;
  /** Camera X/Y/Z coordinates. */
  private float cameraX, cameraY, cameraZ;
  /** Indicates a pending projection change. */
  private boolean projectionPending;
  /** Indicates a pending modelview change. */
  private boolean modelviewPending;
  /** Indicates a pending projection state saving. */
  private boolean projectionSavePending;

  /** Maximum 2d texture size. */
  private int maxTextureSize;
  /** Maximum 3D texture size. */
  private int max3dTextureSize;
  /** Maximum texture units. */
  private int maxTextureUnits;
  /** Multitexturing flag. */
  private boolean multitexturing;
  /**
   * Null means the working directory, since File(null, name) resolves the name alone.
   */
  private File screenshotDir;
  /**
   * Starts as the window title and forms the first part of each screenshot file name.
   */
  private String screenshotPrefix;
  /**
   * Set by requestScreenshot(), then consumed and cleared by the next render().
   */
  private boolean screenshotPending;
  private File screenshotFile;
  /**
   * Reused across screenshots while the display size stays the same.
   */
  private ByteBuffer screenshotBuffer;
  /** Currently active viewport. */
  private IntRect viewport;
  /**
   * Viewport as read back from GL in start(); project() maps through it.
   */
  private int[] viewportValues;
  /**
   * Scratch output of gluProject, reused by every project() call.
   */
  private float[] projectedPosition;

  /** Title of the Display. */
  private String title;
  /** Synchronize OpenGL rendering to monitor refresh rate. */
  private boolean vsync;
  /**
   * Replaced by each create() call; getInstance() returns null until the first.
   */
  private static Renderer instance;
  private DoubleBuffer matrixBuffer;
  private SpriteFactory drawState;
  private TextureLoader renderState;

  static {
    // Default properties load first and user properties second, each in its own try, so a failure
    // in one still lets the other load; errors are only logged as warnings.
    settings = new BoundProperties();

    try {
      URL defaultUrl;
      String configPath;
      InputStream inputStream;

      log.debug("Searching default properties...");
      // The default file is only looked for when the mithril.default.properties system property
      // names it.
      if ((configPath = System
        .getProperty("mithril.default.properties")) != null) {
        if ((defaultUrl = Resources.findResource(configPath)) != null) {
          log.debug("Default properties found. [path=\"" + configPath + "\"]");
          inputStream = defaultUrl.openStream();
          try {
            settings.load(inputStream);
          }
          catch (final IOException e) {
            log.warn("Couldn't read default properties from "
              + configPath + ".");
          }
          finally {
            // The close in finally runs even when load fails; an exception from close falls to the
            // outer catch and is logged.
            inputStream.close();
          }
        }
        else {
          log.debug("No default properties found. [path=\"" + configPath
            + "\"]");
        }
      }
      else {
        log
          .debug("No default properties found (system property not set).");
      }
    }
    catch (final Exception e) {
      log.warn(e.getMessage());
    }

    try {
      URL defaultUrl;
      String configPath;
      InputStream inputStream;

      log.debug("Searching user properties...");
      // Unlike the default file, the user file falls back to ./mithril.user.properties when its
      // system property is absent.
      if ((defaultUrl = Resources.findResource(configPath = System
        .getProperty("mithril.user.properties", "./mithril.user.properties"))) != null) {
        log.debug("User properties found. [path=\"" + configPath + "\"]");
        inputStream = defaultUrl.openStream();
        try {
          settings.load(inputStream);
        }
        catch (final IOException e) {
          log.warn("Couldn't read user properties from "
            + configPath + ".");
        }
        finally {
          inputStream.close();
        }
      }
      else {
        log
          .debug("No user properties found. [path=\"" + configPath
            + "\"]");
      }
    }
    catch (final Exception e) {
      log.warn(e.getMessage());
    }

    timestampFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
    log.debug("Class {} loaded.", Renderer.class.getName());
  }

  /**
   * Creates a new OpenGL rendering context based on the given graphics mode.
   *
   * @param displayMode Mode to initialize in.
   * @param fullscreen Fullscreen flag.
   * @param renderHandler Handler rendering the scene.
   * @param title Title of ther main window.
   *
   * @return Instance of this class.
   */
  public static Renderer create(final IRoll renderHandler, final DisplayMode displayMode, final boolean fullscreen,
    final String title)
  {
    // Each call overwrites the shared instance, so getInstance() returns whichever renderer was
    // created last.
    instance = new Renderer(renderHandler, displayMode, fullscreen, title);
    return instance;
  }

  /**
   * Singleton accessor. Assumes only one renderer will be created.
   *
   * @return the static instance.
   */
  public static Renderer getInstance()
  {
    return instance;
  }

  private Renderer(
    final IRoll renderHandler,
    final DisplayMode displayMode,
    final boolean fullscreen,
    final String title) {

    this.renderHandler = renderHandler;
    this.displayMode = displayMode;
    this.fullscreen = fullscreen;
    this.title = title;
    this.clearColor = new Color(ReadableColor.BLACK);
    this.blendState = null;
    this.depthBits = 0;
    this.initialized = false;
    this.fpsCounter = new FpsCounter();
    this.projectionMatrix = new float[4][4];
    this.modelviewMatrix = new float[4][4];
    this.savedProjection = new float[4][4];
    // All three start pending so the first setup3dView() calls capture the projection, saved
    // projection and modelview matrices.
    this.projectionPending = true;
    this.modelviewPending = true;
    this.projectionSavePending = true;
    this.cameraX = 0;
    // With the camera at (0, -sqrt 3, 1) looking at the origin, its distance is 2 and the view is
    // tilted 30 degrees above the ground plane, since atan(1 / sqrt 3) is 30 degrees.
    this.cameraY = (float) -Math.sqrt(3);
    this.cameraZ = 1.0f;
    this.maxTextureSize = 0;
    this.max3dTextureSize = 0;
    this.maxTextureUnits = 0;
    this.multitexturing = false;
    this.drawState = new SpriteFactory();
    this.renderState = new TextureLoader();
    this.screenshotFile = null;
    this.screenshotBuffer = null;
    this.screenshotDir = null;
    this.screenshotPrefix = title;
    this.screenshotPending = false;

    // Without a display mode, width and height stay 0 and viewport stays null, and start() and
    // dispose() skip the Display calls.
    if (displayMode != null) {
      this.width = displayMode.getWidth();
      this.height = displayMode.getHeight();
      this.viewport = new IntRect(0, 0, width, height);
    }

    this.projectedPosition = new float[3];
    this.viewportValues = new int[4];
    this.vsync = true;
    this.matrixBuffer = Buffers.allocateDoubleBuffer(16, true);

    if (log.isDebugEnabled()) {
      log.debug("LWJGL display adapter: " + Display.getAdapter());
      log.debug("LWJGL display title: " + Display.getTitle());
      log.debug("LWJGL display version: " + Display.getVersion());
    }
  }

  /**
   * Disposes all resources.
   */
  public final void dispose() {
    log.debug("Disposing...");
    // Mirrors start(), which only creates the Display when a display mode is set.
    if (displayMode != null) {
      Display.destroy();
    }
    log.debug("Disposed.");
  }

  /**
   * Returns the display mode of this renderer.
   *
   * @return DisplayMode.
   */
  public final DisplayMode getDisplayMode() {
    return displayMode;
  }

  /**
   * Returns the fps counter.
   *
   * @return FPS counter.
   */
  public final FpsCounter getFpsCounter() {
    return fpsCounter;
  }

  /**
   * Returns the height in pixels.
   *
   * @return Height of the drawable area.
   */
  public final int getHeight() {
    return height;
  }

  /**
   * Returns the render state object of this instance.
   *
   * @return State of drawing primitives.
   */
  public final TextureLoader getRenderState() {
    return renderState;
  }

  /**
   * Returns the width in pixels.
   *
   * @return Width of the drawable area.
   */
  public final int getWidth() {
    return width;
  }

  /**
   * Checks if multitexturing is enabled.
   *
   * @return Multitexturing active flag.
   */
  public final boolean isMultitexturing() {
    return multitexturing;
  }

  /**
   * Stores the current projection matrix.
   */
  public final void saveProjection() {
    // clear() rewinds the buffer so each read starts at the first of the 16 values.
    matrixBuffer.clear();
    GL11.glGetDouble(GL11.GL_PROJECTION_MATRIX, matrixBuffer);
    // OpenGL returns matrices in column-major order, so the first index here selects a column.
    for (int index = 0; index < 4; index++) {
      for (int jindex = 0; jindex < 4; jindex++) {
        savedProjection[index][jindex] = (float) matrixBuffer.get();
      }
    }
  }

  /**
   * Projects the given coordinates to window coordinates.
   *
   * @param x X coordinate.
   * @param y Y coordinate.
   * @param z Z coordinate.
   * @param vector Result vector.
   */
  public final void project(final float x, final float y, final float z, final Vector2f vector) {
    // Uses the matrices cached by setup3dView(), so results are only meaningful after that method
    // has captured them; the viewport values come from start().
    GLU.gluProject(x, y, z, modelviewMatrix, projectionMatrix, viewportValues,
      projectedPosition);
    // Flips y so the origin is at the top, matching setup2dView(); with height 600, a GL y of 100
    // becomes 500.
    projectedPosition[1] = height - projectedPosition[1];
    vector.set(projectedPosition[0], projectedPosition[1]);
  }

  /**
   * Return synchronization status.
   *
   * @return vsync flag.
   */
  public final boolean isVsync() {
    return vsync;
  }

  /**
   * Undoes pushMatrices(): the first pop acts on the modelview stack, so modelview must be the
   * current mode on entry; modelview is selected again on return.
   */
  public static void popMatrices() {
    GL11.glPopMatrix();
    GL11.glMatrixMode(GL11.GL_PROJECTION);
    GL11.glPopMatrix();
    GL11.glMatrixMode(GL11.GL_MODELVIEW);
  }

  /**
   * Pushes the modelview matrix, then the projection matrix, and returns to modelview mode;
   * expects modelview mode on entry and a matching popMatrices() call.
   */
  public static void pushMatrices() {
    GL11.glPushMatrix();
    GL11.glMatrixMode(GL11.GL_PROJECTION);
    GL11.glPushMatrix();
    GL11.glMatrixMode(GL11.GL_MODELVIEW);
  }

  /**
   * Render scene.
   */
  public final void render() {

    // Nothing is drawn until start() has succeeded.
    if (!initialized) {
      return;
    }

    GlUtil.setClearColor(clearColor);
    GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
    // Each frame begins in the top-left 2D view; a handler may switch to setup3dView() itself, as
    // ClipView.render does.
    setup2dView();

    if (renderHandler != null) {
      renderHandler.renderScene();
    }

    if (screenshotPending) {
      if (renderHandler != null) {
        // The capture and file write are bracketed by the handler's startTimer() and stopTimer()
        // calls.
        renderHandler.startTimer();
      }
      assert screenshotPending;
      assert screenshotFile != null;
      screenshotPending = false;
      // Screenshot
      log.info("Saving screenshot to \""
        + screenshotFile.getAbsolutePath() + "\"");

      // Read frame buffer
      if (screenshotBuffer == null
        || screenshotBuffer.capacity() != width * height * 3) {
        // Three bytes per pixel; at 800 by 600 that is 1,440,000 bytes, and a size change
        // reallocates the buffer.
        screenshotBuffer = BufferUtils.createByteBuffer(width * height * 3);
      }
      else {
        screenshotBuffer.clear();
      }
      // Alignment 1 keeps rows packed with no padding, which the read loop below relies on when
      // width * 3 is not a multiple of 4, e.g. width 801 gives 2403-byte rows.
      GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, 1);
      GL11.glReadPixels(0, 0, width, height, GL11.GL_RGB,
        GL11.GL_UNSIGNED_BYTE, screenshotBuffer);

      // Build bufferedimage
      final BufferedImage image = new BufferedImage(width, height,
        BufferedImage.TYPE_INT_RGB);
      final WritableRaster raster = image.getRaster();
      final int[] pixels = new int[3];

      for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
          pixels[0] = screenshotBuffer.get();
          pixels[1] = screenshotBuffer.get();
          pixels[2] = screenshotBuffer.get();
          // glReadPixels returns the bottom row first, so row y is written to image row height - y
          // - 1.
          raster.setPixel(x, height - y - 1, pixels);
        }
      }
      image.flush();
      try {
        ImageIO.write(image, "png", screenshotFile);
      }
      catch (final IOException e1) {
        // A failed write is only logged; the frame is still counted.
        log.error(e1.getMessage());
      }
      if (renderHandler != null) {
        renderHandler.stopTimer();
      }
    }

    // Only counts once start() has started the FPS counter.
    fpsCounter.countFrame();
  }

  /**
   * Request screenshot after next update.
   */
  public final void requestScreenshot() {
    // Generate filename
    final String filename = screenshotPrefix + "-"
      + timestampFormat.format(new Date()) + ".png";
    // Only records the request; the file is written during the next render().
    screenshotFile = new File(screenshotDir, filename);
    screenshotPending = true;
  }

  /**
   * Sets the clear color of this instance.
   *
   * @param color Clearing color.
   */
  public final void setClearColor(final ReadableColor color) {
    // Copies the components into the existing Color, so later changes to the caller's object are
    // not seen.
    clearColor.setColor(color);
  }

  /**
   * Screenshot directory.
   *
   * @param file Directory to write images to.
   */
  public final void setScreenshotDir(final File file) {
    screenshotDir = file;
  }

  /**
   * Sets up an orthogonal projection with the origin in the upper left corner
   * of the renderer.
   */
  public final void setup2dView() {
    GL11.glMatrixMode(GL11.GL_PROJECTION);
    GL11.glLoadIdentity();
    // The ortho range puts y 0 at the bottom; the scale and translate below flip it so y 0 is the
    // top edge. With height 600, a vertex at y 0 moves to -600 and then to 600, the top.
    GL11.glOrtho(0, width, 0, height, -10.0, 10.0);
    GL11.glScalef(1.0f, -1.0f, 1.0f);
    GL11.glTranslatef(0.0f, -height, 0.0f);

    GL11.glMatrixMode(GL11.GL_MODELVIEW);
    GL11.glLoadIdentity();
    // Eye one unit above the origin looking down -z with y up, which amounts to a shift of -1 in z
    // and leaves the 2D mapping unchanged.
    GLU.gluLookAt(0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
  }

  /**
   * Sets up a tilted view centered in the renderer and stores the calculated
   * matrices on first use.
   */
  public final void setup3dView() {
    GL11.glMatrixMode(GL11.GL_PROJECTION);
    GL11.glLoadIdentity();
    // The wide depth range keeps the tilted scene from being clipped in z, and the translation
    // puts the origin at the screen center; at 800 by 600 it lands at (400, 300).
    GL11.glOrtho(0, width, 0, height, -10000, 10000);
    GL11.glTranslatef(width >> 1, height >> 1, 0f);

    // First call: store this centered projection for project(), then call again. On that call
    // projectionSavePending is still true, so saveProjection() runs, and the early return here
    // keeps the modelview part from running twice.
    if (projectionPending) {
      projectionPending = false;
      // Save projection matrix
      DoubleBuffer buffer = Buffers.allocateDoubleBuffer(16, true);
      GL11.glGetDouble(GL11.GL_PROJECTION_MATRIX, buffer);
      for (int row = 0; row < 4; row++) {
        for (int column = 0; column < 4; column++) {
          projectionMatrix[row][column] = (float) buffer.get();
        }
      }
      setup3dView();
      return;
    }
    else if (projectionSavePending) {
      // savedProjection is only filled here on the second call; ClipView.render later overwrites
      // it with its translated projection.
      projectionSavePending = false;
      saveProjection();
    }

    GL11.glMatrixMode(GL11.GL_MODELVIEW);
    GL11.glLoadIdentity();
    // Look from (0, -sqrt 3, 1) toward the origin with y up, then turn the scene 45 degrees about
    // z.
    GLU.gluLookAt(0.0f, cameraY, cameraZ, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f,
      0.0f);
    GL11.glRotatef(45.0f, 0.0f, 0.0f, 1.0f);

    // Captured only once, so later changes to cameraY or cameraZ would not reach project().
    if (modelviewPending) {
      modelviewPending = false;
      final DoubleBuffer buffer = Buffers.allocateDoubleBuffer(16, true);
      GL11.glGetDouble(GL11.GL_MODELVIEW_MATRIX, buffer);
      for (int row = 0; row < 4; row++) {
        for (int column = 0; column < 4; column++) {
          modelviewMatrix[row][column] = (float) buffer.get();
        }
      }
    }
  }

  /**
   * Sets the OpenGL vertical synchronization status.
   *
   * @param vsync New synchronization state.
   */
  public final void setVsync(final boolean vsync) {
    // Only read by start(), so a change after start() does not reach the Display.
    this.vsync = vsync;
  }

  /**
   * Creates the display and initializes OpenGL.
   */
  public final void start() {

    log.debug("Starting...");

    try {

      // Setup LWJGL
      if (displayMode != null) {
        log.debug("Setting display mode...");
        try {
          Display.setTitle(title);
          Display.setDisplayMode(displayMode);
          Display.setFullscreen(fullscreen);
          Display.create(new PixelFormat(8, 8, 8));
        }
        catch (final LWJGLException e) {
          log.error("Unable to create display.", e);
          // Rethrown to the outer catch, which clears initialized, so a failed display leaves
          // render() doing nothing.
          throw e;
        }
      }

      depthBits = GlUtil.getInteger(GL11.GL_DEPTH_BITS);
      maxTextureSize = GlUtil.getInteger(GL11.GL_MAX_TEXTURE_SIZE);
      max3dTextureSize = GlUtil.getInteger(GL12.GL_MAX_3D_TEXTURE_SIZE);
      maxTextureUnits = GlUtil.getInteger(GL13.GL_MAX_TEXTURE_UNITS);
      // Multitexturing defaults to on when debug.multitexturing is absent, and any value other
      // than true (ignoring case) turns it off. Even when on it needs more than one texture unit:
      // with 4 units and no property it is on, with 1 unit it is off.
      final String multitexturingProperty = settings.getProperty("debug.multitexturing");
      final boolean multitexturing = multitexturingProperty == null
        ? true
        : Boolean.valueOf(multitexturingProperty);
      this.multitexturing = multitexturing
        ? maxTextureUnits > 1
        : false;

      if (log.isDebugEnabled()) {
        log.debug("OpenGL 1.1: "
          + GLContext.getCapabilities().OpenGL11);
        log.debug("OpenGL 1.2: "
          + GLContext.getCapabilities().OpenGL12);
        log.debug("OpenGL 1.3: "
          + GLContext.getCapabilities().OpenGL13);
        log.debug("OpenGL 1.4: "
          + GLContext.getCapabilities().OpenGL14);
        log.debug("OpenGL 1.5: "
          + GLContext.getCapabilities().OpenGL15);
        log.debug("ARB_vertex_buffer_object: "
          + GLContext.getCapabilities().GL_ARB_vertex_buffer_object);
        log.debug("Depth bits: " + depthBits);
        log.debug("Maximum 2D texture size: " + maxTextureSize);
        log.debug("Maximum 3D texture size: " + max3dTextureSize);
        log.debug("Maximum texture units: " + maxTextureUnits);
      }

      log.debug("Initializing LWJGL...");

      if (displayMode != null) {
        Display.setVSyncEnabled(vsync);
      }

      log.debug("Initializing OpenGL...");
      // Without a display mode the viewport is null and the current GL viewport is kept.
      if (viewport != null) {
        GL11.glViewport(viewport.x, viewport.y, viewport.width, viewport.height);
      }

      // Read back the viewport
      final IntBuffer intBuffer = BufferUtils.createIntBuffer(16);
      // The viewport is read back rather than taken from the IntRect, so project() sees the values
      // GL actually uses.
      GL11.glGetInteger(GL11.GL_VIEWPORT, intBuffer);
      for (int i = 0; i < 4; i++) {
        viewportValues[i] = intBuffer.get();
      }
      setup2dView();

      GL11.glDisable(GL11.GL_LIGHTING);
      GL11.glDisable(GL11.GL_DEPTH_TEST);
      GL11.glDepthFunc(GL11.GL_LEQUAL);
      GL11.glHint(GL11.GL_PERSPECTIVE_CORRECTION_HINT,
        GL11.GL_NICEST);
      GL11.glEnable(GL11.GL_TEXTURE_2D);
      GL11.glEnable(GL11.GL_BLEND);
      GL11.glShadeModel(GL11.GL_FLAT);
      GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
      GL11.glMatrixMode(GL11.GL_MODELVIEW);
      // Disable line antialiasing
      GL11.glDisable(GL11.GL_LINE_SMOOTH);
      GlUtil.setClearColor(ReadableColor.BLACK);
      GlUtil.setColor(ReadableColor.WHITE);

      log.debug("Loading system resources...");

      log.debug("Checking system capabilites...");

      log.debug("Initializing renderer...");
      // Set before initFonts; the catch below clears it again if set-up fails.
      initialized = true;

      if (renderHandler != null) {
        renderHandler.initFonts(this);
      }
      else {
        log.debug("No renderer found.");
      }

      log.debug("Completing initialization...");

      // Start FPS counting
      System.gc();
      // Sampling starts here, so frames rendered earlier are not counted and getFpsText() shows 0
      // fps until then.
      fpsCounter.start();
      log.debug("Started.");
    }
    catch (final Throwable e) {
      // Catching Throwable means errors as well as exceptions leave the renderer uninitialized
      // instead of reaching the caller.
      initialized = false;
      log.error(e.getMessage(), e);
    }
  }
}
