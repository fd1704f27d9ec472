package com.ibm.workplace.notes.ipc.xml.util;

/**
 * Stand-in of the client's XML text: the root element of a message.
 */
public class XMLText extends XMLElement {

	public XMLText(String name) {
		super(name);
	}
}
