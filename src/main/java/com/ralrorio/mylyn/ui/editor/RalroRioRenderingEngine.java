/*
 * Serves as the preview renderer and returns the given text unchanged after starting an
 * indeterminate task on the progress monitor.
 */
package com.ralrorio.mylyn.ui.editor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.ui.editors.AbstractRenderingEngine;

public class RalroRioRenderingEngine extends AbstractRenderingEngine {

	/**
	 * The repository is not used; the result is exactly the input text, including null.
	 */
	@Override
	public String renderAsHtml(TaskRepository repository, String text, IProgressMonitor monitor)
			throws CoreException {

		// Indeterminate progress. No HTML conversion happens.
		monitor.beginTask("Render HTML Preview", IProgressMonitor.UNKNOWN);

		// the text is returned unchanged
		return text;
	}

}
