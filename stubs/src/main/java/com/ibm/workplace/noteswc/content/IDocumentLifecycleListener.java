package com.ibm.workplace.noteswc.content;

import com.ibm.workplace.noteswc.selection.NotesOpenDocumentSummary;

/**
 * Stand-in of the client's document lifecycle listener: a contribution that the client calls when
 * it opens a document.
 */
public interface IDocumentLifecycleListener {

	void documentOpened(NotesOpenDocumentSummary summary);
}
