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

/**
 * Global registry of emitters loaded from XML, keyed by emitter name.
 */
public class ParticleLibrary {
   
   /**
    * A later emitter with the same name replaces the earlier one.
    */
   private static Map emitters = new HashMap();
   private static DocumentBuilderFactory documentBuilderFactory= DocumentBuilderFactory.newInstance();

   /**
    * Returns null for a name that no loaded library defined.
    */
   public static ParticleEmitter getEmitter(String name) {
      return (ParticleEmitter) emitters.get(name);
   }

   /**
    * Parses a classpath XML library, registers each particleEmitter under particleLibrary, and
    * uploads one GL texture per layer. It needs a current GL context.
    */
   public static void loadLibrary(String path) throws ParserConfigurationException, SAXException,
            NumberFormatException, DOMException, IOException {
      final InputStream stream = (ParticleLibrary.class.getResource(path)).openStream();
      // external entities and DTDs are not resolved
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      final DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
      final Document document = builder.parse(stream);
      final Node XMLParticleLib = DomHelper.getChild(document, "particleLibrary");
      for (Iterator iterator = (DomHelper.getChildrenNamed(XMLParticleLib, "particleEmitter")).iterator(); iterator.hasNext();) {
         Node emitterNode = (Node) iterator.next();
         final ParticleEmitter emitter = new ParticleEmitter(emitterNode);
         // The emitter is registered before its textures are uploaded, so a failed upload leaves
         // it in the map.
         emitters.put(emitter.name, emitter);
         for (Iterator iterator_1 = emitter.particles.iterator(); iterator_1.hasNext();) {
            final EmitterLayer layer = (EmitterLayer) iterator_1.next();
            ImageTexture newImageTexture= layer.texture;
            int textureTarget= GL_TEXTURE_2D;
            int textureWrapS= GL_CLAMP;
            int textureWrapT= GL_CLAMP;
            // A LINEAR min filter lets this single-level texture be used without mipmaps.
            int textureMinFilter= GL_LINEAR;
            int textureMagFilter= GL_LINEAR;
            int textureInternalFormat = GL_RGBA;
            int textureBorder= 0;

            // The id is set on the texture before bind, so bind targets the new GL name.
            IntBuffer tmp= BufferUtils.createIntBuffer(1);
            glGenTextures(tmp);
            newImageTexture.setTextureId(tmp.get(0));//pin textureId to the Texture instance

            // The parameter and image calls below apply to whatever texture is bound, so this bind
            // must come first.
            newImageTexture.bind();
            newImageTexture.prepare();
            newImageTexture.copyPixels();
            int pixFormat;

            // The source pixel format follows the image's alpha, while the internal format stays
            // RGBA either way.
            if(newImageTexture.getImage().getColorModel().hasAlpha()){
               pixFormat= GL_RGBA;
            }else{
               pixFormat= GL_RGB;
            }
            glTexParameteri(textureTarget,GL_TEXTURE_WRAP_S,textureWrapS);
            glTexParameteri(textureTarget,GL_TEXTURE_WRAP_T,textureWrapT);
            glTexParameteri(textureTarget,GL_TEXTURE_MIN_FILTER,textureMinFilter);
            glTexParameteri(textureTarget,GL_TEXTURE_MAG_FILTER,textureMagFilter);
            glTexImage2D(textureTarget,textureBorder,textureInternalFormat,newImageTexture.getWidth(),newImageTexture.getHeight(),textureBorder,pixFormat,GL_UNSIGNED_BYTE,newImageTexture.getBuffer());
         }
      }
   }
}
