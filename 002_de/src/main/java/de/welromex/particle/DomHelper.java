/*
 * Static helpers for reading a W3C DOM tree: finding children by name, testing for and parsing
 * attributes, and dumping a node as indented XML text. The attribute getters throw rather than
 * return a default: a DOMException when the node has no attributes or lacks the named one, and,
 * for the boolean and numeric getters, a NumberFormatException on a null or empty value. The
 * private XML dump only feeds those exception messages.
 */
package de.welromex.particle;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class DomHelper {
   
   /**
    * Three spaces per level; depth 2 gives six spaces, depth 0 an empty string.
    */
   private static String indent(final int depth) {
      String indentation = "";
      for(int i = 0; i < depth; i++) {
         indentation += "   ";
      }
      return indentation;
   }

   /**
    * Renders a node and its subtree recursively, attributes as name='value' in the order the
    * attribute map returns them. Example: a key element with frameNum='0' and value='5' and no
    * children becomes "<key frameNum='0' value='5'/>" plus a newline.
    */
   private static String toXml(final int depth, final Node node) {
      // Whitespace-only text nodes, such as line breaks between elements, produce nothing.
      if(node.getNodeType() == Node.TEXT_NODE && (node.getNodeValue() == null || node.getNodeValue().trim().length() == 0)) return "";

      String string = indent(depth) + "<" + node.getNodeName();
      if(node.hasAttributes()) {
         final NamedNodeMap attributes = node.getAttributes();
         for(int i = 0 ; i < attributes.getLength() ; i++) {
            final Node attribute = attributes.item(i);
            string += " " + attribute.getNodeName() + "='" + attribute.getNodeValue() + "'";
         }
      }

      if(node.getNodeValue() != null && node.getNodeValue().length() != 0 || node.hasChildNodes()) {
         string += ">\n";

         // Elements have a null value under DOM, so this branch serves text, comment and similar
         // nodes; the trim removes the indent just added, so the text sits flush and its closing
         // tag follows on the same line.
         if(node.getNodeValue() != null && node.getNodeValue().length() > 0) {
            string += (indent(depth) + node.getNodeValue()).trim();
         }

         if(node.hasChildNodes()) {
            final NodeList nodeList = node.getChildNodes();
            for(int i = 0; i < nodeList.getLength(); i++) {
               string += toXml(depth + 1, nodeList.item(i));
            }
         }

         string += indent(depth) + "</" + node.getNodeName() + ">\n";
      }
      else {
         string += "/>\n";
      }

      return string;
   }
   
   /**
    * Returns false both for a node with no attributes and for one lacking this name.
    */
   public static boolean hasAttribute(final Node node, final String attributeName) {
      if(!node.hasAttributes()) return false;
      final NamedNodeMap attributes = node.getAttributes();
      final Node attribute = attributes.getNamedItem(attributeName);
      if(attribute != null) return true;
      return false;
   }

   /**
    * Boolean.parseBoolean yields true only for 'true' in any letter case; any other non-empty
    * value, such as 'yes' or '1', gives false rather than an error.
    */
   public static boolean getBooleanAttribute(final Node node, final String attributeName) throws DOMException {
      if(node.hasAttributes()) {
         final Node attribute = node.getAttributes().getNamedItem(attributeName);
         // Attributes present but not this one gives NOT_FOUND_ERR; no attributes at all gives
         // INVALID_ACCESS_ERR below.
         if(attribute == null) {
            throw new DOMException(DOMException.NOT_FOUND_ERR, "The node " + toXml(0, node) + " does not contain the attribute '" + attributeName + "'.");
         }
         else {
            final String nodeValue = attribute.getNodeValue();
            if(nodeValue == null) {
               throw new NumberFormatException("Impossible to parse an null string (node: " + toXml(0, node) + ", attributeName: " + attributeName + ").");
            }
            else if(nodeValue.length() == 0) {
               throw new NumberFormatException("Impossible to parse an empty string (node: " + toXml(0, node) + ", attributeName: " + attributeName + ").");
            }
            else {
               return Boolean.parseBoolean(nodeValue);
            }
         }
      }
      else {
         throw new DOMException(DOMException.INVALID_ACCESS_ERR, "The node " + toXml(0, node) + " does not contain any attributes.");
      }
   }

   public static int getIntAttribute(final Node node, final String attributeName) throws DOMException, NumberFormatException {

      if(node.hasAttributes()) {
         final Node attribute = node.getAttributes().getNamedItem(attributeName);
         if(attribute == null) {
            throw new DOMException(DOMException.NOT_FOUND_ERR, "The node " + toXml(0, node) + " does not contain the attribute '" + attributeName + "'.");
         }
         else {
            // Example: '30%' parses as 30, while '12px' becomes '12p' and fails, since only one
            // trailing character is dropped.
            final String nodeValue = attribute.getNodeValue();
            if(nodeValue == null) {
               // Messages here use node.toString(), not the XML dump the other getters build.
               throw new NumberFormatException("Impossible to parse an null string (node: " + node.toString() + ", attributeName: " + attributeName + ").");
            }
            else if(nodeValue.length() == 0) {
               throw new NumberFormatException("Impossible to parse an empty string (node: " + node.toString() + ", attributeName: " + attributeName + ").");
            }
            else {
               // a trailing non-digit character (a unit suffix) is dropped before parsing
               return Integer.parseInt(Character.isDigit(nodeValue.charAt(nodeValue.length() - 1)) ? nodeValue : nodeValue.substring(0, nodeValue.length() - 1));
            }
         }
      }
      else {
         throw new DOMException(DOMException.INVALID_ACCESS_ERR, "The node " + node.toString() + " does not contain any attributes.");
      }

   }

   public static float getFloatAttribute(final Node node, final String attributeName) throws DOMException, NumberFormatException {

      if(node.hasAttributes()) {
         final Node attribute = node.getAttributes().getNamedItem(attributeName);
         if(attribute == null) {
            throw new DOMException(DOMException.NOT_FOUND_ERR, "The node " + toXml(0, node) + " does not contain the attribute '" + attributeName + "'.");
         }
         else {
            final String nodeValue = attribute.getNodeValue();
            if(nodeValue == null) {
               throw new NumberFormatException("Impossible to parse an null string (node: " + toXml(0, node) + ", attributeName: " + attributeName + ").");
            }
            else if(nodeValue.length() == 0) {
               throw new NumberFormatException("Impossible to parse an empty string (node: " + toXml(0, node) + ", attributeName: " + attributeName + ").");
            }
            else {
               // Same one-character trim as the int getter: '0.5%' reads as 0.5, and '2' stays
               // 2.0.
               return Float.parseFloat(Character.isDigit(nodeValue.charAt(nodeValue.length() - 1)) ? nodeValue : nodeValue.substring(0, nodeValue.length() - 1));
            }
         }
      }
      else {
         throw new DOMException(DOMException.INVALID_ACCESS_ERR, "The node " + toXml(0, node) + " does not contain any attributes.");
      }
   }

   /**
    * Returns the value unchanged, with no null or empty check; a node without attributes raises
    * NOT_SUPPORTED_ERR here, not INVALID_ACCESS_ERR.
    */
   public static String getStringAttribute(final Node node, final String attributeName) throws DOMException {
      if(node.hasAttributes()) {
         final Node attribute = node.getAttributes().getNamedItem(attributeName);
         if(attribute == null) {
            throw new DOMException(DOMException.NOT_FOUND_ERR, "The node " + toXml(0, node) + " does not contain the attribute '" + attributeName + "'.");
         }
         else {
            return attribute.getNodeValue();
         }
      }
      else {
         throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "The node " + toXml(0, node) + " does not contain any attributes.");
      }
   }

   /**
    * Collects each direct child, of any node type, whose name matches ignoring case, into a new
    * list in document order; no match gives an empty list, but a node with no children throws
    * NOT_SUPPORTED_ERR.
    */
   @SuppressWarnings("unchecked")
   public static List getChildrenNamed(final Node node, final String name) throws DOMException {

      final ArrayList nodes = new ArrayList();

      if(!node.hasChildNodes()) throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "The node " + toXml(0, node) + " does not contain any child nodes.");

      final NodeList children = node.getChildNodes();

      for(int i = 0; i < children.getLength(); i++) {
         final Node child = children.item(i);
         if(child.getNodeName().equalsIgnoreCase(name)) {
            nodes.add(child);
         }
      }
      return nodes;
   }

   /**
    * Returns the first direct child whose name matches ignoring case, or null when none does; a
    * node with no children throws instead.
    */
   public static Node getChild(final Node node, final String name) throws DOMException {

      final NodeList children = node.getChildNodes();
      if(!node.hasChildNodes()) throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "The node " + toXml(0, node) + " does not contain any child nodes.");

      else {
         for(int i = 0; i < children.getLength(); i++) {
            final Node child = children.item(i);
            if(child.getNodeName().equalsIgnoreCase(name)) {
               return child;
            }
         }
      }
      return null;
   }
}
