package com.ibm.notes.client.ui.dialogs.example;

import com.ibm.notes.client.ui.dialogs.DocumentAttachmentHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

/**
 * Example attachment type: attaching copies the files into one of a few shared folders, under the
 * temporary folder, and puts links to the copies in the document.
 */
public class FolderAttachmentHandler implements DocumentAttachmentHandler {

	private final String[] locations = { "Team", "Project", "Archive" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private int current = 0;

	public String[] getLocationList() {
		String[] list = locations.clone();
		list[current] = list[current] + " (current)"; //$NON-NLS-1$
		return list;
	}

	public String attach(Object[] o) {
		StringBuilder html = new StringBuilder();
		try {
			Path folder = Files.createDirectories(Path.of(System.getProperty("java.io.tmpdir"), "shared", locations[current])); //$NON-NLS-1$ //$NON-NLS-2$
			for (Object path : o) {
				Path copy = Files.copy(Path.of((String) path), folder.resolve(new File((String) path).getName()), StandardCopyOption.REPLACE_EXISTING);
				html.append("<a href=\"").append(copy.toUri()).append("\">").append(copy.getFileName()).append("</a> "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return html.toString();
	}

	public boolean locationChanged(int selIndex) {
		current = selIndex;
		return true;
	}

	public Properties getExtProperties() {
		Properties p = new Properties();
		p.setProperty("send_links", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		return p;
	}
}
