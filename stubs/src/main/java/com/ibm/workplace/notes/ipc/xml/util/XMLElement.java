package com.ibm.workplace.notes.ipc.xml.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of the client's XML element: a name, attributes in the order added, and child elements.
 * toString gives the element as XML text.
 */
public class XMLElement {

	private final String name;

	private final Map<String, String> attrs = new LinkedHashMap<>();

	private final List<XMLElement> children = new ArrayList<>();

	public XMLElement(String name) {
		this.name = name;
	}

	public XMLElement addChild(String childName) {
		XMLElement child = new XMLElement(childName);
		children.add(child);
		return child;
	}

	public void addAttr(String attrName, String value) {
		attrs.put(attrName, value);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("<").append(name); //$NON-NLS-1$
		attrs.forEach((k, v) -> sb.append(' ').append(k).append("=\"").append(escape(v)).append('"')); //$NON-NLS-1$
		if (children.isEmpty()) {
			return sb.append("/>").toString(); //$NON-NLS-1$
		}
		sb.append('>');
		children.forEach(sb::append);
		return sb.append("</").append(name).append('>').toString(); //$NON-NLS-1$
	}

	private static String escape(String v) {
		return String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}
}
