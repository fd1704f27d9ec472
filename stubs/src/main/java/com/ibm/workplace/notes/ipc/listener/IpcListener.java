package com.ibm.workplace.notes.ipc.listener;

/**
 * Stand-in of the client's IPC listener: a contribution that the client hands each IPC event.
 */
public interface IpcListener {

	void handleEvent(IpcEvent ipcEvent);
}
