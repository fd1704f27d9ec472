package com.ibm.notes.client.ui.dialogs.internal;

import com.ibm.workplace.notes.ipc.xml.util.XMLElement;
import com.ibm.workplace.notes.ipc.xml.util.XMLText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionDelta;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Singleton list of attachment handler descriptors, keyed by extension class name. Each descriptor
 * gets a numeric id that Notes uses to refer back to it.
 */
public class AttachmentRegistry {

	/**
	 * The singleton instance of AttachmentRegistry.
	 */
	private static AttachmentRegistry instance;

	/**
	 * The extension id of the attachment extension point.
	 */
	private static final String EXTENSION_ID = "com.ibm.notes.client.ui.dialogs.attachmentHandler"; //$NON-NLS-1$

	/**
	 * The singleton method that is used to retrieve the
	 * AttachmentRegistry instance.
	 * 
	 * @return the AttachmentRegistry instance
	 */
	public synchronized static AttachmentRegistry getInstance() {

		if (instance == null) {
			instance = new AttachmentRegistry();
		}
		return instance;
	}

	/**
	 * The current highest reference id.
	 */
	private int currentID = 1;

	/**
	 * The class name to id mapping.
	 */
	private HashMap ids;

	/**
	 * The list of extension descriptors.
	 */
	private List exts = new ArrayList();

	/**
	 * The AttachmentRegistry constructor. Explicity set to private, the
	 * singleton methond should be use to get a AttachmentRegistry object.
	 * 
	 * @see getInstance
	 */
	private AttachmentRegistry() {

		ids = new HashMap();

		// add a listener to the registry to capture dynamic updates
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		registry.addRegistryChangeListener(new RegistryListener(),
				Activator.PLUGIN_ID);

		// Get the configuration elements of the attachment handlers
		IConfigurationElement[] configElements = registry
				.getConfigurationElementsFor(EXTENSION_ID);

		// Process configuration elements
		buildRegistry(configElements, true);
	}

	/**
	 * Gets the element class name.
	 * 
	 * @param configurationElement
	 * @return the class name
	 */
	private String getElementClassName(IConfigurationElement configurationElement) {
		return configurationElement.getAttribute("class");
	}

	/**
	 * Method to build the descriptors and the hash map associated to them.
	 * 
	 * @param items
	 *            the items to be included in the registry
	 */
	public synchronized void buildRegistry(IConfigurationElement[] items, boolean add) {

		// Do for each element
		for (int i = 0; i < items.length; ++i) {

			// Get the class id of the handler
			String classId = getElementClassName(items[i]);

			// Now search if we have process this class before
			Integer catId = (Integer) ids.get(classId);

			// If the class is not yet known
			if (catId == null) {

				// Create an id
				Integer id = Integer.valueOf(currentID++);
				// Ids start at 1 and only increase. A removed class leaves its number unused, and
				// adding it again gives it a new one.

				// If we must add a new category to the list
				AttachmentDescriptor catDesc = new AttachmentDescriptor(id,
						items[i]);
				if (add) {
					ids.put(classId, id);
					exts.add(catDesc);
				}
			}
			// Descriptor already exist
			else {
				// If we must remove a category from the list
				if (!add) {
					// Get the descriptor
					AttachmentDescriptor catDesc = getDescriptor(catId);
					// Removal drops both the class-to-id entry and the descriptor. A repeated
					// class name with add true is ignored, so the first element wins.
					ids.remove(classId);
					exts.remove(catDesc);
				}
			}
		}
	}

	/**
	 * Registry listener. This is called every time the registry is updated.
	 */
	class RegistryListener implements IRegistryChangeListener {

		final private static String EXT_POINT = "attachmentHandler"; //$NON-NLS-1$

		public void registryChanged(IRegistryChangeEvent event) {

			// Only deltas for this plug-in's attachmentHandler point are handled. After each one,
			// the full extension list is sent to Notes again.
			IExtensionDelta[] deltas = event.getExtensionDeltas(Activator.PLUGIN_ID,
					EXT_POINT);
			for (int i = 0; i < deltas.length; i++) {

				if (deltas[i].getKind() == IExtensionDelta.ADDED) {

					// Get the configuration elements of the added extension
					IConfigurationElement[] configElements = deltas[i]
							.getExtension().getConfigurationElements();

					// Process configuration elements
					buildRegistry(configElements, true);
					tellNotes("RegisterAttachmentExtensions");

				} else {
					// Get the configuration elements of the removed extension
					IConfigurationElement[] configElements = deltas[i]
							.getExtension().getConfigurationElements();

					// Process configuration elements
					buildRegistry(configElements, false);
					tellNotes("RegisterAttachmentExtensions");
				}
			}
		}
	}

	/**
	 * Returns the list of descriptors.
	 * 
	 * @return the list of descriptors
	 */
	public synchronized AttachmentDescriptor[] getDescriptors() {

		// Return list of descriptors
		if (!exts.isEmpty()) {
			// Returns a snapshot array, or null rather than an empty array when nothing is
			// registered.
			return (AttachmentDescriptor[]) exts
					.toArray(new AttachmentDescriptor[exts.size()]);
		} else {
			return null;
		}
	}

	/**
	 * Gets the category descriptor from its id.
	 * 
	 * @param id
	 *            the id of the descriptor to be return.
	 * @return the category descriptor or <b>null</b> if unable to find it.
	 */
	public static AttachmentDescriptor getDescriptor(int id) {
		// Linear search over the snapshot. Returns null when the id is unknown or nothing is
		// registered.
		AttachmentDescriptor[] attDesc = getInstance().getDescriptors();
		if (attDesc != null) {
			// Do for each descriptor
			for (int i = 0; i < attDesc.length; i++) {
				// If the id is the one you look for
				if (attDesc[i].getId() == id) {
					return attDesc[i];
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Sends Notes every registered extension in a background job, under a child element named by
	 * requestType. Each extension carries its id, label, type 3, up to six locations and, when the
	 * handler gives properties, a send_links flag. Nothing is sent when no descriptor is
	 * registered.
	 */
	public static void tellNotes(final String requestType) {
		Job job = new Job("Attachment Extension") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				AttachmentDescriptor[] attDesc = getInstance().getDescriptors();
				if (attDesc != null) {
					String xmlString;
					XMLText request = new XMLText("request");
					XMLElement xmlr = request.addChild(requestType);

					for (int index = 0; index < attDesc.length; index++) {
						XMLElement att = xmlr.addChild("extension");
						att.addAttr("id", Integer.toString(attDesc[index].getId()));
						att.addAttr("label", attDesc[index].getLabel());
						att.addAttr("type", "3");
						String[] locs = attDesc[index].getLocationList();

						if (locs != null) {
							for (int locIndex = 0; locIndex < locs.length; locIndex++) {
								XMLElement loc = att.addChild("location");
								loc.addAttr("name", locs[locIndex]);
							}
						}
						Properties p = attDesc[index].getExtProperties();
						if (p!=null) {
							// A send_links value other than true (any case), including a missing
							// one, is sent as false.
							String sl = p.getProperty("send_links");
							if (sl!=null && sl.equalsIgnoreCase("true")) {
								att.addAttr("send_links", "true");
							}
							else {
								att.addAttr("send_links", "false");
							}
						}							
					}
					xmlString = request.toString();
					// getDispatchService can block while it polls for the service, and running in
					// a job keeps that off the caller's thread.
					Activator.getDefault().getDispatchService().postMessage(xmlString);
				} //end if descriptors
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();
	} //end methode

	/**
	 * Same message for a single descriptor, sent under UpdateAttachmentExtensionData after its
	 * location has changed.
	 */
	public static void tellNotes(final AttachmentDescriptor desc) {
		Job job = new Job("Attachment Extension") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				if (desc != null) {
					String xmlString;
					XMLText request = new XMLText("request");
					XMLElement xmlr = request.addChild("UpdateAttachmentExtensionData");

					XMLElement att = xmlr.addChild("extension");
					att.addAttr("id", Integer.toString(desc.getId()));
					att.addAttr("label", desc.getLabel());
					att.addAttr("type", "3");
					String[] locs = desc.getLocationList();

					if (locs != null) {
						for (int locIndex = 0; locIndex < locs.length; locIndex++) {
							XMLElement loc = att.addChild("location");
							loc.addAttr("name", locs[locIndex]);
						}
					}
					Properties p = desc.getExtProperties();
					if (p!=null) {
						String sl = p.getProperty("send_links");
						if (sl!=null && sl.equalsIgnoreCase("true")) {
							att.addAttr("send_links", "true");
						}
						else {
							att.addAttr("send_links", "false");
						}
					} 
					xmlString = request.toString();
					Activator.getDefault().getDispatchService().postMessage(xmlString);
				} //end if descriptor
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();
	} //end methode
}
