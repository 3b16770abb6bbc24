/*
 * Stand-in for the host (Eclipse with Mylyn Tasks UI): the host's own task flow (synchronizing,
 * updating and opening tasks, showing query results).
 */
package org.eclipse.mylyn.internal.tasks.ui.util;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.mylyn.tasks.core.AbstractRepositoryConnector;
import org.eclipse.mylyn.tasks.core.IRepositoryQuery;
import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.TaskData;
import org.eclipse.mylyn.tasks.core.data.TaskDataCollector;
import org.eclipse.mylyn.tasks.ui.TasksUi;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditor;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditorInput;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class TasksUiInternal {

	/**
	 * Schedules a job that fetches the task's data again, updates the task and stores the data. The
	 * listener hears of the job's end.
	 */
	public static Job synchronizeTask(final AbstractRepositoryConnector connector, final ITask task, boolean force,
			IJobChangeListener listener) {
		Job job = new Job("Synchronizing task") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				TaskRepository repository = TasksUi.getRepositoryManager().getRepository(task.getConnectorKind(),
						task.getRepositoryUrl());
				try {
					TaskData taskData = connector.getTaskData(repository, task.getTaskId(), monitor);
					connector.updateTaskFromTaskData(repository, task, taskData);
					TasksUi.getTaskDataManager().putTaskData(task, taskData);
					return Status.OK_STATUS;
				} catch (CoreException e) {
					return e.getStatus();
				}
			}
		};
		if (listener != null) {
			job.addJobChangeListener(listener);
		}
		job.schedule();
		return job;
	}

	/**
	 * Gets the task of the data from the repository model (created if new), updates it through the
	 * connector and stores the data as its current data.
	 */
	public static ITask updateTask(TaskRepository repository, TaskData taskData) {
		ITask task = TasksUi.getRepositoryModel().createTask(repository, taskData.getTaskId());
		TasksUi.getRepositoryConnector(repository.getConnectorKind()).updateTaskFromTaskData(repository, task,
				taskData);
		TasksUi.getTaskDataManager().putTaskData(task, taskData);
		return task;
	}

	/**
	 * Opens the task editor on the task's current data in a shell of its own (the shell's data is the
	 * editor). The caller runs the event loop.
	 */
	public static TaskEditor openTaskEditor(TaskRepository repository, ITask task) {
		Shell shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		TaskEditor editor = new TaskEditor(new TaskEditorInput(repository, task), shell);
		shell.setData(editor);
		editor.refreshPages();
		shell.setSize(900, 700);
		shell.open();
		return editor;
	}

	/**
	 * Runs the query and prints each hit as the task list shows it: "key: summary" (the id when
	 * there is no key).
	 */
	public static void printQueryResults(final TaskRepository repository, IRepositoryQuery query) {
		final AbstractRepositoryConnector connector = TasksUi.getRepositoryConnector(repository.getConnectorKind());
		IStatus status = connector.performQuery(repository, query, new TaskDataCollector() {
			@Override
			public void accept(TaskData taskData) {
				ITask task = TasksUi.getRepositoryModel().createTask(repository, taskData.getTaskId());
				connector.updateTaskFromTaskData(repository, task, taskData);
				String key = task.getTaskKey() != null ? task.getTaskKey() : task.getTaskId();
				System.out.println(key + ": " + task.getSummary());
			}
		}, null, new NullProgressMonitor());
		if (!status.isOK()) {
			System.err.println(status.getMessage());
		}
	}
}
