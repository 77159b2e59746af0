/*
 * Indexes the LevelObjects of a Level2 in many parallel lists, so each game system can walk only
 * the objects it needs. addObject and removeObject classify objects the same way. Hazards go to
 * the sorted overlays table. Other objects go to one per-class list chosen by exact class, plus
 * the per-layer table chosen by getLayer. Flag checks (primaryBehavior, movable, active,
 * destructible, blocking) add further lists. An object's flags must read the same at removal as at
 * adding, or removal looks in different lists.
 */
package de.welromex.iroll;

import de.welromex.iroll.entities.CyanMarker;
import de.welromex.iroll.entities.CrateTarget;
import de.welromex.iroll.entities.ElectricBumper;
import de.welromex.iroll.entities.Forcefield;
import de.welromex.iroll.entities.MemoryTile;
import de.welromex.iroll.entities.MoneyPickup;
import de.welromex.iroll.entities.PlasticBumper;
import de.welromex.iroll.entities.CornerShadow;
import de.welromex.iroll.entities.Teleporter;

import javolution.util.FastList;
import javolution.util.FastTable;

public final class ObjectRegistry {

	private Level2 level;
	public final FastList allObjects;
	public final FastList dynamicObjects;
	public final FastList updatable;
	public final FastList walls;
	public final FastList collidable;
	public final FastList enemies;
	public final FastList bullets;
	public final FastList missiles;
	public final FastList pickups;
	public final FastList crates;
	public final FastList drawable;
	public final FastTable overlays;
	public final FastList shadows;
	/**
	 * Holds three FastTables, one per layer index returned by getLayer, each kept sorted by
	 * Level2.helper.
	 */
	public final FastTable objectsByType;

	private FastList attached;
	private FastList detached;
	private FastList flagged;
	private FastList others;

	ObjectRegistry(final Level2 level) {
		this.level = level;
		this.allObjects = new FastList(10000);
		this.dynamicObjects = new FastList(1000);
		this.enemies = new FastList(100);
		this.drawable = new FastList(10000);
		this.overlays = new FastTable(100);
		this.overlays.setValueComparator(Level2.helper);
		this.attached = new FastList(10000);
		this.detached = new FastList(10000);
		this.updatable = new FastList(5000);
		this.shadows = new FastList(10000);
		this.collidable = new FastList(1000);
		this.objectsByType = new FastTable(3);
		this.walls = new FastList(10000);
		this.bullets = new FastList(100);
		this.missiles = new FastList(100);
		this.pickups = new FastList(100);
		this.crates = new FastList(5000);
		this.flagged = new FastList(20);
		this.others = new FastList(20);

		for (int i = 0; i < 3; i++) {
			final FastTable newObjects = new FastTable(10000);
			newObjects.setValueComparator(Level2.helper);
			this.objectsByType.addLast(newObjects);
		}
	}

	public final boolean addObject(final LevelObject obj, final boolean flush) {
		this.allObjects.add(obj);
		// The layer table is looked up through the level's registry before the hazard test, but it
		// is filled only for objects that are not hazards.
		final FastTable objectsOfSameLayer = (FastTable) this.level.layers.objectsByType.get(obj.getLayer());
		if (obj.isHazard()) {
			// Hazards skip the per-class list and the layer table, and the overlays are re-sorted
			// at once.
			this.overlays.add(obj);
			this.level.sortObjects();
		} else {
			// Matches the exact class, so a subclass lands in no per-class list; this mapping ties
			// MoneyPickup to crates, which Maze relies on when it casts entries of crates.
			if (obj.getClass() == PlasticBumper.class) {
				this.walls.add(obj);
			} else if (obj.getClass() == CornerShadow.class) {
				this.shadows.add(obj);
			} else if (obj.getClass() == CrateTarget.class) {
				this.enemies.add(obj);
			} else if (obj.getClass() == Forcefield.class) {
				this.bullets.add(obj);
			} else if (obj.getClass() == ElectricBumper.class) {
				this.missiles.add(obj);
			} else if (obj.getClass() == MemoryTile.class) {
				this.pickups.add(obj);
			} else if (obj.getClass() == MoneyPickup.class) {
				this.crates.add(obj);
			} else if (obj.getClass() == Teleporter.class) {
				this.flagged.add(obj);
			} else if (obj.getClass() == CyanMarker.class) {
				this.others.add(obj);
			}
			objectsOfSameLayer.add(obj);
		}
		// Each object goes into exactly one of attached or detached, split on primaryBehavior.
		if (obj.primaryBehavior != null) {
			this.attached.add(obj);
		} else {
			this.detached.add(obj);
		}
		if (obj.isMovable()) {
			this.dynamicObjects.add(obj);
		}
		if (obj.isActive()) {
			this.collidable.add(obj);
		}
		if (obj.isDestructible()) {
			this.updatable.add(obj);
		}
		if (obj.isBlocking()) {
			this.drawable.add(obj);
		}
		// Always returns true and never checks for duplicates, so an object added twice is listed
		// twice.
		return true;
	}

	public final boolean removeObject(final LevelObject obj) {
		// Clears the object's level link before removing it from the lists.
		obj.level = null;
		// Mirrors addObject's branching, so it removes from the lists the object was added to only
		// when its flags are unchanged.
		if (obj.isHazard()) {
			this.overlays.remove(obj);
		} else {
			if (obj.getClass() == PlasticBumper.class) {
				this.walls.remove(obj);
			} else if (obj.getClass() == CornerShadow.class) {
				this.shadows.remove(obj);
			} else if (obj.getClass() == CrateTarget.class) {
				this.enemies.remove(obj);
			} else if (obj.getClass() == Forcefield.class) {
				this.bullets.remove(obj);
			} else if (obj.getClass() == ElectricBumper.class) {
				this.missiles.remove(obj);
			} else if (obj.getClass() == MemoryTile.class) {
				this.pickups.remove(obj);
			} else if (obj.getClass() == MoneyPickup.class) {
				this.crates.remove(obj);
			} else if (obj.getClass() == Teleporter.class) {
				this.flagged.remove(obj);
			} else if (obj.getClass() == CyanMarker.class) {
				this.others.remove(obj);
			}
			final FastTable objectsOfSameLayer = (FastTable) this.objectsByType.get(obj.getLayer());
			objectsOfSameLayer.remove(obj);
		}
		if (obj.primaryBehavior != null) {
			this.attached.remove(obj);
		} else {
			this.detached.remove(obj);
		}
		if (obj.isMovable()) {
			this.dynamicObjects.remove(obj);
		}
		if (obj.isActive()) {
			this.collidable.remove(obj);
		}
		if (obj.isDestructible()) {
			this.updatable.remove(obj);
		}
		if (obj.isBlocking()) {
			this.drawable.remove(obj);
		}
		// The result only reports whether allObjects held the object; the results from the other
		// lists are dropped.
		return allObjects.remove(obj);
	}

}
