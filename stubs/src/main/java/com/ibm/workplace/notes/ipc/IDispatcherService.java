package com.ibm.workplace.notes.ipc;

/**
 * Stand-in of the client's dispatcher service: the OSGi service through which a plug-in posts XML
 * messages to the client.
 */
public interface IDispatcherService {

	void postMessage(String xml);
}
