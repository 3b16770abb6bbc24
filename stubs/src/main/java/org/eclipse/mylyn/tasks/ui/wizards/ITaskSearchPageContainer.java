/*
 * Stand-in for the host (Eclipse with Mylyn Tasks UI): the search dialog holding a search page.
 */
package org.eclipse.mylyn.tasks.ui.wizards;

import org.eclipse.jface.operation.IRunnableContext;

public interface ITaskSearchPageContainer {

	/**
	 * Runs the page's long operations.
	 */
	IRunnableContext getRunnableContext();
}
