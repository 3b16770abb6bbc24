/*
 * Stand-in for the host (Eclipse with Mylyn Tasks UI): the UI side of a connector, registered with
 * TasksUiPlugin.
 */
package org.eclipse.mylyn.tasks.ui;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.mylyn.tasks.core.IRepositoryQuery;
import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.core.ITaskComment;
import org.eclipse.mylyn.tasks.core.ITaskMapping;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.ui.wizards.ITaskRepositoryPage;
import org.eclipse.mylyn.tasks.ui.wizards.ITaskSearchPage;

/**
 * Gives the connector's UI side: subclasses must supply the kind, the settings page and the query
 * and new-task wizards, while the other methods default to no search page, no hyperlinks, no
 * overlay, reply text or history URL, an empty legend and "Task" as kind label.
 */
public abstract class AbstractRepositoryConnectorUi {

	public abstract String getConnectorKind();

	public abstract ITaskRepositoryPage getSettingsPage(TaskRepository taskRepository);

	public abstract IWizard getQueryWizard(TaskRepository repository, IRepositoryQuery query);

	public abstract IWizard getNewTaskWizard(TaskRepository repository, ITaskMapping selection);

	public abstract boolean hasSearchPage();

	public ITaskSearchPage getSearchPage(TaskRepository repository, IStructuredSelection selection) {
		return null;
	}

	public IHyperlink[] findHyperlinks(TaskRepository repository, String text, int lineOffset, int regionOffset) {
		return null;
	}

	public String getTaskKindLabel(ITask task) {
		return "Task";
	}

	/**
	 * No overlay by default.
	 */
	public ImageDescriptor getTaskKindOverlay(ITask task) {
		return null;
	}

	public List<LegendElement> getLegendElements() {
		return Collections.emptyList();
	}

	public String getReplyText(TaskRepository taskRepository, ITask task, ITaskComment taskComment,
			boolean includeTask) {
		return null;
	}

	public String getTaskHistoryUrl(TaskRepository taskRepository, ITask task) {
		return null;
	}
}
