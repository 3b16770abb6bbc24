/*
 * Stand-in for the host (Eclipse with Mylyn Tasks UI): the wizard that creates a new task and opens
 * the task editor on it.
 */
package org.eclipse.mylyn.tasks.ui.wizards;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.mylyn.internal.tasks.ui.util.TasksUiInternal;
import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.core.ITaskMapping;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.AbstractTaskDataHandler;
import org.eclipse.mylyn.tasks.core.data.TaskData;
import org.eclipse.mylyn.tasks.ui.TasksUi;

public class NewTaskWizard extends Wizard {

	private final TaskRepository taskRepository;

	private final ITaskMapping taskSelection;

	public NewTaskWizard(TaskRepository taskRepository, ITaskMapping taskSelection) {
		this.taskRepository = taskRepository;
		this.taskSelection = taskSelection;
	}

	/**
	 * The values the new task starts with; the selection given at construction by default.
	 */
	protected ITaskMapping getInitializationData() {
		return taskSelection;
	}

	/**
	 * Lets the connector initialize new task data, then opens the task editor on it. A failure is
	 * shown on the current page and keeps the wizard open.
	 */
	@Override
	public boolean performFinish() {
		final AbstractTaskDataHandler handler = TasksUi.getRepositoryConnector(taskRepository.getConnectorKind())
				.getTaskDataHandler();
		final TaskData taskData = new TaskData(handler.getAttributeMapper(taskRepository),
				taskRepository.getConnectorKind(), taskRepository.getRepositoryUrl(), "");
		final ITaskMapping initializationData = getInitializationData();
		try {
			getContainer().run(true, false, monitor -> {
				try {
					handler.initializeTaskData(taskRepository, taskData, initializationData, monitor);
				} catch (CoreException e) {
					throw new InvocationTargetException(e);
				}
			});
		} catch (InvocationTargetException e) {
			String message = e.getCause() instanceof CoreException
					? ((CoreException) e.getCause()).getStatus().getMessage()
					: String.valueOf(e.getCause());
			((DialogPage) getContainer().getCurrentPage()).setErrorMessage(message);
			return false;
		} catch (InterruptedException e) {
			return false;
		}
		ITask task = TasksUi.getRepositoryModel().createTask(taskRepository, taskData.getTaskId());
		TasksUi.getTaskDataManager().putTaskData(task, taskData);
		TasksUiInternal.openTaskEditor(taskRepository, task);
		return true;
	}
}
