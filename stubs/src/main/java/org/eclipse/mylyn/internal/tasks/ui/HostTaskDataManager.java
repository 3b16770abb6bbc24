/*
 * Stand-in for the host (Eclipse with Mylyn Tasks UI): the task data manager, keeping in memory
 * the latest task data of each task.
 */
package org.eclipse.mylyn.internal.tasks.ui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.mylyn.internal.tasks.core.data.TaskDataState;
import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.ITaskDataManager;
import org.eclipse.mylyn.tasks.core.data.ITaskDataWorkingCopy;
import org.eclipse.mylyn.tasks.core.data.TaskData;

public class HostTaskDataManager implements ITaskDataManager {

	private final Map<ITask, TaskData> taskDatas = new ConcurrentHashMap<>();

	/**
	 * Stores the task's current data, e.g. after it was fetched from the repository.
	 */
	public void putTaskData(ITask task, TaskData taskData) {
		taskDatas.put(task, taskData);
	}

	/**
	 * The working copy edits the given data itself (its local data). The repository and last read
	 * data are a copy of it as it is now, and there are no saved edits.
	 */
	@Override
	public ITaskDataWorkingCopy createWorkingCopy(ITask task, TaskData taskData) {
		TaskDataState state = new TaskDataState(taskData.getConnectorKind(), taskData.getRepositoryUrl(),
				taskData.getTaskId());
		state.setLocalTaskData(taskData);
		state.setRepositoryData(TaskDataState.createCopy(taskData));
		state.setLastReadData(state.getRepositoryData());
		state.setEditsData(new TaskData(taskData.getAttributeMapper(), taskData.getConnectorKind(),
				taskData.getRepositoryUrl(), taskData.getTaskId()));
		return state;
	}

	@Override
	public ITaskDataWorkingCopy getWorkingCopy(ITask task) {
		return createWorkingCopy(task, getTaskData(task));
	}

	/**
	 * Edits are never saved, so there is nothing to discard.
	 */
	@Override
	public void discardEdits(ITask task) {
	}

	@Override
	public TaskData getTaskData(ITask task) {
		return taskDatas.get(task);
	}

	@Override
	public TaskData getTaskData(TaskRepository repository, String taskId) {
		for (Map.Entry<ITask, TaskData> entry : taskDatas.entrySet()) {
			if (entry.getKey().getRepositoryUrl().equals(repository.getRepositoryUrl())
					&& entry.getKey().getTaskId().equals(taskId)) {
				return entry.getValue();
			}
		}
		return null;
	}

	@Override
	public boolean hasTaskData(ITask task) {
		return taskDatas.containsKey(task);
	}
}
