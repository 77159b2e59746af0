/*
 * Holds one level of the marble game: a grid of cols × rows cells, each 32 pixels wide, with a
 * height for every grid node, visibility and decoration for every cell, and the full set of game
 * objects. It loads, saves, queries, updates, collides and renders all of these. The nested
 * GameObjects registry files each object into a master list and into lists by kind, by layer and
 * by capability, and most queries and render passes walk one of those lists. Every height edit
 * goes through calculateLUTs, which rebuilds node normals, face normals and inclines from the
 * heightmap. compileGraphics must run after a level is built or loaded and before
 * renderPanelContent, because it sets up Mithril, the floor and void textures, the scroll alphas
 * and the render pages that rendering uses.
 */
package de.welromex.iroll;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL13.*;

import de.zenrarix.util.Alpha;
import de.zenrarix.util.Clock;
import de.zenrarix.util.DefaultClock;
import de.zenrarix.util.IntegerShell;
import de.zenrarix.util.Numbers;
import de.welromex.iroll.gameobject.Abyss;
import de.welromex.iroll.gameobject.ArrowBoost;
import de.welromex.iroll.gameobject.ArrowOneWay;
import de.welromex.iroll.gameobject.BreakableWall;
import de.welromex.iroll.gameobject.Bumper;
import de.welromex.iroll.gameobject.Coin;
import de.welromex.iroll.gameobject.Crate;
import de.welromex.iroll.gameobject.CrateTarget;
import de.welromex.iroll.gameobject.ElectricBarrier;
import de.welromex.iroll.gameobject.ExtraLife;
import de.welromex.iroll.gameobject.FloorSlippery;
import de.welromex.iroll.gameobject.FloorSticky;
import de.welromex.iroll.gameobject.Forcefield;
import de.welromex.iroll.gameobject.FragileGround;
import de.welromex.iroll.gameobject.InvisibleBarrier;
import de.welromex.iroll.gameobject.Memory;
import de.welromex.iroll.gameobject.Mob;
import de.welromex.iroll.gameobject.Money;
import de.welromex.iroll.gameobject.Plating;
import de.welromex.iroll.gameobject.Shadow;
import de.welromex.iroll.gameobject.Shield;
import de.welromex.iroll.gameobject.Stopper;
import de.welromex.iroll.gameobject.Switch;
import de.welromex.iroll.gameobject.Teleporter;
import de.welromex.iroll.gameobject.TeleporterTarget;
import de.welromex.iroll.gameobject.Wall;
import de.welromex.iroll.gameobject.WaypointStart;
import de.welromex.iroll.gameobject.WaypointZone;
import de.welromex.iroll.gameobject.WinZone;
import de.welromex.mithril.IsoPanel;
import de.welromex.mithril.IsoPanelContentRenderer;
import de.welromex.mithril.Mithril;
import de.welromex.mithril.Toolkit;
import de.welromex.mithril.texture.Texture2D;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javolution.util.FastList;
import javolution.util.FastTable;

import org.lwjgl.util.vector.Vector2f;
import org.lwjgl.util.vector.Vector3f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements IsoPanelContentRenderer so that the IsoPanel created in compileGraphics, which
 * receives this level, can call renderPanelContent with its scroll offsets.
 */
public class Level implements IsoPanelContentRenderer
{
	/**
	 * Registry that puts each object into all. It then puts the object into exactly one of
	 * movables or its layer table, into exactly one of obstacles or passables, and into whichever
	 * capability lists apply. remove must run the same tests as add, or an object is left behind
	 * in a list.
	 */
	public class GameObjects
	{
		/**
		 * Every registered object in insertion order. Saving, updating, collision preselection and
		 * name lookup all walk this list.
		 */
		public final FastList<GameObject> all = new FastList<GameObject>( 10000 );
		public final FastList<ElectricBarrier> barriers;
		public final FastList<GameObject> collectables = new FastList<GameObject>( 1000 );
		public final FastList<CrateTarget> crateTargets = new FastList<CrateTarget>( 100 );
		public final FastList<Forcefield> doors;
		/**
		 * One table per layer, indexed by getLayer(). It holds only non-movable objects and is
		 * sorted by RENDERABLE_COMPARATOR so that renderLayer can merge the movables into it.
		 */
		public final FastTable<FastTable<GameObject>> layers;
		public final FastList<Memory> memories;
		public final FastList<GameObject> mobBlockers = new FastList<GameObject>( 10000 );
		/**
		 * Objects whose obstacleMask is non-null. passables holds all the others, so each object
		 * sits in exactly one of the two lists.
		 */
		public final FastList<GameObject> obstacles;
		public final FastList<GameObject> passables;
		public final FastList<GameObject> shadowCasters;
		public final FastList<GameObject> stencils;
		public final FastList<Money> money;
		/**
		 * Movable objects plus the marble, which loadLevel adds here directly. The list is sorted
		 * with the same comparator as the layer tables and is sorted again after each add and each
		 * update.
		 */
		public final FastTable<Renderable> movables = new FastTable<Renderable>( 100 );
		public final FastList<Shadow> shadows;
		public final FastList<Teleporter> teleporters;  
		public final FastList<TeleporterTarget> teletargets;
		public final FastList<Wall> walls;

		GameObjects()
		{
			// The comparator has to be set before any add, because add sorts movables straight
			// away.
			movables.setValueComparator( RENDERABLE_COMPARATOR );

			obstacles = new FastList<GameObject>( 10000 );
			passables = new FastList<GameObject>( 10000 );
			shadowCasters = new FastList<GameObject>( 5000 );
			shadows = new FastList<Shadow>( 10000 );
			stencils = new FastList<GameObject>( 1000 );

			layers = new FastTable<FastTable<GameObject>>( Constants.LAYERS );
			walls = new FastList<Wall>( 10000 );
			doors = new FastList<Forcefield>( 100 );
			barriers = new FastList<ElectricBarrier>( 100 );
			memories = new FastList<Memory>( 100 );
			money = new FastList<Money>( 5000 );
			teleporters = new FastList<Teleporter>( 20 );
			teletargets = new FastList<TeleporterTarget>( 20 );
			// Creates a sorted table for every layer in advance, so add can index layers by
			// getLayer() directly. A layer value outside 0..LAYERS-1 has no table.
			for (int i = 0; i < Constants.LAYERS; i++)
			{
				final FastTable<GameObject> t = new FastTable<GameObject>(10000);
				t.setValueComparator(RENDERABLE_COMPARATOR);
				layers.addLast(t);
			}
		}

		/**
		 * Adds the object and sorts its layer table again at once.
		 */
		public boolean add(final GameObject gameObject)
		{
			return add(gameObject, true);
		}

		/**
		 * Files the object into every list it matches and always returns true. Type lists compare
		 * the exact runtime class, so a subclass of Wall, for example, is not put into walls.
		 * Passing sortLayer false skips the per-add sort of the whole layer table. loadLevel does
		 * this for every object and then sorts all layers once at the end.
		 */
		public boolean add(final GameObject gameObject, final boolean sortLayer)
		{
			all.add(gameObject);
			// The layer table is taken from the enclosing level's current registry,
			// Level.this.gameObjects, not from this instance's own field.
			final FastTable<GameObject> tableLayer = Level.this.gameObjects.layers.get(gameObject.getLayer());

			// Movables never enter a layer table or a type list. renderLayer draws them from
			// movables, merged into the objects layer.
			if (gameObject.isMovable())
			{
				movables.add(gameObject);
				Level.this.sortMovables();
			}
			else
			{
				if (gameObject.getClass() == Wall.class)
				{
					walls.add((Wall) gameObject);
				}
				else if (gameObject.getClass() == Shadow.class)
				{
					shadows.add((Shadow) gameObject);
				}
				else if (gameObject.getClass() == CrateTarget.class)
				{
					crateTargets.add((CrateTarget) gameObject);
				}
				else if (gameObject.getClass() == Forcefield.class)
				{
					doors.add((Forcefield) gameObject);
				}
				else if (gameObject.getClass() == ElectricBarrier.class)
				{
					barriers.add((ElectricBarrier) gameObject);
				}
				else if (gameObject.getClass() == Memory.class)
				{
					memories.add((Memory) gameObject);
				}
				else if (gameObject.getClass() == Money.class)
				{
					money.add((Money) gameObject);
				}
				else if (gameObject.getClass() == Teleporter.class)
				{
					teleporters.add((Teleporter) gameObject);
				}
				else if (gameObject.getClass() == TeleporterTarget.class)
				{
					teletargets.add((TeleporterTarget) gameObject);
				}

				tableLayer.add(gameObject);

				if (sortLayer)
				{
					Level.this.sortGameObjects(tableLayer);
				}
			}

			// The mask and the capability checks below are read at add time, and remove reads them
			// again. Their answers must therefore not change while the object is registered, or
			// the object stays in the wrong list.
			if (gameObject.obstacleMask != null)
			{
				obstacles.add(gameObject);
			}
			else
			{
				passables.add(gameObject);
			}

			if (gameObject.isCollectable())
			{
				collectables.add(gameObject);
			}

			if (gameObject.affectsStencilBuffer())
			{
				stencils.add(gameObject);
			}

			if (gameObject.castsShadow())
			{
				shadowCasters.add(gameObject);
			}

			if (gameObject.blocksMobs())
			{
				mobBlockers.add(gameObject);
			}
			
			return true;
		}

		/**
		 * Reverses add. It first detaches the object from the level, then takes it out of each
		 * list chosen by the same tests add used.
		 */
		public boolean remove(final GameObject gameObject)
		{
			gameObject.disconnectFromLevel();

			if (gameObject.isMovable())
			{
				movables.remove(gameObject);
			}
			else
			{
				if (gameObject.getClass() == Wall.class)
				{
					walls.remove(gameObject);
				}
				else if (gameObject.getClass() == Shadow.class)
				{
					shadows.remove(gameObject);
				}
				else if (gameObject.getClass() == CrateTarget.class)
				{
					crateTargets.remove(gameObject);
				}
				else if (gameObject.getClass() == Forcefield.class)
				{
					doors.remove(gameObject);
				}
				else if (gameObject.getClass() == ElectricBarrier.class)
				{
					barriers.remove(gameObject);
				}
				else if (gameObject.getClass() == Memory.class)
				{
					memories.remove(gameObject);
				}
				else if (gameObject.getClass() == Money.class)
				{
					money.remove(gameObject);
				}
				else if (gameObject.getClass() == Teleporter.class)
				{
					teleporters.remove(gameObject);
				}
				else if (gameObject.getClass() == TeleporterTarget.class)
				{
					teletargets.remove(gameObject);
				}

				// Removes the object from the table for its current getLayer(), so the layer must
				// be the same as when the object was added.
				layers.get(gameObject.getLayer()).remove(gameObject);
			}

			if (gameObject.obstacleMask != null)
			{
				obstacles.remove(gameObject);
			}
			else
			{
				passables.remove(gameObject);
			}
			if (gameObject.isCollectable())
			{
				collectables.remove(gameObject);
			}
			if (gameObject.affectsStencilBuffer())
			{
				stencils.remove(gameObject);
			}
			if (gameObject.castsShadow())
			{
				shadowCasters.remove(gameObject);
			}
			if (gameObject.blocksMobs())
			{
				mobBlockers.remove(gameObject);
			}
			// The returned flag reflects only whether all contained the object.
			return all.remove(gameObject);
		}
	}
	/**
	 * Slope type of a level cell, derived from the heights of its four corners.
	 */
	public static enum Incline
	{
		/**
		 * Each corner value has splitted true. rotated is true for the bottom-left and top-right
		 * corners and false for the other two. All other values leave both flags false.
		 */
		BOTTOM, CORNER_DOWN_BOTTOM_LEFT( true, true ), CORNER_DOWN_BOTTOM_RIGHT( true, false ),
		CORNER_DOWN_TOP_LEFT( true, false ), CORNER_DOWN_TOP_RIGHT( true, true ), CORNER_UP_BOTTOM_LEFT( true, true ),
		CORNER_UP_BOTTOM_RIGHT( true, false ), CORNER_UP_TOP_LEFT( true, false ), CORNER_UP_TOP_RIGHT( true, true ), FLAT,
		LEFT, RIGHT, STEEP, TOP;

		/**
		 * isCellVisible reads this flag: a splitted cell next to a STEEP cell counts as hidden.
		 * Both fields are public and non-final, and a write changes the value for every cell that
		 * shares the constant.
		 */
		public boolean splitted;
		public boolean rotated;

		Incline()
		{
			splitted = false;
			rotated = false;
		}

		Incline(final boolean splitted, final boolean rotated)
		{
			this.splitted = splitted;
			this.rotated = rotated;
		}
	}
	/**
	 * Class table for the level file format. An object's index in this array is the key byte that
	 * saveLevel writes, and it must match the case numbers in create. Mob.class appears at both
	 * index 7 and index 14.
	 */
	private static final Class[] GOC;

	/**
	 * Class-to-key lookup built from GOC. Because Mob appears twice, the later put wins and Mob is
	 * saved as key 14, while create builds a Mob for either 7 or 14.
	 */
	private static Map<Class, Byte> GOM;

	protected static final Logger LOG = LoggerFactory.getLogger( Level.class );

	protected static final RenderableComparator RENDERABLE_COMPARATOR = new RenderableComparator();


	static
	{
		GOC = new Class[] { ArrowBoost.class, ArrowOneWay.class, BreakableWall.class, Bumper.class, Crate.class,
			CrateTarget.class, ElectricBarrier.class, Mob.class, ExtraLife.class, FloorSlippery.class,
			FloorSticky.class, Forcefield.class, FragileGround.class, Memory.class, Mob.class, Money.class,
			Plating.class, Shadow.class, Shield.class, Stopper.class, Switch.class, Teleporter.class,
			TeleporterTarget.class, Wall.class, WaypointStart.class, WaypointZone.class, WinZone.class, Coin.class,
			Abyss.class, InvisibleBarrier.class };

		GOM = new HashMap<Class, Byte>();
		// A byte counter works because the array has 30 entries. With more than 127 entries the
		// counter would wrap before reaching the length.
		for (byte i = 0; i < GOC.length; i++)
		{
			GOM.put( GOC[i], new Byte( i ) );
		}

		LOG.debug( "Class {} loaded.", Level.class.getName() );
	}

	/**
	 * Builds a game object from one file record; the key must be a GOC index. Any other key,
	 * including -1 from DataInputStream.read at the end of the stream, throws an Error that names
	 * the key.
	 */
	private static GameObject create(final Level level, int c, int x, int y, int s, int v)
	{
		switch (c)
		{
			case 0 :
				return new ArrowBoost( level, x, y, s, v );
			case 1 :
				return new ArrowOneWay( level, x, y, s, v );
			case 2 :
				return new BreakableWall( level, x, y, s, v );
			case 3 :
				return new Bumper( level, x, y, s, v );
			case 4 :
				return new Crate( level, x, y, s, v );
			case 5 :
				return new CrateTarget( level, x, y, s, v );
			case 6 :
				return new ElectricBarrier( level, x, y, s, v );
			case 7 :
				return new Mob( level, x, y, s, v );
			case 8 :
				return new ExtraLife( level, x, y, s, v );
			case 9 :
				return new FloorSlippery( level, x, y, s, v );
			case 10 :
				return new FloorSticky( level, x, y, s, v );
			case 11 :
				return new Forcefield( level, x, y, s, v );
			case 12 :
				return new FragileGround( level, x, y, s, v );
			case 13 :
				return new Memory( level, x, y, s, v );
			case 14 :
				return new Mob( level, x, y, s, v );
			case 15 :
				return new Money( level, x, y, s, v );
			case 16 :
				return new Plating( level, x, y, s, v );
			case 17 :
				return new Shadow( level, x, y, s, v );
			case 18 :
				return new Shield( level, x, y, s, v );
			case 19 :
				return new Stopper( level, x, y, s, v );
			case 20 :
				return new Switch( level, x, y, s, v );
			case 21 :
				return new Teleporter( level, x, y, s, v );
			case 22 :
				return new TeleporterTarget( level, x, y, s, v );
			case 23 :
				return new Wall( level, x, y, s, v );
			case 24 :
				return new WaypointStart( level, x, y, s, v );
			case 25 :
				return new WaypointZone( level, x, y, s, v );
			case 26 :
				return new WinZone( level, x, y, s, v );
			case 27 :
				return new Coin( level, x, y, s, v );
			case 28 :
				return new Abyss( level, x, y, s, v );
			case 29 :
				return new InvisibleBarrier( level, x, y, s, v );
		}
		throw new Error( "Class key " + c + " not mapped." );
	}

	/**
	 * Removes objects outside the level bounds and duplicate walls from a level.
	 */
	public static void repairLevel(final Level level)
	{
		// Delete objects whose position lies outside the level.
		ListIterator<GameObject> it = level.gameObjects.all.listIterator();
		// The bounds are inclusive: a position equal to cols*32 or rows*32 is kept, so for cols 10
		// only x above 320 is dropped. The iterator unlinks the node itself, and
		// gameObjects.remove then clears the object from every other list.
		while (it.hasNext())
		{
			final GameObject go = it.next();

			if (go.x < 0)
			{
				it.remove();
				level.gameObjects.remove( go );
				continue;
			}
			if (go.x > level.cols * 32)
			{
				it.remove();
				level.gameObjects.remove( go );
				continue;
			}
			if (go.y < 0)
			{
				it.remove();
				level.gameObjects.remove( go );
				continue;
			}
			if (go.y > level.rows * 32)
			{
				it.remove();
				level.gameObjects.remove( go );
				continue;
			}
		}

		// Where several walls share the same cell, keep only the first one.
		final FastList<Wall> target = new FastList<Wall>();
		// target is a separate list that getWalls fills, so removing walls from the registry does
		// not disturb the walk below.
		for (int row = 0; row < level.rows; row++)
		{
			for (int col = 0; col < level.cols; col++)
			{
				level.getWalls( col, row, target );
				if (!target.isEmpty())
				{
					if (target.size() == 1)
					{
						continue;
					}
					// n starts at the first wall, and the while advances before it tests, so the
					// first wall is skipped and every later one is removed. For example, three
					// walls in one cell lose the second and third.
					FastList.Node<Wall> n = target.head().getNext();
					final FastList.Node<Wall> end = target.tail();
					while ((n = n.getNext()) != end)
					{
						level.gameObjects.remove( n.getValue() );
					}
				}
			}
		}
	}
	public static boolean exists(final String file)
	{
		return new File( "data/levels/" + file + ".lvl" ).exists();
	}
	/**
	 * Reads a level in the layout that saveLevel writes and returns nothing. The new Level reaches
	 * callers because its constructor stores itself in logic.level. A missing resource only logs
	 * and leaves logic.level as it was. Any read or format failure is rethrown as an Error, and if
	 * that happens after construction, logic.level holds a partly filled level.
	 */
	public static void loadLevel(final Logic logic, final String file, boolean inEdit)
	{
		final String name = file + ".lvl";
		LOG.debug( "Loading {}...", name );

		InputStream in = null;
		in = Level.class.getClassLoader().getResourceAsStream( name );

		if (in == null)
		{
			LOG.debug( "File not found in classpath: {}", name );
			return;
		}

		try
		{
			DataInputStream dis = new DataInputStream( in );

			// Header: a UTF name, then cols and rows as shorts. Java evaluates the arguments left
			// to right, which matches the write order.
			Level level = new Level( logic, dis.readUTF(), dis.readShort(), dis.readShort(), inEdit );
			// The environment is stored as its ordinal, so reordering Environment changes what
			// saved files mean, and an out-of-range byte throws.
			level.setEnvironment( Environment.values()[dis.readByte()] );

			// Byte count of the optional block that follows. For example, saveLevel writes 16 +
			// 80*2 = 176 for a 10×8 level: the four grid ints use 16 bytes, leaving 160, which the
			// decoration map uses up exactly.
			int reserved = dis.readInt();

			if (reserved >= 16)
			{
				level.editorGridSpacing = dis.readInt();
				level.editorGridX = dis.readInt();
				level.editorGridY = dis.readInt();
				level.editorGridInterlace = dis.readInt();
				reserved -= 16;
			}

			// Level.decorationMap, one short per cell
			if (reserved > 0)
			{
				// Any positive remainder is taken to be the full decoration map, one short per
				// cell. If decoSize is larger than the remainder, reserved goes negative and the
				// discard loop below runs zero times.
				final int decoSize = level.decorationMap.length * 2;
				for (int i = 0; i < level.decorationMap.length; i++)
				{
					level.decorationMap[i] = dis.readShort();
				}
				reserved -= decoSize;
			}

			// discard additional reserved fields
			while (reserved-- > 0)
			{
				dis.readByte();
			}

			// The marble start is stored as two ints and replaces the default marble that the
			// constructor made.
			level.setMarble( new Marble( logic, dis.readInt(), dis.readInt() ) );
			// Node heights, (cols+1)*(rows+1) of them, one signed byte each, so only heights from
			// -128 to 127 keep their value through a save and load.
			for (int i = 0; i < level.heightmap.length; i++)
			{
				level.heightmap[i] = dis.readByte();
			}
			// One boolean per cell, in the same col + row*cols order as visibilityMap.
			for (int i = 0; i < level.visibilityMap.length; i++)
			{
				level.visibilityMap[i] = dis.readBoolean();
			}
			// Object count, then one record per object: key byte, x and y shorts, shape and
			// variant bytes, a UTF name, and a per-object reserved byte count whose bytes are
			// skipped.
			final int size = dis.readInt();
			for (int i = 0; i < size; i++)
			{
				// read() returns the key as an unsigned value from 0 to 255.
				final int c = dis.read();
				final int x = dis.readShort();
				final int y = dis.readShort();
				final int s = dis.readByte();
				final int v = dis.readByte();
				final GameObject go = create( level, c, x, y, s, v );
				final String goName = dis.readUTF();
				// An empty name or the <noname> marker leaves the object's name unset, matching
				// how saveLevel writes unnamed objects.
				if ((goName != null) && (goName.length() > 0) && (!goName.equals( "<noname>" )))
				{
					go.setName( goName );
				}
				// Layer sorting is deferred to the sortGameObjects call at the end, instead of
				// sorting the whole table once per object.
				level.gameObjects.add(go, false);

				reserved = dis.readInt();
				while (reserved-- > 0)
				{
					dis.readByte();
				}
			}

			// The marble is not part of the file's object list. It joins movables directly, so it
			// is drawn and sorted with the movables but is not in all and is never saved as an
			// object.
			level.gameObjects.movables.add( level.marble );
			level.sortMovables();

			LOG.debug( "Loaded {} to: {}", name, level );

			level.sortGameObjects();
		}
		catch (final Exception e)
		{
			// All checked read errors, including a truncated file, surface to the caller as an
			// Error.
			throw new Error( e );
		}
		finally
		{
			try
			{
				// The resource stream is closed on every path; a failure to close is only logged.
				in.close();
			}
			catch (final Exception e)
			{
				LOG.debug( "Could not close {}", name );
			}
		}
	}
	public static void saveLevel(final Level level, final String file)
	{
		final String name = "data/" + file + ".lvl";
		LOG.debug( "Saving {}...", name );
		DataOutputStream out = null;
		try
		{
			out = new DataOutputStream( new FileOutputStream( name ) );
			out.writeUTF( level.getName() );
			out.writeShort( level.cols );
			out.writeShort( level.rows );
			out.writeByte( level.environment.ordinal() );

			int reserved = 16; // editor grid settings
			// Two bytes per cell because each decoration is written as a short; an int outside the
			// short range keeps only its low 16 bits.
			reserved += level.decorationMap.length * 2;
			out.writeInt( reserved ); // reserved fields
			out.writeInt( level.editorGridSpacing );
			out.writeInt( level.editorGridX );
			out.writeInt( level.editorGridY );
			out.writeInt( level.editorGridInterlace );

			for (int i = 0; i < level.decorationMap.length; i++)
			{
				out.writeShort( level.decorationMap[i] );
			}

			// The marble position is written as two ints, matching the two readInt calls in
			// loadLevel.
			out.writeInt( level.marble.getX() );
			out.writeInt( level.marble.getY() );
			for (int i = 0; i < level.heightmap.length; i++)
			{
				out.writeByte( level.heightmap[i] );
			}
			for (int i = 0; i < level.visibilityMap.length; i++)
			{
				out.writeBoolean( level.visibilityMap[i] );
			}
			out.writeInt( level.gameObjects.all.size() );
			final FastList<GameObject> list = level.gameObjects.all;
			for (FastList.Node<GameObject> n = list.head(), end = list.tail(); ( n = n.getNext() ) != end;)
			{
				final GameObject go = n.getValue();
				// If an object's class is not in GOM, get returns null and byteValue throws. That
				// surfaces as the RuntimeException below, with the file only partly written.
				out.writeByte( GOM.get( go.getClass() ).byteValue() );
				out.writeShort( go.x );
				out.writeShort( go.y );
				out.writeByte( go.shape );
				out.writeByte( go.variant );
				// A null or <noname> name is written as an empty string, which loadLevel reads
				// back as no name.
				out.writeUTF( ( ( go.getName() != null ) && ( !go.getName().equals( "<noname>" ) ) ) ? go
					.getName() : "" );

				// Zero, so loadLevel skips no trailing bytes after each object.
				reserved = 0; // no reserved bytes per object
				out.writeInt( reserved );
			}
			out.close();
		}
		catch (final Exception e)
		{
			throw new RuntimeException( e );
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (final Exception e)
				{
					LOG.debug( "Could not close {}", name );
				}
			}
		}

		LOG.debug( "Saved {} to: {}", level.getName(), name );
	}
	/**
	 * Level size in cells. The constructor sizes every array from these values, and setCols and
	 * setRows do not resize anything.
	 */
	public int cols;
	public int rows;
	public Environment environment;
	public GameObjects gameObjects;
	/**
	 * Node heights in whole steps, indexed col + row*(cols+1) over (cols+1)*(rows+1) nodes. The
	 * height getters multiply them by 13.07.
	 */
	public int[] heightmap;
	public Marble marble;
	public Mithril mithril;
	public String name;
	/**
	 * One normal per node, indexed like heightmap. normalsFaces holds one normal per cell, indexed
	 * col + row*cols.
	 */
	public Vector3f normalsVertices[];
	public Vector3f normalsFaces[];
	/**
	 * One Incline per cell, indexed col + row*cols and rebuilt by calculateLUTs.
	 */
	public Incline[] inclines;
	/**
	 * Per-layer switch. A hidden layer draws nothing in renderLayer, but the listener is still
	 * told it was rendered.
	 */
	public boolean[] showLayer;
	public boolean[] visibilityMap;
	public int[] decorationMap;
	public Texture2D textureFloor;
	/**
	 * Editor grid settings, stored in the reserved block of the level file. The constructor
	 * defaults are spacing 9, offset 0,0 and interlace 1.
	 */
	public int editorGridSpacing;
	public int editorGridX;
	public int editorGridY;
	public int editorGridInterlace;
	public Logic logic;
	/**
	 * Receives the per-layer and per-frame render notifications; it may be null, in which case the
	 * fire methods do nothing.
	 */
	public LevelListener listener;
	public FastList<GameObject> currentPossiblyIntersectingObjects; // to check only those objects for detailed
																	// collision detection, populated by the
	// Level.getCollisions method
	public FastList<GameObject> currentIntersectingObjects; // previously intersecting objects - used to detect entering
															// and exiting zones
	public FastList<GameObject> currentCenterInsideObjects;
	public boolean inEdit;

	/**
	 * Render pages built by buildPages in compileGraphics. renderPanelContent draws them to fill
	 * the stencil.
	 */
	private FastList<Page> pages;

	/**
	 * Scratch vectors shared by calculateLUTs and getCollisions. Their contents only mean
	 * something within a single call.
	 */
	private Vector2f temp0, temp1, temp2, temp3, temp4, temp5, tempPoints[];
	private Vector3f temp3f0, temp3f1, temp3f2, temp3f3, temp3f4, temp3f5, temp3f6;
	private IntegerShell tempPriority;
	private Texture2D textureVoid;

	private FastList<Renderable> renderedObjects;
	private FastList<Renderable> renderedObjectsPerLayer;
	/**
	 * Time-driven values created in compileGraphics that supply the scroll offsets in renderVoid.
	 */
	private Alpha alphaVoidX, alphaVoidY;

	private Vector3f inverseDirectLightDirection;
	/**
	 * Collects the objects flagged wantsToBeRemoved during update, so they can be removed after
	 * the walk over all.
	 */
	private FastList<GameObject> updateRemovals;
	private boolean wallsCut;

	/**
	 * Chosen once in compileGraphics and read by renderVoid to pick between its two drawing paths.
	 */
	private boolean useMultiTexturing;

	/**
	 * Builds an empty flat level. Every node has height 0 and normal (0,0,1), and every cell is
	 * visible, undecorated and FLAT. A default marble is placed at (144,144), the center of cell
	 * (4,4). The constructor also stores itself in logic.level, which is how loadLevel hands back
	 * its result. No graphics are created here; compileGraphics does that.
	 */
	public Level(final Logic logic, final String name, final int cols, final int rows, boolean inEdit)
	{
		this.logic = logic;
		this.logic.level = this;
		this.name = ( name != null ? name : "noname" );
		this.cols = cols;
		this.rows = rows;
		this.inEdit = inEdit;
		this.listener = null;
		this.marble = new Marble( logic, 4 * 32 + 16f, 4 * 32 + 16f );
		this.mithril = null;
		this.gameObjects = new GameObjects();

		heightmap = new int[( cols + 1 ) * ( rows + 1 )];
		normalsVertices = new Vector3f[( cols + 1 ) * ( rows + 1 )];
		normalsFaces = new Vector3f[cols * rows];
		inclines = new Incline[cols * rows];
		visibilityMap = new boolean[cols * rows];
		decorationMap = new int[cols * rows];

		// visibilityMap, decorationMap, normalsFaces and inclines all have cols*rows entries, so a
		// single loop fills all four.
		for (int i = 0; i < visibilityMap.length; i++)
		{
			visibilityMap[i] = true;
			decorationMap[i] = 0;
			normalsFaces[i] = new Vector3f( 0, 0, 1 );
			inclines[i] = Incline.FLAT;
		}
		for (int i = 0; i < heightmap.length; i++)
		{
			heightmap[i] = 0;
			normalsVertices[i] = new Vector3f( 0, 0, 1 );
		}

		currentPossiblyIntersectingObjects = new FastList<GameObject>( 100 );
		currentIntersectingObjects = new FastList<GameObject>( 50 );
		currentCenterInsideObjects = new FastList<GameObject>( 50 );
		this.environment = Environment.BLUE;
		inEdit = false;
		inverseDirectLightDirection = new Vector3f( -1, 1, 1 );
		inverseDirectLightDirection.normalise();
		// The capacity only sizes the list for the number of pages buildPages creates.
		pages = new FastList<Page>( ( cols / Constants.PAGE_SIZE + 1 ) * ( rows / Constants.PAGE_SIZE + 1 ) );
		renderedObjects = new FastList<Renderable>( 5000 );
		renderedObjectsPerLayer = new FastList<Renderable>( 5000 );
		showLayer = new boolean[Constants.LAYERS];
		for (int i = 0; i < Constants.LAYERS; i++)
		{
			showLayer[i] = true;
		}
		temp0 = new Vector2f();
		temp1 = new Vector2f();
		temp2 = new Vector2f();
		temp3 = new Vector2f();
		temp4 = new Vector2f();
		temp5 = new Vector2f();
		tempPoints = new Vector2f[2];
		tempPoints[0] = new Vector2f();
		tempPoints[1] = new Vector2f();
		tempPriority = new IntegerShell();
		temp3f0 = new Vector3f();
		temp3f1 = new Vector3f();
		temp3f2 = new Vector3f();
		temp3f3 = new Vector3f();
		temp3f4 = new Vector3f();
		temp3f5 = new Vector3f();
		temp3f6 = new Vector3f();

		updateRemovals = new FastList<GameObject>( 50 );
		wallsCut = false;

		editorGridSpacing = 9;
		editorGridX = 0;
		editorGridY = 0;
		editorGridInterlace = 1;
	}

	/**
	 * Levels a square of nodes around a cell to its highest node (increase) or its lowest node. If
	 * the square is already level, it moves the whole square one step up or down. It then rebuilds
	 * the LUTs. A cell outside the grid is ignored.
	 */
	public void alterGroundHeight(final int col, final int row, final int size, final boolean increase)
	{
		if ((col < 0) || (col > cols - 1) || (row < 0) || (row > rows - 1))
		{
			return;
		}

		// The node range is inclusive at both ends. Size 0 at cell (2,3) covers nodes 2..3 × 3..4,
		// the four corners of that cell. The upper caps are cols and rows because node indices run
		// one past the last cell.
		final int colMin = Math.max( col - size, 0 ), colMax = Math.min( col + size + 1, cols );
		final int rowMin = Math.max( row - size, 0 ), rowMax = Math.min( row + size + 1, rows );

		// Starts from the first node and moves toward the extreme in the direction of the edit,
		// while noting whether any node differs.
		int height = heightmap[colMin + rowMin * ( cols + 1 )];
		boolean allHeightsEqual = true;

		for (int r = rowMin; r <= rowMax; r++)
		{
			for (int c = colMin; c <= colMax; c++)
			{
				final int sample = heightmap[c + r * ( cols + 1 )];
				if (sample != height)
				{
					allHeightsEqual = false;
				}
				if (increase && ( sample > height ))
				{
					height = sample;
				}
				else if (!increase && ( sample < height ))
				{
					height = sample;
				}
			}
		}

		// Example: corners 1,2,1,1 with increase all become 2. If they were already all 2, they
		// become 3.
		if (allHeightsEqual)
		{
			height += ( increase ? 1 : -1 );
		}

		for (int r = rowMin; r <= rowMax; r++)
		{
			for (int c = colMin; c <= colMax; c++)
			{
				heightmap[c + r * ( cols + 1 )] = height;
			}
		}

		calculateLUTs();
	}

	public boolean areWallsCut()
	{
		return wallsCut;
	}

	/**
	 * Splits the grid into pages of PAGE_SIZE cells and compiles each one. The last page in each
	 * direction takes the leftover width or height. That is 0 when cols or rows is an exact
	 * multiple of PAGE_SIZE, because the page count always adds one.
	 */
	private void buildPages()
	{
		pages.clear();

		final int pagesX = cols / Constants.PAGE_SIZE + 1;
		final int pagesY = rows / Constants.PAGE_SIZE + 1;

		for (int i = 0; i < pagesX; i++)
		{
			for (int j = 0; j < pagesY; j++)
			{
				final Page p = new Page( this, i * Constants.PAGE_SIZE, j * Constants.PAGE_SIZE, Math.min( cols - i * Constants.PAGE_SIZE, Constants.PAGE_SIZE ), Math.min( rows - j * Constants.PAGE_SIZE,
					Constants.PAGE_SIZE ) );
				p.compileGraphics();
				p.compilePosition();
				pages.add( p );
			}
		}
	}

	/**
	 * Rebuilds three derived tables from the heightmap: normals at interior nodes, one normal per
	 * cell, and one Incline per cell. Nodes on the outer border are skipped and keep their
	 * previous normal. This must run after any heightmap change and before normals or inclines are
	 * read. The height setters here call it; setHeightmap does not.
	 */
	private void calculateLUTs()
	{
		// calculate normal at nodes
		for (int x = 1; x < cols; x++)
		{
			for (int y = 1; y < rows; y++)
			{
				calculateNodeNormal( x, y );
			}
		}

		// calculate normal at faces
		for (int x = 0; x < cols; x++)
		{
			for (int y = 0; y < rows; y++)
			{
				temp3f0.set( 0 * 32, 0 * 32, getNodeHeight( x, y ) );
				temp3f1.set( 1 * 32, 0 * 32, getNodeHeight( x + 1, y ) );
				temp3f2.set( 0 * 32, 1 * 32, getNodeHeight( x, y + 1 ) );
				temp3f3.set( 1 * 32, 1 * 32, getNodeHeight( x + 1, y + 1 ) );
				// The face normal is the cross product of the two cell diagonals, with corners 32
				// apart and heights in scaled units. For a flat cell this is (32,-32,0) ×
				// (32,32,0) = (0,0,2048), which normalises to (0,0,1).
				Vector3f.sub( temp3f1, temp3f2, temp3f4 );
				Vector3f.sub( temp3f3, temp3f0, temp3f5 );
				Vector3f.cross( temp3f4, temp3f5, temp3f6 );
				final Vector3f sum = normalsFaces[x + y * cols];
				sum.set( temp3f6 );
				sum.normalise();
			}
		}

		// calculate incline at faces
		for (int x = 0; x < cols; x++)
		{
			for (int y = 0; y < rows; y++)
			{
				// Get the 4 corner heights of the current cell.
				final int h00 = heightmap[y * ( cols + 1 ) + x];
				final int h10 = heightmap[y * ( cols + 1 ) + ( x + 1 )];
				final int h01 = heightmap[( y + 1 ) * ( cols + 1 ) + x];
				final int h11 = heightmap[( y + 1 ) * ( cols + 1 ) + ( x + 1 )];

				// Get the current cell minimum height.
				final int min = Math.min( h00, Math.min( h01, Math.min( h10, h11 ) ) );

				// Get the current cell maximum height.
				final int max = Math.max( h00, Math.max( h01, Math.max( h10, h11 ) ) );

				// If the maximum and minimum heights differ more than 1 height unit, it's a steep cell.
				if (max - min > 1)
				{
					inclines[y * cols + x] = Incline.STEEP;
					continue;
				}

				// If the maximum and minimum heights are equal in this cell, it's completely flat.
				if (max == min)
				{
					inclines[y * cols + x] = Incline.FLAT;
					continue;
				}

				// It's neither steep nor flat, so count the corners at minimum height.
				int minis = 0;
				if (h00 == min)
				{
					minis++;
				}
				if (h01 == min)
				{
					minis++;
				}
				if (h10 == min)
				{
					minis++;
				}
				if (h11 == min)
				{
					minis++;
				}
				switch (minis)
				{
					// Two low corners. If h00 equals h11, the low corners sit on a diagonal, a
					// saddle, which is treated as STEEP. Otherwise the first comparison that finds
					// a difference picks the side; for example h00=0, h10=1, h01=0, h11=1 gives
					// LEFT.
					case 2 :
						if (h00 == h11)
						{
							inclines[y * cols + x] = Incline.STEEP;
							break;
						}
						if (h00 < h10)
						{
							inclines[y * cols + x] = Incline.LEFT;
						}
						else if (h00 > h10)
						{
							inclines[y * cols + x] = Incline.RIGHT;
						}
						else if (h00 < h01)
						{
							inclines[y * cols + x] = Incline.BOTTOM;
						}
						else
						{
							inclines[y * cols + x] = Incline.TOP;
						}
						break;
					// One low corner, with the other three one step higher. It is located by
					// comparing against h10 and then h01; for example, only h10 low gives
					// CORNER_DOWN_BOTTOM_RIGHT.
					case 1 :
						if (h00 < h10)
						{
							inclines[y * cols + x] = Incline.CORNER_DOWN_BOTTOM_LEFT;
						}
						else if (h10 < h00)
						{
							inclines[y * cols + x] = Incline.CORNER_DOWN_BOTTOM_RIGHT;
						}
						else if (h01 < h00)
						{
							inclines[y * cols + x] = Incline.CORNER_DOWN_TOP_LEFT;
						}
						else
						{
							inclines[y * cols + x] = Incline.CORNER_DOWN_TOP_RIGHT;
						}
						break;
					// Only three low corners reach this branch: four equal corners were caught as
					// FLAT, and at least one corner always equals min. Example: only h00 high
					// gives CORNER_UP_TOP_RIGHT.
					default :
						assert minis == 3;
						if (h00 > h10)
						{
							inclines[y * cols + x] = Incline.CORNER_UP_TOP_RIGHT;
						}
						else if (h10 > h00)
						{
							inclines[y * cols + x] = Incline.CORNER_UP_TOP_LEFT;
						}
						else if (h01 > h00)
						{
							inclines[y * cols + x] = Incline.CORNER_UP_BOTTOM_RIGHT;
						}
						else
						{
							inclines[y * cols + x] = Incline.CORNER_UP_BOTTOM_LEFT;
						}
						break;
				}
			}
		}
	}

	/**
	 * Averages the normals of the eight triangles fanned around node (x,y), pairing each neighbour
	 * direction with the next one around the node. The horizontal offsets here are ±1, while the
	 * heights come from getNodeHeight in scaled units. Ten vectors are allocated on every call.
	 */
	private void calculateNodeNormal(final int x, final int y)
	{
		final Vector3f crossLeft = new Vector3f();
		final Vector3f crossRight = new Vector3f();
		final Vector3f crossResults[] = new Vector3f[8];
		for (int i = 0; i < crossResults.length; i++)
		{
			crossResults[i] = new Vector3f();
		}

		crossLeft.set( 0, 1, getNodeHeight( x, y + 1 ) - getNodeHeight( x, y ) );
		crossRight.set( -1, 1, getNodeHeight( x - 1, y + 1 ) - getNodeHeight( x, y ) );
		Vector3f.cross( crossLeft, crossRight, crossResults[0] );

		crossLeft.set( -1, 1, getNodeHeight( x - 1, y + 1 ) - getNodeHeight( x, y ) );
		crossRight.set( -1, 0, getNodeHeight( x - 1, y ) - getNodeHeight( x, y ) );
		Vector3f.cross( crossLeft, crossRight, crossResults[1] );

		crossLeft.set( -1, 0, getNodeHeight( x - 1, y ) - getNodeHeight( x, y ) );
		crossRight.set( -1, -1, getNodeHeight( x - 1, y - 1 ) - getNodeHeight( x, y ) );
		Vector3f.cross( crossLeft, crossRight, crossResults[2] );

		crossLeft.set( -1, -1, getNodeHeight( x - 1, y - 1 ) - getNodeHeight( x, y ) );
		crossRight.set( 0, -1, getNodeHeight( x, y - 1 ) - getNodeHeight( x, y ) );
		Vector3f.cross( crossLeft, crossRight, crossResults[3] );

		crossLeft.set( 0, -1, getNodeHeight( x, y - 1 ) - getNodeHeight( x, y ) );
		crossRight.set( 1, -1, getNodeHeight( x + 1, y - 1 ) - getNodeHeight( x, y ) );
		Vector3f.cross( crossLeft, crossRight, crossResults[4] );

		crossLeft.set( 1, -1, getNodeHeight( x + 1, y - 1 ) - getNodeHeight( x, y ) );
		crossRight.set( 1, 0, getNodeHeight( x + 1, y ) - getNodeHeight( x, y ) );
		Vector3f.cross( crossLeft, crossRight, crossResults[5] );

		crossLeft.set( 1, 0, getNodeHeight( x + 1, y ) - getNodeHeight( x, y ) );
		crossRight.set( 1, 1, getNodeHeight( x + 1, y + 1 ) - getNodeHeight( x, y ) );
		Vector3f.cross( crossLeft, crossRight, crossResults[6] );

		crossLeft.set( 1, 1, getNodeHeight( x + 1, y + 1 ) - getNodeHeight( x, y ) );
		crossRight.set( 0, 1, getNodeHeight( x, y + 1 ) - getNodeHeight( x, y ) );
		Vector3f.cross( crossLeft, crossRight, crossResults[7] );

		// Each triangle normal is normalised before summing, so every triangle counts equally
		// whatever its size.
		for (int i = 0; i < crossResults.length; i++)
		{
			crossResults[i].normalise();
		}

		// The result is written into the vector already stored in normalsVertices, so anyone
		// holding that reference sees the new value.
		final Vector3f sum = getNodeNormal( x, y );
		sum.set( crossResults[0] );
		Vector3f.add( sum, crossResults[1], sum );
		Vector3f.add( sum, crossResults[2], sum );
		Vector3f.add( sum, crossResults[3], sum );
		Vector3f.add( sum, crossResults[4], sum );
		Vector3f.add( sum, crossResults[5], sum );
		Vector3f.add( sum, crossResults[6], sum );
		Vector3f.add( sum, crossResults[7], sum );

		sum.normalise();
	}

	/**
	 * Prepares rendering and returns the panel to display. It picks the void drawing path, starts
	 * the two void scroll alphas from a new clock, and creates an IsoPanel the size of the Mithril
	 * display with this level as renderer. It then rebuilds the LUTs, loads the environment's
	 * textures, builds the pages and compiles every object in all.
	 */
	public IsoPanel compileGraphics()
	{
		mithril = Mithril.getMithril();
		// Setting the system property de.welromex.nomultitexturing to true forces the
		// single-texture void.
		useMultiTexturing = mithril.isMultiTexturingAvailable() && !Boolean.getBoolean(
			"de.welromex.nomultitexturing" );

		Clock c = new DefaultClock().start();
		alphaVoidX = new Alpha( c, 0, 40000, 0, 0, 0 );
		alphaVoidY = new Alpha( c, 1, 30000, 0, 30000, 0 );
		IsoPanel panel = new IsoPanel( mithril.getWidth(), mithril.getHeight(), this );
		calculateLUTs();
		textureFloor = ResourceManager.get( environment.textureFloor );
		textureVoid = ResourceManager.get( environment.textureVoid );
		buildPages();
		FastList<GameObject> list = gameObjects.all;
		for (FastList.Node<GameObject> n = list.head(), end = list.tail(); ( n = n
			.getNext() ) != end;)
		{
			GameObject go = n.getValue();
			go.compileGraphics();
		}
		return panel;
	}

	private void fireLayerRendered(final int layer, final int offsetX, final int offsetY)
	{
		if (listener == null)
		{
			return;
		}
		listener.levelLayerRendered( this, layer, offsetX, offsetY );
	}

	private void fireLevelRendered(final int offsetX, final int offsetY)
	{
		if (listener == null)
		{
			return;
		}
		listener.levelRendered( this, offsetX, offsetY );
	}

	/**
	 * Lets a crate trigger pickups. Every collectable that intersects the crate, tested with
	 * intersects(crate, 2), gets onMarbleEnterRim with two null arguments, so those handlers have
	 * to accept nulls.
	 */
	public void forceGoodieCollection(final Crate crate)
	{
		FastList<GameObject> list = gameObjects.collectables;
		for (FastList.Node<GameObject> n = list.head(), end = list.tail(); ( n = n
			.getNext() ) != end;)
		{
			GameObject go = n.getValue();
			if (go.intersects( crate, 2 ))
			{
				go.onMarbleEnterRim( null, null );
			}
		}
	}

	/**
	 * Out-of-range cells read the nearest edge cell; for example (-3, rows+5) reads cell (0,
	 * rows-1).
	 */
	public int getCellDecoration(int col, int row)
	{
		col = Numbers.clamp( col, 0, cols - 1 );
		row = Numbers.clamp( row, 0, rows - 1 );
		return decorationMap[col + row * cols];
	}

	/**
	 * Works out the events for moving the marble from marble.position along marble.collisionPath
	 * to marble.target and stores them in result, which is cleared first. target is an output that
	 * ends at the last point tested. There are three stages: preselect objects by bounding
	 * circles, test zones at the start point, then trace the path in 10-pixel steps and finally
	 * the exact target. The trace stops after the first step with any obstacle hit. The three
	 * current* lists are cleared here and reflect only this call.
	 */
	public void getCollisions(final List<Collision> result, final Vector2f target)
	{
		// Clear the result and the collections of possibly intersecting, intersecting and center-inside objects.
		result.clear();
		currentPossiblyIntersectingObjects.clear();
		currentIntersectingObjects.clear();
		currentCenterInsideObjects.clear();
		// Start with the target at the current marble position.
		target.set( marble.position );
		// Squared length of the collision path, used to project bounding circle centers onto the path.
		final float pathDotPath = Vector2f.dot( marble.collisionPath, marble.collisionPath );
		FastList<GameObject> fastList;
		FastList.Node<GameObject> n, end;
		// Preselect game objects by their bounding circles.
		fastList = gameObjects.all;
		for (n = fastList.head(), end = fastList.tail(); ( n = n.getNext() ) != end;)
		{
			final GameObject go = n.getValue();
			// Skip objects without any mask.
			if ((go.obstacleMask == null) && (go.zoneMask == null))
			{
				continue;
			}
			// Update the masks before comparing their geometry with the marble.
			go.updateCollisionMasks();
			// A - Preselect by the obstacle mask.
			if (go.obstacleMask != null)
			{
				// Bounding circle check at the marble position.
				final float safeDistance = ( marble.radius + go.obstacleMask.getBoundingCircleRadius() );
				Vector2f.sub( marble.position, go.obstacleMask.getBoundingCircleCenter(), temp0 );
				if (temp0.lengthSquared() < safeDistance * safeDistance)
				{
					// At this point go cannot be in the list yet, so no contains check is needed.
					currentPossiblyIntersectingObjects.add( go );
					continue;
				}
				// Bounding circle check at the marble target position.
				Vector2f.sub( marble.target, go.obstacleMask.getBoundingCircleCenter(), temp0 );
				if (temp0.lengthSquared() < safeDistance * safeDistance)
				{
					if (!currentPossiblyIntersectingObjects.contains( go ))
					{
						currentPossiblyIntersectingObjects.add( go );
					}
					continue;
				}
				// Closest point check: is the bounding circle center near the path between position and target?
				Vector2f.sub( go.obstacleMask.getBoundingCircleCenter(), marble.position, temp0 );
				// t is the position of the circle center projected onto the path, as a fraction
				// from 0 to 1. Example: position (0,0), path (100,0) and center (40,30) give t
				// 0.4, closest point (40,0) and distance 30. With a zero-length path, t is NaN:
				// both range tests fail and the distance test also fails, so nothing is added. The
				// continue also skips this object's zone-mask checks below.
				final float t = Vector2f.dot( temp0, marble.collisionPath ) / pathDotPath;
				if ((t < 0f) || (t > 1f))
				{
					continue;
				}
				temp0.set( marble.collisionPath );
				temp0.scale( t );
				Vector2f.add( marble.position, temp0, temp1 );
				Vector2f.sub( go.obstacleMask.getBoundingCircleCenter(), temp1, temp0 );
				if (temp0.lengthSquared() < safeDistance * safeDistance)
				{
					if (!currentPossiblyIntersectingObjects.contains( go ))
					{
						currentPossiblyIntersectingObjects.add( go );
					}
					continue;
				}
			}
			// B - Preselect by the zone mask.
			if (go.zoneMask != null)
			{
				// Do the same checks as with the obstacle mask.
				final float safeDistance = ( marble.radius + go.zoneMask.getBoundingCircleRadius() );
				Vector2f.sub( marble.position, go.zoneMask.getBoundingCircleCenter(), temp0 );
				if (temp0.lengthSquared() < safeDistance * safeDistance)
				{
					currentPossiblyIntersectingObjects.add( go );
					continue;
				}
				Vector2f.sub( marble.target, go.zoneMask.getBoundingCircleCenter(), temp0 );
				if (temp0.lengthSquared() < safeDistance * safeDistance)
				{
					if (!currentPossiblyIntersectingObjects.contains( go ))
					{
						currentPossiblyIntersectingObjects.add( go );
					}
					continue;
				}
				Vector2f.sub( go.zoneMask.getBoundingCircleCenter(), marble.position, temp0 );
				final float t = Vector2f.dot( temp0, marble.collisionPath ) / pathDotPath;
				if ((t < 0f) || (t > 1f))
				{
					continue;
				}
				temp0.set( marble.collisionPath );
				temp0.scale( t );
				Vector2f.add( marble.position, temp0, temp1 );
				Vector2f.sub( go.zoneMask.getBoundingCircleCenter(), temp1, temp0 );
				if ((temp0.lengthSquared() < safeDistance * safeDistance) &&
					(!currentPossiblyIntersectingObjects.contains( go )))
				{
					currentPossiblyIntersectingObjects.add( go );
				}
			}
		}
		// Check the zones of the preselected objects at the current marble position.
		fastList = currentPossiblyIntersectingObjects;
		for (n = fastList.head(), end = fastList.tail(); ( n = n.getNext() ) != end;)
		{
			final GameObject go = n.getValue();
			// Obstacles are handled by the path trace below.
			if (go.zoneMask != null)
			{
				// 1.) Marble center inside a closed zone:
				if (go.zoneMask.isClosed() && go.zoneMask.testCollisionWithPoint( marble.position ))
				{
					// Only dynamic zones and collectables report enter events right away.
					if (go.isZoneMaskDynamic() || go.isCollectable())
					{
						// The normal for the start events is the reversed movement direction. It
						// is normalised only when longer than 1, so a path of (0.5,0) gives
						// (-0.5,0).
						temp0.set( marble.collisionPath );
						if (temp0.lengthSquared() > 1f)
						{
							temp0.normalise();
						}
						temp0.negate();
						// Report an enter-rim and an enter-center collision at distance and time 0.
						result.add( new Collision( go, marble.position, marble.position, marble.position, temp0, 0f, 0f,
							Collision.Type.ENTER_RIM, Integer.MAX_VALUE ) );
						result.add( new Collision( go, marble.position, marble.position, marble.position, temp0, 0f, 0f,
							Collision.Type.ENTER_CENTER, Integer.MAX_VALUE ) );
					}
					currentCenterInsideObjects.add( go );
					currentIntersectingObjects.add( go );
					continue;
				}
				// 2.) Marble circle intersects the zone:
				if (go.zoneMask.testCollisionWithCircle( marble.position, marble.radius, marble.radiusSquared, temp0,
					temp3, tempPriority ))
				{
					if (go.isZoneMaskDynamic() || go.isCollectable())
					{
						// The hit time is unknown here, so it is set to 0.
						result.add( new Collision( go, temp0, marble.position, marble.position, temp3, 0f, 0f,
							Collision.Type.ENTER_RIM, Integer.MAX_VALUE ) );
						result.add( new Collision( go, temp0, marble.position, marble.position, temp3, 0f, 0f,
							Collision.Type.ENTER_CENTER, Integer.MAX_VALUE ) );
					}
					currentIntersectingObjects.add( go );
				}
			}
		}
		// With no movement only the start-point events apply. Returning here also keeps the
		// divisions below from using a zero length.
		if (marble.collisionPath.length() == 0f)
		{
			return;
		}
		// Trace the movement path of the marble in small steps and test each preselected object.
		final float stepLength = 10f; // distance in pixels between two tested positions
		// Example: a 35-pixel path gives tries 3 and step 10/35. Points 10, 20 and 30 pixels along
		// are tested at times 0.29, 0.57 and 0.86, and then the target at time 1. A path shorter
		// than 10 pixels gives tries 0 and goes straight to the target test.
		final int tries = (int) ( marble.collisionPath.length() / stepLength );
		final float step = ( stepLength / marble.collisionPath.length() );
		// temp2 holds the previous test position.
		temp2.set( marble.position );
		temp1.set( marble.collisionPath );
		// Normalized movement direction.
		temp1.normalise();
		// temp5 is the negated movement direction, used as normal for zone events.
		temp5.set( temp1 );
		temp5.negate();
		// Step vector along the path.
		temp1.scale( stepLength );

		final float stepX = temp1.x;
		final float stepY = temp1.y;

		// temp1 holds the current test position, starting one step ahead.
		Vector2f.add( marble.position, temp1, temp1 );

		// Set once an obstacle hit is found; the trace ends after the current step.
		boolean stopDetection = false;
		// 1. Test the positions between origin and target.
		for (int i = 1; i <= tries; i++)
		{
			// target follows the current test point, so after an early return it holds the point
			// where the obstacle was hit.
			target.set( temp1 );
			fastList = currentPossiblyIntersectingObjects;
			for (n = fastList.head(), end = fastList.tail(); ( n = n.getNext() ) != end;)
			{
				final GameObject go = n.getValue();

				// A.) Check this object's obstacle mask at the current test position:
				if ((go.obstacleMask != null) && go.obstacleMask.testCollisionWithCircle( temp1, marble.radius,
					marble.radiusSquared, temp0, temp3, tempPriority ))
				{
					// The collision distance is the squared gap between the contact point and the
					// test center; the priority comes from the mask test.
					Vector2f.sub( temp0, temp1, temp4 );
					result.add( new Collision( go, temp0, temp2, temp1, temp3, temp4.lengthSquared(), i * step,
						Collision.Type.HIT, tempPriority.value ) );
					// The remaining objects at this step are still tested, so every hit and zone
					// event at the same point is reported before the trace ends.
					stopDetection = true;
				}

				// B.) Check this object's zone mask at the current test position:
				if (go.zoneMask == null)
				{
					continue;
				}

				// B-1.) The zone is closed and the test position is inside of it:
				if (go.zoneMask.isClosed() && go.zoneMask.testCollisionWithPoint( temp1 ))
				{
					// the enter case was not already found,
					if (!currentIntersectingObjects.contains( go ))
					{
						// remember it,
						currentIntersectingObjects.add( go );
						// and push enter result,
						result.add( new Collision( go, temp1, temp2, temp1, temp5, 0f, i * step, Collision.Type.ENTER_RIM,
							Integer.MAX_VALUE ) );
					}
					// if the marble newly enters the center of the zone,
					if (!currentCenterInsideObjects.contains( go ))
					{
						// remember it,
						currentCenterInsideObjects.add( go );
						// and push the according result, too.
						result.add( new Collision( go, temp1, temp2, temp1, temp5, 0f, i * step,
							Collision.Type.ENTER_CENTER, Integer.MAX_VALUE ) );
					}
					continue;
				}
				// B-2.) The center is no longer inside: report the center exit.
				if (currentCenterInsideObjects.remove( go ))
				{
					result.add( new Collision( go, temp1, temp2, temp1, temp5, 0f, i * step, Collision.Type.EXIT_CENTER,
						0 ) );
				}

				// B-3.) Check if the marble circle intersects the zone mask:
				if (go.zoneMask.testCollisionWithCircle( temp1, marble.radius, marble.radiusSquared, temp0, temp3,
					tempPriority ))
				{
					Vector2f.sub( temp0, temp1, temp4 );
					if (!currentIntersectingObjects.contains( go ))
					{
						// An enter event caused by a newly discovered zone:
						currentIntersectingObjects.add( go );
						result.add( new Collision( go, temp0, temp2, temp1, temp3, temp4.lengthSquared(), i * step,
							Collision.Type.ENTER_RIM, tempPriority.value ) );
					}
					continue;
				}
				// B-4.) No longer intersecting: report the rim exit if the zone was entered before.
				if (currentIntersectingObjects.remove( go ))
				{
					result.add( new Collision( go, temp0, temp2, temp1, temp3, temp4.lengthSquared(), i * step,
						Collision.Type.EXIT_RIM, 0 ) );
				}
			}
			// Stop once an obstacle was hit.
			if (stopDetection)
			{
				return;
			}

			// Advance to the next test position.
			temp2.set( temp1 );
			temp1.x += stepX;
			temp1.y += stepY;
		}
		// 2. Test the final target point:
		final Vector2f action_position_final = target;
		target.set( marble.target );
		fastList = currentPossiblyIntersectingObjects;
		for (n = fastList.head(), end = fastList.tail(); ( n = n.getNext() ) != end;)
		{
			final GameObject go = n.getValue();
			// A.) Check this object's obstacle mask at the target position:
			if ((go.obstacleMask != null) &&
				go.obstacleMask.testCollisionWithCircle( target, marble.radius, marble.radiusSquared, temp0, temp3,
					tempPriority ))
			{
				// Hits at the exact target are given time 1.
				Vector2f.sub( temp0, marble.target, temp4 );
				// Create the result entry,
				result.add( new Collision( go, temp0, temp2, target, temp3, temp4.lengthSquared(), 1f, Collision.Type.HIT,
					tempPriority.value ) );
			}

			// B.) Check this object's zone mask at the target position:
			if (go.zoneMask == null)
			{
				continue;
			}
			// B-1.) The zone is closed and the target is inside of it:
			if (go.zoneMask.isClosed() && go.zoneMask.testCollisionWithPoint( action_position_final ))
			{
				// the enter-rim case was not already found,
				if (!currentIntersectingObjects.contains( go ))
				{
					// and push enter result,
					currentIntersectingObjects.add( go );
					result.add( new Collision( go, action_position_final, temp2, marble.target, temp5, 0f, 1f,
						Collision.Type.ENTER_RIM, Integer.MAX_VALUE ) );
				}
				// if the marble newly enters the center of the zone,
				if (!currentCenterInsideObjects.contains( go ))
				{
					// remember it,
					currentCenterInsideObjects.add( go );
					result.add( new Collision( go, marble.target, temp2, marble.target, temp5, 0f, 1f,
						Collision.Type.ENTER_CENTER, Integer.MAX_VALUE ) );
				}
				continue;
			}
			// B-2.) The center is no longer inside: report the center exit.
			if (currentCenterInsideObjects.remove( go ))
			{
				result.add( new Collision( go, action_position_final, temp2, marble.target, temp5, 0f, 1f,
					Collision.Type.EXIT_CENTER, 0 ) );
			}
			// B-3.) Check if the marble circle intersects the zone mask:
			if (go.zoneMask.testCollisionWithCircle( marble.target, marble.radius, marble.radiusSquared, temp0, temp3,
				tempPriority ))
			{
				Vector2f.sub( temp0, action_position_final, temp4 );
				if (!currentIntersectingObjects.contains( go ))
				{
					// An enter event caused by a newly discovered zone:
					currentIntersectingObjects.add( go );
					result.add( new Collision( go, temp0, temp2, marble.target, temp3, temp4.lengthSquared(), 1f,
						Collision.Type.ENTER_RIM, tempPriority.value ) );
				}
				continue;
			}
			// B-4.) No longer intersecting: report the rim exit if the zone was entered before.
			if (currentIntersectingObjects.remove( go ))
			{
				result.add( new Collision( go, temp0, temp2, marble.target, temp3, temp4.lengthSquared(), 1f,
					Collision.Type.EXIT_RIM, 0 ) );
			}
		}
	}

	public int getCols()
	{
		return cols;
	}

	public Environment getEnvironment()
	{
		return environment;
	}

	/**
	 * Scans all in order and returns the first object whose name equals the given one, or null.
	 * name itself must not be null.
	 */
	public GameObject getGameObjectByName(final String name)
	{
		FastList<GameObject> list = gameObjects.all;
		for (FastList.Node<GameObject> n = list.head(), end = list.tail(); ( n = n
			.getNext() ) != end;)
		{
			GameObject go = n.getValue();

			if (name.equals( go.name ))
			{
				return go;
			}
		}

		return null;
	}

	public GameObjects getGameObjects()
	{
		return gameObjects;
	}

	/**
	 * Ground height at pixel (x,y), interpolated from the cell's corners. Coordinates are clamped
	 * to the level, so points off the map use the edge. Clamping to cols*32-1 keeps x0+1 at most
	 * cols, a valid node. Example: x=40, y=0 gives cell column 1 with offset 8 and weights 0.75
	 * and 0.25, so the height is (0.75*h(1,0) + 0.25*h(2,0))*13.07.
	 */
	public float getGroundHeight(int x, int y)
	{
		x = Numbers.clamp( x, 0, cols * 32 - 1 );
		y = Numbers.clamp( y, 0, rows * 32 - 1 );
		final int x0 = x / 32;
		final int y0 = y / 32;
		final int offsetX = x % 32;
		final int offsetY = y % 32;

		// fast track
		if ((offsetX == 0) && (offsetY == 0))
		{
			// On an exact node, the node's height is returned without any weighting.
			return heightmap[x0 + y0 * ( cols + 1 )] * 13.07f;
		}

		// slow track: bilinear interpolation of the four corner heights
		final float wx0 = 1f - offsetX / 32f;
		final float wy0 = 1f - offsetY / 32f;
		return ( ( heightmap[x0 + y0 * ( cols + 1 )] * wx0 * wy0 ) +
			( heightmap[( x0 + 1 ) + y0 * ( cols + 1 )] * ( 1f - wx0 ) * wy0 ) +
			( heightmap[x0 + ( y0 + 1 ) * ( cols + 1 )] * wx0 * ( 1f - wy0 ) ) +
			( heightmap[( x0 + 1 ) + ( y0 + 1 ) * ( cols + 1 )] * ( 1f - wx0 ) * ( 1f - wy0 ) ) ) * 13.07f;
	}

	public int[] getHeightmap()
	{
		return heightmap;
	}

	/**
	 * No clamping: col and row must lie inside the grid.
	 */
	public Incline getIncline(final int col, final int row)
	{
		return inclines[row * cols + col];
	}

	public Marble getMarble()
	{
		return marble;
	}

	/**
	 * Highest of the cell's four corner heights, scaled like every other height. col and row are
	 * clamped to a valid cell.
	 */
	public float getMaximumCellHeight(int col, int row)
	{
		col = Numbers.clamp( col, 0, cols - 1 );
		row = Numbers.clamp( row, 0, rows - 1 );
		return Math.max( heightmap[col + row * ( cols + 1 )],
			Math.max( heightmap[col + 1 + row * ( cols + 1 )],
				Math.max( heightmap[col + ( row + 1 ) * ( cols + 1 )], heightmap[col + 1 + ( row + 1 ) * ( cols + 1 )] ) ) ) *
			13.07f;
	}

	/**
	 * Mean of the four corner heights; for example, corners 0,0,1,1 give 0.5*13.07.
	 */
	public float getMedianCellHeight(int col, int row)
	{
		col = Numbers.clamp( col, 0, cols - 1 );
		row = Numbers.clamp( row, 0, rows - 1 );
		return ( ( heightmap[col + row * ( cols + 1 )] + heightmap[col + 1 + row * ( cols + 1 )] +
			heightmap[col + ( row + 1 ) * ( cols + 1 )] + heightmap[col + 1 + ( row + 1 ) * ( cols + 1 )] ) / 4f ) *
			13.07f;
	}

	public float getMinimumCellHeight(int col, int row)
	{
		col = Numbers.clamp( col, 0, cols - 1 );
		row = Numbers.clamp( row, 0, rows - 1 );
		return Math.min( heightmap[col + row * ( cols + 1 )],
			Math.min( heightmap[col + 1 + row * ( cols + 1 )],
				Math.min( heightmap[col + ( row + 1 ) * ( cols + 1 )], heightmap[col + 1 + ( row + 1 ) * ( cols + 1 )] ) ) ) *
			13.07f;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Clamps to the node range, 0..cols and 0..rows, which is one larger than the cell range.
	 */
	public float getNodeHeight(int col, int row)
	{
		col = Numbers.clamp( col, 0, cols );
		row = Numbers.clamp( row, 0, rows );
		return heightmap[col + row * ( cols + 1 )] * 13.07f;
	}

	private Vector3f getNodeNormal(final int col, final int row)
	{
		// No clamping: col and row must be valid node indices.
		return normalsVertices[col + row * ( cols + 1 )];
	}

	/**
	 * Converts pixels to a clamped cell and returns the stored normal vector itself, so changing
	 * it changes level data.
	 */
	public Vector3f getNormal(int x, int y)
	{
		x = Numbers.clamp( x / 32, 0, cols - 1 );
		y = Numbers.clamp( y / 32, 0, rows - 1 );
		return normalsFaces[x + y * cols];
	}

	/**
	 * Scans all every call and returns a new list of the objects for which contains(x, y) is true.
	 */
	public List<GameObject> getObjectsAt(final int x, final int y)
	{
		final List<GameObject> result = new ArrayList<GameObject>();
		FastList<GameObject> list = gameObjects.all;
		for (FastList.Node<GameObject> n = list.head(), end = list.tail(); ( n = n
			.getNext() ) != end;)
		{
			GameObject go = n.getValue();

			if (go.contains( x, y ))
			{
				result.add( go );
			}
		}
		return result;
	}

	/**
	 * Like the point query, but tests each object with intersects against the given rectangle.
	 */
	public List<GameObject> getObjectsAt(final int x, final int y, final int width, final int height)
	{
		final List<GameObject> result = new ArrayList<GameObject>();
		FastList<GameObject> list = gameObjects.all;
		for (FastList.Node<GameObject> n = list.head(), end = list.tail(); ( n = n
			.getNext() ) != end;)
		{
			GameObject go = n.getValue();

			if (go.intersects( x, y, width, height ))
			{
				result.add( go );
			}
		}

		return result;
	}

	public CrateTarget getCrateTarget(final int x, final int y)
	{
		// Returns the first crate target containing the point, or null.
		for (FastList.Node<CrateTarget> n = gameObjects.crateTargets.head(), end = gameObjects.crateTargets.tail(); ( n = n
			.getNext() ) != end;)
		{
			CrateTarget go = n.getValue();

			if (go.contains( x, y ))
			{
				return go;
			}
		}

		return null;
	}

	public int getRows()
	{
		return rows;
	}

	public boolean[] getVisibilityMap()
	{
		return visibilityMap;
	}

	/**
	 * A wall belongs to a cell only if its position is exactly the cell center, col*32+16 and
	 * row*32+16; cell (2,1) means (80,48). Returns the first such wall or null.
	 */
	public Wall getWall(final int col, final int row)
	{
		final int x = col * 32 + 32 / 2, y = row * 32 + 32 / 2;
		FastList<Wall> list = gameObjects.walls;
		for (FastList.Node<Wall> n = list.head(), end = list.tail(); ( n = n.getNext() ) != end;)
		{
			Wall w = n.getValue();
			if ((w.x == x) && (w.y == y))
			{
				return w;
			}
		}
		return null;
	}

	/**
	 * Clears target first, then collects every wall at the cell center; returns whether any were
	 * found.
	 */
	public boolean getWalls(final int col, final int row, final FastList<Wall> target)
	{
		final int x = col * 32 + 32 / 2, y = row * 32 + 32 / 2;
		target.clear();
		FastList<Wall> list = gameObjects.walls;
		for (FastList.Node<Wall> n = list.head(), end = list.tail(); ( n = n.getNext() ) != end;)
		{
			Wall w = n.getValue();
			if ((w.x == x) && (w.y == y))
			{
				target.add( w );
			}
		}
		return target.size() > 0;
	}

	public boolean isCellVisible(final int col, final int row)
	{
		return isCellVisible( col, row, false );
	}

	/**
	 * Cells outside the grid are never visible. With includeIncline, steep cells, and split corner
	 * cells next to a steep cell, also count as hidden; otherwise only visibilityMap decides.
	 */
	public boolean isCellVisible(final int col, final int row, final boolean includeIncline)
	{
		if (( col < 0 ) || ( col >= cols ))
		{
			return false;
		}

		if (( row < 0 ) || ( row >= rows ))
		{
			return false;
		}

		// Include steep incline cells?
		if (includeIncline)
		{
			// Steep cells are never visible.
			if (inclines[col + row * cols] == Incline.STEEP)
			{
				return false;
			}

			// Split inclines are not visible next to a steep cell.
			if (inclines[col + row * cols].splitted)
			{
				if (( col + 1 < cols ) && ( inclines[col + 1 + row * cols] == Incline.STEEP ))
				{
					return false;
				}
				if (( row + 1 < rows ) && ( inclines[col + ( row + 1 ) * cols] == Incline.STEEP ))
				{
					return false;
				}
				if (( col > 0 ) && ( inclines[col - 1 + row * cols] == Incline.STEEP ))
				{
					return false;
				}
				if (( row > 0 ) && ( inclines[col + ( row - 1 ) * cols] == Incline.STEEP ))
				{
					return false;
				}
			}
		}
		return visibilityMap[col + row * cols];
	}

	public boolean isMobBlockerPresent(final GameObject mob, final int targetCol, final int targetRow)
	{
		// Tests a rectangle the size of the mob, centered on the target cell and shrunk by 2
		// pixels on every side. Example: a 32×32 mob at cell (1,0) tests x 34, y 2, 28×28. The mob
		// itself is ignored.
		final int x = targetCol * 32 + 32 / 2 - mob.getWidth() / 2 + 2, y = targetRow * 32 + 32 / 2 - mob.getHeight() / 2 + 2;
		FastList<GameObject> list = gameObjects.mobBlockers;
		for (FastList.Node<GameObject> n = list.head(), end = list.tail(); ( n = n.getNext() ) != end;)
		{
			GameObject go = n.getValue();
			if ((go != mob) && go.intersects( x, y, mob.getWidth() - 4, mob.getHeight() - 4 ))
			{
				return true;
			}
		}
		return false;
	}

	public boolean isObstaclePresent(final int x, final int y, final int width, final int height,
		final GameObject exclude)
	{
		FastList<GameObject> list = gameObjects.obstacles;
		for (FastList.Node<GameObject> n = list.head(), end = list.tail(); ( n = n.getNext() ) != end;)
		{
			final GameObject go = n.getValue();

			// exclude lets the caller skip one object, such as the object being moved; null
			// excludes nothing.
			if ((go != exclude) && go.intersects( x, y, width, height ))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Draws one layer's sorted objects inside the clip rectangle in the OBJECT stage, then draws
	 * each drawn item again in the LAYER stage. It records them in renderedObjects for the LEVEL
	 * pass in renderPanelContent. In LAYER_OBJECTS the movables are merged in by slice x+y. In
	 * LAYER_SHADOWS the marble's shadow is added outside the editor.
	 */
	private void renderLayer(final int layer, final int offsetX, final int offsetY, final int clipXMin,
		final int clipYMin, final int clipXMax, final int clipYMax)
	{
		if (showLayer[layer] == false)
		{
			fireLayerRendered( layer, offsetX, offsetY );
			return;
		}
		int movablePos = 0;

		Renderable mo;
		if (gameObjects.movables.size() > 0)
		{
			mo = gameObjects.movables.get( 0 );
		}
		else
		{
			mo = null;
		}
		// Slice of the last object drawn. It starts at MAX_VALUE so movables can be drawn before
		// the first object.
		int lastSlice = Integer.MAX_VALUE;
		renderedObjectsPerLayer.clear();
		final FastTable<GameObject> list = gameObjects.layers.get(layer);
		final int size = list.size();
		for (int j = 0; j < size; j++)
		{
			final GameObject go = list.get(j);

			// clip invisible objects
			if ((go.boundingXMin > clipXMax) || (go.boundingYMin > clipYMax) || (go.boundingXMax < clipXMin) ||
				(go.boundingYMax < clipYMin))
			{
				// A clipped object is not drawn and does not advance lastSlice.
				continue;
			}

			final int sliceGO = go.x + go.y;
			// in the object layer, render the movables that fall between the previous and the current slice
			while (( layer == Constants.LAYER_OBJECTS ) && (mo != null) && ( mo.getX() + mo.getY() <= lastSlice ) &&
				( mo.getX() + mo.getY() >= sliceGO ))
			{
				mo.render( GameObject.RenderStage.OBJECT, offsetX, offsetY );
				renderedObjects.add( mo );
				renderedObjectsPerLayer.add( mo );

				movablePos++;
				if (movablePos < gameObjects.movables.size())
				{
					mo = gameObjects.movables.get( movablePos );
				}
				else
				{
					mo = null;
				}
			}
			go.render( GameObject.RenderStage.OBJECT, offsetX, offsetY );

			// in the editor, render a simple line proxy
			if (inEdit && go.getEditorProxyColor() != null && !go.affectsStencilBuffer())
			{
				glDisable( GL_TEXTURE_2D );
				Toolkit.glColor( go.getEditorProxyColor() );
				glLineWidth( 3.0f );
				glBegin( GL_LINE_LOOP );
				glVertex3f( go.x - go.getWidth() / 2, go.y -
					go.getHeight() / 2, getGroundHeight( go.x - go.getWidth() / 2, go.y - go.getHeight() / 2 ) );
				glVertex3f( go.x + go.getWidth() / 2, go.y -
					go.getHeight() / 2, getGroundHeight( go.x + go.getWidth() / 2, go.y - go.getHeight() / 2 ) );
				glVertex3f( go.x + go.getWidth() / 2, go.y +
					go.getHeight() / 2, getGroundHeight( go.x + go.getWidth() / 2, go.y + go.getHeight() / 2 ) );
				glVertex3f( go.x - go.getWidth() / 2, go.y +
					go.getHeight() / 2, getGroundHeight( go.x - go.getWidth() / 2, go.y + go.getHeight() / 2 ) );
				glEnd();

				// cross
				glLineWidth( 1.0f );
				glBegin( GL_LINES );
				glVertex3f( go.x - go.getWidth() / 2, go.y -
					go.getHeight() / 2, getGroundHeight( go.x - go.getWidth() / 2, go.y - go.getHeight() / 2 ) );
				glVertex3f( go.x + go.getWidth() / 2, go.y +
					go.getHeight() / 2, getGroundHeight( go.x + go.getWidth() / 2, go.y + go.getHeight() / 2 ) );

				glVertex3f( go.x + go.getWidth() / 2, go.y -
					go.getHeight() / 2, getGroundHeight( go.x + go.getWidth() / 2, go.y - go.getHeight() / 2 ) );
				glVertex3f( go.x - go.getWidth() / 2, go.y +
					go.getHeight() / 2, getGroundHeight( go.x - go.getWidth() / 2, go.y + go.getHeight() / 2 ) );
				glEnd();

				glEnable( GL_TEXTURE_2D );
			}
			renderedObjects.add( go );
			renderedObjectsPerLayer.add( go );
			lastSlice = sliceGO;
		}

		// Movables still left after the last object are drawn at the end of the objects layer.
		while (( layer == Constants.LAYER_OBJECTS ) && (mo != null))
		{
			mo.render( GameObject.RenderStage.OBJECT, offsetX, offsetY );
			renderedObjects.add( mo );
			renderedObjectsPerLayer.add( mo );

			movablePos++;
			if (movablePos < gameObjects.movables.size())
			{
				mo = gameObjects.movables.get( movablePos );
			}
			else
			{
				mo = null;
			}
		}

		if (!inEdit && ( marble != null ) && ( layer == Constants.LAYER_SHADOWS ))
		{
			marble.render( GameObject.RenderStage.SHADOW, 0, 0 );
		}

		// The LAYER stage runs only after the whole layer has had its OBJECT stage, so it draws
		// over everything in that layer.
		for (FastList.Node<Renderable> n = renderedObjectsPerLayer.head(), end = renderedObjectsPerLayer
			.tail(); ( n = n.getNext() ) != end;)
		{
			Renderable r = n.getValue();
			r.render( GameObject.RenderStage.LAYER, offsetX, offsetY );
		}
		fireLayerRendered( layer, offsetX, offsetY );
	}

	/**
	 * Draws one frame in a fixed order. The pages write 1 into the stencil wherever floor is
	 * drawn, then stencil objects write 0 with colour writes off, cutting holes. The ground and
	 * shadow layers draw only where the stencil is 1 and the void only where it is 0. The objects
	 * layer then draws with the stencil off. Finally every object drawn this frame gets its LEVEL
	 * stage, then the marble does, then the listener is told.
	 */
	public void renderPanelContent(final IsoPanel panel, final int offsetX, final int offsetY)
	{
		// Clip rectangle in level pixels: the panel area shifted by the scroll offset and widened
		// by half a cell on each side. Example: offset (-100,-50) on a 640-wide panel gives x from
		// 84 to 756.
		final int clipXMin = -offsetX - 32 / 2;
		final int clipYMin = -offsetY - 32 / 2;
		final int clipXMax = panel.getWidth() - offsetX + 32 / 2;
		final int clipYMax = panel.getHeight() - offsetY + 32 / 2;

		glEnable( GL_STENCIL_TEST );
		glClear( GL_STENCIL_BUFFER_BIT );

		glStencilFunc( GL_ALWAYS, 1, 1 );
		glStencilOp( GL_REPLACE, GL_REPLACE, GL_REPLACE );

		// Create stencil by rendering all level pages,
		if (inEdit)
		{
			// if into editor, render level with a zbuffer,
			glEnable( GL_DEPTH_TEST );
			glDepthFunc( GL_LEQUAL );
		}

		textureFloor.bind();

		FastList<Page> list = pages;
		for (FastList.Node<Page> n = list.head(), end = list.tail(); ( n = n.getNext() ) != end;)
		{
			Page p = n.getValue();
			if ((p.boundingXMin > clipXMax) || (p.boundingYMin > clipYMax) || (p.boundingXMax < clipXMin) ||
				(p.boundingYMax < clipYMin))
			{
				continue;
			}

			p.render();
		}

		if (inEdit)
		{
			glDisable( GL_DEPTH_TEST );
		}

		// then render (into stencil buffer) all stencil-related gameobjects
		glStencilFunc( GL_ALWAYS, 0, 0 );
		glStencilOp( GL_REPLACE, GL_REPLACE, GL_REPLACE );
		glColorMask( false, false, false, false );

		final FastList<GameObject> list0 = gameObjects.stencils;
		for (FastList.Node<GameObject> n = list0.head(), end = list0.tail(); ( n = n.getNext() ) != end;)
		{
			final GameObject go = n.getValue();

			if ((go.boundingXMin > clipXMax) || (go.boundingYMin > clipYMax) || (go.boundingXMax < clipXMin) ||
				(go.boundingYMax < clipYMin))
			{
				continue;
			}

			go.render( GameObject.RenderStage.STENCIL, offsetX, offsetY );

			// in the editor, render a simple line proxy
			if (inEdit && go.getEditorProxyColor() != null)
			{
				// The editor outline must be visible, so colour writes and stencil value 1 are
				// turned on for it and then reset to the hole-cutting state. The outline leaves 1
				// in the stencil along its lines.
				glColorMask( true, true, true, true );
				glStencilFunc( GL_ALWAYS, 1, 1 );
				glStencilOp( GL_REPLACE, GL_REPLACE, GL_REPLACE );
				glDisable( GL_TEXTURE_2D );
				Toolkit.glColor( go.getEditorProxyColor() );
				glLineWidth( 3.0f );
				glBegin( GL_LINE_LOOP );
				glVertex3f( go.x - go.getWidth() / 2, go.y -
					go.getHeight() / 2, getGroundHeight( go.x - go.getWidth() / 2, go.y - go.getHeight() / 2 ) );
				glVertex3f( go.x + go.getWidth() / 2, go.y -
					go.getHeight() / 2, getGroundHeight( go.x + go.getWidth() / 2, go.y - go.getHeight() / 2 ) );
				glVertex3f( go.x + go.getWidth() / 2, go.y +
					go.getHeight() / 2, getGroundHeight( go.x + go.getWidth() / 2, go.y + go.getHeight() / 2 ) );
				glVertex3f( go.x - go.getWidth() / 2, go.y +
					go.getHeight() / 2, getGroundHeight( go.x - go.getWidth() / 2, go.y + go.getHeight() / 2 ) );
				glEnd();

				glLineWidth( 1.0f );
				glBegin( GL_LINES );
				glVertex3f( go.x - go.getWidth() / 2, go.y -
					go.getHeight() / 2, getGroundHeight( go.x - go.getWidth() / 2, go.y - go.getHeight() / 2 ) );
				glVertex3f( go.x + go.getWidth() / 2, go.y +
					go.getHeight() / 2, getGroundHeight( go.x + go.getWidth() / 2, go.y + go.getHeight() / 2 ) );
				glVertex3f( go.x + go.getWidth() / 2, go.y -
					go.getHeight() / 2, getGroundHeight( go.x + go.getWidth() / 2, go.y - go.getHeight() / 2 ) );
				glVertex3f( go.x - go.getWidth() / 2, go.y +
					go.getHeight() / 2, getGroundHeight( go.x - go.getWidth() / 2, go.y + go.getHeight() / 2 ) );
				glEnd();
				glEnable( GL_TEXTURE_2D );

				glStencilFunc( GL_ALWAYS, 0, 0 );
				glStencilOp( GL_REPLACE, GL_REPLACE, GL_REPLACE );
				glColorMask( false, false, false, false );
			}
		}
		glColorMask( true, true, true, true );

		// Render the level layers only where the stencil is set,
		glStencilFunc( GL_NOTEQUAL, 0, 1 );
		glStencilOp( GL_KEEP, GL_KEEP, GL_KEEP );

		// - render level floor
		renderedObjects.clear();
		renderLayer( Constants.LAYER_GROUND, offsetX, offsetY, clipXMin, clipYMin, clipXMax, clipYMax );
		// - render level shadows
		if (showLayer[Constants.LAYER_SHADOWS])
		{
			final FastList<GameObject> list1 = gameObjects.shadowCasters;
			for (FastList.Node<GameObject> n = list1.head(), end = list1.tail(); ( n = n.getNext() ) != end;)
			{
				GameObject go = n.getValue();
				if ((go.boundingXMin > clipXMax) || (go.boundingYMin > clipYMax) || (go.boundingXMax < clipXMin) ||
					(go.boundingYMax < clipYMin))
				{
					continue;
				}
				go.render( GameObject.RenderStage.SHADOW, offsetX, offsetY );
			}
		}
		// - render level objects
		renderLayer( Constants.LAYER_SHADOWS, offsetX, offsetY, clipXMin, clipYMin, clipXMax, clipYMax );

		// and finally render level areas outside of the level
		glStencilFunc( GL_EQUAL, 0, 1 );
		glStencilOp( GL_KEEP, GL_KEEP, GL_KEEP );
		renderVoid();

		// The stencil test is off from here on, so the objects layer can cover both floor and
		// void.
		glDisable( GL_STENCIL_TEST );

		renderLayer( Constants.LAYER_OBJECTS, offsetX, offsetY, clipXMin, clipYMin, clipXMax, clipYMax );

		// render the level stage of all rendered objects
		for (FastList.Node<Renderable> n = renderedObjects.head(), end = renderedObjects.tail(); ( n = n
			.getNext() ) != end;)
		{
			Renderable r = n.getValue();
			r.render( GameObject.RenderStage.LEVEL, offsetX, offsetY );
		}

		if (marble != null)
		{
			marble.render( GameObject.RenderStage.LEVEL, 0, 0 );
		}

		fireLevelRendered( offsetX, offsetY );
	}

	/**
	 * Fills the whole screen in 2D view space with the scrolled void texture. It is called while
	 * the stencil passes only where the value is 0, so the void appears only outside the floor.
	 * pushView and popView restore the level view afterwards.
	 */
	private void renderVoid()
	{
		// setup void-rendering matrix so that we render in view space
		mithril.pushView();
		mithril.setView2D();

		if (useMultiTexturing)
		{
			// use two texture units for texture scrolling, combined additively
			textureVoid.bind();
			glActiveTexture( GL_TEXTURE1 );
			textureVoid.bind();
			glEnable( GL_TEXTURE_2D );
			glTexEnvi( GL_TEXTURE_ENV, GL_TEXTURE_ENV_MODE, GL_ADD );

			// The second unit's x offset is twice the first's, and its y offset is the full alpha
			// plus 0.5 instead of half the alpha. The two copies therefore drift apart, and GL_ADD
			// sums them.
			final double texBaseX0 = alphaVoidX.getValue(), texBaseY0 = ( alphaVoidY.getValue() ) * 0.5;
			final double texBaseX1 = ( texBaseX0 * 2 ), texBaseY1 = ( alphaVoidY.getValue() ) + 0.5; // second layer
																										// moves faster

			final double addS = (double) mithril.getWidth() / (double) textureVoid.getWidth();
			final double addT = (double) mithril.getHeight() / (double) textureVoid.getHeight();

			glColor3f( 1f, 1f, 1f );

			glBegin( GL_QUADS );

			glMultiTexCoord2d( GL_TEXTURE0, texBaseX0, texBaseY0 );
			glMultiTexCoord2d( GL_TEXTURE1, texBaseX1, texBaseY1 );
			glVertex3d( 0, 0, -0.5 );

			glMultiTexCoord2d( GL_TEXTURE0, texBaseX0 + addS, texBaseY0 );
			glMultiTexCoord2d( GL_TEXTURE1, texBaseX1 + addS, texBaseY1 );
			glVertex3d( mithril.getWidth(), 0, -0.5 );

			glMultiTexCoord2d( GL_TEXTURE0, texBaseX0 + addS, texBaseY0 + addT );
			glMultiTexCoord2d( GL_TEXTURE1, texBaseX1 + addS, texBaseY1 + addT );
			glVertex3d( mithril.getWidth(), mithril.getHeight(), -0.5 );

			glMultiTexCoord2d( GL_TEXTURE0, texBaseX0, texBaseY0 + addT );
			glMultiTexCoord2d( GL_TEXTURE1, texBaseX1, texBaseY1 + addT );
			glVertex3d( 0, mithril.getHeight(), -0.5 );

			glEnd();

			glDisable( GL_TEXTURE_2D );
			glActiveTexture( GL_TEXTURE0 );
		}
		else
		{
			// use a single scrolled texture
			textureVoid.bind();

			// This path scrolls through the texture matrix and resets it to identity afterwards,
			// so later texture lookups are not shifted.
			glMatrixMode( GL_TEXTURE );
			glLoadIdentity();
			glTranslated( alphaVoidX.getValue(), ( alphaVoidY.getValue() ) * 0.5, 0 );
			glMatrixMode( GL_MODELVIEW );

			glColor3f( 1f, 1f, 1f );

			glBegin( GL_QUADS );

			glTexCoord2d( 0, 0 );
			glVertex2d( 0, 0 );

			glTexCoord2d( mithril.getWidth() / 512.0f, 0 );
			glVertex2d( mithril.getWidth(), 0 );

			glTexCoord2d( mithril.getWidth() / 512.0f, mithril.getHeight() / 512.0f );
			glVertex2d( mithril.getWidth(), mithril.getHeight() );

			glTexCoord2d( 0, ( mithril.getHeight() ) / 512.0f );
			glVertex2d( 0, mithril.getHeight() );

			glEnd();

			glMatrixMode( GL_TEXTURE );
			glLoadIdentity();
			glMatrixMode( GL_MODELVIEW );
		}

		// unset view2D matrix
		mithril.popView();
	}

	public void setCellDecoration(final int col, final int row, final int decoration)
	{
		// No bounds check: col must be in 0..cols-1 and row in 0..rows-1.
		decorationMap[col + row * cols] = decoration;
	}

	public void setCellDecoration(final int col, final int row, final int size, final int decoration)
	{
		// Covers a square of side 2*size+1 clamped to the grid; for example, size 1 at (0,0)
		// covers the 2×2 cells 0..1.
		final int colMin = Math.max( col - size, 0 ), colMax = Math.min( col + size, cols - 1 );
		final int rowMin = Math.max( row - size, 0 ), rowMax = Math.min( row + size, rows - 1 );

		for (int r = rowMin; r <= rowMax; r++)
		{
			for (int c = colMin; c <= colMax; c++)
			{
				setCellDecoration( c, r, decoration );
			}
		}
	}

	public void setCellVisible(final int col, final int row, final boolean visible)
	{
		visibilityMap[col + row * cols] = visible;
	}

	public void setCellVisible(final int col, final int row, final int size, final boolean visible)
	{
		final int colMin = Math.max( col - size, 0 ), colMax = Math.min( col + size, cols - 1 );
		final int rowMin = Math.max( row - size, 0 ), rowMax = Math.min( row + size, rows - 1 );

		for (int r = rowMin; r <= rowMax; r++)
		{
			for (int c = colMin; c <= colMax; c++)
			{
				// Writes only where the value differs, comparing with the plain visibility flag
				// and not the incline rules.
				if (isCellVisible( c, r ) != visible)
				{
					setCellVisible( c, r, visible );
				}
			}
		}
	}

	public void setCols(final int cols)
	{
		// Changes the size only. No array is resized, so the new value must match the arrays'
		// dimensions.
		this.cols = cols;
	}

	public void setEnvironment(final Environment environment)
	{
		this.environment = environment;
	}

	public void setGameObjects(final GameObjects gameObjects)
	{
		this.gameObjects = gameObjects;
	}

	/**
	 * Sets every node to the same height and rebuilds the LUTs.
	 */
	public void setGroundHeight(final int height)
	{
		for (int i = 0; i < heightmap.length; i++)
		{
			heightmap[i] = height;
		}
		calculateLUTs();
	}

	public void setGroundHeight(final int col, final int row, final int height)
	{
		setGroundHeight( col, row, height, true );
	}

	/**
	 * Sets the four corners of one cell. Neighbouring cells share those nodes, so their slopes
	 * change too. Passing luts false lets a caller make several edits and rebuild once, with a
	 * final call that passes true.
	 */
	public void setGroundHeight(final int col, final int row, final int height, final boolean luts)
	{
		heightmap[col + row * ( cols + 1 )] = heightmap[col + 1 + row * ( cols + 1 )] = heightmap[col + ( row + 1 ) *
			( cols + 1 )] = heightmap[col + 1 + ( row + 1 ) * ( cols + 1 )] = height;
		if (luts)
		{
			calculateLUTs();
		}
	}

	public void setHeightmap(final int[] heightmap)
	{
		// Replaces the array without rebuilding the LUTs. Its length must be (cols+1)*(rows+1).
		this.heightmap = heightmap;
	}

	public void setMarble(final Marble marble)
	{
		this.marble = marble;
	}

	public void setName(final String name)
	{
		this.name = name;
	}

	public void setRows(final int rows)
	{
		this.rows = rows;
	}

	/**
	 * Stores the flag and recompiles every wall, so wall graphics are rebuilt after the change.
	 */
	public void setWallsCut(final boolean cut)
	{
		wallsCut = cut;

		FastList<Wall> list = gameObjects.walls;
		for (FastList.Node<Wall> n = list.head(), end = list.tail(); ( n = n.getNext() ) != end;)
		{
			Wall w = n.getValue();
			w.compileGraphics();
		}
	}

	public void sortGameObjects()
	{
		// Sorts every layer table, as loadLevel needs after adding objects without sorting.
		for (int i = 0; i < Constants.LAYERS; i++)
		{
			sortGameObjects( i );
		}
	}

	protected void sortGameObjects(final FastTable<GameObject> gameObjects)
	{
		gameObjects.sort();
	}

	public void sortGameObjects(final int layer)
	{
		LOG.debug( "Sorting layer {}", new Integer( layer ) );
		final FastTable<GameObject> table;
		table = this.gameObjects.layers.get(layer);
		sortGameObjects( table );
		LOG.debug( "Sorted layer." );
	}

	protected void sortMovables()
	{
		gameObjects.movables.sort();
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append(super.toString());
		builder.append(" :: ");
		builder.append(name);
		builder.append(" :: ");
		builder.append(cols);
		builder.append("x");
		builder.append(rows);
		builder.append(" :: ");
		builder.append(gameObjects.all.size());
		builder.append(" object(s).");
		return builder.toString();
	}

	/**
	 * Updates every object, then removes those flagged wantsToBeRemoved in a second pass.
	 * gameObjects.remove unlinks nodes from all, which this first loop is walking. movables are
	 * sorted again afterwards because update may have moved them.
	 */
	public void update()
	{
		updateRemovals.clear();
		FastList<GameObject> list = gameObjects.all;
		for (FastList.Node<GameObject> n = list.head(), end = list.tail(); ( n = n
			.getNext() ) != end;)
		{
			GameObject go = n.getValue();
			go.update();
			if (go.wantsToBeRemoved)
			{
				updateRemovals.addLast( go );
			}
		}

		list = updateRemovals;

		for (FastList.Node<GameObject> n = list.head(), end = list.tail(); ( n = n.getNext() ) != end;)
		{
			gameObjects.remove( n.getValue() );
		}

		gameObjects.movables.sort();
	}

	/**
	 * Recomputes the shape of the wall in this cell and in its four neighbours, for use after a
	 * wall there is added or removed. Empty cells give null and are skipped.
	 */
	public void wallCheck(final int col, final int row)
	{
		wallCheck( getWall( col, row ) );
		wallCheck( getWall( col + 1, row ) );
		wallCheck( getWall( col - 1, row ) );
		wallCheck( getWall( col, row + 1 ) );
		wallCheck( getWall( col, row - 1 ) );
	}

	/**
	 * Derives the cell from the wall's center and sets one shape bit for each neighbouring wall,
	 * then recompiles the wall's graphics. Example: walls at col+1 and at row+1 give shape 2|8 =
	 * 10.
	 */
	public void wallCheck(final Wall wall)
	{
		if (wall == null)
		{
			return;
		}

		final int col = ( wall.x - 32 / 2 ) / 32;
		final int row = ( wall.y - 32 / 2 ) / 32;

		final Wall wright = getWall( col + 1, row );
		final Wall wleft = getWall( col - 1, row );
		final Wall wup = getWall( col, row + 1 );
		final Wall wdown = getWall( col, row - 1 );

		// shape bits: 1 left, 2 right, 4 down, 8 up
		wall.shape = 0;
		if (wright != null)
		{
			wall.shape |= 2;
		}
		if (wleft != null)
		{
			wall.shape |= 1;
		}
		if (wup != null)
		{
			wall.shape |= 8;
		}
		if (wdown != null)
		{
			wall.shape |= 4;
		}

		wall.compileGraphics();
	}
}
