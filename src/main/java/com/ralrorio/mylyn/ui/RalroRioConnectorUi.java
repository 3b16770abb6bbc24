/*
 * Supplies the task-list UI for the "ralrorio" connector kind: settings, search, new-task and
 * query wizards, overlay icons chosen by an issue-type attribute, a matching legend, reply text
 * and a history URL. Most methods build a new object or value each time the tasks framework calls
 * them and share no fields. The constructor's one side effect is registering a search handler with
 * the tasks plugin. The static synchronizeEditor is called by editor actions after a server-side
 * change: it marks the editor busy, runs a task synchronization job, and refreshes the editor
 * pages on the UI thread once the job ends.
 */
package com.ralrorio.mylyn.ui;

import com.ralrorio.mylyn.core.RalroRioRepositoryConnector;
import com.ralrorio.mylyn.ui.wizard.NewRalroRioTaskWizard;
import com.ralrorio.mylyn.ui.wizard.RalroRioImages;
import com.ralrorio.mylyn.ui.wizard.RalroRioQueryExistingWizardPage;
import com.ralrorio.mylyn.ui.wizard.RalroRioQueryTypeWizardPage;
import com.ralrorio.mylyn.ui.wizard.RalroRioQueryWizardPage;
import com.ralrorio.mylyn.ui.wizard.RalroRioRepositorySettingsPage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.mylyn.internal.tasks.ui.TasksUiPlugin;
import org.eclipse.mylyn.internal.tasks.ui.util.TasksUiInternal;
import org.eclipse.mylyn.tasks.core.AbstractRepositoryConnector;
import org.eclipse.mylyn.tasks.core.IRepositoryQuery;
import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.core.ITaskComment;
import org.eclipse.mylyn.tasks.core.ITaskMapping;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.ui.AbstractRepositoryConnectorUi;
import org.eclipse.mylyn.tasks.ui.LegendElement;
import org.eclipse.mylyn.tasks.ui.TasksUi;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditor;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditorInput;
import org.eclipse.mylyn.tasks.ui.wizards.ITaskRepositoryPage;
import org.eclipse.mylyn.tasks.ui.wizards.ITaskSearchPage;
import org.eclipse.mylyn.tasks.ui.wizards.RepositoryQueryWizard;
import org.eclipse.ui.PlatformUI;

/**
 * UI Extension point for Track+ Connector.
 */
public class RalroRioConnectorUi extends AbstractRepositoryConnectorUi {

	/**
	 * Text searches for this connector kind reach RalroRioSearchHandler through this registration,
	 * which happens when the connector UI is constructed rather than when the plugin starts.
	 */
	public RalroRioConnectorUi() {
		// register the Track+ search handler
		TasksUiPlugin.getDefault().addSearchHandler(new RalroRioSearchHandler());
	}

	@Override
	public IHyperlink[] findHyperlinks(TaskRepository repository, String text, int lineOffset, int regionOffset) {
		return new IHyperlink[] {};
	}

	@Override
	public String getTaskKindLabel(ITask repositoryTask) {
		// The label is the task's own kind string, passed through unchanged.
		return repositoryTask.getTaskKind();
	}

	@Override
	public ITaskRepositoryPage getSettingsPage(TaskRepository taskRepository) {
		return new RalroRioRepositorySettingsPage(taskRepository);
	}

	@Override
	public ITaskSearchPage getSearchPage(TaskRepository repository, IStructuredSelection selection) {
		// Searching reuses the same page class that custom queries are edited with in
		// getQueryWizard.
		return new RalroRioQueryWizardPage("Track+ Search", repository, true);
	}

	@Override
	public boolean hasSearchPage() {
		return true;
	}

	@Override
	public IWizard getNewTaskWizard(TaskRepository repository, ITaskMapping selection) {
		return new NewRalroRioTaskWizard(repository, selection);
	}

	/**
	 * Picks the page from the query state. A null query (new query) starts with the type selection
	 * page. An existing query opens in the custom editor only if its "ralrorio.query.custom"
	 * attribute says so. Otherwise it opens in the page for existing queries.
	 */
	@Override
	public IWizard getQueryWizard(TaskRepository repository, IRepositoryQuery query) {
		RepositoryQueryWizard wizard = new RepositoryQueryWizard(repository);

		if (query == null) {
			wizard.addPage(new RalroRioQueryTypeWizardPage(repository));
		} else {
			if (isCustomQuery(query)) {
				wizard.addPage(new RalroRioQueryWizardPage("Edit query", repository, query));
			} else {
				wizard.addPage(new RalroRioQueryExistingWizardPage("Edit query", repository, query));
			}
		}
		return wizard;
	}
	/**
	 * Only the exact string "true" counts: a missing attribute, "TRUE" or "yes" all return false,
	 * so such queries open in the page for existing queries.
	 */
	private boolean isCustomQuery(IRepositoryQuery query) {
		String custom = query.getAttribute("ralrorio.query.custom");
		return custom != null && custom.equals(Boolean.TRUE.toString());
	}

	@Override
	public String getConnectorKind() {
		// Same kind string as the search handler and the plugin's REPOSITORY_KIND; a mismatch
		// would detach this UI from those parts.
		return "ralrorio";
	}

	@Override
	public ImageDescriptor getTaskKindOverlay(ITask task) {
		// A missing attribute falls through to the framework default; a present one always yields
		// one of this connector's overlays.
		String issueTypeID = task.getAttribute("ralrorio.item.issueTypeID");
		if (issueTypeID != null) {
			try {
				// A non-numeric value such as "abc" throws NumberFormatException here; it is
				// caught and ends at the work package overlay, just like an unlisted number such
				// as 0 or 10.
				int type = Integer.parseInt(issueTypeID);
				switch (type) {
				case 1:
					return RalroRioImages.OVERLAY_PROBLEM_REPORT;
				case 2:
					return RalroRioImages.OVERLAY_REQUIREMENT_CHANGE;
				case 3:
					return RalroRioImages.OVERLAY_IMPLEMENTATION_ERROR;
				case 5:
					return RalroRioImages.OVERLAY_ACTION_ITEM;
				case 6:
					return RalroRioImages.OVERLAY_MILESTONE;
				case 7:
					return RalroRioImages.OVERLAY_RISK;
				case 9:
					return RalroRioImages.OVERLAY_RELEASE_NOTES;
				case 4:
					return RalroRioImages.OVERLAY_WORK_PACKAGE;
				case 8:
					return RalroRioImages.OVERLAY_REQUIREMENTS;
				default:
					break;
				}

			} catch (Exception e) {
				// ignore
			}
			// default fall back to work package
			return RalroRioImages.OVERLAY_WORK_PACKAGE;
		}

		// Reached only when the task has no issue type attribute.
		return super.getTaskKindOverlay(task);
	}

	@Override
	public List<LegendElement> getLegendElements() {
		// The nine entries cover exactly the nine overlays getTaskKindOverlay can return, and
		// appear in the order they are added here.
		List<LegendElement> legendItems = new ArrayList<LegendElement>();

		legendItems.add(LegendElement.createTask("Problem Report", RalroRioImages.OVERLAY_PROBLEM_REPORT));
		legendItems.add(LegendElement.createTask("Requirement change", RalroRioImages.OVERLAY_REQUIREMENT_CHANGE));
		legendItems.add(LegendElement.createTask("Implementation Error",
				RalroRioImages.OVERLAY_IMPLEMENTATION_ERROR));
		legendItems.add(LegendElement.createTask("Work Package",
				RalroRioImages.OVERLAY_WORK_PACKAGE));
		legendItems.add(LegendElement.createTask("Action Item", RalroRioImages.OVERLAY_ACTION_ITEM));
		legendItems.add(LegendElement.createTask("Milestone", RalroRioImages.OVERLAY_MILESTONE));
		legendItems.add(LegendElement.createTask("Risk", RalroRioImages.OVERLAY_RISK));
		legendItems.add(LegendElement.createTask("Requirements", RalroRioImages.OVERLAY_REQUIREMENTS));
		legendItems.add(LegendElement.createTask("Release notes", RalroRioImages.OVERLAY_RELEASE_NOTES));

		return legendItems;
	}

	@Override
	public String getReplyText(TaskRepository taskRepository, ITask task, ITaskComment taskComment,
			boolean includeTask) {
		// With no comment the reply names the task key and owner, e.g. key 17 gives "Replying to
		// [issue:17 <owner>]:"; with comment 3 and includeTask it gives "Replying to
		// [comment:issue:17:3 <personId>]:", and without includeTask "Replying to [comment:3
		// <personId>]:".
		if (taskComment == null) {
			return "Replying to [issue:" + task.getTaskKey() + " " + task.getOwner() + "]:";
		} else {
			if (includeTask) {
				return "Replying to [comment:issue:" + task.getTaskKey() + ":" + taskComment.getNumber() + " "
						+ taskComment.getAuthor().getPersonId() + "]:";
			} else {
				return "Replying to [comment:" + taskComment.getNumber() + " "
						+ taskComment.getAuthor().getPersonId() + "]:";
			}
		}
	}

	@Override
	public String getTaskHistoryUrl(TaskRepository taskRepository, ITask task) {
		// The URL joins the service path derived from the repository URL with the print page,
		// keyed by the task ID rather than the task key.
		return RalroRioRepositoryConnector.extractRepositoryServicePath(taskRepository.getRepositoryUrl())
				+ "/printItem.action?key=" + task.getTaskId();
	}

	/**
	 * Synchronize a task editor with the repository.
	 * 
	 * @param taskEditor
	 *            TaskEditor
	 * @param taskRepository
	 *            TaskRepository
	 */
	public static void synchronizeEditor(final TaskEditor taskEditor, TaskRepository taskRepository) {
		// The busy state is switched on before synchronizing. It is switched off in the job
		// completion callback below, or at once when the task cannot be synchronized.
		taskEditor.showBusy(true);
		// Assumes the editor's input is a TaskEditorInput; any other input type throws
		// ClassCastException here, after the busy state is already on.
		TaskEditorInput editorInput = (TaskEditorInput) taskEditor.getEditorInput();
		ITask task = editorInput.getTask();

		// The connector is looked up from the task's own connector kind; taskRepository is only
		// used to ask whether the task can be synchronized.
		final AbstractRepositoryConnector connector = TasksUi.getRepositoryManager().getRepositoryConnector(
				task.getConnectorKind());

		if (connector.canSynchronizeTask(taskRepository, task)) {
			TasksUiInternal.synchronizeTask(connector, task, true, new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					// done runs on the job's thread, so refreshPages and showBusy are posted to
					// the display thread, which SWT requires for widget access.
					PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							// The finally block clears the busy indicator even if refreshPages
							// throws.
							try {
								taskEditor.refreshPages();
							} finally {
								taskEditor.showBusy(false);
							}
						}
					});
				}
			});
		} else {
			taskEditor.showBusy(false);
		}
	}

}
