/*
 * Shows a task attribute as a check box whose value is the string "true" or "false". The editable
 * box writes its state back through the attribute mapper on each selection. It then reports the
 * change to the model against the top-level attribute that contains the edited one, so nested
 * attributes are tracked as a change of their top-level parent.
 */
package com.ralrorio.mylyn.ui.editor;

import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.core.data.TaskDataModel;
import org.eclipse.mylyn.tasks.ui.editors.AbstractAttributeEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * An attribute editor for check boxes (boolean value)
 *
 */
public class RalroRioCheckBoxAttributeEditor extends AbstractAttributeEditor {

	private Button checkBox;

	public RalroRioCheckBoxAttributeEditor(TaskDataModel manager,
			TaskAttribute taskAttribute) {
		super(manager, taskAttribute);
	}

	protected Button getCheckBox() {
		return checkBox;
	}

	@Override
	public void createControl(Composite parent, FormToolkit toolkit) {
		// The read-only box is a plain SWT button with no listener, so clicking it never writes a
		// value.
		if (super.isReadOnly()) {
			checkBox = new Button(parent, SWT.CHECK | SWT.READ_ONLY);
			checkBox.setText("");
			checkBox.setData(FormToolkit.KEY_DRAW_BORDER, Boolean.FALSE);
			// Only "true", in any letter case, checks the box; any other value leaves it
			// unchecked.
			checkBox.setSelection("true".equalsIgnoreCase(getValue()));
		} else {
			checkBox = toolkit.createButton(parent, getValue(), SWT.CHECK);
			checkBox.setText("");
			checkBox.setSelection("true".equalsIgnoreCase(getValue()));
			checkBox.addSelectionListener(new SelectionListener() {

				public void widgetDefaultSelected(SelectionEvent e) {
				}

				public void widgetSelected(SelectionEvent e) {
					// Stores the boolean as its string form, "true" or "false".
					setValue(checkBox.getSelection() + "");
				}
			});
		}

		toolkit.adapt(checkBox, false, false);
		setControl(checkBox);

	}

	public String getValue() {
		return this.getAttributeMapper().getValue(getTaskAttribute());
	}

	public void setValue(String text) {
		this.getAttributeMapper().setValue(getTaskAttribute(), text);
		attributeChanged();
	}

	@Override
	protected void attributeChanged() {
		// Reports the top-level attribute instead of the edited one, so nested check boxes mark
		// their parent as changed.
		getModel().attributeChanged(getRootAttribute());
	}

	// the top-level attribute directly below the task data root
	private TaskAttribute getRootAttribute() {
		TaskAttribute ta = getTaskAttribute();
		// Climbs parents until the one just below the task data root. A top-level attribute
		// returns itself, and a child of X returns X.
		while (ta.getParentAttribute() != getModel().getTaskData().getRoot()) {
			ta = ta.getParentAttribute();
		}
		return ta;
	}

}
