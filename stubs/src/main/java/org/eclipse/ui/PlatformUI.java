/*
 * Stand-in for the host (Eclipse with Mylyn Tasks UI): the running workbench. It shadows the class
 * of the workbench jar, whose getWorkbench() fails when no workbench runs.
 */
package org.eclipse.ui;

import com.ralrorio.stubs.host.Host;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.IProgressService;

public final class PlatformUI {

	/**
	 * Runs an operation under the busy cursor with a null progress monitor.
	 */
	private static final IProgressService PROGRESS_SERVICE = Host.proxy(IProgressService.class,
			(proxy, method, args) -> {
				if (method.getName().equals("busyCursorWhile")) {
					Exception[] failure = new Exception[1];
					BusyIndicator.showWhile(Display.getDefault(), () -> {
						try {
							((IRunnableWithProgress) args[0]).run(new NullProgressMonitor());
						} catch (Exception e) {
							failure[0] = e;
						}
					});
					if (failure[0] != null) {
						throw failure[0];
					}
				}
				return null;
			});

	private static final IWorkbench WORKBENCH = Host.proxy(IWorkbench.class, (proxy, method, args) -> {
		switch (method.getName()) {
		case "getDisplay":
			return Display.getDefault();
		case "getProgressService":
			return PROGRESS_SERVICE;
		default:
			return null;
		}
	});

	private PlatformUI() {
	}

	/**
	 * Answers the workbench: its display is the default display.
	 */
	public static IWorkbench getWorkbench() {
		return WORKBENCH;
	}

	/**
	 * No real workbench runs, so the plug-in base class skips its workbench work.
	 */
	public static boolean isWorkbenchRunning() {
		return false;
	}
}
