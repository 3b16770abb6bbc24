package com.ralrorio.mylyn.core;

import com.ralrorio.track.ws.beans.WSEditItemContextBean;

import java.util.Date;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.mylyn.tasks.core.AbstractRepositoryConnector;
import org.eclipse.mylyn.tasks.core.IRepositoryQuery;
import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.AbstractTaskDataHandler;
import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.core.data.TaskData;
import org.eclipse.mylyn.tasks.core.data.TaskDataCollector;
import org.eclipse.mylyn.tasks.core.sync.ISynchronizationSession;

/**
 * The repository connector of the RalroRio issue tracker: reads items and runs queries through the
 * web service client of the repository.
 */
public class RalroRioRepositoryConnector extends AbstractRepositoryConnector {

	public static final String CONNECTOR_KIND = "ralrorio";

	private static final String SERVICE_PATH = "/services/";

	private static final String PRINT_ITEM = "/printItem.action?key=";

	private final RalroRioTaskDataHandler taskDataHandler = new RalroRioTaskDataHandler();

	/**
	 * The web application's base of a service URL, e.g. http://localhost:8080/track for
	 * http://localhost:8080/track/services/RalrorioService. A URL without the services path is
	 * answered as it is.
	 */
	public static String extractRepositoryServicePath(String repositoryUrl) {
		int index = repositoryUrl.indexOf(SERVICE_PATH);
		return index == -1 ? repositoryUrl : repositoryUrl.substring(0, index);
	}

	/**
	 * The person id of the logged-in user, kept on the repository at log-in.
	 */
	public static String getMyPersonID(TaskRepository repository) {
		return repository.getProperty(RalroRioClient.PROPERTY_PERSON_ID);
	}

	public static String getMyFullName(TaskRepository repository) {
		return repository.getProperty(RalroRioClient.PROPERTY_FULL_NAME);
	}

	@Override
	public boolean canCreateNewTask(TaskRepository repository) {
		return true;
	}

	@Override
	public boolean canCreateTaskFromKey(TaskRepository repository) {
		return true;
	}

	@Override
	public String getConnectorKind() {
		return CONNECTOR_KIND;
	}

	@Override
	public String getLabel() {
		return "RalroRio";
	}

	@Override
	public String getRepositoryUrlFromTaskUrl(String taskUrl) {
		int index = taskUrl.indexOf(PRINT_ITEM);
		return index == -1 ? null : taskUrl.substring(0, index) + "/services/RalrorioService";
	}

	@Override
	public String getTaskIdFromTaskUrl(String taskUrl) {
		int index = taskUrl.indexOf(PRINT_ITEM);
		return index == -1 ? null : taskUrl.substring(index + PRINT_ITEM.length());
	}

	@Override
	public String getTaskUrl(String repositoryUrl, String taskId) {
		return extractRepositoryServicePath(repositoryUrl) + PRINT_ITEM + taskId;
	}

	@Override
	public TaskData getTaskData(TaskRepository repository, String taskId, IProgressMonitor monitor)
			throws CoreException {
		try {
			RalroRioClient client = RalroRioClientManager.getInstance().getClient(repository);
			return client.createTaskData(repository, client.getEditItemContext(taskId));
		} catch (RalroRioClientException e) {
			throw new CoreException(RalroRioCorePlugin.toStatus(repository, e));
		}
	}

	@Override
	public AbstractTaskDataHandler getTaskDataHandler() {
		return taskDataHandler;
	}

	/**
	 * Changed when the server's last modification date differs from the task's.
	 */
	@Override
	public boolean hasTaskChanged(TaskRepository repository, ITask task, TaskData taskData) {
		Date modified = getModificationDate(taskData);
		return modified == null || !modified.equals(task.getModificationDate());
	}

	/**
	 * A custom query (built in the form or the search page) is run from the selections in its URL,
	 * any other by the saved query id in its URL. Each hit is handed on as partial task data.
	 */
	@Override
	public IStatus performQuery(TaskRepository repository, IRepositoryQuery query, TaskDataCollector collector,
			ISynchronizationSession session, IProgressMonitor monitor) {
		try {
			RalroRioClient client = RalroRioClientManager.getInstance().getClient(repository);
			WSEditItemContextBean[] items;
			if (Boolean.TRUE.toString().equals(query.getAttribute("ralrorio.query.custom"))) {
				items = client.runQuery(QueryUtil.fromQueryString(query.getUrl()));
			} else {
				items = client.runSavedQuery(query.getUrl());
			}
			for (WSEditItemContextBean item : items) {
				TaskData taskData = client.createSimpleTaskData(repository, item);
				taskData.setPartial(true);
				collector.accept(taskData);
			}
			return Status.OK_STATUS;
		} catch (RalroRioClientException e) {
			return RalroRioCorePlugin.toStatus(repository, e);
		}
	}

	/**
	 * Logs in again, which refreshes the user's person id and name kept on the repository.
	 */
	@Override
	public void updateRepositoryConfiguration(TaskRepository repository, IProgressMonitor monitor)
			throws CoreException {
		try {
			RalroRioClientManager.getInstance().getClient(repository).validate();
		} catch (RalroRioClientException e) {
			throw new CoreException(RalroRioCorePlugin.toStatus(repository, e));
		}
	}

	/**
	 * Summary, owner, key, kind (the issue type's name), modification date and URL, and the issue
	 * type id that the overlays and the legend read.
	 */
	@Override
	public void updateTaskFromTaskData(TaskRepository repository, ITask task, TaskData taskData) {
		TaskAttribute root = taskData.getRoot();
		task.setSummary(valueLabel(root.getMappedAttribute(TaskAttribute.SUMMARY)));
		task.setOwner(valueLabel(root.getMappedAttribute(TaskAttribute.USER_ASSIGNED)));
		task.setTaskKey(valueLabel(root.getMappedAttribute(TaskAttribute.TASK_KEY)));
		task.setTaskKind(valueLabel(root.getMappedAttribute(TaskAttribute.TASK_KIND)));
		task.setModificationDate(getModificationDate(taskData));
		task.setUrl(getTaskUrl(repository.getRepositoryUrl(), taskData.getTaskId()));
		TaskAttribute issueType = root.getMappedAttribute(TaskAttribute.TASK_KIND);
		task.setAttribute("ralrorio.item.issueTypeID", issueType == null ? null : issueType.getValue());
	}

	private static String valueLabel(TaskAttribute attribute) {
		return attribute == null ? null : attribute.getTaskData().getAttributeMapper().getValueLabel(attribute);
	}

	private static Date getModificationDate(TaskData taskData) {
		TaskAttribute modified = taskData.getRoot().getMappedAttribute(TaskAttribute.DATE_MODIFICATION);
		return modified == null ? null : DateTimeUtil.parseDateIso(modified.getValue());
	}
}
