package de.welromex.mithril;

/**
 * Callbacks driven by Mithril. rendererInit receives the instance first. The screenshot pair
 * brackets each capture, and rendererDispose comes at shutdown.
 */
public interface Renderer {
    
    /**
     * Called by Mithril after a screenshot has been taken.
     */
    void rendererAfterScreenshot();
    
    /**
     * Called by Mithril before a screenshot will be taken.
     */
    void rendererBeforeScreenshot();
    
    /**
     * Called by Mithril on shutdown.
     */
    void rendererDispose();
    
    /**
     * Called by Mithril on initialization.
     * 
     * @param m the current Mithril instance.
     */
    void rendererInit(Mithril m);

    /**
     * Called by Mithril to render the world.
     */
    void rendererRender();
}
