/*
 * Every public operation goes through call, which runs validate to log in before the first request
 * and then hands over to send. Until then the repository's person id and full name are not set.
 * The client also converts between the server's edit context and Mylyn task data.
 * createSimpleTaskData and createTaskData build an attribute tree, and toContext walks it back
 * when an item is saved. Costs, budgets and watchers nest their children under ids made of the
 * parent id, a dot and a suffix, and toContext and its helpers value and selected look them up by
 * the same scheme. A suffix changed in one direction must therefore be changed in the other.
 */
package com.ralrorio.mylyn.core;

import com.ralrorio.track.ws.beans.WSBudgetBean;
import com.ralrorio.track.ws.beans.WSCostBean;
import com.ralrorio.track.ws.beans.WSEditItemContextBean;
import com.ralrorio.track.ws.beans.WSFormFieldBean;
import com.ralrorio.track.ws.beans.WSLabelValueBean;
import com.ralrorio.track.ws.beans.WSQueryConfigBean;
import com.ralrorio.track.ws.beans.WSTreeNode;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.core.data.TaskData;

/**
 * Client of the RalroRio web service of one repository. Each call POSTs the operation name and its
 * arguments as an XMLEncoder document to the repository URL with HTTP Basic credentials and reads
 * the result the same way; an HTTP error becomes a RalroRioClientException with the server's
 * message. Before its first call the client logs in, keeping the user's person id and full name on
 * the repository.
 */
public class RalroRioClient {

	/**
	 * Set by validate from the login answer and read back through the repository's properties.
	 */
	public static final String PROPERTY_PERSON_ID = "ralrorio.personID";

	public static final String PROPERTY_FULL_NAME = "ralrorio.fullName";

	/**
	 * Id of the time and cost container; its costs, budget and accounts children are named with
	 * this prefix.
	 */
	public static final String TIME_AND_COST = "ralrorio.item.timeAndCost";

	private final TaskRepository repository;

	private final String url;

	private final String user;

	private final String password;

	/**
	 * False until validate succeeds; after that, call no longer logs in first.
	 */
	private boolean loggedIn = false;

	public RalroRioClient(TaskRepository repository, String url, String user, String password) {
		this.repository = repository;
		this.url = url;
		this.user = user;
		this.password = password;
	}

	/**
	 * Logs in; throws with the server's message when the credentials are refused.
	 */
	public void validate() throws RalroRioClientException {
		// Calls send directly, not call, because call would invoke validate again while loggedIn
		// is still false. The answer's value is the person id and its label is the full name.
		WSLabelValueBean person = (WSLabelValueBean) send("login");
		repository.setProperty(PROPERTY_PERSON_ID, person.getValue());
		repository.setProperty(PROPERTY_FULL_NAME, person.getLabel());
		// Set only after both properties are stored, so a failed login leaves the flag false and
		// the next call tries again.
		loggedIn = true;
	}

	public WSTreeNode[] getProjectsAsTree() throws RalroRioClientException {
		return (WSTreeNode[]) call("getProjects");
	}

	public WSLabelValueBean[] getIssueTypes(String projectID) throws RalroRioClientException {
		return (WSLabelValueBean[]) call("getIssueTypes", projectID);
	}

	public WSTreeNode[] getQueries() throws RalroRioClientException {
		return (WSTreeNode[]) call("getQueries");
	}

	public WSQueryConfigBean loadQueryConfigBean(WSQueryConfigBean bean, boolean firstTime)
			throws RalroRioClientException {
		// The flag is boxed because all arguments travel in one Object array through XMLEncoder.
		return (WSQueryConfigBean) call("loadQueryConfig", bean, Boolean.valueOf(firstTime));
	}

	public WSEditItemContextBean[] runQuery(WSQueryConfigBean bean) throws RalroRioClientException {
		return (WSEditItemContextBean[]) call("runQuery", bean);
	}

	public WSEditItemContextBean[] runSavedQuery(String queryID) throws RalroRioClientException {
		return (WSEditItemContextBean[]) call("runSavedQuery", queryID);
	}

	public WSEditItemContextBean getEditItemContext(String itemID) throws RalroRioClientException {
		return (WSEditItemContextBean) call("getEditItemContext", itemID);
	}

	public WSEditItemContextBean getNewItemContext(String projectID, String issueTypeID)
			throws RalroRioClientException {
		return (WSEditItemContextBean) call("getNewItemContext", projectID, issueTypeID);
	}

	public WSEditItemContextBean getNewItemChildContext(String projectID, String issueTypeID, String parentID)
			throws RalroRioClientException {
		return (WSEditItemContextBean) call("getNewItemChildContext", projectID, issueTypeID, parentID);
	}

	public WSEditItemContextBean getMoveItemContext(String itemID, String projectID, String issueTypeID)
			throws RalroRioClientException {
		return (WSEditItemContextBean) call("getMoveItemContext", itemID, projectID, issueTypeID);
	}

	public WSEditItemContextBean getChangeStatusItemContext(String itemID) throws RalroRioClientException {
		return (WSEditItemContextBean) call("getChangeStatusItemContext", itemID);
	}

	/**
	 * Creates or updates the item from the task data; answers its id.
	 */
	public String saveTask(TaskData taskData) throws RalroRioClientException {
		// A fresh context with wholeItem true sends the fields together with the watchers, costs
		// and budgets.
		return (String) call("saveItem", toContext(taskData, new WSEditItemContextBean(), true));
	}

	public String saveMoveTask(TaskData taskData, WSEditItemContextBean context, IProgressMonitor monitor)
			throws RalroRioClientException {
		// The context fetched for the move keeps its other values; toContext overwrites only the
		// ids, the fields and the private flag.
		return (String) call("moveItem", toContext(taskData, context, false));
	}

	public String saveChangeStatusTask(TaskData taskData, WSEditItemContextBean context, IProgressMonitor monitor)
			throws RalroRioClientException {
		return (String) call("changeStatus", toContext(taskData, context, false));
	}

	public String copyItem(String itemID, boolean deepCopy) throws RalroRioClientException {
		return (String) call("copyItem", itemID, Boolean.valueOf(deepCopy));
	}

	/**
	 * Task data holding one root attribute per field of the context, keyed by field ID, and the
	 * private flag.
	 */
	public TaskData createSimpleTaskData(TaskRepository taskRepository, WSEditItemContextBean context) {
		// A context without an item id gives the task id "", which toContext later sends back as
		// the item id.
		TaskData taskData = new TaskData(new RalroRioAttributeMapper(taskRepository),
				taskRepository.getConnectorKind(), taskRepository.getRepositoryUrl(),
				context.getItemID() == null ? "" : context.getItemID());
		TaskAttribute root = taskData.getRoot();
		for (WSFormFieldBean field : context.getFields()) {
			// Each root attribute takes the field ID as its id; toContext later sends back only
			// root attributes whose ids are all digits.
			TaskAttribute attribute = RalroRioAttributeMapper.createAttribute(root, field.getFieldID(),
					field.getType(), field.getLabel(), field.getValue(), field.isReadOnly());
			putOptions(attribute, field.getOptions());
		}
		// Stored as "true" or "false"; toContext reads it back case-insensitively.
		TaskAttribute privateAttribute = root.createAttribute("ralrorio.private");
		privateAttribute.setValue(String.valueOf(context.isPrivateItem()));
		return taskData;
	}

	/**
	 * The complete task data of an item: its fields, the watchers and, where the project books
	 * them, time and cost.
	 */
	public TaskData createTaskData(TaskRepository taskRepository, WSEditItemContextBean context) {
		TaskData taskData = createSimpleTaskData(taskRepository, context);
		TaskAttribute root = taskData.getRoot();
		// The chosen watchers are kept as the options of the selected.people and selected.groups
		// children, not as their values; selected reads them back from there.
		createWatchers(root, "ralrorio.item.informant", "Informant", context, context.getInformants(),
				context.getInformantGroups());
		createWatchers(root, "ralrorio.item.consultant", "Consultant", context, context.getConsultants(),
				context.getConsultantGroups());
		// The time and cost tree is built only when the context has accounts, and toContext sends
		// costs and budgets only when that container exists.
		if (context.getAccounts() != null) {
			createTimeAndCost(root, context);
		}
		return taskData;
	}

	/**
	 * Fills the options of each attribute of the task data from the field of the same ID in the
	 * context.
	 */
	public void updateTaskDataOptions(TaskData taskData, WSEditItemContextBean context) {
		for (WSFormFieldBean field : context.getFields()) {
			TaskAttribute attribute = taskData.getRoot().getAttribute(field.getFieldID());
			if (attribute != null) {
				// Clearing first drops options the server no longer offers. Attributes with no
				// matching field are left untouched, and fields with no attribute are skipped.
				attribute.clearOptions();
				putOptions(attribute, field.getOptions());
			}
		}
	}

	private void createWatchers(TaskAttribute root, String id, String label, WSEditItemContextBean context,
			WSLabelValueBean[] people, WSLabelValueBean[] groups) {
		// For the id "ralrorio.item.informant", this creates the children ".people" and ".groups",
		// which hold every choice and are read-only, and ".selected.people" and
		// ".selected.groups", which are editable.
		TaskAttribute watchers = RalroRioAttributeMapper.createAttribute(root, id, "container", label, null, false);
		putOptions(RalroRioAttributeMapper.createAttributeChildID(watchers, "people", "multiSelect", "people", null,
				true), context.getPeople());
		putOptions(RalroRioAttributeMapper.createAttributeChildID(watchers, "groups", "multiSelect", "groups", null,
				true), context.getGroups());
		putOptions(RalroRioAttributeMapper.createAttributeChildID(watchers, "selected.people", "multiSelect",
				"selected people", null, false), people);
		putOptions(RalroRioAttributeMapper.createAttributeChildID(watchers, "selected.groups", "multiSelect",
				"selected groups", null, false), groups);
	}

	private void createTimeAndCost(TaskAttribute root, WSEditItemContextBean context) {
		TaskAttribute timeAndCost = RalroRioAttributeMapper.createAttribute(root, TIME_AND_COST, "container",
				"Time and cost", null, true);
		TaskAttribute costs = RalroRioAttributeMapper.createAttribute(timeAndCost, TIME_AND_COST + ".costs",
				"container", "Costs", null, true);
		// Null costs count as none, so the costs container exists even when it is empty.
		WSCostBean[] costBeans = context.getCosts() == null ? new WSCostBean[0] : context.getCosts();
		for (int i = 0; i < costBeans.length; i++) {
			WSCostBean bean = costBeans[i];
			// Costs are numbered from 1, e.g. "ralrorio.item.timeAndCost.costs.1", and each value
			// sits below that number, as in "...costs.1.hours". The suffixes here must match those
			// that toContext reads, including "Cost" and "effortdate".
			TaskAttribute cost = RalroRioAttributeMapper.createAttribute(costs, costs.getId() + "." + (i + 1),
					"container", "cost", null, true);
			RalroRioAttributeMapper.createAttributeChildID(cost, "objectID", "integer", "objectID",
					bean.getObjectID(), true);
			RalroRioAttributeMapper.createAttributeChildID(cost, "workItemID", "integer", "workItemID",
					context.getItemID(), true);
			RalroRioAttributeMapper.createAttributeChildID(cost, "hours", "double", "hours", bean.getWorkHours(),
					false);
			RalroRioAttributeMapper.createAttributeChildID(cost, "Cost", "double", "cost", bean.getCost(), true);
			RalroRioAttributeMapper.createAttributeChildID(cost, "subject", "shortText", "subject",
					bean.getSubject(), true);
			RalroRioAttributeMapper.createAttributeChildID(cost, "description", "longText", "description",
					bean.getDescription(), true);
			RalroRioAttributeMapper.createAttributeChildID(cost, "personID", "integer", "personID",
					bean.getPersonID(), true);
			RalroRioAttributeMapper.createAttributeChildID(cost, "createdByName", "shortText", "createdByName",
					bean.getPersonName(), true);
			RalroRioAttributeMapper.createAttributeChildID(cost, "lastEdit", "shortText", "lastEdit", null,
					true);
			RalroRioAttributeMapper.createAttributeChildID(cost, "accountID", "integer", "accountID",
					bean.getAccountID(), true);
			RalroRioAttributeMapper.createAttributeChildID(cost, "accountName", "shortText", "accountName",
					bean.getAccountName(), true);
			RalroRioAttributeMapper.createAttributeChildID(cost, "effortdate", "shortText", "effortDate",
					bean.getEffortDate(), true);
		}
		// A missing budget becomes an empty bean, so the budget's children always exist; toContext
		// reads them without a null check once the container is there.
		WSBudgetBean budget = context.getBudget() == null ? new WSBudgetBean() : context.getBudget();
		// createBudget derives the id from the container, giving TIME_AND_COST + ".budget", the id
		// that toContext looks up.
		TaskAttribute budgetAttribute = createBudget(timeAndCost, "budget", "Budget", budget);
		RalroRioAttributeMapper.createAttributeChildID(budgetAttribute, "totalHours", "double", "time",
				budget.getHours(), false);
		RalroRioAttributeMapper.createAttributeChildID(budgetAttribute, "totalCost", "double", "cost",
				budget.getCost(), false);
		RalroRioAttributeMapper.createAttributeChildID(budgetAttribute, "description", "longText", "description",
				budget.getDescription(), false);
		WSBudgetBean estimated = context.getEstimatedBudget() == null ? new WSBudgetBean()
				: context.getEstimatedBudget();
		// This gives the id TIME_AND_COST + ".estimatedBudget", the second id that toContext looks
		// up.
		TaskAttribute estimatedAttribute = createBudget(timeAndCost, "estimatedBudget", "Estimated remaining budget",
				estimated);
		RalroRioAttributeMapper.createAttributeChildID(estimatedAttribute, "estimatedHours", "double", "time",
				estimated.getHours(), false);
		RalroRioAttributeMapper.createAttributeChildID(estimatedAttribute, "estimatedCost", "double", "cost",
				estimated.getCost(), false);
		RalroRioAttributeMapper.createAttributeChildID(estimatedAttribute, "adjustEstimate", "integer",
				"adjust estimate", estimated.getAdjustEstimate(), false);
		putOptions(RalroRioAttributeMapper.createAttribute(timeAndCost, TIME_AND_COST + ".accounts", "singleSelect",
				"Account", null, true), context.getAccounts());
		createTimeUnits(timeAndCost, TIME_AND_COST + ".timeUnits");
		RalroRioAttributeMapper.createAttribute(timeAndCost, "currency", "shortText", "currency",
				context.getCurrency(), true);
		RalroRioAttributeMapper.createAttribute(timeAndCost, "hoursPerWorkday", "double", "hours per workday",
				context.getHoursPerWorkday(), true);
	}

	/**
	 * Adds the header children that both budgets share: who changed the budget, when, and a
	 * time-unit choice. toContext sends neither of the first two back.
	 */
	private TaskAttribute createBudget(TaskAttribute timeAndCost, String suffix, String label, WSBudgetBean budget) {
		TaskAttribute attribute = RalroRioAttributeMapper.createAttributeChildID(timeAndCost, suffix, "container",
				label, null, false);
		RalroRioAttributeMapper.createAttributeChildID(attribute, "changedByName", "shortText", "changed by",
				budget.getChangedByName(), true);
		RalroRioAttributeMapper.createAttributeChildID(attribute, "lastEdit", "shortText", "last edit",
				budget.getLastEdit(), true);
		// For the budget this gives the id "ralrorio.item.timeAndCost.budget.timeUnit".
		createTimeUnits(attribute, attribute.getId() + ".timeUnit");
		return attribute;
	}

	/**
	 * Time is kept in hours; the second unit, work days, is converted with the hours per work day.
	 */
	private void createTimeUnits(TaskAttribute parent, String id) {
		TaskAttribute units = RalroRioAttributeMapper.createAttribute(parent, id, "singleSelect", "time unit", null,
				true);
		// The option keys "1" and "2" are the values stored; the labels are what the editor shows.
		units.putOption("1", "hours");
		units.putOption("2", "workdays");
	}

	private static void putOptions(TaskAttribute attribute, WSLabelValueBean[] options) {
		// A null list adds no options and leaves the attribute as it is.
		if (options != null) {
			for (WSLabelValueBean option : options) {
				// The bean's value becomes the option key and its label the display text, the same
				// mapping that selected reverses.
				attribute.putOption(option.getValue(), option.getLabel());
			}
		}
	}

	/**
	 * Writes the task data into the context handed back to the server: item, project and issue type
	 * ids, every field and the private flag, and, for a whole item, the watchers, costs and budgets.
	 */
	private WSEditItemContextBean toContext(TaskData taskData, WSEditItemContextBean context, boolean wholeItem) {
		TaskAttribute root = taskData.getRoot();
		// For a new item built by createSimpleTaskData the task id is "", so no item id is sent.
		context.setItemID(taskData.getTaskId());
		// "1" and "2" are the keys RalroRioAttributeMapper gives the product and the task kind,
		// i.e. the project and the issue type. Both attributes must exist.
		context.setProjectID(root.getAttribute("1").getValue());
		context.setIssueTypeID(root.getAttribute("2").getValue());
		List<WSFormFieldBean> fields = new ArrayList<WSFormFieldBean>();
		for (TaskAttribute attribute : root.getAttributes().values()) {
			// Only all-digit ids are form fields: "17" is sent, while "ralrorio.private" and the
			// ralrorio.item containers are not. Only the value goes back, without its label or
			// options.
			if (attribute.getId().matches("\\d+")) {
				WSFormFieldBean field = new WSFormFieldBean();
				field.setFieldID(attribute.getId());
				field.setValue(attribute.getValue());
				fields.add(field);
			}
		}
		context.setFields(fields.toArray(new WSFormFieldBean[fields.size()]));
		// Any value other than "true", ignoring case, makes the item public.
		context.setPrivateItem("true".equalsIgnoreCase(root.getAttribute("ralrorio.private").getValue()));
		// A move or status change stops here and keeps the rest of the context fetched from the
		// server.
		if (!wholeItem) {
			return context;
		}
		context.setInformants(selected(root, "ralrorio.item.informant", "people"));
		context.setInformantGroups(selected(root, "ralrorio.item.informant", "groups"));
		context.setConsultants(selected(root, "ralrorio.item.consultant", "people"));
		context.setConsultantGroups(selected(root, "ralrorio.item.consultant", "groups"));
		TaskAttribute timeAndCost = root.getAttribute(TIME_AND_COST);
		if (timeAndCost != null) {
			List<WSCostBean> costs = new ArrayList<WSCostBean>();
			// Each child of the costs container is one cost, whatever its number.
			for (TaskAttribute cost : timeAndCost.getAttribute(TIME_AND_COST + ".costs").getAttributes().values()) {
				WSCostBean bean = new WSCostBean();
				bean.setObjectID(value(cost, "objectID"));
				bean.setWorkHours(value(cost, "hours"));
				bean.setCost(value(cost, "Cost"));
				bean.setSubject(value(cost, "subject"));
				bean.setDescription(value(cost, "description"));
				bean.setPersonID(value(cost, "personID"));
				bean.setPersonName(value(cost, "createdByName"));
				bean.setAccountID(value(cost, "accountID"));
				bean.setAccountName(value(cost, "accountName"));
				bean.setEffortDate(value(cost, "effortdate"));
				costs.add(bean);
			}
			context.setCosts(costs.toArray(new WSCostBean[costs.size()]));
			TaskAttribute budgetAttribute = timeAndCost.getAttribute(TIME_AND_COST + ".budget");
			WSBudgetBean budget = new WSBudgetBean();
			budget.setHours(value(budgetAttribute, "totalHours"));
			budget.setCost(value(budgetAttribute, "totalCost"));
			budget.setDescription(value(budgetAttribute, "description"));
			context.setBudget(budget);
			TaskAttribute estimatedAttribute = timeAndCost.getAttribute(TIME_AND_COST + ".estimatedBudget");
			WSBudgetBean estimated = new WSBudgetBean();
			estimated.setHours(value(estimatedAttribute, "estimatedHours"));
			estimated.setCost(value(estimatedAttribute, "estimatedCost"));
			estimated.setAdjustEstimate(value(estimatedAttribute, "adjustEstimate"));
			context.setEstimatedBudget(estimated);
		}
		return context;
	}

	/**
	 * Builds the child id from the parent, e.g. value(cost, "hours") on "...costs.1" reads
	 * "...costs.1.hours".
	 */
	private static String value(TaskAttribute parent, String suffix) {
		return parent.getAttribute(parent.getId() + "." + suffix).getValue();
	}

	/**
	 * Reads the options of "<id>.selected.<kind>", e.g. "ralrorio.item.informant.selected.people".
	 * An empty selection gives an empty array, not null.
	 */
	private static WSLabelValueBean[] selected(TaskAttribute root, String id, String kind) {
		Map<String, String> options = root.getAttribute(id).getAttribute(id + ".selected." + kind).getOptions();
		List<WSLabelValueBean> beans = new ArrayList<WSLabelValueBean>();
		for (Map.Entry<String, String> option : options.entrySet()) {
			WSLabelValueBean bean = new WSLabelValueBean();
			bean.setValue(option.getKey());
			bean.setLabel(option.getValue());
			beans.add(bean);
		}
		return beans.toArray(new WSLabelValueBean[beans.size()]);
	}

	/**
	 * If the login fails, its exception propagates and the operation is not sent.
	 */
	private Object call(String operation, Object... arguments) throws RalroRioClientException {
		if (!loggedIn) {
			validate();
		}
		return send(operation, arguments);
	}

	private Object send(String operation, Object... arguments) throws RalroRioClientException {
		// The operation name comes first and the arguments follow in order, e.g.
		// call("getIssueTypes", "5") sends ["getIssueTypes", "5"].
		Object[] request = new Object[arguments.length + 1];
		request[0] = operation;
		System.arraycopy(arguments, 0, request, 1, arguments.length);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The body is used only after this block, because XMLEncoder completes its document when
		// it is closed.
		try (XMLEncoder encoder = new XMLEncoder(body)) {
			encoder.writeObject(request);
		}
		try {
			// Each request opens its own connection and sends the credentials again.
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			// The Basic value is Base64 of "user:password" in UTF-8.
			connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
					.encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
			try (OutputStream out = connection.getOutputStream()) {
				body.writeTo(out);
			}
			// Every status other than 200 is treated as a failure, including other 2xx codes.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				InputStream error = connection.getErrorStream();
				// The body of the error stream is preferred; without one, the status line's reason
				// phrase is used.
				String message = error == null ? connection.getResponseMessage()
						: new String(error.readAllBytes(), StandardCharsets.UTF_8);
				throw new RalroRioClientException(message);
			}
			// Classes named in the answer are resolved with the class loader that loaded this
			// client.
			try (XMLDecoder decoder = new XMLDecoder(connection.getInputStream(), null, null,
					RalroRioClient.class.getClassLoader())) {
				return decoder.readObject();
			}
		} catch (IOException e) {
			// The exception thrown for a non-200 status passes through unwrapped, because it is
			// not an IOException. Only I/O failures get this "Cannot reach" message.
			throw new RalroRioClientException("Cannot reach " + url + ": " + e.getMessage(), e);
		}
	}
}
