/*
 * Stand-in for the host (Eclipse with Mylyn Tasks UI): the host's registry of connector UIs, search
 * handlers, task editor page factories and repository templates.
 */
package org.eclipse.mylyn.internal.tasks.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.mylyn.internal.tasks.core.AbstractSearchHandler;
import org.eclipse.mylyn.internal.tasks.core.RepositoryTemplateManager;
import org.eclipse.mylyn.tasks.ui.AbstractRepositoryConnectorUi;
import org.eclipse.mylyn.tasks.ui.editors.AbstractTaskEditorPageFactory;

public class TasksUiPlugin {

	private static TasksUiPlugin INSTANCE;

	private final List<AbstractSearchHandler> searchHandlers = new ArrayList<>();

	private final Map<String, AbstractRepositoryConnectorUi> connectorUis = new HashMap<>();

	private final List<AbstractTaskEditorPageFactory> taskEditorPageFactories = new ArrayList<>();

	private final RepositoryTemplateManager repositoryTemplateManager = new RepositoryTemplateManager();

	/**
	 * Created on first use; nothing has to be started.
	 */
	public static synchronized TasksUiPlugin getDefault() {
		if (INSTANCE == null) {
			INSTANCE = new TasksUiPlugin();
		}
		return INSTANCE;
	}

	public void addSearchHandler(AbstractSearchHandler searchHandler) {
		searchHandlers.add(searchHandler);
	}

	public void addRepositoryConnectorUi(AbstractRepositoryConnectorUi connectorUi) {
		connectorUis.put(connectorUi.getConnectorKind(), connectorUi);
	}

	public AbstractRepositoryConnectorUi getConnectorUi(String connectorKind) {
		return connectorUis.get(connectorKind);
	}

	public void addTaskEditorPageFactory(AbstractTaskEditorPageFactory factory) {
		taskEditorPageFactories.add(factory);
	}

	/**
	 * In the order they were added; the task editor shows the page of the first one that accepts its
	 * input.
	 */
	public List<AbstractTaskEditorPageFactory> getTaskEditorPageFactories() {
		return taskEditorPageFactories;
	}

	/**
	 * The repository templates offered by the settings pages; empty unless added here.
	 */
	public RepositoryTemplateManager getRepositoryTemplateManager() {
		return repositoryTemplateManager;
	}
}
