package de.welromex.mithril.sprite;

import static org.junit.Assert.assertEquals;

import de.welromex.iroll.ResourceManager;
import de.welromex.iroll.Started;
import de.welromex.iroll.StillSpriteDataResource;

import org.junit.Test;

/**
 * A HUD sprite drawn from a region of the HUD sheet.
 */
public class HudRegionTest {

    @Test
    public void regionMapsToItsTextureCoordinates() throws Exception {
        Started.start();
        // The time panel is the region (0, 64, 160, 64) of the 256 by 128 sheet.
        StillSpriteData time = ResourceManager.get(StillSpriteDataResource.HUD_TIME);
        assertEquals(160, time.getWidth());
        assertEquals(64, time.getHeight());
        assertEquals(0f, time.minS, 1e-6f);
        assertEquals(0.625f, time.maxS, 1e-6f);
        assertEquals(0.5f, time.minT, 1e-6f);
        assertEquals(1f, time.maxT, 1e-6f);
    }
}
