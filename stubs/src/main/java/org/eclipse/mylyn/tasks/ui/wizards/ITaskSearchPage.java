/*
 * Stand-in for the host (Eclipse with Mylyn Tasks UI): a page of the search dialog.
 */
package org.eclipse.mylyn.tasks.ui.wizards;

import org.eclipse.jface.dialogs.IDialogPage;

public interface ITaskSearchPage extends IDialogPage {

	void setContainer(ITaskSearchPageContainer container);

	/**
	 * Runs the search; answers whether the dialog may close.
	 */
	boolean performSearch();
}
