package com.ibm.notes.client.ui.dialogs.internal;

import com.ibm.notes.java.ui.documents.NotesUIField;
import com.ibm.workplace.notes.ipc.listener.IpcEvent;
import com.ibm.workplace.notes.ipc.listener.IpcListener;
import com.ibm.workplace.noteswc.selection.NotesOpenDocumentSummary;
import com.ibm.workplace.noteswc.views.NotesView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * Handles IPC events from Notes. Type 141 carries XML bytes that name the extension, the target
 * document and the field, plus either files to attach or a selected location.
 */
public class AttachmentAddedListener implements IpcListener {
	
		AttachmentXMLReader _reader;
		private AttachmentDescriptor _attDesc;
        private List _fileList = new ArrayList();
        private int _extSelId;
		
        public void handleEvent (IpcEvent ipcEvent) {
	        Object o = ipcEvent.data;
        	
           	switch (ipcEvent.type) {
           	case 141: { // attachment extension data
           		
           		if (o instanceof byte[]) {
                   byte [] b = (byte[]) ipcEvent.data;
		           try {
		           	 _reader = new AttachmentXMLReader(new ByteArrayInputStream(b));
		           	 _reader.Parse();
		           	 _fileList = _reader.getFileList();
		           	 _extSelId = _reader.getExtensionId();
		           	 _attDesc = AttachmentRegistry.getDescriptor(_extSelId);
		           	 int selIndex = _reader.getSelIndex();
		           	
				           	
				      // A location pick arrives with a selIndex and no files. The handler is told
				      // of it, Notes is sent the updated extension data if the handler accepts it,
				      // and no attach job runs.
				      if (_attDesc != null && selIndex != -1 && _fileList.isEmpty()) {
				           	//Passed in has ext:location info. so set location as per xml result
				        	boolean success = _attDesc.locationChanged(selIndex);
				    		//Tell Notes of the change
				    		if (success) {
				    			AttachmentRegistry.tellNotes(_attDesc);
				    		}
				    		return;
				    	}    	
		           } catch (Exception e) {
                       // A parse failure is only logged. No attach job is scheduled, since the
                       // fields still hold the files and extension of the previous event.
                       if (DialogLogger.get().isLoggable(Level.FINEST))
                           DialogLogger.get().finest(e.getMessage());
                       return;
                        }
	           	}
           		// The job keeps this event's reader, handler and files, as the next event
           		// replaces the fields.
           		final AttachmentXMLReader reader = _reader;
           		final AttachmentDescriptor attDesc = _attDesc;
           		final List fileList = _fileList;
           		// Attaching runs through the workbench progress service, forked and not
           		// cancelable, so the user sees busy feedback while the handler works.
           		UIJob job = new UIJob("attaching file") { //$NON-NLS-1$
           			
	    			public IStatus runInUIThread(IProgressMonitor monitor) {
	    				// The runnable below runs on a worker thread, where the workbench answers
	    				// no active window, so the window is taken here on the UI thread.
	    				final IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	                    // Run the task with feedback
	                    final IRunnableWithProgress _runnable = new IRunnableWithProgress() {
	                    	
	                    	public void run(final IProgressMonitor monitor) {
	                    		try {
                                    long docHwnd = reader.getDocHwnd();  //get doc hwnd from xml
                                    String fieldname = reader.getFieldName(); //get field name from xml

	                    		    if (attDesc != null) {	                        
		                    			String statusText = attDesc.getStatusText();
		                    			
		                    			// An extension without a status attribute gets the default
		                    			// text, and the task is indeterminate.
		                    			if (statusText == null || statusText.length() == 0) {
		                    				statusText = Activator.getResourceString("str.att.executing");   //$NON-NLS-1$
		                    			}
		                    			monitor.beginTask(statusText + "...", IProgressMonitor.UNKNOWN);  //$NON-NLS-1$
	                    		
	                    				NotesView view = null;
	                    				// A hwnd of 0 means the XML named no document. In that
	                    				// case the active part is used, if it is a Notes view.
	                    				if (docHwnd != 0) {
	                    					view = NotesView.getNotesView(docHwnd);
	                    				}

	                    				if (view == null) {
		                    				if (activeWindow!=null
		                    					      &&
		                    					  activeWindow.getPartService()!=null
		                    					      &&
		                    					  activeWindow.getPartService().getActivePart()!=null) {
		                    				
		                            			IWorkbenchPart actPart = activeWindow.getPartService().getActivePart();
					                    		if (actPart instanceof NotesView) {
					                    			view = (NotesView) actPart;
					                    		}
		                    				}
	                    				}

	                    				// The handler is called even when no view was found. Its
	                    				// HTML is only inserted when there is a view and the HTML
	                    				// is non-empty.
	                    				String inlineHTML = attDesc.attach(fileList.toArray());
	                    				if (view != null && inlineHTML!=null && inlineHTML.length()> 0) {	
	                    				    insertText(view, fieldname, inlineHTML);
	                    				}
		                    			 
	                    		} //end if _attdesc
	                        } catch (Exception e) {
	                            if (DialogLogger.get().isLoggable(Level.FINEST))
	                                DialogLogger.get().finest(e.getMessage());
	                        } finally {
	                            // This always runs, so the progress feedback ends even if the
	                            // handler throws.
	                            monitor.done();
	                        }
	                    }
	                };  //end runnable

	                try { 
	                    PlatformUI.getWorkbench().getProgressService().run(true, false, _runnable);
	                } catch (Exception e) {
	                    if (DialogLogger.get().isLoggable(Level.FINEST))
	                        DialogLogger.get().finest(e.getMessage());
	                        }
	    				return Status.OK_STATUS;
	    		}
	    			
            };  //end UIJob
            
            job.setPriority(Job.INTERACTIVE);
            job.setSystem(true);
            job.schedule();
            }   //end case
          }   //end switch
        } //end method
        
        
		/**
		 * Inserts the HTML at the cursor only if the cursor is still in the field named by the
		 * XML, ignoring case. Otherwise an error dialog is shown and nothing is inserted. An empty
		 * or null field name skips the check.
		 */
		private void insertText(NotesView notesView, String fieldname, String htmlLinks) {
			if (notesView == null) {
	            if (DialogLogger.get().isLoggable(Level.FINEST))
                    DialogLogger.get().finest("insertText(): "+Activator.getResourceString("str.err.noview"));
	        } else {
	           NotesOpenDocumentSummary notesDoc = notesView.getNotesControl().getDocument();
	           if (notesDoc != null) {
	        	   NotesUIField field = notesDoc.getCurrentField();
	        	   if (field != null && fieldname != null && fieldname.length() != 0 && !fieldname.equalsIgnoreCase(field.getName())) {
	        		   
	        		   StringBuffer sb = new StringBuffer(5);
     				   sb.append(Activator.getResourceString("str.err.field.mismatch"));  //$NON-NLS-1$
    				   sb.append("\n"); //$NON-NLS-1$
    				   sb.append(Activator.getResourceString("str.err.cursor.moved"));   //$NON-NLS-1$
    				   sb.append(" \""); //$NON-NLS-1$
    				   sb.append(fieldname);
    				   sb.append("\" "); //$NON-NLS-1$
    				   sb.append(Activator.getResourceString("str.err.to"));   //$NON-NLS-1$
    				   sb.append(" \""); //$NON-NLS-1$
     				   sb.append(field.getName());
     				   sb.append("\"."); //$NON-NLS-1$

    				   sb.append("\n");  //$NON-NLS-1$
    				   sb.append(Activator.getResourceString("str.err.insert.field"));  //$NON-NLS-1$
    				   sb.append(" \""); //$NON-NLS-1$
    				   sb.append(fieldname);
    				   sb.append("\".");//$NON-NLS-1$
    				   
    				   // Called on a worker thread: the view gives its window, and the dialog opens
    				   // on the UI thread.
    				   final IWorkbenchWindow ww = notesView.getSite().getWorkbenchWindow();
    					 //Message user 
    				   if (ww!= null) {
    						ww.getShell().getDisplay().syncExec(() -> MessageDialog.openError(
    								ww.getShell(), 
   									Activator.getResourceString("str.msg.dialog.title"), //$NON-NLS-1$
    								sb.toString()));
    				   }
    				   return;
	        	   }
	               notesDoc.insertHtml(htmlLinks);
	           }
	       }
	    }
}
