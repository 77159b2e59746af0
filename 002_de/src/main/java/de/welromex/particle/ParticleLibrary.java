/*
 * Loads particle emitters from an XML resource into a shared registry and hands them out by name.
 * loadLibrary parses the resource, builds a ParticleEmitter for each particleEmitter child of the
 * particleLibrary element, stores it under its name and allocates a texture for each of its
 * layers; getEmitter returns whatever that name maps to.
 */
package de.welromex.particle;

import static org.lwjgl.opengl.GL11.*;

import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.lwjgl.BufferUtils;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ParticleLibrary {
   
   /**
    * Shared across all loads: a second library adds to it, and an emitter with a name already
    * present replaces the earlier one.
    */
   private static Map emitters = new HashMap();
   private static DocumentBuilderFactory documentBuilderFactory= DocumentBuilderFactory.newInstance();

   /**
    * Returns null for a name no loaded library has registered.
    */
   public static ParticleEmitter getEmitter(String name) {
      return (ParticleEmitter) emitters.get(name);
   }

   public static void loadLibrary(String path) throws ParserConfigurationException, SAXException,
            NumberFormatException, DOMException, IOException {
      final InputStream stream = (ParticleLibrary.class.getResource(path)).openStream();
      final Document document;
      try {
         // external entities and DTDs are not resolved
         documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         // The features are set on the shared factory before each builder is made, so every parse
         // here uses them.
         final DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
         document = builder.parse(stream);
      } finally {
         // The stream is closed whether or not parsing succeeds.
         stream.close();
      }
      final Node XMLParticleLib = DomHelper.getChild(document, "particleLibrary");
      for (Iterator iterator = (DomHelper.getChildrenNamed(XMLParticleLib, "particleEmitter")).iterator(); iterator.hasNext();) {
         Node emitterNode = (Node) iterator.next();
         final ParticleEmitter emitter = new ParticleEmitter(emitterNode);
         // Emitters are registered one at a time, so if a later one fails to build, the earlier
         // ones remain in the map with their textures allocated.
         emitters.put(emitter.name, emitter);
         for (Iterator iterator_1 = emitter.particles.iterator(); iterator_1.hasNext();) {
            final EmitterLayer layer = (EmitterLayer) iterator_1.next();
            TextureTool.allocateTexture(layer.texture);
         }
      }
   }
}
