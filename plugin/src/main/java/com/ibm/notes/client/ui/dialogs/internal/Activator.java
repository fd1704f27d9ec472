/*
 * Plug-in activator that keeps a static reference to the running instance, turns the mail-send
 * attachments preference activity on or off at start-up, and lazily supplies the plug-in resource
 * bundle and the IPC dispatcher service. start must run first, because it stores the bundle
 * context that both getResourceBundle and getDispatchService read. getResourceString goes through
 * getDefault, so it depends on the constructor having run. Once the dispatcher service is found it
 * is cached in a static field, and later calls return it without polling.
 */
package com.ibm.notes.client.ui.dialogs.internal;

import com.ibm.workplace.notes.ipc.IDispatcherService;

import java.util.HashSet;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class Activator extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "com.ibm.notes.client.ui.dialogs"; //$NON-NLS-1$
	
	// The shared instance
	private static Activator plugin;	
	
	//ptr to bundle
    private BundleContext _context = null;
    
	//The resource bundle
    private ResourceBundle resourceBundle;
    
	//dispatcher service
    public static IDispatcherService s_dispService;
	
	/**
	 * The framework creates the activator, so storing it here makes getDefault usable before start
	 * runs.
	 */
	public Activator() {
		plugin = this;
	}

	/**
	 * The preference activity is touched only when the mail-send bundle is installed; otherwise
	 * the enabled activity set is left as it is. With the bundle present, the activity follows
	 * whether any extension contributes to the mail-send attachments dialog point.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		_context = context;
        if(Platform.getBundle("com.ibm.notes.mailsend")!=null) {
        	if (haveMailSendExtensions() ) {
        		enableAttachmentsPreferencePage(true);
        	}
        	else {
        		enableAttachmentsPreferencePage(false);	
        	}	
        }	
	}
	
	/**
	 * Returns true when at least one extension is registered against the mail-send attachments
	 * dialog point; a null or empty extension array gives false.
	 */
	public static boolean haveMailSendExtensions() {
  		String extPt = "com.ibm.notes.mailsend.MailSendAttachmentsDialog";

  		boolean haveExt = false;
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extPoint = registry.getExtensionPoint(extPt);
		IExtension oExtensions[] = extPoint.getExtensions();
  		if (oExtensions != null && oExtensions.length != 0 ) {
  				haveExt = true;
  		}		
  		return haveExt;
 	}
	
    /**
     * Activity changes touch the workbench, so they run in a UIJob on the UI thread, and the
     * system flag keeps the job out of the progress views. The job name only records which
     * direction was asked for.
     */
    private void enableAttachmentsPreferencePage(final boolean bEnable) {
    	String sJobName = "EnableMailSendPrefPage";
    	
    	if(!bEnable)
    		sJobName = "DisableMailSendPrefPage";
    		
       	UIJob job = new UIJob(sJobName) {
				
			public IStatus runInUIThread(IProgressMonitor monitor) {

			       IWorkbenchActivitySupport activitySupport = getWorkbench().getActivitySupport();
			       // The enabled set is copied because setEnabledActivityIds replaces the whole
			       // set. The copy is edited and written back only when the activity's current
			       // state differs from the request.
			       Set activityIds = new HashSet(activitySupport.getActivityManager().getEnabledActivityIds());
			       String sPrefPageActivityId = "com.ibm.notes.mailsend.PrefPageActivity";
			       
			       if(activityIds.contains(sPrefPageActivityId)) {
			    	   if(!bEnable) {
				    		activityIds.remove(sPrefPageActivityId);
				    		activitySupport.setEnabledActivityIds(activityIds);
			    	   }
			       }
			       else {
			    	   if(bEnable) {
			    		   activityIds.add(sPrefPageActivityId);
			    		   activitySupport.setEnabledActivityIds(activityIds);
			    	   }
			       }
			       return Status.OK_STATUS;
		       }
			};
		job.setSystem(true);
		job.schedule();
    }


	public void stop(BundleContext context) throws Exception {
		// Clearing the shared instance makes getDefault return null once the bundle has stopped.
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}
	
    /**
     * Returns the string from the plugin's resource bundle,
     * or 'key' if not found.
     */
    public static String getResourceString(String key) {
        // This depends on getDefault being non-null. The key also comes back when the bundle
        // cannot be loaded yet, for example before start has stored the context.
        ResourceBundle bundle = Activator.getDefault().getResourceBundle();
        try {
            return (bundle != null) ? bundle.getString(key) : key;
        } catch (MissingResourceException e) {
            return key;
        }
    }
    public ResourceBundle getResourceBundle() {
        
        // The bundle is loaded lazily and cached. It stays null while no bundle context is stored,
        // and loading is retried on the next call.
        if (resourceBundle == null) {
            if(_context!=null) {
                Bundle b = _context.getBundle();
                if(b!=null) {
                    resourceBundle = Platform.getResourceBundle(b);
                }
            }
        }
        return resourceBundle;
    }
    

    public IDispatcherService getDispatchService() {

        if (s_dispService==null) {
            // The service may register after this plug-in, so each miss sleeps 500 ms and looks
            // again. Tracing cnt from 1, the check fires on the eleventh retry, so the wait is
            // bounded at about 5.5 seconds and the logged attempt numbers run from 2 to 12.
            synchronized(plugin) {
                //Only get the dispatcher service once.
                int cnt = 1;
                String servName = IDispatcherService.class.getName();
                ServiceReference ref = _context.getServiceReference(servName);
                //Attempt to allow client time to bring dispatcher service online
                while (ref == null) {
                    try {                   
                        Thread.sleep(500);
                    } catch (Exception e) {
                        if (DialogLogger.get().isLoggable(Level.FINEST))
                            DialogLogger.get().finest(e.getMessage());
                    }
                    if (DialogLogger.get().isLoggable(Level.FINEST))
                        DialogLogger.get().finest("Activator.getDispatchService(): "+ getResourceString("str.err.servref.attempt") + (cnt + 1));
                    ref = _context.getServiceReference(servName);
                    if (cnt++ > 10) {
                        break;
                    }
                } //end while
                // When no reference turned up, the field stays null and the method returns null,
                // so the next call polls again.
                if (ref!=null) {
                    s_dispService = (IDispatcherService) _context.getService(ref);
                } else {
                    if (DialogLogger.get().isLoggable(Level.FINEST))
                        DialogLogger.get().finest("Activator.getDispatchService(): "+ getResourceString("str.err.servref.null"));
                }  //end if s_dispservice
            }  //end synchronized
        } 
        return s_dispService; 
    }        
}
