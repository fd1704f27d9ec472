package com.ibm.workplace.noteswc.selection;

import com.ibm.notes.java.ui.documents.NotesUIField;

import java.util.List;

/**
 * Stand-in of the client's summary of an open document: whether it is open for editing, its named
 * fields and the field that holds the cursor.
 */
public class NotesOpenDocumentSummary {

	private final boolean readWrite;

	private final List<NotesUIField> fields;

	private NotesUIField current;

	public NotesOpenDocumentSummary(boolean readWrite, List<NotesUIField> fields) {
		this.readWrite = readWrite;
		this.fields = fields;
		current = fields.get(fields.size() - 1);
	}

	public boolean isReadWrite() {
		return readWrite;
	}

	public NotesUIField getCurrentField() {
		return current;
	}

	/**
	 * Moves the cursor to the field of that name, ignoring case; an unknown name leaves it.
	 */
	public void setCurrentField(String name) {
		fields.stream().filter(f -> f.getName().equalsIgnoreCase(name)).findFirst().ifPresent(f -> current = f);
	}

	public void insertHtml(String html) {
		current.insert(html);
	}

	public String toString() {
		return fields.toString();
	}
}
