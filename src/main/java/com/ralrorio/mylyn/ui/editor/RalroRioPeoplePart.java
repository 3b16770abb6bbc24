/*
 * Builds the "People" section as a four-column grid of label and value pairs. The reporter and the
 * assignee come first, then the attribute mapped as "5", then the informant and consultant. Only
 * the informant and consultant get editable controls; every other person is shown as a plain label
 * holding the mapper's value label.
 */
package com.ralrorio.mylyn.ui.editor;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.ui.editors.AbstractAttributeEditor;
import org.eclipse.mylyn.tasks.ui.editors.AbstractTaskEditorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class RalroRioPeoplePart extends AbstractTaskEditorPart {

	/**
	 * Used both as the label indent and as the grid margin width.
	 */
	private static final int COLUMN_MARGIN = 5;

	/**
	 * A null editor adds nothing, so the next pair moves into that pair's grid cells.
	 */
	private void addAttribute(Composite parent, FormToolkit toolkit, TaskAttribute attribute) {
		AbstractAttributeEditor editor = createAttributeEditor(attribute);
		if (editor != null) {
			editor.createLabelControl(parent, toolkit);
			GridDataFactory.defaultsFor(editor.getLabelControl()).indent(COLUMN_MARGIN, 0).applyTo(
					editor.getLabelControl());
			// These two get a real editor control with a top-aligned label, adapted through the
			// page's editor toolkit.
			if (attribute.getId().equals("ralrorio.item.informant")
					|| attribute.getId().equals("ralrorio.item.consultant")) {
				Label lbl = editor.getLabelControl();
				GridData gd = new GridData();
				gd.verticalAlignment = SWT.BEGINNING;
				lbl.setLayoutData(gd);
				editor.createControl(parent, toolkit);
				getTaskEditorPage().getAttributeEditorToolkit().adapt(editor);
			} else {
				// other people are shown as read-only value labels
				toolkit.createLabel(parent, getTaskData().getAttributeMapper().getValueLabel(attribute));
			}
		}
	}

	public RalroRioPeoplePart() {
		setPartName("People");
	}

	@Override
	public void createControl(Composite parent, final FormToolkit toolkit) {

		Section section = this.createSection(parent, toolkit, true);
		section.setLayout(new GridLayout(1, false));
		Composite peopleComposite = toolkit.createComposite(section);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		peopleComposite.setLayoutData(gd);
		// Four columns hold two label and value pairs per row.
		GridLayout layout = new GridLayout(4, false);
		layout.marginWidth = COLUMN_MARGIN;
		peopleComposite.setLayout(layout);

		addAttribute(peopleComposite, toolkit, getTaskData().getRoot().getMappedAttribute(
				TaskAttribute.USER_REPORTER));
		// Two empty cells finish the reporter's row, so the assignee starts a new row.
		toolkit.createLabel(peopleComposite, "");
		toolkit.createLabel(peopleComposite, "");
		addAttribute(peopleComposite, toolkit, getTaskData().getRoot().getMappedAttribute(
				TaskAttribute.USER_ASSIGNED));
		addAttribute(peopleComposite, toolkit, getTaskData().getRoot().getMappedAttribute(
				"5"));
		addAttribute(peopleComposite, toolkit, getTaskData().getRoot().getAttribute("ralrorio.item.informant"));
		addAttribute(peopleComposite, toolkit, getTaskData().getRoot().getAttribute("ralrorio.item.consultant"));

		toolkit.paintBordersFor(peopleComposite);
		section.setClient(peopleComposite);
		setSection(toolkit, section);
	}
}
