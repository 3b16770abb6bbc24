/*
 * Stand-in for the host (Eclipse with Mylyn Tasks UI): the editor of one task attribute.
 */
package org.eclipse.mylyn.tasks.ui.editors;

import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.core.data.TaskAttributeMapper;
import org.eclipse.mylyn.tasks.core.data.TaskDataModel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Binds one task attribute to its model: a subclass builds its widget in createControl and records
 * it through setControl, the label comes from the attribute's metadata (empty text when none), and
 * attributeChanged reports edits back to the model.
 */
public abstract class AbstractAttributeEditor {

	private final TaskDataModel manager;

	private final TaskAttribute taskAttribute;

	private Control control;

	private Label labelControl;

	private LayoutHint layoutHint;

	public AbstractAttributeEditor(TaskDataModel manager, TaskAttribute taskAttribute) {
		this.manager = manager;
		this.taskAttribute = taskAttribute;
	}

	public abstract void createControl(Composite parent, FormToolkit toolkit);

	/**
	 * A label with the attribute's label.
	 */
	public void createLabelControl(Composite composite, FormToolkit toolkit) {
		labelControl = toolkit.createLabel(composite, getLabel() != null ? getLabel() : "");
	}

	public Label getLabelControl() {
		return labelControl;
	}

	public Control getControl() {
		return control;
	}

	protected void setControl(Control control) {
		this.control = control;
	}

	public boolean isReadOnly() {
		return taskAttribute.getMetaData().isReadOnly();
	}

	public TaskAttribute getTaskAttribute() {
		return taskAttribute;
	}

	public TaskAttributeMapper getAttributeMapper() {
		return taskAttribute.getTaskData().getAttributeMapper();
	}

	public TaskDataModel getModel() {
		return manager;
	}

	/**
	 * Tells the model that the attribute was changed.
	 */
	protected void attributeChanged() {
		manager.attributeChanged(taskAttribute);
	}

	public LayoutHint getLayoutHint() {
		return layoutHint;
	}

	public void setLayoutHint(LayoutHint layoutHint) {
		this.layoutHint = layoutHint;
	}

	public String getLabel() {
		return taskAttribute.getMetaData().getLabel();
	}
}
