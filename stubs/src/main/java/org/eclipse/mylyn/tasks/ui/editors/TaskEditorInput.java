/*
 * Stand-in for the host (Eclipse with Mylyn Tasks UI): the input of the task editor.
 */
package org.eclipse.mylyn.tasks.ui.editors;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class TaskEditorInput implements IEditorInput {

	private final TaskRepository taskRepository;

	private final ITask task;

	public TaskEditorInput(TaskRepository taskRepository, ITask task) {
		this.taskRepository = taskRepository;
		this.task = task;
	}

	public ITask getTask() {
		return task;
	}

	public TaskRepository getTaskRepository() {
		return taskRepository;
	}

	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	/**
	 * The task's summary, or its id while it has none.
	 */
	@Override
	public String getName() {
		return task.getSummary() != null ? task.getSummary() : task.getTaskId();
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return getName();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}
}
