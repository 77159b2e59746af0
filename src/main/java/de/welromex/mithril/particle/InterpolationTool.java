/*
 * Fills Interpolation curves from XML: each overload finds the named data node under rootNode,
 * walks its child elements of the container name and puts one point per element, reading the key
 * attribute and one value attribute per curve. With two or three curves every curve gets the same
 * key from each element, so their keys stay aligned.
 */
package de.welromex.mithril.particle;

import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

public class InterpolationTool {

	public static Interpolation buildInterpolation( Node rootNode, String dataNodeName, String xmlKeyContainerName, String xmlKeyName,
			String xmlValueName )
			throws DOMException, NumberFormatException {
		// A new Interpolation already holds 0=0, so the result keeps that point unless the XML
		// gives key 0.
		Interpolation newInterpolation = new Interpolation();
		Node dataNode = XMLTool.getNodeWithName( rootNode, dataNodeName );
		List<Node> keyList = XMLTool.getNodesWithName( dataNode, xmlKeyContainerName );

		for ( Node n : keyList ) {
			float key = XMLTool.getFloatAttributeValue( n, xmlKeyName );
			float value = XMLTool.getFloatAttributeValue( n, xmlValueName );
			newInterpolation.put( key, value );
		}

		return newInterpolation;
	}

	/**
	 * Adds to the caller's interpolation without clearing it; an element whose key is already
	 * present overwrites that value.
	 */
	public static void buildInterpolation( Node rootNode, String dataNodeName, String xmlKeyContainerName, String xmlKeyName, Interpolation interpolation,
			String xmlValueName )
			throws DOMException, NumberFormatException {
		Node dataNode = XMLTool.getNodeWithName( rootNode, dataNodeName );
		List<Node> keyList = XMLTool.getNodesWithName( dataNode, xmlKeyContainerName );

		for ( Node n : keyList ) {
			float key = XMLTool.getFloatAttributeValue( n, xmlKeyName );
			float value = XMLTool.getFloatAttributeValue( n, xmlValueName );
			interpolation.put( key, value );
		}
	}

	public static void buildInterpolation( Node rootNode, String dataNodeName, String xmlKeyContainerName, String xmlKeyName, Interpolation firstInterpolation,
			String firstXmlValueName,
			Interpolation secondInterpolation, String secondXmlValueName ) throws DOMException, NumberFormatException {
		Node dataNode = XMLTool.getNodeWithName( rootNode, dataNodeName );
		List<Node> keyList = XMLTool.getNodesWithName( dataNode, xmlKeyContainerName );

		for ( Node n : keyList ) {
			// The key is read once per element and shared by both curves.
			float key = XMLTool.getFloatAttributeValue( n, xmlKeyName );
			float firstValue = XMLTool.getFloatAttributeValue( n, firstXmlValueName );
			float secondValue = XMLTool.getFloatAttributeValue( n, secondXmlValueName );
			firstInterpolation.put( key, firstValue );
			secondInterpolation.put( key, secondValue );
		}
	}

	public static void buildInterpolation( Node rootNode, String dataNodeName, String xmlKeyContainerName, String xmlKeyName, Interpolation firstInterpolation,
			String firstXmlValueName,
			Interpolation secondInterpolation, String secondXmlValueName, Interpolation thirdInterpolation, String thirdXmlValueName ) throws DOMException,
			NumberFormatException {
		Node dataNode = XMLTool.getNodeWithName( rootNode, dataNodeName );
		List<Node> keyList = XMLTool.getNodesWithName( dataNode, xmlKeyContainerName );

		// Elements are applied in document order, so for a repeated key the last element wins in
		// every curve.
		for ( Node n : keyList ) {
			float key = XMLTool.getFloatAttributeValue( n, xmlKeyName );
			float firstValue = XMLTool.getFloatAttributeValue( n, firstXmlValueName );
			float secondValue = XMLTool.getFloatAttributeValue( n, secondXmlValueName );
			float thirdValue = XMLTool.getFloatAttributeValue( n, thirdXmlValueName );
			firstInterpolation.put( key, firstValue );
			secondInterpolation.put( key, secondValue );
			thirdInterpolation.put( key, thirdValue );
		}
	}
}
