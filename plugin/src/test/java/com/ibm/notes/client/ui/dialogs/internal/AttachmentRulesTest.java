/*
 * Tests the plug-in's AttachmentDescriptor and AttachmentXMLReader directly, without a running
 * client. Dynamic proxies stand in for extension elements, and a counter records each attempt to
 * create the handler, so the tests can check that creation is lazy and happens once. Reader tests
 * parse XML from a byte stream and check what the getters report.
 */
package com.ibm.notes.client.ui.dialogs.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ibm.notes.client.ui.dialogs.DocumentAttachmentHandler;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Status;
import org.junit.Test;

/**
 * The rules that the jobs rest on: how a descriptor answers for its handler, and what the reader takes
 * from the client's XML.
 */
public class AttachmentRulesTest {

	/**
	 * Counts createExecutableExtension calls on the proxies of this test instance; JUnit makes a
	 * new instance for each test, so it starts at 0.
	 */
	private int made;

	/** An extension element whose class gives this handler, or cannot be made when it is null. */
	private IConfigurationElement element(Object handler) {
		return (IConfigurationElement) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IConfigurationElement.class }, (p, m, a) -> {
			if (!m.getName().equals("createExecutableExtension")) {
				return null;
			}
			made++;
			if (handler == null) {
				throw new CoreException(Status.error("no such class"));
			}
			return handler;
		});
	}

	@Test
	public void descriptorCutsLocationListsToTheFirstSix() {
		String[] eight = { "1", "2", "3", "4", "5", "6", "7", "8" };
		// The handler proxy answers every call with the eight-entry array.
		Object handler = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { DocumentAttachmentHandler.class }, (p, m, a) -> eight);
		AttachmentDescriptor desc = new AttachmentDescriptor(1, element(handler));
		// Making the descriptor does not create the handler. The first getLocationList creates it,
		// and the second call reuses it.
		assertEquals(0, made);
		assertArrayEquals(new String[] { "1", "2", "3", "4", "5", "6" }, desc.getLocationList());
		desc.getLocationList();
		assertEquals(1, made);
	}

	@Test
	public void descriptorAnswersNullOrFalseAndTriesOnceWhenTheClassCannotBeMade() {
		// When the handler cannot be made, every method gives null or false, and the failed
		// creation is not retried.
		AttachmentDescriptor desc = new AttachmentDescriptor(1, element(null));
		assertNull(desc.getLocationList());
		assertFalse(desc.locationChanged(0));
		assertNull(desc.getExtProperties());
		assertNull(desc.attach(new Object[] { "a" }));
		assertEquals(1, made);
	}

	private static AttachmentXMLReader read(String xml) throws Exception {
		AttachmentXMLReader reader = new AttachmentXMLReader(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		reader.Parse();
		return reader;
	}

	@Test
	public void readerTakesTheAttributesAndOnePathPerFile() throws Exception {
		// The attribute names are in upper or mixed case, and the first file has both path and
		// PATH. The expected values show that names match ignoring case and that only /a is kept
		// for that file.
		AttachmentXMLReader reader = read("<AttachExtData EXTSELID=\"3\" hwnd=\"42\" field=\"Body\">"
				+ "<file path=\"/a\" PATH=\"/b\"/><file path=\"/c\"/></AttachExtData>");
		assertEquals(3, reader.getExtensionId());
		assertEquals(42, reader.getDocHwnd());
		assertEquals("Body", reader.getFieldName());
		assertEquals(List.of("/a", "/c"), reader.getFileList());
		// Without a selIndex attribute the reader reports -1.
		assertEquals(-1, reader.getSelIndex());
		assertEquals(2, read("<AttachExtData extSelId=\"1\" selIndex=\"2\"/>").getSelIndex());
	}
}
