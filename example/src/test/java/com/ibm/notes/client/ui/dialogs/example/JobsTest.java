/*
 * Runs the packaged client jar as a separate JVM for each test, gives it a file of actions, and
 * checks the lines it prints: the XML messages posted to the dispatcher, each document's final
 * field values, dialog text and the enabled activities. The child JVM's temporary folder is set to
 * the rule's folder, so the example handler's shared copies land there and are deleted with it.
 * The helpers write action and IPC files into that same folder, and run returns only after the
 * process has exited with status 0.
 */
package com.ibm.notes.client.ui.dialogs.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each job run through the start command: the client stand-in with the plug-in and this example, on
 * actions written here. It needs an X display.
 */
public class JobsTest {

	/**
	 * A new folder is made for each test method. It holds the action files, the IPC files, the
	 * attached files and, through java.io.tmpdir, the shared folders.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The location list as the example handler reports it after start, with its first location
	 * (index 0) marked current.
	 */
	private static final String LOCATIONS = "<location name=\"Team (current)\"/><location name=\"Project\"/><location name=\"Archive\"/>";

	/**
	 * The extension element expected when the example handler is registered under id 1; other
	 * tests get other ids by replacing the id attribute.
	 */
	private static final String EXTENSION = "<extension id=\"1\" label=\"Shared folders\" type=\"3\" send_links=\"true\">" + LOCATIONS + "</extension>";

	/** Runs the client on these actions, asserts that it exits 0 and gives its output. */
	private String run(String actions, String... options) throws Exception {
		// The jar path is relative, so the working folder must be one level below the folder that
		// holds stubs.
		List<String> command = new ArrayList<>(List.of("java", "-Djava.io.tmpdir=" + tmp.getRoot(), "-jar", "../stubs/target/client.jar"));
		command.addAll(Arrays.asList(options));
		// The actions file goes last, after any option such as --no-example, because the launcher
		// removes that option and passes the rest to the client, which reads its first argument.
		command.add(Files.writeString(tmp.newFile().toPath(), actions).toString());
		// Standard error is merged, so stack traces appear in the output, which is also the
		// message of the exit-status assertion. All output is read before waitFor, so a full pipe
		// cannot stall the child.
		Process client = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(client.getInputStream().readAllBytes());
		assertEquals(out, 0, client.waitFor());
		return out;
	}

	private static List<String> messages(String out) {
		// The dispatcher prints each message on one line with newlines replaced by spaces, so each
		// posted message becomes one line starting with <request>.
		return out.lines().filter(l -> l.startsWith("<request>")).collect(Collectors.toList());
	}

	/** An IPC file with this XML, named for the actions. */
	private String ipc(String xml) throws Exception {
		return Files.writeString(tmp.newFile().toPath(), xml).toString();
	}

	/** An IPC file that attaches the files a.txt and b.txt, with these attributes. */
	private String attach(String attributes) throws Exception {
		// Both files sit at the root of tmp, so a second call in the same test overwrites them
		// with the same content.
		Path a = Files.writeString(tmp.getRoot().toPath().resolve("a.txt"), "a");
		Path b = Files.writeString(tmp.getRoot().toPath().resolve("b.txt"), "b");
		return ipc("<AttachExtData " + attributes + "><file path=\"" + a + "\"/><file path=\"" + b + "\"/></AttachExtData>");
	}

	@Test
	public void startEnablesThePreferencePageActivityOnlyWhenThereAreMailSendExtensions() throws Exception {
		// The two runs differ only by --no-example, so the example bundle alone decides whether
		// the activity is enabled.
		assertTrue(run("").contains("activities: [com.ibm.notes.mailsend.PrefPageActivity]"));
		assertTrue(run("", "--no-example").contains("activities: []"));
	}

	@Test
	public void documentOpenRegistersTheHandlersThenUpdatesThem() throws Exception {
		// Two writable opens and one read-only open give one register message and one update
		// message, so the read-only document posts nothing.
		String out = run("open\nopen\nopen readonly\n");
		assertEquals(List.of("<request><RegisterAttachmentExtensions>" + EXTENSION + "</RegisterAttachmentExtensions></request>",
				"<request><UpdateAttachmentExtensionData>" + EXTENSION + "</UpdateAttachmentExtensionData></request>"), messages(out));
	}

	@Test
	public void handlerPluginRemovedAndAddedAtRunTimeRegistersUnderANewId() throws Exception {
		// The example's own build output is installed again after the running bundle is
		// uninstalled, and the new registration gets id 2.
		Path classes = Path.of("target/classes").toAbsolutePath();
		String out = run("open\nuninstall com.ibm.notes.client.ui.dialogs.example\ninstall " + classes + "\n");
		assertEquals(List.of("<request><RegisterAttachmentExtensions>" + EXTENSION + "</RegisterAttachmentExtensions></request>",
				"<request><RegisterAttachmentExtensions>" + EXTENSION.replace("id=\"1\"", "id=\"2\"") + "</RegisterAttachmentExtensions></request>"), messages(out));

		// A copy that declares its handler twice, there before the first open: it counts once.
		Path twice = tmp.newFolder().toPath();
		// Copies the whole class tree, including plugin.xml, so the copy is a complete bundle
		// folder.
		try (Stream<Path> files = Files.walk(classes)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, twice.resolve(classes.relativize(file)), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		Path xml = twice.resolve("plugin.xml");
		// Writes each self-closing handler element twice in a row; the non-greedy match keeps each
		// element separate.
		Files.writeString(xml, Files.readString(xml).replaceAll("(?s)(<handler.*?/>)", "$1$1"));
		// With --no-example, only this copy provides the handler. The register messages each hold
		// a single extension element, which shows the duplicate counted once.
		out = run("install " + twice + "\nopen\nuninstall com.ibm.notes.client.ui.dialogs.example\ninstall " + twice + "\n", "--no-example");
		assertEquals(List.of("<request><RegisterAttachmentExtensions>" + EXTENSION + "</RegisterAttachmentExtensions></request>",
				"<request><RegisterAttachmentExtensions>" + EXTENSION.replace("id=\"1\"", "id=\"3\"") + "</RegisterAttachmentExtensions></request>"), messages(out));
	}

	@Test
	public void locationPickedUpdatesThatHandlerAndAttachesNothing() throws Exception {
		// selIndex 2 picks Archive, so the update message moves the current marker there; with no
		// file elements, no shared folder is created.
		String out = run("ipc " + ipc("<AttachExtData extSelId='1' selIndex='2'/>") + "\n");
		assertEquals(List.of("<request><UpdateAttachmentExtensionData><extension id=\"1\" label=\"Shared folders\" type=\"3\" send_links=\"true\">"
				+ "<location name=\"Team\"/><location name=\"Project\"/><location name=\"Archive (current)\"/></extension></UpdateAttachmentExtensionData></request>"), messages(out));
		assertFalse(new File(tmp.getRoot(), "shared").exists());
	}

	@Test
	public void filesAttachedAreCopiedAndLinkedInTheNamedOrActiveDocument() throws Exception {
		// hwnd 1 names the first document and hwnd 0 the active one, which is the second opened;
		// the lower-case field name still leads to links in Body.
		String out = run("open\nopen\nipc " + attach("extSelId='1' hwnd='1' field='Body'") + "\nipc " + attach("extSelId='1' hwnd='0' field='body'") + "\n");
		Path team = tmp.getRoot().toPath().resolve("shared/Team");
		// Each link ends with a space, and the closing bracket ends the field list, so Body holds
		// exactly the two links.
		String links = "Body=<a href=\"" + team.resolve("a.txt").toUri() + "\">a.txt</a> <a href=\"" + team.resolve("b.txt").toUri() + "\">b.txt</a> ]";
		assertTrue(out, out.contains("document 1: [Subject=, " + links));
		assertTrue(out, out.contains("document 2: [Subject=, " + links));
		// Checks the copied content, not only that a link was written.
		assertEquals("a", Files.readString(team.resolve("a.txt")));
	}

	@Test
	public void cursorMovedMalformedXmlOrUnknownHandlerInsertNothing() throws Exception {
		// Three attaches that fail: the cursor moved to Subject after Body, a file element that is
		// never closed, and extension id 9, which nothing registered.
		String out = run("open\nfield Subject\nipc " + attach("extSelId='1' hwnd='1' field='Body'") + "\nfield Body\nipc "
				+ ipc("<AttachExtData extSelId='1' hwnd='1'><file path='/x'></AttachExtData>") + "\nipc " + attach("extSelId='9' hwnd='1'") + "\n");
		assertTrue(out, out.contains("dialog: Attach: The attachment was not inserted. The cursor moved from the field \"Body\" to \"Subject\"."));
		// Both fields stay empty, so none of the three inserted anything.
		assertTrue(out, out.contains("document 1: [Subject=, Body=]"));
	}
}
