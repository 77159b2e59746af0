package de.welromex.iroll.demo;

import de.zenrarix.util.DefaultClock;
import de.welromex.iroll.ResourceManager;
import de.welromex.iroll.StillSpriteDataResource;
import de.welromex.iroll.TextureResource;
import de.welromex.mithril.Mithril;
import de.welromex.mithril.Renderer;
import de.welromex.mithril.Toolkit;
import de.welromex.mithril.font.Font;
import de.welromex.mithril.font.Stylus;
import de.welromex.mithril.gui.CenteredGridLayout;
import de.welromex.mithril.gui.FixedImageButton;
import de.welromex.mithril.gui.GUI;
import de.welromex.mithril.gui.ImageFrame;
import de.welromex.mithril.gui.InputBox;
import de.welromex.mithril.gui.Label;
import de.welromex.mithril.gui.Menu;
import de.welromex.mithril.gui.ShrinkEffect;
import de.welromex.mithril.gui.Widget;
import de.welromex.mithril.gui.WidgetListener;
import de.welromex.mithril.sprite.StillSprite;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.lwjgl.LWJGLException;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.ReadableColor;

/**
 * Demonstrates different menu styles.
 */
public class MenuDemo implements Renderer, WidgetListener {
    /** The common Logger instance. */
    private static final Logger LOG;
    static {
        // Must be set before the first Logger call, because log4j reads this property when it
        // initializes.
        System.setProperty("log4j.configuration", "de/zenrarix/config/log4j.xml");
        LOG = Logger.getLogger(MenuDemo.class);
        LOG.debug("Class " + MenuDemo.class.getName() + " loaded.");
    }
    /** Indicates if the game is currently running. */
    private boolean running;
    /** The {@link Mithril} instance. */
    private Mithril mithril;
    /** The {@link GUI} instance. */
    private GUI gui;
    /** The main menu with buttons. */
    private Menu menuMain;
    /** The options menu. */
    private Menu menuOptions;
    /** The menu headline's {@link Stylus}. */
    private Stylus stylusMenuHeader;
    /** The {@link Stylus} instance for all buttons. */
    private Stylus stylusButton;
    /** The {@link Stylus} instance for all input boxes. */
    private Stylus stylusInput;
    /** The main font. */
    private Font fontArialBlack48;
    /** The background decoration for menu. */
    private StillSprite deco0;
    /** The background decoration for menu. */
    private StillSprite deco1;
    
    /**
     * Application entry point.
     * 
     * @param args unused.
     */
    public static void main(String[] args) {
        // Only display creation failures are caught here and logged.
        try {
            MenuDemo d = new MenuDemo();
            d.start();
        } catch (LWJGLException e) {
            LOG.error(e.getMessage(), e);
        }
    }
    
    /**
     * Creates this game demo and initializes LWJGL / OpenGL.
     * 
     * @throws LWJGLException if the display cannot be created.
     */
    public MenuDemo() throws LWJGLException {
        DisplayMode dm = Toolkit.getOptimalDisplayMode(1024, 768);
        mithril = Mithril.create(this, dm, false, "MenuDemo");
        // The main loop has no frame limiter of its own, so vsync paces it.
        Display.setVSyncEnabled(true);
    }
    
    /**
     * Creates a new {@link FixedImageButton} with text <code>text</code>.
     * 
     * @param text the button's text.
     * @param moveOutAngle currently unused.
     * @return the button.
     */
    private FixedImageButton createButton(String text, float moveOutAngle) {
        // 256×64 matches the cell size given to both CenteredGridLayouts.
        FixedImageButton button = new FixedImageButton(256, 64, stylusButton, text);
        // Each button state gets its own sprite instance. Both active states use the active image
        // and both passive states the passive image.
        button.setSpriteActiveUp(ResourceManager.get(StillSpriteDataResource.BUTTON_AQUA_256_ACTIVE).createSprite());
        button.setSpriteActiveDown(ResourceManager.get(StillSpriteDataResource.BUTTON_AQUA_256_ACTIVE).createSprite());
        button.setSpritePassiveUp(ResourceManager.get(StillSpriteDataResource.BUTTON_AQUA_256_PASSIVE).createSprite());
        button.setSpritePassiveDown(ResourceManager.get(StillSpriteDataResource.BUTTON_AQUA_256_PASSIVE).createSprite());
        button.setTransitionIn(new ShrinkEffect(true));
        button.setTransitionOut(new ShrinkEffect(true));
        button.setListener(this);
        return button;
    }
    
    /**
     * Creates an input box with given text.
     * 
     * @param text the text
     * @return the input box.
     */
    private InputBox createInputBox(String text) {
        int w = 480;
        int h = 16;
        // Each input box gets its own started clock.
        InputBox input = new InputBox(w, h, stylusInput, ReadableColor.WHITE, new DefaultClock().start());
        ImageFrame i = new ImageFrame(w, h, ResourceManager.get(TextureResource.FRAME_24), 24, 24, 24, 24);
        input.setFrame(i);
        input.setText(text);
        input.setTransitionIn(new ShrinkEffect(true));
        input.setTransitionOut(new ShrinkEffect(true));
        return input;
    }
    
    /**
     * Creates a menu headline (label) with given text.
     * 
     * @param text the text.
     * @return the label.
     */
    private Label createLabel(String text) {
        Label label = new Label(stylusMenuHeader, text);
        label.setTransitionIn(new ShrinkEffect(true));
        label.setTransitionOut(new ShrinkEffect(true));
        return label;
    }
    
    /**
     * Processes all logic.
     */
    private void doLogic() {
        gui.update();
    }
    
    /**
     * Game main loop.
     */
    private void mainLoop() {
        while (running) {
            // Runs once per frame, before input and logic.
            DefaultClock.tick();
            // Display.update also polls input, so the queues drained below hold this frame's
            // events.
            Display.update();
            
            // process mouse / keyboard events
            while (Mouse.next()) {
                // Both queues are drained fully each frame, so events do not pile up.
                gui.processMouseEvent();
            }
            while (Keyboard.next()) {
                
                // exit game immediately
                if (Keyboard.getEventKey() == Keyboard.KEY_ESCAPE) {
                    // The loop ends only after this frame finishes. The Escape event is still
                    // passed to the GUI.
                    running = false;
                }
                gui.processKeyboardEvent();
            }
            
            // update game objects
            doLogic();
            
            // render the scene
            mithril.render();
        }
    }

    /* (non-Javadoc)
     * @see de.welromex.mithril.Renderer#rendererAfterScreenshot()
     */
    @Override
    public void rendererAfterScreenshot() {
        // do nothing
    }
    
    /* (non-Javadoc)
     * @see de.welromex.mithril.Renderer#rendererBeforeScreenshot()
     */
    @Override
    public void rendererBeforeScreenshot() {
        // do nothing
    }
    
    /* (non-Javadoc)
     * @see de.welromex.mithril.Renderer#rendererDispose()
     */
    @Override
    public void rendererDispose() {
        // do nothing
    }
    
    /* (non-Javadoc)
     * @see de.welromex.mithril.Renderer#rendererInit(de.welromex.mithril.Mithril)
     */
    @Override
    public void rendererInit(Mithril mithril) {
        // The styluses created here are used when start() builds widgets, so they must exist
        // before then.
        mithril.setBackgroundColor(ReadableColor.DKGREY);
        deco0 = ResourceManager.get(StillSpriteDataResource.MONEY_GREEN_4).createSprite();
        deco0.setOpacity(0.2f);
        deco0.setScaling(10);
        deco1 = ResourceManager.get(StillSpriteDataResource.MONEY_BLUE_2).createSprite();
        deco1.setOpacity(0.2f);
        deco1.setScaling(10);
        
        // load the main font
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream("/resources/fonts/cooperBlack48.tab");
            fontArialBlack48 = new Font(ResourceManager.get(TextureResource.FONT_COOPER_BLACK_48), in);
            // Closed on the success path here. The catch block closes it on failure.
            in.close();
        } catch (IOException e1) {
            LOG.error(e1.getMessage());
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        
        // stylus
        stylusMenuHeader = new Stylus(fontArialBlack48, ReadableColor.BLACK, ReadableColor.BLACK);
        stylusButton = new Stylus(fontArialBlack48, ReadableColor.BLACK, ReadableColor.BLACK);
        stylusInput = new Stylus(fontArialBlack48, ReadableColor.BLACK, ReadableColor.GREY);
    }
    
    /* (non-Javadoc)
     * @see de.welromex.mithril.Renderer#rendererRender()
     */
    @Override
    public void rendererRender() {
        // render sky
        GL11.glShadeModel(GL11.GL_SMOOTH);
        // Texturing is off so the plain vertex colors show. Smooth shading blends the two white
        // vertices into the two pale blue ones.
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glColor3f(1, 1, 1);
        GL11.glVertex2i(0, 0);
        GL11.glVertex2i(mithril.getWidth(), 0);
        GL11.glColor3f(0.8f, 0.9f, 1);
        GL11.glVertex2i(mithril.getWidth(), mithril.getHeight());
        GL11.glVertex2i(0, mithril.getHeight());
        GL11.glEnd();
        // Texturing and flat shading are restored because the sprites and the GUI draw after this.
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glShadeModel(GL11.GL_FLAT);
        // Half the sprite's size is subtracted from the last pixel's coordinate. For a 64-wide
        // data width on a 1024-wide screen, x = 1023 - 32 = 991.
        deco0.render(mithril.getWidth() - 1 - deco0.getData().getWidth() / 2,
                     mithril.getHeight() - 1 - deco0.getData().getHeight() / 2,
                     false);
        // Placed at the left edge and shifted 64 further down than deco0.
        deco1.render(-deco1.getData().getWidth() / 2,
                     mithril.getHeight() - 1 - deco1.getData().getHeight() / 2 + 64,
                     false);
        
        // render the GUI (the current menu will be rendered)
        gui.render(0, 0);
    }
    
    /**
     * Performs startup and executes the main loop until it exits.
     */
    public void start() {
        // start displaying
        mithril.start();

        // use keyboard and mouse for in-game input
        try {
            // Input is required for the main loop, so a failure here is fatal.
            Keyboard.create();
            Mouse.create();
        } catch (LWJGLException e) {
            LOG.error(e.getMessage(), e);
            throw new Error(e);
        }

        // init gui and menus
        gui = new GUI(mithril, new DefaultClock().start());
        gui.setTransitionTime(250);
        menuMain = new Menu(gui);
        // The 2 and 6 match the cells used below: columns 0 to 1 and rows 0 to 5.
        CenteredGridLayout cgl = new CenteredGridLayout(menuMain, 2, 6, 256, 64, 16, 8);
        LOG.debug(cgl + " created.");
        // The headline is added to the menu directly, not to the grid.
        menuMain.add(createLabel("Hauptmenü"), 512, 64);
        // The angle argument is ignored and only alternates with the column.
        cgl.add(createButton("Abenteuer", -90), 0, 0);
        cgl.add(createButton("Labyrinth", 90), 1, 1);
        cgl.add(createButton("Optionen", -90), 0, 2);
        cgl.add(createButton("Credits", 90), 1, 3);
        cgl.add(createButton("Profile", -90), 0, 4);
        cgl.add(createButton("Beenden", 90), 1, 5);
        menuOptions = new Menu(gui);
        cgl = new CenteredGridLayout(menuOptions, 2, 3, 256, 64, 16, 8);
        LOG.debug(cgl + " created.");
        menuOptions.add(createLabel("Optionen"), 512, 64);
        // Takes cell (0,0) with the extra 2, 1 arguments. Row 1 receives no widget.
        cgl.add(createInputBox("1234"), 0, 0, 2, 1);
        cgl.add(createButton("cccc", -90), 0, 2);
        cgl.add(createButton("dddd", 90), 1, 2);
        // The main menu is shown first.
        gui.setMenu(menuMain);
        
        // enter main loop
        LOG.debug("Entering main loop...");
        running = true;
        mainLoop();
        // Reached only when the loop exits normally. An exception inside the loop skips dispose().
        mithril.dispose();
    }

    /* (non-Javadoc)
     * @see de.welromex.mithril.gui.WidgetListener#widgetActionPerformed(de.welromex.mithril.gui.Widget)
     */
    @Override
    public void widgetActionPerformed(Widget widget) {
        // Every button toggles between the two menus, whichever one was pressed. Input boxes get
        // no listener, so they never trigger this.
        if (gui.getMenu() == menuMain) {
            gui.switchMenu(menuOptions);
        }
        else {
            gui.switchMenu(menuMain);
        }
    }

    /* (non-Javadoc)
     * @see de.welromex.mithril.gui.WidgetListener#widgetMouseClicked(de.welromex.mithril.gui.Widget, int, int, int, int, int)
     */
    @Override
    public void widgetMouseClicked(Widget widget,
                                   int button,
                                   int x,
                                   int y,
                                   int localX,
                                   int localY) {
    }

    /* (non-Javadoc)
     * @see de.welromex.mithril.gui.WidgetListener#widgetMousePressed(de.welromex.mithril.gui.Widget, int, int, int, int, int)
     */
    @Override
    public void widgetMousePressed(Widget widget,
                                   int button,
                                   int x,
                                   int y,
                                   int localX,
                                   int localY) {
    }

    /* (non-Javadoc)
     * @see de.welromex.mithril.gui.WidgetListener#widgetMouseReleased(de.welromex.mithril.gui.Widget, int, int, int, int, int)
     */
    @Override
    public void widgetMouseReleased(Widget widget,
                                    int button,
                                    int x,
                                    int y,
                                    int localX,
                                    int localY) {
    }
}
