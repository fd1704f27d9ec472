package com.ibm.workplace.noteswc.views;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * Stand-in of the client's document view: a workbench view that shows one open document, found by
 * the document's window handle (hwnd).
 */
public class NotesView extends ViewPart {

	public static final String ID = "com.ibm.workplace.noteswc.views.NotesView"; //$NON-NLS-1$

	private static final Map<Long, NotesView> views = new ConcurrentHashMap<>();

	private Composite parent;

	private NotesControl control;

	public static NotesView getNotesView(long hwnd) {
		return views.get(hwnd);
	}

	public void createPartControl(Composite parent) {
		this.parent = parent;
	}

	/**
	 * Shows a new document with the fields Subject and Body, the cursor in Body, under this hwnd.
	 */
	public void open(long hwnd, boolean readWrite) {
		control = new NotesControl(parent, readWrite, "Subject", "Body"); //$NON-NLS-1$ //$NON-NLS-2$
		parent.layout();
		setPartName("Document " + hwnd); //$NON-NLS-1$
		views.put(hwnd, this);
	}

	public NotesControl getNotesControl() {
		return control;
	}

	public void setFocus() {
		parent.setFocus();
	}
}
