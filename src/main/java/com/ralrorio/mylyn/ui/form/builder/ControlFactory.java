/*
 * Abstracts widget creation for the form builders. They ask it for composites, then for a label
 * and a value control per attribute, all drawn with the toolkit that getToolkit returns.
 */
package com.ralrorio.mylyn.ui.form.builder;

import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public interface ControlFactory {

	public Composite createComposite(Composite composite, int style);

	public Label createLabel(Composite composite, TaskAttribute attribute);

	public Control createControl(Composite composite, TaskAttribute attribute);

	public FormToolkit getToolkit();
}
