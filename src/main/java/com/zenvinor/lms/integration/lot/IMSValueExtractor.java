/*
 * Walks a DOM tree depth-first to pull text values and course item links out of IMS-style manifest
 * XML. processFirstValue finds the first node with a given name and stores its text in the value
 * field, which getValue reads back. generateLOS first collects resource identifier-to-href pairs
 * into a Hashtable, then turns each item that references a resource into an LO built from the
 * item's title and the resolved href.
 */
package com.zenvinor.lms.integration.lot;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IMSValueExtractor {

	/**
	 * Set only on a successful search and never cleared, so after a failed search getValue still
	 * returns an earlier result, or null if no search has succeeded.
	 */
	String value;

	
	/**
	* Search the n level deep document for the first occurance of
	* the nodeName/tagName.  If the first occurance is a null value, search
	* its langstring children for the first #text node and take that value.	
	*/
	public boolean processFirstValue(String nodeName, Node node) {
		if (node.getNodeName().equals(nodeName)) {
			if (node.getNodeValue() != null) {
				value = node.getNodeValue();
				return true;
			} else {
				// The search ends at the first name match even when this returns false; later
				// matches elsewhere in the tree are not tried.
				return processLangString(node);
			}		
		}
		NodeList childNodes = node.getChildNodes();
		for (int nx = 0;nx < childNodes.getLength(); nx++) {
			if (processFirstValue(nodeName, childNodes.item(nx))) return true;
		}
		return false;		
	}
	
	private boolean processLangString(Node node) {
		if (node.getNodeName().equals("langstring")) {
			// Text nodes carry a non-null node value, so this takes the first #text descendant of
			// the langstring. If that langstring has none, the parent loop moves on to the next
			// langstring.
			return processFirstValue("#text", node);
		}
		NodeList childNodes = node.getChildNodes();
		for (int nx = 0;nx < childNodes.getLength(); nx++) {
			if (processLangString(childNodes.item(nx))) return true;
		}
		return false;						
	}
	
	public String getValue() {
		return value;
	}
	
	
	private void processAllResources(Node node, Hashtable resourceTable) {
		if (node.getNodeName().equals("resource")) {
			String href = getAttribute(node, "href");
			// Hashtable rejects null keys and values, so a resource with no identifier or no href
			// throws NullPointerException here.
			resourceTable.put(getAttribute(node, "identifier"), href);
		}
		NodeList childNodes = node.getChildNodes();
		for (int nx = 0;nx < childNodes.getLength(); nx++) {
			processAllResources(childNodes.item(nx), resourceTable);
		}
	}
	
	
	public Vector generateLOS(Node node) {
		Vector returnVector = new Vector();
		Hashtable resourceTable = new Hashtable();
		// The resource pass must finish before items are resolved, so that items can find
		// resources that appear after them in the tree.
		processAllResources(node,resourceTable);
		processAllItems(node,returnVector,resourceTable);
		return returnVector;
	}
	
	private void processAllItems(Node node, Vector returnVector, Hashtable resourceTable) {
		if (node.getNodeName().equals("item")) {
			String title = getAttribute(node,"title");			
			String href = getAttribute(node,"identifierref");
			if (href != null) {
				// An identifierref with no matching resource gives a null URL; the item is still
				// added.
				String url = (String)resourceTable.get(href);
				returnVector.addElement(new LO("",title,url));
			}
		}
		NodeList childNodes = node.getChildNodes();
		for (int nx = 0;nx < childNodes.getLength(); nx++) {
			processAllItems(childNodes.item(nx), returnVector, resourceTable);
		}
	}

	
	private String getAttribute(Node node, String attributeKey) {
		Node attributesNode = null;
		if ((attributesNode = node.getAttributes().getNamedItem(attributeKey)) == null) return null;
		return attributesNode.getNodeValue();
	}
}
