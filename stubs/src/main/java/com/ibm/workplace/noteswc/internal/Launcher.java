package com.ibm.workplace.noteswc.internal;

import java.io.File;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Stand-in of the client's launcher: starts Equinox in this process with the Eclipse bundles from
 * the build, the client stand-in, the mail-send stand-in, the plug-in and (unless --no-example is
 * given) the example handler plug-in, and runs the client application on a fresh work folder.
 * Its arguments: [--no-example] [ACTIONS-FILE]; without a file the actions are read from stdin.
 */
public class Launcher {

	public static void main(String[] args) throws Exception {
		File stubs = jar().getParentFile().getParentFile(), top = stubs.getParentFile();
		List<String> bundles = new ArrayList<>();
		for (File f : new File(stubs, "target/bundles").listFiles()) { //$NON-NLS-1$
			if (!f.getName().startsWith("org.eclipse.osgi-") && isBundle(f)) { //$NON-NLS-1$
				bundles.add(url(f) + (f.getName().startsWith("org.apache.felix.scr-") ? "@2:start" //$NON-NLS-1$ //$NON-NLS-2$
						: f.getName().startsWith("org.eclipse.core.runtime-") ? "@start" : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		bundles.add(url(new File(stubs, "target/classes"))); //$NON-NLS-1$
		bundles.add(url(new File(stubs, "mailsend"))); //$NON-NLS-1$
		bundles.add(url(new File(top, "plugin/target/classes"))); //$NON-NLS-1$
		List<String> appArgs = new ArrayList<>(List.of(args));
		if (!appArgs.remove("--no-example")) { //$NON-NLS-1$
			bundles.add(url(new File(top, "example/target/classes"))); //$NON-NLS-1$
		}
		String work = Files.createTempDirectory("client").toString(); //$NON-NLS-1$
		Map<String, String> props = new HashMap<>();
		props.put("osgi.bundles", String.join(",", bundles)); //$NON-NLS-1$ //$NON-NLS-2$
		props.put("osgi.bundles.defaultStartLevel", "4"); //$NON-NLS-1$ //$NON-NLS-2$
		for (String area : new String[] { "configuration", "instance", "user", "install" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			props.put("osgi." + area + ".area", new File(work, area).toURI().toString()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		props.put("eclipse.application", "com.ibm.workplace.noteswc.client"); //$NON-NLS-1$ //$NON-NLS-2$
		props.put("osgi.clean", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		props.put("osgi.noShutdown", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		props.put("eclipse.ignoreApp", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		props.put("eclipse.consoleLog", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		EclipseStarter.setInitialProperties(props);
		Object result = EclipseStarter.run(appArgs.toArray(new String[0]), null);
		System.exit(Integer.valueOf(0).equals(result) ? 0 : 1);
	}

	private static File jar() throws URISyntaxException {
		return new File(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI());
	}

	private static boolean isBundle(File f) throws Exception {
		try (JarFile jar = new JarFile(f)) {
			return jar.getManifest() != null && jar.getManifest().getMainAttributes().getValue("Bundle-SymbolicName") != null; //$NON-NLS-1$
		}
	}

	private static String url(File f) {
		return "reference:" + f.getAbsoluteFile().toURI(); //$NON-NLS-1$
	}
}
