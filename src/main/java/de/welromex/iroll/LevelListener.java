/*
 * Callbacks that report level rendering progress, per rendered layer and for the whole level, with
 * layer counts.
 */
package de.welromex.iroll;

public interface LevelListener {

public abstract void levelLayerRendered(Level level, int layerToRender, int renderedLayers, int maxLayers);

public abstract void levelRendered(Level level, int renderedLayers, int maxLayers);

}  // of public interface LevelListener
