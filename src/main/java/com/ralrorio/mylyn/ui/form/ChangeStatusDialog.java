/*
 * A resizable title-area dialog for changing one item's status. It asks the repository's client
 * for a change-status context, builds simple task data from it and renders the form described by
 * that context through FormBuilder. Each field gets its label and value control from editors bound
 * to a TaskDataModel. If loading fails, the error is logged and the dialog shows an empty area.
 * After the dialog is shown, callers read the edited data through getNewTaskData and the fetched
 * context through getEditItemContext.
 */
package com.ralrorio.mylyn.ui.form;

import com.ralrorio.mylyn.core.RalroRioAttributeMapper;
import com.ralrorio.mylyn.core.RalroRioClient;
import com.ralrorio.mylyn.core.RalroRioClientException;
import com.ralrorio.mylyn.core.RalroRioClientManager;
import com.ralrorio.mylyn.core.RalroRioCorePlugin;
import com.ralrorio.mylyn.ui.editor.RalroRioAttributeEditorFactory;
import com.ralrorio.mylyn.ui.form.builder.ControlFactory;
import com.ralrorio.mylyn.ui.form.builder.FormBuilder;
import com.ralrorio.track.ws.beans.WSEditItemContextBean;
import com.ralrorio.track.ws.beans.WSFormBean;

import java.util.Locale;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ChangeStatusDialog extends TitleAreaDialog {

	private static final String DESCRIPTION = "Change the status of the item";

	/**
	 * The task repository.
	 */
	private TaskRepository repository;

	/**
	 * The task data.
	 */
	private TaskData taskData;

	/**
	 * Wraps a working copy of taskData. It is set in createDialogArea only when the context loads,
	 * and getNewTaskData reads it.
	 */
	private TaskDataModel model;

	/**
	 * the form toolkit.
	 */
	private FormToolkit formToolkit;

	/**
	 * The ID of the item whose status is changed.
	 */
	private String itemID;

	/**
	 * Stays null when the context cannot be fetched. createDialogArea checks this null before
	 * building the model, and getEditItemContext returns it as is.
	 */
	WSEditItemContextBean editItemContext=null;

	/**
	 * Only stores its arguments. No remote call happens until the dialog area is created.
	 */
	public ChangeStatusDialog(Shell parent, TaskRepository repository, String itemID,
			FormToolkit formToolkit) {
		super(parent);
		this.repository = repository;
		this.formToolkit = formToolkit;
		this.itemID = itemID;
	}

	@Override
	protected Control createContents(Composite parent) {
		// The title area exists only after super.createContents, so the title and message are set
		// afterwards.
		Control contents = super.createContents(parent);
		setTitle("Change Track+ item status ");
		setMessage(DESCRIPTION);
		return contents;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
			Composite attributesComposite = new Composite(parent, SWT.NONE);
			/**
			 * The web service bean associated to the form.
			 */
			 WSFormBean formBean=null;

			 try {
				 RalroRioClient client =
							 RalroRioClientManager.getInstance().getClient(repository);
				 // Any client call in this block may throw RalroRioClientException, which the
				 // catch below handles.
				 editItemContext = client.getChangeStatusItemContext(itemID);
				 formBean=editItemContext.getForm();
				 taskData=client.createSimpleTaskData(repository, editItemContext);
				 // Makes attribute "12" hold itemID. When the task data lacks it, it is created as
				 // an integer attribute labelled IssueNo; otherwise its value is replaced.
				 TaskAttribute attr= taskData.getRoot().getAttribute("12");
				 if (attr==null) {
					 attr = RalroRioAttributeMapper.createAttribute(taskData.getRoot(),
							 "12", "integer", "IssueNo", itemID, true);
				 } else {
					 attr.setValue(itemID);
				 }
			 } catch (RalroRioClientException e) {
				 // The failure is turned into a status and logged, and the dialog carries on with
				 // whatever was loaded before the exception.
				 IStatus status = RalroRioCorePlugin.toStatus(repository, e);
				 RalroRioCorePlugin.log(status);
			 }

		// Without a context the bare composite is returned and model stays unset.
		if (editItemContext==null) {
			return attributesComposite;
		}
		// The editors work on a working copy of taskData, reached through the model.
		ITask task = TasksUi.getRepositoryModel().createTask(repository, itemID);
		ITaskDataWorkingCopy taskDataState = TasksUi.getTaskDataManager()
				.createWorkingCopy(task, taskData);

		model=new TaskDataModel(repository, task, taskDataState);


		if (formBean!=null){
			// Every editor this factory creates is bound to the model, so edits land in the
			// working copy.
			RalroRioAttributeEditorFactory attributeEditorFactory = new
					RalroRioAttributeEditorFactory(
							model, repository);

			// Adapts the attribute editors to the form builders. createLabel and createControl
			// each create a separate editor for the same attribute, chosen by its metadata type,
			// and both draw with the dialog's toolkit.
			ControlFactory controlFactory = new ControlFactory() {
				@Override
				public Composite createComposite(Composite composite, int style) {
					return getToolkit().createComposite(composite, style);
				}

				@Override
				public Label createLabel(Composite composite,
						TaskAttribute attribute) {
					String type = attribute.getMetaData().getType();
					AbstractAttributeEditor attributeEditor = attributeEditorFactory.createEditor(
							type,
							attribute);
					attributeEditor.createLabelControl(composite, getToolkit());
					Label label = attributeEditor.getLabelControl();
					return label;
				}

				@Override
				public Control createControl(Composite composite, TaskAttribute attribute) {
					String type = attribute.getMetaData().getType();
					AbstractAttributeEditor attributeEditor = attributeEditorFactory.createEditor(
							type,
							attribute);
					attributeEditor.createControl(composite, getToolkit());
					// Borders are painted after each control is added so that the toolkit draws
					// them for the new widget.
					getToolkit().paintBordersFor(composite);
					return attributeEditor.getControl();
				}

				@Override
				public FormToolkit getToolkit() {
					return formToolkit;
				}
			};

			// Hands the builders the control factory, the model's task data and the default
			// locale.
			FormContext formContext = new FormContext();
			formContext.setControlFactory(controlFactory);
			formContext.setTaskData(model.getTaskData());
			formContext.setLocale(Locale.getDefault());
			// No client is set, so builders reached from this dialog get null from
			// getRalroRioClient.
			formContext.setRalroRioClient(null);

			FormBuilder fb = new FormBuilder(formBean);
			// No extra tab is passed, so only the tabs of the form bean are built.
			fb.createForm(attributesComposite, formContext, null);

			formToolkit.paintBordersFor(attributesComposite);

		} else {
			// With no form in the context, the error appears in the title area and the composite
			// stays empty.
			setErrorMessage("No form found");
		}

		return attributesComposite;
	}

	/**
	 * OK is created as the default button.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel buttons
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	protected boolean isResizable() {
		return true;
	}

	/**
	 * Returns the model's task data, which holds the user's edits. model is set only when the
	 * context loaded in createDialogArea.
	 */
	public TaskData getNewTaskData() {
		return model.getTaskData();
	}

	public WSEditItemContextBean getEditItemContext()  {
		return editItemContext;
	}
}
