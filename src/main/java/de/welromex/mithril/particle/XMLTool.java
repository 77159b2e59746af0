/*
 * Reads typed attribute values and named child elements from W3C DOM nodes, and renders a node
 * tree as indented text for use in error messages. Each attribute getter first checks that the
 * node has any attributes, then that the named one exists, then validates and parses its text. On
 * failure it throws DOMException or NumberFormatException with a message that embeds the node's
 * dumpNode rendering or its toString. The child lookups scan only the direct children of the given
 * node and match names without regard to case.
 */
package de.welromex.mithril.particle;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLTool {


	/**
	 * Builds the indent as three spaces per nesting level, e.g. depth 2 gives six spaces; zero or
	 * a negative depth gives an empty string.
	 */
	private static String getTabs(int tabs) {
		String t = "";
		for (int i = 0; i < tabs; i++) {
			t += "   ";
		}
		return t;
	}

	private static String dumpNode(int depth, Node node) {
		// Whitespace-only text nodes, such as indentation between elements, render as nothing, so
		// the dump shows only meaningful content.
		if (node.getNodeType() == Node.TEXT_NODE && (node.getNodeValue() == null || node.getNodeValue().trim().length() == 0)) {
			return "";
		}
		String t = getTabs(depth) + "<" + node.getNodeName();
		if (node.hasAttributes()) {
			NamedNodeMap att = node.getAttributes();
			for (int i = 0; i < att.getLength(); i++) {
				Node attrib = att.item(i);
				t += " " + attrib.getNodeName() + "='" + attrib.getNodeValue() + "'";
			}
		}
		// Element nodes have a null DOM node value, so an element is self-closed exactly when it
		// has no children; a text node appears with its DOM name #text as the tag.
		if ((node.getNodeValue() == null || node.getNodeValue().length() == 0) && !node.hasChildNodes()) {
			t += "/>\n";
		} else {
			t += ">\n";
			if (node.getNodeValue() != null && node.getNodeValue().length() > 0) {
				// Trimming removes the indent just prepended along with the value's own
				// surrounding whitespace. No newline follows, so the closing tag continues on the
				// same line as the value.
				String nn = getTabs(depth) + node.getNodeValue();
				t += nn.trim();
			}
			if (node.hasChildNodes()) {
				NodeList list = node.getChildNodes();
				for (int i = 0; i < list.getLength(); i++) {
					t += dumpNode(depth + 1, list.item(i));
				}
			}
			t += getTabs(depth) + "</" + node.getNodeName() + ">\n";
		}
		return t;
	}

	public static String dumpNode(Node node) {
		return dumpNode(0, node);
	}

	/**
	 * Returns false both when the node has no attributes and when the named one is missing;
	 * getNamedItem matches the name exactly, including case.
	 */
	public static boolean hasAttribute(Node node, String parameter) {
		if (!node.hasAttributes()) {
			return false;
		}
		return node.getAttributes().getNamedItem(parameter) != null;
	}

	public static boolean getBooleanAttributeValue(Node node, String parameterName) throws DOMException {
		if (node.hasAttributes()) {
			Node val = node.getAttributes().getNamedItem(parameterName);
			if (val == null) {
				throw new DOMException(DOMException.NOT_FOUND_ERR, "The node " + dumpNode(node) + " does not contain the attribute '" + parameterName + "'.");
			}
			String nodeValue = val.getNodeValue();
			if (nodeValue == null) {
				throw new NumberFormatException("Impossible to parse an null string (node: " + dumpNode(node) + ", attributeName: " + parameterName + ").");
			}
			if (nodeValue.length() == 0) {
				throw new NumberFormatException("Impossible to parse an empty string (node: " + dumpNode(node) + ", attributeName: " + parameterName + ").");
			}
			// Boolean.parseBoolean yields true only for true in any letter case; any other
			// non-empty text, such as yes or 1, gives false instead of an exception.
			return Boolean.parseBoolean(nodeValue);
		} else {
			throw new DOMException(DOMException.INVALID_ACCESS_ERR, "The node " + dumpNode(node) + " does not contain any attributes.");
		}
	}

	public static int getIntegerAttributeValue(Node node, String parameterName) throws DOMException, NumberFormatException {
		if (node.hasAttributes()) {
			Node val = node.getAttributes().getNamedItem(parameterName);
			if (val == null) {
				throw new DOMException(DOMException.NOT_FOUND_ERR, "The node " + dumpNode(node) + " does not contain the attribute '" + parameterName + "'.");
			}
			String nodeValue = val.getNodeValue();
			if (nodeValue == null) {
				throw new NumberFormatException("Impossible to parse an null string (node: " + node.toString() + ", attributeName: " + parameterName + ").");
			}
			if (nodeValue.length() == 0) {
				throw new NumberFormatException("Impossible to parse an empty string (node: " + node.toString() + ", attributeName: " + parameterName + ").");
			}
			// Drops one trailing non-digit character before parsing, e.g. 12x becomes 12; only one
			// character is removed, so 12px becomes 12p and parseInt throws.
			if (!Character.isDigit(nodeValue.charAt(nodeValue.length() - 1))) {
				nodeValue = nodeValue.substring(0, nodeValue.length() - 1);
			}
			return Integer.parseInt(nodeValue);
		} else {
			throw new DOMException(DOMException.INVALID_ACCESS_ERR, "The node " + node.toString() + " does not contain any attributes.");
		}
	}

	public static float getFloatAttributeValue(Node node, String parameterName) throws DOMException, NumberFormatException {
		if (node.hasAttributes()) {
			Node val = node.getAttributes().getNamedItem(parameterName);
			if (val == null) {
				throw new DOMException(DOMException.NOT_FOUND_ERR, "The node " + dumpNode(node) + " does not contain the attribute '" + parameterName + "'.");
			}
			String nodeValue = val.getNodeValue();
			if (nodeValue == null) {
				throw new NumberFormatException("Impossible to parse an null string (node: " + dumpNode(node) + ", attributeName: " + parameterName + ").");
			}
			if (nodeValue.length() == 0) {
				throw new NumberFormatException("Impossible to parse an empty string (node: " + dumpNode(node) + ", attributeName: " + parameterName + ").");
			}
			// Uses the same single-character trim as the integer getter: 0.5f becomes 0.5, while a
			// value ending in a digit is parsed unchanged.
			if (!Character.isDigit(nodeValue.charAt(nodeValue.length() - 1))) {
				nodeValue = nodeValue.substring(0, nodeValue.length() - 1);
			}
			return Float.parseFloat(nodeValue);
		} else {
			throw new DOMException(DOMException.INVALID_ACCESS_ERR, "The node " + dumpNode(node) + " does not contain any attributes.");
		}
	}

	/**
	 * Returns the raw text without the null and empty checks of the numeric getters, so an empty
	 * attribute gives an empty string; a node with no attributes at all throws NOT_SUPPORTED_ERR
	 * here, not INVALID_ACCESS_ERR.
	 */
	public static String getStringAttributeValue(Node node, String parameterName) throws DOMException {
		if (node.hasAttributes()) {
			Node val = node.getAttributes().getNamedItem(parameterName);
			if (val == null) {
				throw new DOMException(DOMException.NOT_FOUND_ERR, "The node " + dumpNode(node) + " does not contain the attribute '" + parameterName + "'.");
			}
			return val.getNodeValue();
		} else {
			throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "The node " + dumpNode(node) + " does not contain any attributes.");
		}
	}

	/**
	 * Collects every direct child, in document order, whose node name equals nodeName ignoring
	 * case. A node with children but no match gives an empty list, while a node with no children
	 * at all throws.
	 */
	public static List<Node> getNodesWithName(Node root, String nodeName) throws DOMException {
		List<Node> nodeList = new ArrayList<Node>();
		if (!root.hasChildNodes()) {
			throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "The node " + dumpNode(root) + " does not contain any child nodes.");
		}
		NodeList childList = root.getChildNodes();
		for (int i = 0; i < childList.getLength(); i++) {
			Node item = childList.item(i);
			if (item.getNodeName().equalsIgnoreCase(nodeName)) {
				nodeList.add(item);
			}
		}
		return nodeList;
	}

	/**
	 * Returns the first direct child whose name matches ignoring case, or null when none does.
	 * Like getNodesWithName, it throws when the node has no children, so callers must handle both
	 * outcomes.
	 */
	public static Node getNodeWithName(Node root, String nodeName) throws DOMException {
		NodeList childList = root.getChildNodes();
		if (!root.hasChildNodes()) {
			throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "The node " + dumpNode(root) + " does not contain any child nodes.");
		}
		for (int i = 0; i < childList.getLength(); i++) {
			Node item = childList.item(i);
			if (item.getNodeName().equalsIgnoreCase(nodeName)) {
				return item;
			}
		}
		return null;
	}

}
