package com.ibm.workplace.noteswc.internal;

import com.ibm.workplace.notes.ipc.IDispatcherService;
import com.ibm.workplace.notes.ipc.listener.IpcEvent;
import com.ibm.workplace.notes.ipc.listener.IpcListener;
import com.ibm.workplace.noteswc.INotesInitAdapter;
import com.ibm.workplace.noteswc.content.IDocumentLifecycleListener;
import com.ibm.workplace.noteswc.views.NotesView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Stand-in of the mail client that hosts the plug-in: its application, workbench advisor and
 * perspective. It registers the dispatcher service, which prints each message on a line, creates
 * the contributions to its extension points and calls them, and plays the actions that it reads, one
 * a line, from the file named by its argument or from stdin (see README.md). When they end it prints
 * each document's fields and the enabled activity ids, and closes the workbench.
 */
public class Client extends WorkbenchAdvisor implements IApplication, IPerspectiveFactory {

	private BufferedReader input;

	private BundleContext context;

	private final List<IDocumentLifecycleListener> documentListeners = new ArrayList<>();

	private final List<IpcListener> ipcListeners = new ArrayList<>();

	private int hwnd;

	public Object start(IApplicationContext appContext) throws Exception {
		String[] args = (String[]) appContext.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		input = new BufferedReader(args.length > 0 ? new FileReader(args[0]) : new InputStreamReader(System.in));
		context = FrameworkUtil.getBundle(Client.class).getBundleContext();
		context.registerService(IDispatcherService.class, xml -> System.out.println(xml.replace('\n', ' ')), null);
		Display display = PlatformUI.createDisplay();
		try {
			PlatformUI.createAndRunWorkbench(display, this);
		} finally {
			display.dispose();
		}
		return EXIT_OK;
	}

	public void stop() {
	}

	public String getInitialWindowPerspectiveId() {
		return "com.ibm.workplace.noteswc.perspective"; //$NON-NLS-1$
	}

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
	}

	public void postStartup() {
		create("documentLifecycleListener", documentListeners); //$NON-NLS-1$
		create("ipcListener", ipcListeners); //$NON-NLS-1$
		List<INotesInitAdapter> adapters = new ArrayList<>();
		create("initAdapter", adapters); //$NON-NLS-1$
		adapters.forEach(INotesInitAdapter::notesInitialized);
		new Thread(this::play, "client actions").start(); //$NON-NLS-1$
	}

	@SuppressWarnings("unchecked")
	private static <T> void create(String point, List<T> into) {
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.workplace.noteswc." + point)) { //$NON-NLS-1$
			try {
				into.add((T) e.createExecutableExtension("class")); //$NON-NLS-1$
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void play() {
		try {
			for (String line; (line = input.readLine()) != null;) {
				String[] action = line.trim().split("\\s+", 2); //$NON-NLS-1$
				switch (action[0]) {
				case "open": //$NON-NLS-1$
					boolean readWrite = action.length == 1;
					ui(() -> open(++hwnd, readWrite));
					break;
				case "field": //$NON-NLS-1$
					NotesView.getNotesView(hwnd).getNotesControl().getDocument().setCurrentField(action[1]);
					break;
				case "ipc": //$NON-NLS-1$
					IpcEvent event = new IpcEvent(141, Files.readAllBytes(Path.of(action[1])));
					ipcListeners.forEach(l -> l.handleEvent(event));
					break;
				case "install": //$NON-NLS-1$
					context.installBundle("reference:" + Path.of(action[1]).toUri()).start(); //$NON-NLS-1$
					break;
				case "uninstall": //$NON-NLS-1$
					Platform.getBundle(action[1]).uninstall();
					break;
				}
				settle();
			}
			settle();
			for (int i = 1; i <= hwnd; i++) {
				System.out.println("document " + i + ": " + NotesView.getNotesView(i).getNotesControl().getDocument()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			ui(() -> System.out.println("activities: " //$NON-NLS-1$
					+ new TreeSet<>(PlatformUI.getWorkbench().getActivitySupport().getActivityManager().getEnabledActivityIds())));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ui(() -> PlatformUI.getWorkbench().close());
		}
	}

	private void open(int handle, boolean readWrite) {
		try {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			NotesView view = (NotesView) page.showView(NotesView.ID, String.valueOf(handle), IWorkbenchPage.VIEW_ACTIVATE);
			view.open(handle, readWrite);
			documentListeners.forEach(l -> l.documentOpened(view.getNotesControl().getDocument()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Waits until the jobs that the last action started are done. A message dialog that they open is
	 * printed, left on screen for one more look and then closed, as a user would.
	 */
	private static void settle() throws InterruptedException {
		do {
			Thread.sleep(300);
			ui(() -> {
				for (Shell shell : Display.getCurrent().getShells()) {
					if (shell.getData() instanceof MessageDialog && shell.getData("seen") == null) { //$NON-NLS-1$
						System.out.println(("dialog: " + shell.getText() + ":" + labels(shell)).replaceAll("\\s+", " ")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						shell.setData("seen", Boolean.TRUE); //$NON-NLS-1$
					} else if (shell.getData("seen") != null) { //$NON-NLS-1$
						((MessageDialog) shell.getData()).close();
					}
				}
			});
		} while (!Job.getJobManager().isIdle());
	}

	private static String labels(Control control) {
		StringBuilder sb = new StringBuilder(control instanceof Label label ? " " + label.getText() : ""); //$NON-NLS-1$ //$NON-NLS-2$
		if (control instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				sb.append(labels(child));
			}
		}
		return sb.toString();
	}

	private static void ui(Runnable r) {
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
	}
}
