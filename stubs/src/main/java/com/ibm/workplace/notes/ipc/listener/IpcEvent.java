package com.ibm.workplace.notes.ipc.listener;

/**
 * Stand-in of the client's IPC event: a type number and the data that came with it.
 */
public class IpcEvent {

	public int type;

	public Object data;

	public IpcEvent(int type, Object data) {
		this.type = type;
		this.data = data;
	}
}
