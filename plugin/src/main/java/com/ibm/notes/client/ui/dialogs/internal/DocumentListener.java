/*
 * Reacts to read-write document opens by sending a command string through
 * AttachmentRegistry.tellNotes: registration on the first such open, an update on each later one.
 * Read-only opens, null summaries, modifications and closes send nothing.
 */
package com.ibm.notes.client.ui.dialogs.internal;

import com.ibm.workplace.noteswc.content.IDocumentLifecycleListener;
import com.ibm.workplace.noteswc.selection.NotesOpenDocumentSummary;

public class DocumentListener implements IDocumentLifecycleListener {

  /**
   * Static, so the registration command goes out once per loaded class no matter how many listener
   * instances exist.
   */
  private static boolean bAttachExtensionsRegistered = false;
  
  public DocumentListener() {
  }

  public void documentOpened(NotesOpenDocumentSummary summary) {
    if(summary != null && summary.isReadWrite()) {
      if(!bAttachExtensionsRegistered) {
        AttachmentRegistry.tellNotes("RegisterAttachmentExtensions"); //$NON-NLS-1$
        bAttachExtensionsRegistered = true;
      }
      else {
        AttachmentRegistry.tellNotes("UpdateAttachmentExtensionData"); //$NON-NLS-1$
      }
    }
  }

  public void documentModified(NotesOpenDocumentSummary summary) {
    //nothing to do
  }

  public void documentClosed(NotesOpenDocumentSummary summary) {
    //nothing to do
  }

}
