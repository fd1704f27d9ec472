/*
 * Implements the Notes initialization adapter with empty bodies, so configuration data, the
 * initialization notice and bookmark refresh requests are all accepted and ignored.
 */
package com.ibm.notes.client.ui.dialogs.internal;

import com.ibm.workplace.noteswc.INotesInitAdapter;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class NotesInitAdapter implements INotesInitAdapter {

  public NotesInitAdapter() {
  }

  public void setInitializationData(IConfigurationElement config,
      String propertyName, Object data) throws CoreException {
    // nothing to do

  }

  public void notesInitialized() {
  }

  public void refreshBookmarks() {
  }
}
