package de.welromex.mithril.gui;

/**
 * Enlargement effect.
 */
public class EnlargeEffect extends TransitionEffect {
    /**
     * Flag controlling whether this effect will also alter the opacity of an affected menu.
     */
    private boolean fade;
    
    /**
     * Create an enlargement effect.
     * @param fade 	whether this effect acts as a scale-fade effect
     */
    public EnlargeEffect(boolean fade) {
        this.fade = fade;
    }
    
    @Override
    public void update(float progress) {
        super.update(progress);
        
        if (this.fade) {
            // Opacity follows progress directly, from transparent at 0 to opaque at 1.
            this.opacity = progress;
        }
        // Drawn at twice the size at progress 0 and at normal size at 1. For example, 0.25 gives
        // 1.75.
        this.scaling = 2.0f - progress;
    }
    
}
