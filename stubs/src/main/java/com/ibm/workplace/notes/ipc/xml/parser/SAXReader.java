package com.ibm.workplace.notes.ipc.xml.parser;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Stand-in of the client's SAX reader: a SAX handler that parses the stream it was made with, using
 * the JDK's SAX parser. Subclasses take what they need in their callbacks.
 */
public abstract class SAXReader extends DefaultHandler {

	private final InputStream in;

	public SAXReader(InputStream in) throws ParserException {
		this.in = in;
	}

	public void Parse() throws ParserException {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(in, this);
		} catch (Exception e) {
			throw new ParserException(e);
		}
	}

	public abstract Object getResultObject();
}
