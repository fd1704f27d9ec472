package com.ibm.notes.java.ui.documents;

import org.eclipse.swt.widgets.Text;

/**
 * Stand-in of the client's document field: a name and the text widget that shows its value. Its
 * widget is used on the UI thread, whichever thread calls.
 */
public class NotesUIField {

	private final String name;

	private final Text text;

	public NotesUIField(String name, Text text) {
		this.name = name;
		this.text = text;
	}

	public String getName() {
		return name;
	}

	/**
	 * Inserts the text at the field's cursor.
	 */
	public void insert(String value) {
		text.getDisplay().syncExec(() -> text.insert(value));
	}

	public String toString() {
		String[] value = new String[1];
		text.getDisplay().syncExec(() -> value[0] = text.getText());
		return name + "=" + value[0]; //$NON-NLS-1$
	}
}
