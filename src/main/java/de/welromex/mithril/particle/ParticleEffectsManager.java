/*
 * Keeps a process-wide registry of emitter data by name, filled from XML documents whose
 * particleLibrary element holds particleEmitter elements. Each load parses the document with the
 * shared factory, builds one ParticleEmitterData per emitter, stores it under its own name and
 * hands it to SimpleOpenGLRenderer.initialize. Loads add to the registry and never clear it, and a
 * repeated name replaces the earlier entry.
 */
package de.welromex.mithril.particle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ParticleEffectsManager {
	/**
	 * Static HashMap shared by all callers with no locking.
	 */
	private static Map<String, ParticleEmitterData> emitters = new HashMap<String, ParticleEmitterData>();
	private static DocumentBuilderFactory factory = createFactory();

	/**
	 * Creates the document builder factory with external entities and DTDs disabled.
	 */
	private static DocumentBuilderFactory createFactory() {
		DocumentBuilderFactory newFactory = DocumentBuilderFactory.newInstance();
		try {
			// If the parser rejects one of these features, the remaining calls in this block are
			// skipped and its defaults stay in force.
			newFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			newFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			newFactory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
		} catch ( ParserConfigurationException e ) {
			// parser does not support these features, keep its defaults
		}
		newFactory.setXIncludeAware( false );
		newFactory.setExpandEntityReferences( false );
		return newFactory;
	}

	public static void buildEffects( Node rootNode ) throws NumberFormatException, DOMException, IOException {
		List<Node> emitterNodes = XMLTool.getNodesWithName( rootNode, "particleEmitter" );
		for ( Node emitterNode : emitterNodes ) {
			ParticleEmitterData data = new ParticleEmitterData( emitterNode );
			emitters.put( data.getName(), data );
			// Runs after the data is stored, so the entry stays registered even if initialization
			// throws.
			SimpleOpenGLRenderer.initialize( data );
		}
	}

	public static ParticleEmitterData getEmitterData( String name ) {
		return emitters.get( name );
	}

	/**
	 * This and getLoadedEmitterNames return views backed by the map, so later loads show up in
	 * them.
	 */
	public static Collection<ParticleEmitterData> getLoadedEmitterDatas() {
		return emitters.values();
	}

	public static Set<String> getLoadedEmitterNames() {
		return emitters.keySet();
	}

	public static void loadEffectsFile( File file ) throws ParserConfigurationException, SAXException, NumberFormatException, DOMException,
			IOException {
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse( file );
		Node emitterLibrary = XMLTool.getNodeWithName( document, "particleLibrary" );

		buildEffects( emitterLibrary );
	}

	public static void loadEffectsResource( String resourceName ) throws ParserConfigurationException, SAXException, NumberFormatException, DOMException,
			IOException {
		InputStream stream = ParticleEffectsManager.class.getResource( resourceName ).openStream();
		// The finally block closes the resource stream whether or not parsing succeeds.
		try {
			loadEffectsStream( stream );
		} finally {
			stream.close();
		}
	}

	public static void loadEffectsStream( InputStream stream ) throws ParserConfigurationException, SAXException, NumberFormatException, DOMException,
			IOException {
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse( stream );
		Node emitterLibrary = XMLTool.getNodeWithName( document, "particleLibrary" );

		buildEffects( emitterLibrary );
	}
}
