package com.ibm.workplace.notes.ipc.xml.parser;

/**
 * Stand-in of the client's XML parser error.
 */
public class ParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParserException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
