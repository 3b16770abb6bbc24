/*
 * Provides the second page of the move wizard, which fetches the server's move context for one
 * item and shows its form for editing. createControl first calls obtainForm, which uses the
 * project and issue type chosen on the first page. obtainForm runs in the wizard container with
 * progress and fills ctx, formBean and taskData. createControl then wraps taskData in a working
 * copy and a TaskDataModel, and builds attribute editors from the form that write into that model.
 * setMoveItemPage1 has to be called before createControl. At finish the wizard reads the edited
 * data through getNewTaskData and the context through getEditItemContextBean.
 */
package com.ralrorio.mylyn.ui.wizard;

import com.ralrorio.mylyn.core.RalroRioAttributeMapper;
import com.ralrorio.mylyn.core.RalroRioClient;
import com.ralrorio.mylyn.core.RalroRioClientException;
import com.ralrorio.mylyn.core.RalroRioClientManager;
import com.ralrorio.mylyn.core.RalroRioCorePlugin;
import com.ralrorio.mylyn.ui.editor.RalroRioAttributeEditorFactory;
import com.ralrorio.mylyn.ui.form.FormContext;
import com.ralrorio.mylyn.ui.form.builder.ControlFactory;
import com.ralrorio.mylyn.ui.form.builder.FormBuilder;
import com.ralrorio.track.ws.beans.WSEditItemContextBean;
import com.ralrorio.track.ws.beans.WSFormBean;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.ITaskDataWorkingCopy;
import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.core.data.TaskData;
import org.eclipse.mylyn.tasks.core.data.TaskDataModel;
import org.eclipse.mylyn.tasks.ui.TasksUi;
import org.eclipse.mylyn.tasks.ui.editors.AbstractAttributeEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class MoveItemPage2 extends WizardPage {

	private static final String DESCRIPTION = "Edit the item";

	private TaskRepository repository;
	private TaskData taskData;
	/**
	 * Built in createControl over a working copy of taskData. The attribute editors write into it,
	 * and getNewTaskData returns its task data.
	 */
	private TaskDataModel model;
        private FormToolkit formToolkit;
	private MoveItemPage1 moveItemPage1;

	/**
	 * Taken from the move context in obtainForm. When it is null, createControl sets a "No form
	 * found" error but still marks the page complete.
	 */
	WSFormBean formBean = null;

	/**
	 * Filled by obtainForm with the server's move context. It stays null if the call fails or is
	 * cancelled, which leaves this page empty and incomplete. The wizard later hands it to
	 * saveMoveTask.
	 */
	WSEditItemContextBean ctx = null;
	
	private String itemID;
	
	
	public MoveItemPage2(TaskRepository repository,String itemID,FormToolkit formToolkit) {
		super("moveItem");
		setTitle("Move Track+ item");// new page header
		setDescription(DESCRIPTION);
		this.repository = repository;
		this.itemID = itemID;
                this.formToolkit = formToolkit;
		
	}

	public void setMoveItemPage1(MoveItemPage1 moveItemPage1){
		this.moveItemPage1=moveItemPage1;
	}
	
	public WSEditItemContextBean getEditItemContextBean(){
		return ctx;
	}
	
	public void createControl(Composite parent) {
		Composite attributesComposite = new Composite(parent, SWT.NONE);

		obtainForm();
		// Without a context and its task data there is nothing to edit. The page is left empty and
		// incomplete, so canFinish stays false.
		if (ctx == null || taskData == null) {
			setPageComplete(false);
			setControl(attributesComposite);
			return;
		}
		// The task handle for itemID is paired with the fetched taskData, so the working copy and
		// model refer to the item being moved.
		ITask task = TasksUi.getRepositoryModel().createTask(repository, itemID);
		System.out.println("task="+task);
		System.out.println("taskData="+taskData);
		ITaskDataWorkingCopy taskDataState = TasksUi.getTaskDataManager().createWorkingCopy(task, taskData);
		model = new TaskDataModel(repository, task, taskDataState);

		if (formBean != null) {
			final RalroRioAttributeEditorFactory attributeEditorFactory = new RalroRioAttributeEditorFactory(
					model, repository);
			// Each label and control comes from an attribute editor chosen by the attribute's
			// metadata type, drawn with the toolkit the wizard was given. createLabel and
			// createControl each build their own editor for the same attribute.
			ControlFactory controlFactory = new ControlFactory() {
				@Override
				public Composite createComposite(Composite parent, int style) {
					return getToolkit().createComposite(parent, style);
				}

				@Override
				public Label createLabel(Composite parent, TaskAttribute attribute) {
					String type = attribute.getMetaData().getType();
					AbstractAttributeEditor attributeEditor = attributeEditorFactory
							.createEditor(type, attribute);
					attributeEditor.createLabelControl(parent, getToolkit());
					Label label = attributeEditor.getLabelControl();

					return label;
				}

				@Override
				public Control createControl(Composite parent, TaskAttribute attribute) {
					String type = attribute.getMetaData().getType();
					AbstractAttributeEditor attributeEditor = attributeEditorFactory
							.createEditor(type, attribute);
					attributeEditor.createControl(parent, getToolkit());
					// Painting borders on the parent lets the toolkit draw its flat borders around
					// the new editor control.
					getToolkit().paintBordersFor(parent);
					return attributeEditor.getControl();
				}

				@Override
				public FormToolkit getToolkit() {
					return formToolkit;
				}
			};
			
			FormContext formContext = new FormContext();
			formContext.setControlFactory(controlFactory);
			formContext.setTaskData(model.getTaskData());
			formContext.setLocale(Locale.getDefault());
			formContext.setRalroRioClient(null);

			FormBuilder fb = new FormBuilder(formBean);
			fb.createForm(attributesComposite, formContext, null);
			formToolkit.paintBordersFor(attributesComposite);
		} else {
			setErrorMessage("No form found");
		}

		setControl(attributesComposite);
		// Reached whenever a context and task data exist, with or without a form, so canFinish can
		// then become true.
		setPageComplete(true);
	}

	public void obtainForm() {
		// Project and issue type are read here, before the runnable, because the runnable runs
		// forked and not in the calling thread.
		final String projectID = moveItemPage1.getProject();
		final String issueTypeID = moveItemPage1.getIssueType();
		IRunnableWithProgress updateProjectRunnable = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException,
					InterruptedException {
				// The container may pass a null monitor, so a no-op one keeps the beginTask and
				// done calls valid.
				if (monitor == null) {
					monitor = new NullProgressMonitor();
				}
				monitor.beginTask("Obtain move item edit context...", IProgressMonitor.UNKNOWN);
				try {

					RalroRioClient client = RalroRioClientManager.getInstance().getClient(repository);
					ctx = client.getMoveItemContext(itemID, projectID,
							issueTypeID);
					System.out.println("projectID="+projectID+" issueTypeID="+issueTypeID);
					System.out.println("ctx="+ctx);
					formBean=ctx.getForm();
					taskData = client.createSimpleTaskData(repository, ctx);
					System.out.println("inside taskData="+taskData);
					// The attributes keyed "12", "1" and "2" are forced to hold the item ID,
					// project and issue type. Each is created if missing and overwritten if
					// present. For example, if the server data lacks "1", a single-select
					// attribute labelled Project is added holding projectID.
					TaskAttribute attr = taskData.getRoot().getAttribute("12");
					if (attr==null) {
						attr = RalroRioAttributeMapper.createAttribute(taskData.getRoot(),
								"12", "integer",
								"IssueNo", itemID, true);
					}
					else {
						attr.setValue(itemID);
					}
					attr = taskData.getRoot().getAttribute("1");
					if (attr==null) {
						attr = RalroRioAttributeMapper.createAttribute(taskData.getRoot(),
								"1", TaskAttribute.TYPE_SINGLE_SELECT,
								"Project", projectID, true);
					}
					else {
						attr.setValue(projectID);
					}
					attr = taskData.getRoot().getAttribute("2");
					if (attr==null) {
						attr = RalroRioAttributeMapper.createAttribute(taskData.getRoot(),
								"2", TaskAttribute.TYPE_SINGLE_SELECT,
								"Issue type", issueTypeID, true);
					}
					else {
						attr.setValue(issueTypeID);
					}
				} catch (RalroRioClientException e) {
					throw new InvocationTargetException(e);
				} catch (Exception e) {
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
			}
		};
		try {
			// Forked and cancelable. The call blocks until the runnable ends, so ctx, formBean and
			// taskData are set before createControl reads them.
			getContainer().run(true, true, updateProjectRunnable);
		} catch (InvocationTargetException e) {
			// Client errors show the plugin's message text. Anything else shows its cause's
			// message.
			if (e.getCause() instanceof RalroRioClientException) {
				String message = RalroRioCorePlugin
						.getMessage((RalroRioClientException) e.getCause());
				setErrorMessage(message);
			} else {
				setErrorMessage("Error:" + e.getCause().getMessage());
			}
		} catch (InterruptedException e) {
		}
	}
	/**
	 * Returns the task data held by the model that the form editors edit.
	 */
	public TaskData getNewTaskData(){
		return model.getTaskData();
	}

}
