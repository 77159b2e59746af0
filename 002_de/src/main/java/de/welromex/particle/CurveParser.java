/*
 * Reads keyframe curves out of a DOM layer node. Each method finds the named child, walks its
 * children with the key name in document order, reads two float attributes per key and adds them
 * as a point to an Interpolation. The variants differ only in where the points go: a new curve, an
 * existing one, or two existing ones fed from the same keys.
 */
package de.welromex.particle;

import java.util.Iterator;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

public final class CurveParser {
	
	public static Interpolation loadCurve(Node node, String name,String keyName,String stringn, String valueName) throws DOMException, NumberFormatException{
	   final Interpolation curve=new Interpolation();
	   Node curveNode=DomHelper.getChild(node,name);
	   // Names match ignoring case, and getChildrenNamed throws a DOMException if the curve node
	   // has no children at all.
	   Iterator iterator= DomHelper.getChildrenNamed(curveNode,keyName).iterator();
      while(iterator.hasNext()){
   		Node keyNode=(Node) iterator.next();
   		// An attribute ending in a non-digit loses that last character first, so '50%' reads as
   		// 50.
   		float stringValue= DomHelper.getFloatAttribute(keyNode,stringn);
   		float valueValue= DomHelper.getFloatAttribute(keyNode,valueName);
   		curve.addPoint(stringValue,valueValue);
		}
      return curve;
	}
	
	public static void loadCurveInto(Node node, String name,String keyName,String stringn, Interpolation curve, String valueName) throws DOMException, NumberFormatException{
	   Node curveNode=DomHelper.getChild(node,name);
	   Iterator iterator= DomHelper.getChildrenNamed(curveNode,keyName).iterator();
      while(iterator.hasNext()){
   		Node keyNode=(Node) iterator.next();
   		float stringValue= DomHelper.getFloatAttribute(keyNode,stringn);
   		float valueValue= DomHelper.getFloatAttribute(keyNode,valueName);
   		curve.addPoint(stringValue,valueValue);
		}
	}
	public static void loadCurvePairInto(Node node, String name,String keyName,String stringn, Interpolation curve1, String valueName1,Interpolation curve2,String valueName2) throws DOMException, NumberFormatException{
	   Node curveNode=DomHelper.getChild(node,name);
	   Iterator iterator= DomHelper.getChildrenNamed(curveNode,keyName).iterator();
      while(iterator.hasNext()){
   		Node keyNode=(Node) iterator.next();
   		// The key position is read once and used for both curves, so their points sit at identical
   		// positions.
   		float stringValue= DomHelper.getFloatAttribute(keyNode,stringn);
   		float valueValue1= DomHelper.getFloatAttribute(keyNode,valueName1);
   		float valueValue2= DomHelper.getFloatAttribute(keyNode,valueName2);
   		curve1.addPoint(stringValue,valueValue1);
   		curve2.addPoint(stringValue,valueValue2);
		}
	}
}
