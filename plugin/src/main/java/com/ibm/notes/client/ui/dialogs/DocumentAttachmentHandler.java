package com.ibm.notes.client.ui.dialogs;

import java.util.Properties;

/**
 * The handler that is registered with ibm notes and which performs the specifiv attachment type actions. 
 */
public interface DocumentAttachmentHandler {

	/**
	 * Location lists longer than this are cut by AttachmentDescriptor to their first six entries.
	 */
	int MAX_LOC_NUMBER = 6;

	String [] getLocationList();
	
	String attach(Object [] o); //perform attachment type actions, return inline html if any.
	
	boolean locationChanged(int selIndex);
	
	Properties getExtProperties();
}
