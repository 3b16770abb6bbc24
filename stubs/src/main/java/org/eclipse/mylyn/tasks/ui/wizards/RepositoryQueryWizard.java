/*
 * Stand-in for the host (Eclipse with Mylyn Tasks UI): the wizard that creates or edits a query.
 */
package org.eclipse.mylyn.tasks.ui.wizards;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.mylyn.internal.tasks.ui.util.TasksUiInternal;
import org.eclipse.mylyn.tasks.core.IRepositoryQuery;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.ui.TasksUi;

public class RepositoryQueryWizard extends Wizard {

	private final TaskRepository repository;

	public RepositoryQueryWizard(TaskRepository repository) {
		this.repository = repository;
		setWindowTitle("Edit Query");
		setNeedsProgressMonitor(true);
		// a first page may hand on to a page of its own, so Next is always offered
		setForcePreviousAndNextButtons(true);
	}

	/**
	 * Only from a complete query page.
	 */
	@Override
	public boolean canFinish() {
		IWizardPage page = getContainer().getCurrentPage();
		return page instanceof AbstractRepositoryQueryPage && page.isPageComplete();
	}

	/**
	 * Runs the query of the current page and prints the matching tasks, as the task list would show
	 * them.
	 */
	@Override
	public boolean performFinish() {
		IRepositoryQuery query = TasksUi.getRepositoryModel().createRepositoryQuery(repository);
		((AbstractRepositoryQueryPage) getContainer().getCurrentPage()).applyTo(query);
		TasksUiInternal.printQueryResults(repository, query);
		return true;
	}
}
