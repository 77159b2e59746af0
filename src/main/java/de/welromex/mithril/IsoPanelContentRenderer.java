package de.welromex.mithril;

/**
 * Interface for rendering content of an IsoPanel.
 */
public interface IsoPanelContentRenderer {

	/**
	 * Renders the panel content.
	 *
	 * <p>
	 * When entering this method, the focus of the panel is already applied using
	 * the parameters translationX and translationY.
	 *
	 * @param panel			The panel to render the content for.
	 * @param translationX	The x-translation based on the set focus.
	 * @param translationY	The y-translation based on the set focus.
	 */
	void renderPanelContent(IsoPanel panel, int translationX, int translationY);
}
