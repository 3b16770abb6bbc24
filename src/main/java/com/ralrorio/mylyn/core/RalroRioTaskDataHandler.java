package com.ralrorio.mylyn.core;

import com.ralrorio.track.ws.beans.WSEditItemContextBean;

import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.mylyn.tasks.core.ITaskMapping;
import org.eclipse.mylyn.tasks.core.RepositoryResponse;
import org.eclipse.mylyn.tasks.core.RepositoryResponse.ResponseKind;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.AbstractTaskDataHandler;
import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.core.data.TaskAttributeMapper;
import org.eclipse.mylyn.tasks.core.data.TaskData;

/**
 * Creates new items' task data and posts task data to the server.
 */
public class RalroRioTaskDataHandler extends AbstractTaskDataHandler {

	@Override
	public TaskAttributeMapper getAttributeMapper(TaskRepository repository) {
		return new RalroRioAttributeMapper(repository);
	}

	/**
	 * Lays out the new item's task data from the server's new item context of the mapping's project
	 * (its product) and issue type (its task kind), which go into attributes "1" and "2". A mapping
	 * that carries task data makes the new item a child of that task, whose id goes into "16".
	 */
	@Override
	public boolean initializeTaskData(TaskRepository repository, TaskData data, ITaskMapping mapping,
			IProgressMonitor monitor) throws CoreException {
		String project = mapping.getProduct();
		String issueType = mapping.getTaskKind();
		String parent = mapping.getTaskData() == null ? null : mapping.getTaskData().getTaskId();
		try {
			RalroRioClient client = RalroRioClientManager.getInstance().getClient(repository);
			WSEditItemContextBean context = parent == null ? client.getNewItemContext(project, issueType)
					: client.getNewItemChildContext(project, issueType, parent);
			TaskData layout = client.createTaskData(repository, context);
			for (TaskAttribute attribute : layout.getRoot().getAttributes().values()) {
				data.getRoot().deepAddCopy(attribute);
			}
		} catch (RalroRioClientException e) {
			throw new CoreException(RalroRioCorePlugin.toStatus(repository, e));
		}
		data.getRoot().getAttribute("1").setValue(project);
		data.getRoot().getAttribute("2").setValue(issueType);
		if (parent != null) {
			data.getRoot().getAttribute("16").setValue(parent);
		}
		return true;
	}

	/**
	 * Creates the item when the task data is new, else updates it; the response carries the item's
	 * id.
	 */
	@Override
	public RepositoryResponse postTaskData(TaskRepository repository, TaskData taskData,
			Set<TaskAttribute> oldAttributes, IProgressMonitor monitor) throws CoreException {
		try {
			String itemID = RalroRioClientManager.getInstance().getClient(repository).saveTask(taskData);
			return new RepositoryResponse(taskData.isNew() ? ResponseKind.TASK_CREATED : ResponseKind.TASK_UPDATED,
					itemID);
		} catch (RalroRioClientException e) {
			throw new CoreException(RalroRioCorePlugin.toStatus(repository, e));
		}
	}
}
