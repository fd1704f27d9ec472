package com.ibm.workplace.noteswc;

import org.eclipse.core.runtime.IExecutableExtension;

/**
 * Stand-in of the client's init adapter: a contribution that the client creates and calls once the
 * workbench is up.
 */
public interface INotesInitAdapter extends IExecutableExtension {

	void notesInitialized();
}
