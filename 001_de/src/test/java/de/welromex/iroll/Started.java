package de.welromex.iroll;

import de.welromex.mithril.particle.ParticleEffectsManager;

import org.lwjgl.opengl.Display;

/**
 * Test helper: what the program does before a level is loaded (unpack, GL context, particles).
 */
public class Started {

    public static void start() throws Exception {
        if (!Display.isCreated()) {
            Unpacker.unpack();
            Display.create();
            ParticleEffectsManager.loadEffectsResource("/resources/particles/particles.xml");
        }
    }
}
