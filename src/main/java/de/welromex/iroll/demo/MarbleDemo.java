/*
 * A marble demo: it opens a window, builds a random level from tiles and then runs a loop that
 * turns mouse and arrow-key input into marble velocity, moves the marble and draws the level. The
 * level lives in three same-shaped sprite grids (shadows, walls, top), which rendererInit fills
 * before the loop reads them. Each frame, mainLoop ticks the clock, drains input events, fires
 * timerMoveMarble and renders. MoveMarbleAction tests points around the marble against gridWalls,
 * bounces off solid tiles and calls triggerElement, which blows up breakable tiles or pushes
 * crates and then rebuilds the nearby shadows. gridRendered draws the marble's shadow and the
 * marble between the grid layers.
 */
package de.welromex.iroll.demo;

import de.zenrarix.util.DefaultClock;
import de.zenrarix.util.Dice;
import de.zenrarix.util.timer.Timer;
import de.zenrarix.util.timer.TimerAction;
import de.welromex.mithril.Mithril;
import de.welromex.mithril.Panel;
import de.welromex.mithril.ReferencePixel;
import de.welromex.mithril.Renderer;
import de.welromex.mithril.Toolkit;
import de.welromex.mithril.sprite.AnimatedSprite;
import de.welromex.mithril.sprite.AnimatedSpriteData;
import de.welromex.mithril.sprite.Sprite;
import de.welromex.mithril.sprite.SpriteDataFactory;
import de.welromex.mithril.sprite.SpriteGrid;
import de.welromex.mithril.sprite.SpriteGridListener;
import de.welromex.mithril.sprite.SpriteGridPanel;
import de.welromex.mithril.sprite.StillSprite;
import de.welromex.mithril.sprite.StillSpriteData;
import de.welromex.mithril.texture.Texture2D;
import de.welromex.mithril.texture.TextureFactory;
import de.welromex.mithril.texture.TextureFilter;
import de.welromex.mithril.texture.TextureGrid;
import de.welromex.silence.Auditor;
import de.welromex.silence.Sample;
import de.welromex.silence.Silence;
import de.welromex.silence.Source;
import de.welromex.silence.SourcePool;
import de.welromex.silence.StreamingSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.lwjgl.LWJGLException;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.util.ReadableColor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MarbleDemo implements Renderer, SpriteGridListener {
	
	static final Logger LOG;
	
	static{
		LOG = LoggerFactory.getLogger(MarbleDemo.class);
		
		LOG.debug("Class {} loaded.", MarbleDemo.class.getName());
	}
	public static void main(String[] args) throws LWJGLException {
		MarbleDemo demo = new MarbleDemo();
		demo.start();
	}
	/**
	 * Read once when the class loads. USE_SHADOWS and USE_SOUND_FX are fixed to true and cannot be
	 * changed at run time.
	 */
	public static final boolean USE_LEVEL_0;
	public static final boolean USE_SHADOWS;
	public static final boolean USE_SOUND;
	public static final boolean USE_SOUND_FX;
	public static final boolean USE_SOUND_MUSIC;
	
	static{
		// Boolean.getBoolean is true only when the system property equals "true", ignoring case.
		// So -DNO_SOUND=true turns off all audio, and USE_SOUND_MUSIC only has an effect while
		// USE_SOUND is true.
		USE_LEVEL_0 = Boolean.getBoolean("USE_LEVEL_0");
		USE_SHADOWS = true;
		USE_SOUND = !Boolean.getBoolean("NO_SOUND");
		USE_SOUND_FX = true;
		USE_SOUND_MUSIC = !Boolean.getBoolean("NO_MUSIC");
	}
	
	/**
	 * Set when an arrow key is pressed and cleared when it is released. MoveMarbleAction reads
	 * these flags on each step and adds acceleration for as long as a key is held.
	 */
	protected boolean accelerateDown;
	protected boolean accelerateLeft;
	protected boolean accelerateRight;
	
	protected boolean accelerateUp;
	
	
	/**
	 * Explosions that are currently playing. triggerElement adds to this list, and gridRendered
	 * and checkAnimations drop sprites once they report finished.
	 */
	private ArrayList<AnimatedSprite> animations;
	private StillSpriteData dataMarble;
	private StillSpriteData dataMarbleShadow;
	
	private AnimatedSpriteData[] datasExplosions;
	protected StillSpriteData[] datasLevelElementsOpaque;
	protected StillSpriteData[] datasLevelElementsTranslucent;
	protected StillSpriteData dataWall64;
	protected SpriteGrid gridShadows;
	protected SpriteGrid gridWalls;
	protected SpriteGrid gridTop;
	protected float marbleAcceleration;
	protected float marbleDirection;
	protected float marbleRadius;
	protected float marbleVelocityX;
	protected float marbleVelocityY;
	
	/**
	 * Pixel position of the marble's centre in level coordinates, where y grows downward. The
	 * start value 48 is the middle of cell (1,1) with 32-pixel cells (32..63). That cell is always
	 * empty because generation leaves it free.
	 */
	protected float marbleX;
	protected float marbleY;
	protected Mithril mithril;
	private StreamingSource musicPlayer;
	private SpriteGridPanel panelLevel;
	private boolean running;
	protected Sample sampleBounce;
	
	protected Sample[] sampleExps;
	
	protected Source sampleSource;
	protected Silence silence;
	private SourcePool soundPool;
	
	private StillSprite spriteMarble;
	private StillSprite spriteMarbleShadow;
	protected Runnable stoppedRunnable;
	private Timer timerMoveMarble;
	
	/**
	 * Tries resolutions from largest to smallest. A null result means the mode was not available,
	 * so the next smaller one is tried.
	 */
	private MarbleDemo() throws LWJGLException{
		Toolkit.logAvailableDisplayModes();
		//-- Create window
		DisplayMode dm = null;
		
		//-- Choose optimal screen resolution.
		dm = Toolkit.getOptimalDisplayMode(1600, 1200);
		if(dm == null) dm = Toolkit.getOptimalDisplayMode(1280, 1024);
		if(dm == null) dm = Toolkit.getOptimalDisplayMode(1152, 864);
		if(dm == null) dm = Toolkit.getOptimalDisplayMode(1024, 768);
		if(dm == null) dm = Toolkit.getOptimalDisplayMode(800, 600);
		
		mithril = Mithril.create(this, dm, true, "MarbleDemo");
		
		mithril.setVSyncEnabled(true);
		
		File home = new File(System.getProperty("user.home"));
		File dir = new File(home, ".welromex/mithril-demos/screenshots");
		// Screenshots are enabled only when the directory already exists or can be created.
		if(dir.exists() || dir.mkdirs()) mithril.setScreenshotDirectory(dir);
		
		accelerateLeft = false;
		accelerateRight = false;
		accelerateUp = false;
		accelerateDown = false;
		
		animations = new ArrayList<AnimatedSprite>();
		marbleX = 48;
		marbleY = 48;
		marbleVelocityX = 0;
		marbleVelocityY = 0;
		// The probes in MoveMarbleAction sit this many pixels, or half of it, away from the
		// centre.
		marbleRadius = 14;
		marbleDirection = 0;
		marbleAcceleration = 1;
		
		running = false;
	}
	
	/**
	 * Walks the list while holding its lock and removes finished sprites. An empty list returns at
	 * once.
	 */
	protected void checkAnimations(){
		synchronized(animations){
			if(animations.isEmpty()) return;
			Iterator<AnimatedSprite> iter = animations.iterator();
			while(iter.hasNext()){
				AnimatedSprite sprite = iter.next();
				if(sprite.isFinished()) iter.remove();
			}
		}
	}
	
	private void dispose(){
		// The music source belongs to silence, so it is stopped first, and silence is destroyed
		// last.
		if(USE_SOUND && USE_SOUND_MUSIC) musicPlayer.stop();
		mithril.dispose();
		if(USE_SOUND) silence.destroy();
	}
	
	//-- SpriteGridListener
	@Override
	public void gridRendered(SpriteGrid grid, int x, int y, int focusX, int focusY){
		// The grid is picked by identity. The shadow is drawn offset 4 px right and down after the
		// shadow layer, and the marble after the wall layer, so it sits above walls and below
		// gridTop.
		if(grid == gridShadows){
			spriteMarbleShadow.render(focusX + 4, focusY + 4);
		}else if(grid == gridWalls){
			spriteMarble.render(focusX, focusY);
			
			Iterator<AnimatedSprite> iter = animations.iterator();
			while(iter.hasNext()){
				AnimatedSprite sprite = iter.next();
				// Finished sprites are removed here while drawing. Sprite positions are relative
				// to the grid origin (x, y), while the marble is drawn at the focus point.
				if(sprite.isFinished()) iter.remove();
				else sprite.render(x + sprite.getX(), y + sprite.getY());
			}
		}
	}
	
	/**
	 * Runs until Escape clears running. Input is drained before the timer, so keys pressed this
	 * frame already affect this frame's movement.
	 */
	private void mainLoop(){
		while(running){
			//-- Advance the default clock.
			DefaultClock.tick();
			// Shows the last frame and polls input for the queues drained below.
			Display.update();
			
			while(Mouse.next()) processMouseInput();
			while(Keyboard.next()) processKeyboardInput(Keyboard.getEventKey(), Keyboard.getEventKeyState());
			
			//-- Move marble position
			timerMoveMarble.trigger();
			
			//-- Refill the music stream
			if(USE_SOUND && USE_SOUND_MUSIC) musicPlayer.render();
			
			mithril.render();
		}
	}
	
	/**
	 * A key press triggers an action or sets an acceleration flag. A key release only clears the
	 * arrow flags. Escape stops the loop after the current pass, and start then calls dispose.
	 */
	public void processKeyboardInput(int keyCode, boolean down){
		if(down){
			if(keyCode == Keyboard.KEY_ESCAPE){
				running = false;
			}else if(keyCode == Keyboard.KEY_F){ //-- Logs the current frame rate
				LOG.debug(mithril.getFps().getFPSString());
			}else if(keyCode == Keyboard.KEY_T){ //-- Destroys the texture manually (could cause crashes)
				dataMarble.getTexture().destroy();
			}else if(keyCode == Keyboard.KEY_F12){ //-- Saves a screenshot.
				mithril.saveScreenshot();
			}else if(keyCode == Keyboard.KEY_LEFT){
				accelerateLeft = true;
			}else if(keyCode == Keyboard.KEY_RIGHT){
				accelerateRight = true;
			}else if(keyCode == Keyboard.KEY_UP){
				accelerateUp = true;
			}else if(keyCode == Keyboard.KEY_DOWN){
				accelerateDown = true;
			}
		}else{
			if(keyCode == Keyboard.KEY_LEFT){
				accelerateLeft = false;
			}else if(keyCode == Keyboard.KEY_RIGHT){
				accelerateRight = false;
			}else if(keyCode == Keyboard.KEY_UP){
				accelerateUp = false;
			}else if(keyCode == Keyboard.KEY_DOWN){
				accelerateDown = false;
			}	
		}
	}
	
	/**
	 * Mouse movement is added straight into the velocity. LWJGL's mouse Y grows upward while
	 * marbleY grows downward, so DY is subtracted.
	 */
	public void processMouseInput(){
		marbleVelocityX += Mouse.getEventDX();
		marbleVelocityY -= Mouse.getEventDY();
	}
	@Override
	public void rendererAfterScreenshot(){
		
	}
	
	@Override
	public void rendererBeforeScreenshot(){
		
	}

	@Override
	public void rendererDispose(){
	}
	
	@Override
	public void rendererInit(Mithril mithril){
		//-- Load textures
		this.mithril = mithril;
		
		mithril.setBackgroundColor(ReadableColor.DKGREY);
		
		TextureFactory tf = mithril.getTextureFactory();
		
		// The opaque elements are used as index 0 (breakable), 1 (solid wall) and 2 (pushable
		// crate), as triggerElement handles them. Translucent indices 2 to 7 are the shadow shapes
		// chosen by setShadows.
		TextureGrid gridLevelElementsOpaque = new TextureGrid(tf.createTexture2D("resources/demo/levelElementsOpaque.png"), 32, 32, 0, 3);
		TextureGrid gridLevelElementsTranslucent = new TextureGrid(tf.createTexture2D("resources/demo/levelElementsTranslucent.png"), 32, 32, 0, 8);
		
		SpriteDataFactory sdf = mithril.getSpriteFactory();
		
		datasLevelElementsOpaque = sdf.createStillSpriteData(gridLevelElementsOpaque);
		datasLevelElementsTranslucent = sdf.createStillSpriteData(gridLevelElementsTranslucent);
		
		dataMarble = sdf.createStillSpriteData("resources/demo/marble0.png");
		dataMarble.setReferencePixel(ReferencePixel.CENTER);
		spriteMarble = dataMarble.createSprite();
		
		dataMarbleShadow = sdf.createStillSpriteData("resources/demo/marbleShadow.png");
		dataMarbleShadow.setReferencePixel(ReferencePixel.CENTER);
		spriteMarbleShadow = dataMarbleShadow.createSprite();
		
		dataWall64 = sdf.createStillSpriteData("resources/demo/wall64.png");
		
		final float startAlpha = 0.9f;
		final float attenuationAlpha = 2;
		
		datasExplosions = new AnimatedSpriteData[4];
		for(int i = 0; i < 4; i++){
			datasExplosions[i] = sdf.createAnimatedSpriteData("resources/demo/exp0_" + i + ".png", 64, 64, 0, 32, 1000 , 1, TextureFilter.LINEAR, TextureFilter.LINEAR, false, true, ReadableColor.RED, 0, startAlpha, 0, attenuationAlpha);
			datasExplosions[i].setReferencePixel(ReferencePixel.CENTER);
		}
		
		// All three grids have the same shape, so a (col, row) pair means the same place in each
		// layer.
		gridShadows = new SpriteGrid(64, 64, 32, 32);
		gridWalls = new SpriteGrid(64, 64, 32, 32);
		gridTop = new SpriteGrid(64, 64, 32, 32);
		
		// The loop runs column by column, with j (rows) inner. The outer ring gets solid walls.
		// The two rings inside it stay empty, because the random area needs i > 2 and i < cols -
		// 3. With 64 columns, random tiles fill columns 3 to 60.
		for(int i = 0; i < gridWalls.getCols(); i++){
			for(int j = 0; j < gridWalls.getRows(); j++){
				
				if((i == 0) || (j == 0) || (i == (gridWalls.getCols() - 1)) || (j == (gridWalls.getRows() - 1))){ //-- Border
					
					//-- Fill perimeter with walls
					gridWalls.setSprite(i, j, datasLevelElementsOpaque[1]);
					
				}else{
					
					if(i > 2 && j > 2 && i < (gridWalls.getCols() - 3) && j < (gridWalls.getRows() - 3)){
						if(gridWalls.getSprite(i, j) != null) continue;
						
						if(USE_LEVEL_0){ //-- Fill inner area with only one element type
							
							gridWalls.setSprite(i, j, datasLevelElementsOpaque[0]);
							
						}else{
							
							// The overall odds per cell are about 5% long wall (placed only if the
							// cell below is empty), 0.95·0.3 = 28.5% breakable, 0.665·0.05 ≈ 3.3%
							// crate, 0.632·0.05 ≈ 3.2% solid wall, and the rest empty.
							if(Dice.getDice().rollBoolean(0.05)){ //-- Generate long wall
								
								if(gridWalls.getSprite(i, j + 1) == null){
									gridWalls.setSprite(i, j, dataWall64);
								}
								
							}else{ //-- Generate short wall
								
								if(Dice.getDice().rollBoolean(0.3)){
									
									gridWalls.setSprite(i, j, datasLevelElementsOpaque[0]);
									
								}else if(Dice.getDice().rollBoolean(0.05)){
									
									gridWalls.setSprite(i, j, datasLevelElementsOpaque[2]);
									
								}else if(Dice.getDice().rollBoolean(0.05)){
									
									gridWalls.setSprite(i, j, datasLevelElementsOpaque[1]);
									
								}
							}
						}
					}
					// setShadows only looks at the left, top and top-left cells. In this
					// column-by-column order those are already final when this cell is reached.
					setShadows(i, j);
				}
			}
		}
		
		panelLevel = new SpriteGridPanel(mithril.getWidth(), mithril.getHeight(), new SpriteGrid[] { gridShadows, gridWalls, gridTop}, gridWalls);
		Texture2D back = tf.createTexture2D("resources/demo/floor0.png");
		panelLevel.setBackgroundTexture(back);
		// rendererRender sets the focus in pixels from the marble position every frame.
		panelLevel.setFocusMode(Panel.FocusMode.AUTO);
		panelLevel.setFocusType(SpriteGridPanel.FocusType.PIXEL);
		panelLevel.setSpriteGridListener(this);

		// All audio is placed on the XZ plane, matching the listener that MoveMarbleAction moves
		// to (marbleX, marbleY). This looping bounce source is absolute, so it gets louder as the
		// marble nears (100, 100), and its reference distance is one cell.
		if(USE_SOUND){
			silence = new Silence();
			sampleBounce = silence.createSample("resources/demo/bounce.wav");
			
			sampleExps = new Sample[3];
			for(int i = 0; i < 3; i++){
				sampleExps[i] = silence.createSample("resources/demo/exp" + i +".wav");
			}
			
			soundPool = silence.createSourcePool(8);
			
			//-- Create sample source.
			sampleSource = silence.createSource(sampleBounce);
			sampleSource.setLooping(true);
			sampleSource.setRelative(false);
			sampleSource.setPosition(100, 0, 100);
			sampleSource.setReferenceDistance(32);
			sampleSource.play();
			
			if(USE_SOUND_MUSIC){
				// The streaming source is refilled by musicPlayer.render() on each pass of
				// mainLoop.
				musicPlayer = silence.createStreamingSource();
				musicPlayer.setGain(0.5f);
				musicPlayer.setURL("resources/demo/music0.mp3");
				musicPlayer.play();
			}
		}
	}
	
	@Override
	public void rendererRender(){
		
		// The cast cuts off the fraction, so the view moves in whole pixels.
		panelLevel.setFocus((int)marbleX, (int)marbleY);
		panelLevel.render(0, 0);
	}
	
	/**
	 * First clears the cell's shadow, so a cell that became a wall or lost its neighbours ends up
	 * with no shadow. It then picks a shadow shape from the left, top and top-left walls: left and
	 * top gives 7, left and top-left gives 5, left only gives 2, top and top-left gives 6, top
	 * only gives 3, top-left only gives 4, and none leaves the cell empty. Cells in row 0 or
	 * column 0 have no top or left neighbour and are skipped.
	 */
	private void setShadows(int col, int row){
		gridShadows.clearSprite(col, row);
		
		if((col < 1) || (row < 1)) return;
		if(gridWalls.getSprite(col, row) != null) return;
		
		boolean left = false;
		boolean top = false;
		boolean topleft = false;
		
		if(gridWalls.getSprite(col - 1, row) != null) left = true;
		if(gridWalls.getSprite(col, row - 1) != null) top = true;
		if(gridWalls.getSprite(col - 1, row - 1) != null) topleft = true;
		
		if(left){
			if(top){
				gridShadows.setSprite(col, row, datasLevelElementsTranslucent[7]);
			}else if(topleft){
				gridShadows.setSprite(col, row, datasLevelElementsTranslucent[5]);				
			}else{
				gridShadows.setSprite(col, row, datasLevelElementsTranslucent[2]);				
			}
		}else{
			if(top){
				if(topleft){
					gridShadows.setSprite(col, row, datasLevelElementsTranslucent[6]);					
				}else{
					gridShadows.setSprite(col, row, datasLevelElementsTranslucent[3]);					
				}
			}else{
				if(topleft){
					gridShadows.setSprite(col, row, datasLevelElementsTranslucent[4]);					
				}
			}
		}
	}
	
	/**
	 * Keyboard and Mouse are created after mithril.start, because LWJGL needs the display to exist
	 * first. A grabbed mouse keeps giving deltas at the window edge. If input setup fails, it is
	 * only logged and the loop still runs.
	 */
	public void start(){
		mithril.start();
		
		timerMoveMarble = new Timer(new DefaultClock().start(), new MoveMarbleAction());
		
		try{
			Keyboard.create();
			Mouse.create();
			Mouse.setGrabbed(true);
		}catch(LWJGLException e){
			LOG.error(e.getMessage(), e);
		}
		
		LOG.debug("Entering main loop...");
		running = true;
		//-- Enter main loop.
		mainLoop();
		
		//-- Shutdown if main loop exited.
		dispose();
	}
	
	/**
	 * Chooses behaviour by the identity of the hit sprite's data. Empty cells and other data types
	 * do nothing.
	 */
	protected void triggerElement(int col, int row, int pixelX, int pixelY, int oldCol, int oldRow){
		Sprite sprite = gridWalls.getSprite(col, row);
		if(sprite == null) return;
		
		if(sprite.getData() == datasLevelElementsOpaque[0]){
			
			if(USE_SOUND){
				Sample sample = sampleExps[Dice.getDice().roll(0, 2)];
				// Sound goes at the cell centre: cell 10 gives (10 + 0.5) · 32 = 336. The last
				// argument is 20 cells' worth of pixels (640).
				float x = (col + 0.5f) * 32f;
				float z = (row + 0.5f) * 32f;
				soundPool.play(sample, x, 0, z, false, 20f * 32f);
			}
			
			// Clearing a wall changes the shadow of this cell and of the three cells to its right
			// and below it, so all four are recomputed.
			gridWalls.clearSprite(col, row);
			setShadows(col, row);
			setShadows(col + 1, row);
			setShadows(col, row + 1);
			setShadows(col + 1, row + 1);
			
			//-- Create explosion animations
			AnimatedSprite exp = datasExplosions[Dice.getDice().roll(0, 3)].createSprite();
			exp.setPosition(gridWalls.getX(col, true), gridWalls.getY(row, true));
			exp.setRotation(Dice.getDice().roll(0f, 360f));
			exp.start();
			animations.add(exp);
			
			exp = datasExplosions[Dice.getDice().roll(0, 3)].createSprite();
			exp.setPosition(gridWalls.getX(col, true), gridWalls.getY(row, true));
			exp.setRotation(Dice.getDice().roll(0f, 360f));
			exp.setBlendingStrength(0.5f);
			exp.setOpacity(0.9f);
			exp.start();
			animations.add(exp);
			
		}else if(sprite.getData() == datasLevelElementsOpaque[1] ||
					sprite.getData() == dataWall64){
			if(USE_SOUND) soundPool.play(sampleBounce);
		}else if(sprite.getData() == datasLevelElementsOpaque[2]){
			if(USE_SOUND) soundPool.play(sampleBounce);
			
			//-- Get direction of hit
			int dx = col - oldCol;
			int dy = row - oldRow;
			
			//-- Move the crate
			int newCol = col + dx;
			int newRow = row + dy;
			
			//-- Check if move is allowed
			if(gridWalls.getSprite(newCol, newRow) != null) return;
			// A diagonal push also needs both side neighbours to be free, so the crate cannot slip
			// between two corners.
			if(dx != 0 && gridWalls.getSprite(col + dx, row) != null) return;
			if(dy != 0 && gridWalls.getSprite(col, row + dy) != null) return;
			
			//-- Move crate
			gridWalls.clearSprite(col, row);
			gridWalls.setSprite(newCol, newRow, datasLevelElementsOpaque[2]);
			// Shadows are rebuilt around both the old and the new crate cell.
			setShadows(col, row);
			setShadows(col + 1, row);
			setShadows(col, row + 1);
			setShadows(col + 1, row + 1);
			setShadows(newCol, newRow);
			setShadows(newCol + 1, newRow);
			setShadows(newCol, newRow + 1);
			setShadows(newCol + 1, newRow + 1);
		}
	}
	
	/**
	 * Called through timerMoveMarble.trigger() on each loop pass. It returns false without moving
	 * when less than 10 ms have passed, and true after a step.
	 */
	class MoveMarbleAction implements TimerAction {
		
		@Override
		public boolean performAction(Object sender, float elapsedMillis){
			
			if(elapsedMillis < 10) return false;
			
			// Keys add 400 px/s² times marbleAcceleration. A 16 ms step gives 0.016 s, so 6.4 px/s
			// of velocity per held key.
			final double time = elapsedMillis / 1000.0d;
			
			if(accelerateLeft) marbleVelocityX -= 400 * marbleAcceleration * time;
			if(accelerateRight) marbleVelocityX += 400 * marbleAcceleration * time;
			if(accelerateUp) marbleVelocityY -= 400 * marbleAcceleration * time;
			if(accelerateDown) marbleVelocityY += 400 * marbleAcceleration * time;
			
			//-- Compute velocity
			marbleVelocityX /= (1.0d + 0.5d * time);
			marbleVelocityY /= (1.0d + 0.5d * time);
			
			if(Math.abs(marbleVelocityX) < 4) marbleVelocityX = 0;
			if(Math.abs(marbleVelocityY) < 4) marbleVelocityY = 0;
			
			//-- Compute next position
			double dx = marbleVelocityX * time;
			double dy = marbleVelocityY * time;
			
			boolean collisionX = false;
			boolean collisionY = false;
			
			// A zero move counts as positive, so the probes then lean to the right or downward.
			int signX = dx < 0 ? -1 : 1;
			int signY = dy < 0 ? -1 : 1;
			
			// The marble's cell before moving. triggerElement uses it to find the push direction.
			int oldCol = gridWalls.getCol((int)marbleX);
			int oldRow = gridWalls.getRow((int)marbleY);
			
			int pixelX, pixelY;
			int col, row;
			
			//-- [m]
			pixelX = (int)(marbleX + dx + signX * marbleRadius);
			pixelY = (int)(marbleY + dy);
			
			col = gridWalls.getCol(pixelX);
			row = gridWalls.getRow(pixelY);
			
			if(gridWalls.getSprite(col, row) != null){
				if(gridWalls.getSprite(col, row).getData() != datasLevelElementsOpaque[0]) collisionX = true;
				triggerElement(col, row, pixelX, pixelY, oldCol, oldRow);
			}
			
			//-- [m]
			pixelX = (int)(marbleX + dx);
			// The second probe sits at the leading y edge at the new x and counts toward a y
			// collision.
			pixelY = (int)(marbleY + dy + signY * marbleRadius);
			
			col = gridWalls.getCol(pixelX);
			row = gridWalls.getRow(pixelY);
			
			if(gridWalls.getSprite(col, row) != null){
				if(gridWalls.getSprite(col, row).getData() != datasLevelElementsOpaque[0]) collisionY = true;
				triggerElement(col, row, pixelX, pixelY, oldCol, oldRow);
			}
			
			//-- [mm]
			pixelX = (int)(marbleX + dx + (0.5d * signX * marbleRadius));
			pixelY = (int)(marbleY + dy + (0.5d * signY * marbleRadius));
			
			col = gridWalls.getCol(pixelX);
			row = gridWalls.getRow(pixelY);
			
			// The front corner probe at half radius runs only if not both axes have already
			// collided. Hitting a solid tile there blocks both axes.
			if(!(collisionX && collisionY) && gridWalls.getSprite(col, row) != null){
				if(gridWalls.getSprite(col, row).getData() != datasLevelElementsOpaque[0]) collisionX = collisionY = true;
				triggerElement(col, row, pixelX, pixelY, oldCol, oldRow);
			}
			
			//-- [pm]
			pixelX = (int)(marbleX + dx + (0.5d * signX * marbleRadius));
			pixelY = (int)(marbleY + dy - (0.5d * signY * marbleRadius));
			
			col = gridWalls.getCol(pixelX);
			row = gridWalls.getRow(pixelY);
			
			// These two half-radius probes check the sides of the front corner. Each one runs only
			// while its own axis is still free.
			if(!collisionX && gridWalls.getSprite(col, row) != null){
				if(gridWalls.getSprite(col, row).getData() != datasLevelElementsOpaque[0]) collisionX = true;
				triggerElement(col, row, pixelX, pixelY, oldCol, oldRow);
			}
			
			//-- [mp]
			pixelX = (int)(marbleX + dx - (0.5d * signX * marbleRadius));
			pixelY = (int)(marbleY + dy + (0.5d * signY * marbleRadius));
			
			col = gridWalls.getCol(pixelX);
			row = gridWalls.getRow(pixelY);
			
			if(!collisionY && gridWalls.getSprite(col, row) != null){
				if(gridWalls.getSprite(col, row).getData() != datasLevelElementsOpaque[0]) collisionY = true;
				triggerElement(col, row, pixelX, pixelY, oldCol, oldRow);
			}
			
			//-- Apply collisions
			if(collisionX){
				marbleVelocityX *= -0.5d;
			}else{
				marbleX += dx;
			}
			
			if(collisionY){
				marbleVelocityY *= -0.5d;
			}else{
				marbleY += dy;
			}
			
			// The listener follows the marble, so the sources placed above are heard relative to
			// it.
			if(USE_SOUND){
				Auditor listener = silence.getAuditor();
				listener.setPositionX(marbleX);
				listener.setPositionZ(marbleY);
			}
			
			return true;
		}
		
	}

}
