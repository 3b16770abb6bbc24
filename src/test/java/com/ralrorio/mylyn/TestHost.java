package com.ralrorio.mylyn;

import com.ralrorio.stubs.example.Example;
import com.ralrorio.stubs.server.RalroRioServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.jface.window.Window;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.TaskData;
import org.eclipse.mylyn.tasks.ui.TasksUi;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditor;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditorInput;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Test helper: a fresh server stand-in per test class, the plug-in started as the example starts
 * it, and ways to drive the SWT screens without timing.
 */
public class TestHost {

	private static RalroRioServer server;

	private static final List<Shell> editorShells = new ArrayList<Shell>();

	/**
	 * Starts a fresh server stand-in on a free port and answers a repository on it for the user.
	 */
	public static TaskRepository start(String user, String password) throws Exception {
		if (server != null) {
			server.stop();
		}
		server = RalroRioServer.start(0);
		return repository(user, password);
	}

	/**
	 * A further repository on the running server, for another user.
	 */
	public static TaskRepository repository(String user, String password) throws Exception {
		Display.getDefault();
		return Example.start(url(), user, password);
	}

	public static String url() {
		return "http://localhost:" + server.getPort() + "/track/services/RalrorioService";
	}

	/**
	 * Runs the action on the next window of the type once it shows, from inside its event loop; an
	 * exception in it leaves the window's open() instead of hanging the test.
	 */
	public static <T extends Window> void whenOpen(final Class<T> type, final Consumer<T> action) {
		Window.setExceptionHandler(t -> {
			throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
		});
		final Display display = Display.getDefault();
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && type.isInstance(shell.getData())) {
						action.accept(type.cast(shell.getData()));
						return;
					}
				}
				display.asyncExec(this);
			}
		});
	}

	/**
	 * Runs the event loop until the condition holds.
	 */
	public static void waitFor(BooleanSupplier condition) {
		Display display = Display.getDefault();
		while (!condition.getAsBoolean()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * The shell of the editor most recently opened by the host, or null.
	 */
	public static Shell editorShell() {
		for (Shell shell : Display.getDefault().getShells()) {
			if (shell.getData() instanceof TaskEditor && !editorShells.contains(shell)) {
				editorShells.add(shell);
			}
		}
		editorShells.removeIf(Shell::isDisposed);
		return editorShells.isEmpty() ? null : editorShells.get(editorShells.size() - 1);
	}

	/**
	 * The task data the editor most recently opened works on.
	 */
	public static TaskData editorTaskData() {
		TaskEditor editor = (TaskEditor) editorShell().getData();
		return TasksUi.getTaskDataManager().getTaskData(((TaskEditorInput) editor.getEditorInput()).getTask());
	}

	/**
	 * Runs the editor toolbar's action with the text or tool tip.
	 */
	public static void runToolItem(String text) {
		for (ToolBar toolBar : find(editorShell(), ToolBar.class)) {
			for (ToolItem item : toolBar.getItems()) {
				if (text.equals(item.getText()) || text.equals(item.getToolTipText())) {
					select(item);
					return;
				}
			}
		}
		throw new IllegalArgumentException("No tool item " + text);
	}

	/**
	 * Closes every open shell.
	 */
	public static void closeAll() {
		for (Shell shell : Display.getDefault().getShells()) {
			shell.dispose();
		}
	}

	/**
	 * All widgets of the type under the control, in creation order.
	 */
	public static <T extends Widget> List<T> find(Control control, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/**
	 * Presses the button with the label (mnemonics ignored) under the control.
	 */
	public static void press(Control control, String label) {
		select(button(control, label));
	}

	public static Button button(Control control, String label) {
		for (Button button : find(control, Button.class)) {
			if (button.getText().replace("&", "").equals(label)) {
				return button;
			}
		}
		throw new IllegalArgumentException("No button " + label);
	}

	public static void select(Widget widget) {
		widget.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * What the runnable prints to standard output.
	 */
	public static String printed(Runnable runnable) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			runnable.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}
}
