/*
 * Stand-in for the host (Eclipse with Mylyn Tasks UI): opening tasks.
 */
package org.eclipse.mylyn.tasks.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.mylyn.internal.tasks.core.ITasksCoreConstants;
import org.eclipse.mylyn.internal.tasks.ui.util.TasksUiInternal;
import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.TaskData;

public class TasksUiUtil {

	/**
	 * Fetches the item through the repository's connector and opens the task editor on it. Answers
	 * false, after printing the reason, when the item cannot be fetched.
	 */
	public static boolean openTask(TaskRepository repository, String taskId) {
		try {
			TaskData taskData = TasksUi.getRepositoryConnector(repository.getConnectorKind()).getTaskData(repository,
					taskId, new NullProgressMonitor());
			ITask task = TasksUiInternal.updateTask(repository, taskData);
			TasksUiInternal.openTaskEditor(repository, task);
			return true;
		} catch (CoreException e) {
			System.err.println(e.getStatus().getMessage());
			return false;
		}
	}

	/**
	 * A new task not yet submitted to a repository of the given kind.
	 */
	public static boolean isOutgoingNewTask(ITask task, String connectorKind) {
		return connectorKind.equals(task.getAttribute(ITasksCoreConstants.ATTRIBUTE_OUTGOING_NEW_CONNECTOR_KIND));
	}
}
