package com.ibm.workplace.noteswc.views;

import com.ibm.notes.java.ui.documents.NotesUIField;
import com.ibm.workplace.noteswc.selection.NotesOpenDocumentSummary;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Stand-in of the client's document control: a label and a text widget for each field of the
 * document it shows.
 */
public class NotesControl extends Composite {

	private final NotesOpenDocumentSummary document;

	public NotesControl(Composite parent, boolean readWrite, String... fieldNames) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout(2, false));
		List<NotesUIField> fields = new ArrayList<>();
		for (String name : fieldNames) {
			new Label(this, SWT.NONE).setText(name);
			Text text = new Text(this, SWT.BORDER | SWT.MULTI | SWT.WRAP | (readWrite ? 0 : SWT.READ_ONLY));
			text.setLayoutData(new GridData(GridData.FILL_BOTH));
			fields.add(new NotesUIField(name, text));
		}
		document = new NotesOpenDocumentSummary(readWrite, fields);
	}

	public NotesOpenDocumentSummary getDocument() {
		return document;
	}
}
