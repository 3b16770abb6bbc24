/*
 * Stand-in for the host (Eclipse with Mylyn Tasks UI): entry point to the host's task models,
 * built on the real task core.
 */
package org.eclipse.mylyn.tasks.ui;

import org.eclipse.mylyn.internal.tasks.core.RepositoryModel;
import org.eclipse.mylyn.internal.tasks.core.TaskList;
import org.eclipse.mylyn.internal.tasks.core.TaskRepositoryManager;
import org.eclipse.mylyn.internal.tasks.ui.HostTaskDataManager;
import org.eclipse.mylyn.tasks.core.AbstractRepositoryConnector;

public final class TasksUi {

	private static final TaskRepositoryManager REPOSITORY_MANAGER = new TaskRepositoryManager();

	private static final RepositoryModel REPOSITORY_MODEL = new RepositoryModel(new TaskList(), REPOSITORY_MANAGER);

	private static final HostTaskDataManager TASK_DATA_MANAGER = new HostTaskDataManager();

	private TasksUi() {
	}

	/**
	 * Connectors and repositories are registered here.
	 */
	public static TaskRepositoryManager getRepositoryManager() {
		return REPOSITORY_MANAGER;
	}

	/**
	 * Creates the tasks and queries of the repositories.
	 */
	public static RepositoryModel getRepositoryModel() {
		return REPOSITORY_MODEL;
	}

	/**
	 * Keeps the current task data of each task.
	 */
	public static HostTaskDataManager getTaskDataManager() {
		return TASK_DATA_MANAGER;
	}

	public static AbstractRepositoryConnector getRepositoryConnector(String connectorKind) {
		return REPOSITORY_MANAGER.getRepositoryConnector(connectorKind);
	}
}
