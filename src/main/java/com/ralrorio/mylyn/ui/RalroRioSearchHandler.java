/*
 * Text-search handler for the "ralrorio" kind, registered by the connector UI's constructor.
 */
package com.ralrorio.mylyn.ui;

import org.eclipse.mylyn.internal.tasks.core.AbstractSearchHandler;
import org.eclipse.mylyn.tasks.core.IRepositoryQuery;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.TaskData;

public class RalroRioSearchHandler extends AbstractSearchHandler {
	
	@Override
	public String getConnectorKind() {
		return "ralrorio";
	}
	
	/**
	 * Returns true for any input and leaves the query and task data unchanged.
	 */
	public boolean queryForText(TaskRepository taskRepository,
			IRepositoryQuery query, TaskData taskData, String searchString) {
		return true;
	}
	
}
