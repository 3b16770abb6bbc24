/*
 * Stand-in for the host (Eclipse with Mylyn Tasks UI): the page of the task editor. It builds its
 * parts from the part descriptors and submits the task through the connector.
 */
package org.eclipse.mylyn.tasks.ui.editors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.mylyn.internal.tasks.ui.util.TasksUiInternal;
import org.eclipse.mylyn.tasks.core.AbstractRepositoryConnector;
import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.core.RepositoryResponse;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.core.data.TaskData;
import org.eclipse.mylyn.tasks.core.data.TaskDataModel;
import org.eclipse.mylyn.tasks.ui.TasksUi;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public abstract class AbstractTaskEditorPage extends FormPage {

	private static final String ID_PART_PREFIX = "org.eclipse.mylyn.tasks.ui.editors.parts.";

	private static final List<String> PATHS = Arrays.asList("summary", "attributes", "description", "people");

	private final String connectorKind;

	private TaskDataModel model;

	private AttributeEditorToolkit attributeEditorToolkit;

	private AttributeEditorFactory attributeEditorFactory;

	public AbstractTaskEditorPage(TaskEditor editor, String connectorKind) {
		super(editor, "org.eclipse.mylyn.tasks.ui.editors.page", "Task");
		this.connectorKind = connectorKind;
	}

	/**
	 * Builds the model on the task's current data, then the parts and the tool bar.
	 */
	@Override
	protected void createFormContent(IManagedForm managedForm) {
		ScrolledForm form = managedForm.getForm();
		TaskEditorInput input = (TaskEditorInput) getTaskEditor().getEditorInput();
		managedForm.getToolkit().decorateFormHeading(form.getForm());
		form.setText(input.getName());
		form.getBody().setLayout(new GridLayout());
		ITask task = input.getTask();
		TaskData taskData = TasksUi.getTaskDataManager().getTaskData(task);
		model = new TaskDataModel(input.getTaskRepository(), task,
				TasksUi.getTaskDataManager().createWorkingCopy(task, taskData));
		attributeEditorToolkit = new AttributeEditorToolkit();
		attributeEditorFactory = createAttributeEditorFactory();
		createParts();
		fillToolBar(form.getToolBarManager());
		form.getToolBarManager().update(true);
		form.reflow(true);
	}

	/**
	 * The default parts: summary, attributes (those of the default kind), description and people
	 * (reporter, assignee). The set may be changed by subclasses.
	 */
	protected Set<TaskEditorPartDescriptor> createPartDescriptors() {
		Set<TaskEditorPartDescriptor> descriptors = new LinkedHashSet<>();
		descriptors.add(createDescriptor("summary", "Summary",
				root -> Arrays.asList(root.getMappedAttribute(TaskAttribute.SUMMARY))));
		descriptors.add(createDescriptor("attributes", "Attributes",
				root -> root.getAttributes().values().stream()
						.filter(attribute -> TaskAttribute.KIND_DEFAULT.equals(attribute.getMetaData().getKind()))
						.collect(Collectors.toList())));
		descriptors.add(createDescriptor("description", "Description",
				root -> Arrays.asList(root.getMappedAttribute(TaskAttribute.DESCRIPTION))));
		descriptors.add(createDescriptor("people", "People",
				root -> Arrays.asList(root.getMappedAttribute(TaskAttribute.USER_REPORTER),
						root.getMappedAttribute(TaskAttribute.USER_ASSIGNED))));
		return descriptors;
	}

	/**
	 * Creates the parts of the descriptors in path order on the form body.
	 */
	protected void createParts() {
		List<TaskEditorPartDescriptor> descriptors = new ArrayList<>(createPartDescriptors());
		descriptors.sort(Comparator.comparingInt(descriptor -> {
			int index = PATHS.indexOf(descriptor.getPath());
			return index < 0 ? PATHS.size() : index;
		}));
		Composite body = getManagedForm().getForm().getBody();
		for (TaskEditorPartDescriptor descriptor : descriptors) {
			AbstractTaskEditorPart part = descriptor.createPart();
			part.initialize(this);
			part.createControl(body, getManagedForm().getToolkit());
			if (part.getControl() != null) {
				part.getControl().setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			}
		}
	}

	/**
	 * Adds the Submit action.
	 */
	public void fillToolBar(IToolBarManager toolBarManager) {
		toolBarManager.add(new Action("Submit") {
			@Override
			public void run() {
				// The post and the refetch block the UI thread under a busy cursor, unlike the
				// real page, which submits in a background job and keeps the editor responsive.
				BusyIndicator.showWhile(getManagedForm().getForm().getDisplay(), () -> submit());
			}
		});
	}

	/**
	 * Posts the task data, fetches the item again and shows it; an error is shown in the header.
	 */
	private void submit() {
		TaskRepository repository = getTaskRepository();
		AbstractRepositoryConnector connector = TasksUi.getRepositoryConnector(repository.getConnectorKind());
		try {
			RepositoryResponse response = connector.getTaskDataHandler().postTaskData(repository,
					model.getTaskData(), model.getChangedOldAttributes(), new NullProgressMonitor());
			TaskData taskData = connector.getTaskData(repository, response.getTaskId(), new NullProgressMonitor());
			ITask task = TasksUiInternal.updateTask(repository, taskData);
			getTaskEditor().setInput(new TaskEditorInput(repository, task));
			getTaskEditor().refreshPages();
		} catch (CoreException e) {
			getTaskEditor().setMessage(e.getStatus().getMessage(), IMessageProvider.ERROR);
		}
	}

	protected AttributeEditorFactory createAttributeEditorFactory() {
		return new AttributeEditorFactory(model, getTaskRepository());
	}

	public AttributeEditorFactory getAttributeEditorFactory() {
		return attributeEditorFactory;
	}

	public AttributeEditorToolkit getAttributeEditorToolkit() {
		return attributeEditorToolkit;
	}

	public TaskDataModel getModel() {
		return model;
	}

	public TaskRepository getTaskRepository() {
		return ((TaskEditorInput) getTaskEditor().getEditorInput()).getTaskRepository();
	}

	public TaskEditor getTaskEditor() {
		return (TaskEditor) getEditor();
	}

	public String getConnectorKind() {
		return connectorKind;
	}

	/**
	 * Lays the form out again, e.g. after a part grew.
	 */
	public void reflow() {
		getManagedForm().reflow(true);
	}

	/**
	 * A descriptor of a default part at the given path, showing label and editor of each attribute
	 * found in the root.
	 */
	private static TaskEditorPartDescriptor createDescriptor(String path, String name,
			Function<TaskAttribute, List<TaskAttribute>> attributes) {
		return new TaskEditorPartDescriptor(ID_PART_PREFIX + path) {
			@Override
			public AbstractTaskEditorPart createPart() {
				return new DefaultPart(name, attributes);
			}
		}.setPath(path);
	}

	private static class DefaultPart extends AbstractTaskEditorPart {

		private final Function<TaskAttribute, List<TaskAttribute>> attributes;

		DefaultPart(String name, Function<TaskAttribute, List<TaskAttribute>> attributes) {
			setPartName(name);
			this.attributes = attributes;
		}

		@Override
		public void createControl(Composite parent, FormToolkit toolkit) {
			Section section = createSection(parent, toolkit, true);
			Composite composite = toolkit.createComposite(section);
			composite.setLayout(new GridLayout(2, false));
			for (TaskAttribute attribute : attributes.apply(getTaskData().getRoot())) {
				AbstractAttributeEditor editor = createAttributeEditor(attribute);
				if (editor != null) {
					editor.createLabelControl(composite, toolkit);
					editor.createControl(composite, toolkit);
					getTaskEditorPage().getAttributeEditorToolkit().adapt(editor);
					if (editor.getControl().getLayoutData() == null) {
						GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
						if (editor.getLayoutHint() != null && editor.getLayoutHint().rowSpan == LayoutHint.RowSpan.MULTIPLE) {
							data.heightHint = 80;
						}
						editor.getControl().setLayoutData(data);
					}
				}
			}
			toolkit.paintBordersFor(composite);
			section.setClient(composite);
			setSection(toolkit, section);
		}
	}
}
