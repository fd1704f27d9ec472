package com.ibm.notes.client.ui.dialogs.internal;

import com.ibm.notes.client.ui.dialogs.DocumentAttachmentHandler;

import java.util.Properties;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Wraps one attachmentHandler extension element and forwards each call to its lazily created
 * handler. It returns null or false when the handler cannot be made.
 */
public class AttachmentDescriptor implements DocumentAttachmentHandler {

	private static final String ATT_LABEL = "label"; //$NON-NLS-1$
	private static final String ATT_CLASS = "class"; //$NON-NLS-1$
	private static final String ATT_STATUS = "status"; //$NON-NLS-1$
	
	private IConfigurationElement configElement;
	/**
	 * The description label 
	 */
	private String label; 
	/**
	 * The class id related to the extension point.
	 */
	private String classId;
	/**
	 * The text associated to the status action (if any). 
	 */
	private String statusText;
	/**
	 * The category id related to the descriptor.
	 */
	private int id;
	/**
	 * Set to true if instanciation failed once.
	 */
	private boolean failed;
	/**
	 * The executable extension that implements the action conditions and life
	 * cycle.
	 */
	private DocumentAttachmentHandler handler;

	/**
	 * Creates a new descriptor with the configuration element specified.
	 * 
	 * @param configElement
	 *            the configuration element of the extension to be created
	 */
	public AttachmentDescriptor(int catId, IConfigurationElement configElement) {
		super();
		this.configElement = configElement;
		this.id = catId;
		label = configElement.getAttribute(ATT_LABEL);
		classId = configElement.getAttribute(ATT_CLASS);
		statusText = configElement.getAttribute(ATT_STATUS);
		handler = null;		
	}

	/**
	 * Returns an executable extension. Will create an instance of the object if
	 * necessary.
	 * 
	 * @return the the executable extension
	 */
	public DocumentAttachmentHandler getHandler() {
		try {
			if (handler == null) {
				// A failed creation is never retried, so a broken extension prints one stack trace
				// rather than one per call.
				if (failed) {
					return null;
				}
				handler = (DocumentAttachmentHandler) configElement
						.createExecutableExtension(ATT_CLASS);
			}
		} catch (Throwable e) {
			failed = true;
			e.printStackTrace();
			return null;
		}
		return handler;
	}

	/**
	 * Gets the id of the category represented by this descriptor.
	 * 
	 * @return the id of this element
	 */
	public int getId() {
		return id;
	}

	/**
	 * Gets the label from this descriptor.
	 * 
	 * @return the label of this element
	 */
	public String getLabel() {
		return label;
	}
	
	/**
	 * Gets the status text from this descriptor.
	 * 
	 * @return the status text of this element
	 */
	public String getStatusText() {
		return statusText;
	}

	public String attach(Object [] o) { //perform the attachment type process

		DocumentAttachmentHandler handler = getHandler();
		if (handler == null)
			return null;
		return handler.attach(o);
	}
	
	
	public String [] getLocationList() {  //return list of locations for this extension.

		DocumentAttachmentHandler handler = getHandler();
		if (handler == null)
			return null;
		String locList [] = handler.getLocationList();
		
		if (locList == null) {
			return null;
		}
		else {  //max number of locations is 6
			// Longer lists are cut to the first MAX_LOC_NUMBER entries, for example 8 locations
			// become the first 6. Shorter lists are returned as they are.
			if (locList.length > MAX_LOC_NUMBER ) {
				String [] locs = new String[MAX_LOC_NUMBER];
				for (int i=0; i<MAX_LOC_NUMBER; i++) {
					locs[i] = locList[i];
				}
				return locs;
			}
			else {
				return locList;
			}
		}
	}
	
    public boolean locationChanged(int selIndex) {  //perform the action associated with the location list change.
    	
		DocumentAttachmentHandler handler = getHandler();
		if (handler == null)
			return false;
    	return handler.locationChanged(selIndex);
    }
    
    public Properties getExtProperties() {  //Properties for database.
    	  
		DocumentAttachmentHandler handler = getHandler();
		if (handler == null)
			return null;
    	return handler.getExtProperties();
    }
}
