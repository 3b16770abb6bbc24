/*
 * Stand-in for the host (Eclipse with Mylyn Tasks UI): a part (section) of the task editor page.
 */
package org.eclipse.mylyn.tasks.ui.editors;

import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.core.data.TaskData;
import org.eclipse.mylyn.tasks.core.data.TaskDataModel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public abstract class AbstractTaskEditorPart extends AbstractFormPart {

	private String partName;

	private Control control;

	private AbstractTaskEditorPage taskEditorPage;

	public abstract void createControl(Composite parent, FormToolkit toolkit);

	/**
	 * Called by the page before createControl.
	 */
	public void initialize(AbstractTaskEditorPage taskEditorPage) {
		this.taskEditorPage = taskEditorPage;
		initialize(taskEditorPage.getManagedForm());
	}

	public String getPartName() {
		return partName;
	}

	protected void setPartName(String partName) {
		this.partName = partName;
	}

	/**
	 * A section titled with the part name, which the user can collapse.
	 */
	protected Section createSection(Composite parent, FormToolkit toolkit, boolean expandedState) {
		Section section = toolkit.createSection(parent,
				Section.TITLE_BAR | Section.TWISTIE | (expandedState ? Section.EXPANDED : 0));
		section.setText(getPartName());
		return section;
	}

	protected void setSection(FormToolkit toolkit, Section section) {
		this.control = section;
	}

	public Control getControl() {
		return control;
	}

	public AbstractTaskEditorPage getTaskEditorPage() {
		return taskEditorPage;
	}

	public TaskDataModel getModel() {
		return taskEditorPage.getModel();
	}

	public TaskData getTaskData() {
		return getModel().getTaskData();
	}

	/**
	 * Answers the page factory's editor for the attribute's type, or null for a null attribute.
	 */
	protected AbstractAttributeEditor createAttributeEditor(TaskAttribute attribute) {
		if (attribute == null) {
			return null;
		}
		return taskEditorPage.getAttributeEditorFactory().createEditor(attribute.getMetaData().getType(), attribute);
	}
}
