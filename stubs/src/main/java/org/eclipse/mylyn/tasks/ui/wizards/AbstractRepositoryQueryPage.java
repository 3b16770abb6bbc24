/*
 * Stand-in for the host (Eclipse with Mylyn Tasks UI): the page that edits a query; it also serves
 * as search page.
 */
package org.eclipse.mylyn.tasks.ui.wizards;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.mylyn.internal.tasks.ui.util.TasksUiInternal;
import org.eclipse.mylyn.tasks.core.IRepositoryQuery;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.ui.TasksUi;

public abstract class AbstractRepositoryQueryPage extends WizardPage implements ITaskSearchPage {

	private final TaskRepository taskRepository;

	private ITaskSearchPageContainer searchContainer;

	public AbstractRepositoryQueryPage(String pageName, TaskRepository taskRepository, IRepositoryQuery query) {
		super(pageName);
		setTitle(pageName);
		this.taskRepository = taskRepository;
	}

	public abstract String getQueryTitle();

	public abstract void applyTo(IRepositoryQuery query);

	public TaskRepository getTaskRepository() {
		return taskRepository;
	}

	/**
	 * Complete once the query has a title.
	 */
	@Override
	public boolean isPageComplete() {
		String queryTitle = getQueryTitle();
		return queryTitle != null && queryTitle.length() > 0;
	}

	/**
	 * The search dialog, when the page is shown there; null in a wizard.
	 */
	public ITaskSearchPageContainer getSearchContainer() {
		return searchContainer;
	}

	@Override
	public void setContainer(ITaskSearchPageContainer container) {
		this.searchContainer = container;
	}

	/**
	 * Runs a query built from the page and prints the matching tasks.
	 */
	@Override
	public boolean performSearch() {
		IRepositoryQuery query = TasksUi.getRepositoryModel().createRepositoryQuery(taskRepository);
		applyTo(query);
		TasksUiInternal.printQueryResults(taskRepository, query);
		return true;
	}
}
