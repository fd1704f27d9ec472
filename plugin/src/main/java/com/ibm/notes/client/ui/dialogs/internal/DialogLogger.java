package com.ibm.notes.client.ui.dialogs.internal;

import java.util.logging.Logger;

/**
 * A static class for accessing to our logger.
 */
public class DialogLogger {

    /**
     * Log messages are looked up in the resource bundle named by PLUGIN_ID plus ".dialogs".
     */
    private static final Logger _logger = Logger.getLogger(DialogLogger.class.getPackage().getName(), Activator.PLUGIN_ID + ".dialogs"); //$NON-NLS-1$
    
    private DialogLogger() {}

    public final static Logger get() {
        return _logger;
    }
    
}
