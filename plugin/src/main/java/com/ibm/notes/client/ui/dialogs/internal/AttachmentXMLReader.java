/*
 * SAX handler for the attachment extension data message. It reads the extension id, document
 * window handle, field name and selection index from the AttachExtData element's attributes, and
 * gathers the path of each file element into a list. Fields start at defaults (id 0, handle 0,
 * empty field name, selection -1), which remain when an attribute is absent; callers read them
 * through the getters after parsing.
 */
package com.ibm.notes.client.ui.dialogs.internal;

import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AttachmentXMLReader extends SAXReader {

	private int _extId = 0;
	private java.util.List _fileList = new java.util.ArrayList();
	private long _docHwnd = 0; 
	private String _fieldName = "";
	private int _selIndex = -1;
	
    public AttachmentXMLReader(java.io.InputStream in) throws ParserException {
		super(in);
	}

	public void startElement (String uri, String local, String qname, Attributes atts)
	throws SAXException {
		String name;
		if (qname.length()>0) {
			name = qname;
		} else {
			name = local;
		}  

		// Attribute names match without regard to case. A value that is not a number makes
		// parseInt or parseLong throw NumberFormatException out of this method.
		if (name == "AttachExtData") {
			for (int i=0; i < atts.getLength(); i++) {
				String alabel = atts.getQName(i);
				if (alabel.equalsIgnoreCase("extSelId")) {
					String str = atts.getValue(alabel);
					_extId = Integer.parseInt(str);
				}
				if (alabel.equalsIgnoreCase("hwnd")) {
					String str = atts.getValue(alabel);
					_docHwnd = Long.parseLong(str);
				}
				if (alabel.equalsIgnoreCase("field")) {
					_fieldName = atts.getValue(alabel);
				}
				if (alabel.equalsIgnoreCase("selIndex")) {
					String str = atts.getValue(alabel);
					_selIndex = Integer.parseInt(str);
				}
			}
		} 
		// Only the first path attribute of a file element is taken, and a file element with no
		// path adds nothing to the list.
		if (name == "file") {
			for (int i=0; i < atts.getLength(); i++) {
				String alabel = atts.getQName(i);
				if (alabel.equalsIgnoreCase("path")) {
					String path = atts.getValue(alabel);
					_fileList.add(path);
					break;
				}
			}
		}
	}

	public int getExtensionId() {
		return _extId;
	}
	
	public java.util.List getFileList() {
		return _fileList;
	}
	
	public long getDocHwnd() {
		return _docHwnd;
	}

	public String getFieldName() {
		return _fieldName;
	}
	
	public int getSelIndex() {
		return _selIndex;
	}

	public Object getResultObject () {
        return null;
    } 
}
