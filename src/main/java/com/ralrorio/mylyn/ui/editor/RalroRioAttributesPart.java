/*
 * Builds the "Attributes" section of the task editor from a server form description rather than
 * from the task attributes alone. createControl first scans the task data for default-kind
 * attributes to decide whether to open the section at once. If it doesn't, the content is built on
 * the first expansion. expandSection builds the content by stripping fields 17 and 21 from the
 * form bean, then handing a ControlFactory to FormBuilder, which asks it for labels and controls
 * per attribute. When the task has a time-and-cost attribute, one TabBuilderTimeAndCost is shared
 * between the form builder and the cost editors that this factory creates.
 */
package com.ralrorio.mylyn.ui.editor;

import com.ralrorio.mylyn.ui.editor.cost.TabBuilderTimeAndCost;
import com.ralrorio.mylyn.ui.editor.cost.RalroRioCostsAttributeEditor;
import com.ralrorio.mylyn.ui.editor.cost.RalroRioEstimatedBudgetAttributeEditor;
import com.ralrorio.mylyn.ui.editor.cost.RalroRioTotalBudgetAttributeEditor;
import com.ralrorio.mylyn.ui.form.FormContext;
import com.ralrorio.mylyn.ui.form.builder.ControlFactory;
import com.ralrorio.mylyn.ui.form.builder.FormBuilder;
import com.ralrorio.track.ws.beans.WSFormBean;
import com.ralrorio.track.ws.beans.WSFormFieldBean;
import com.ralrorio.track.ws.beans.WSFormPanelBean;
import com.ralrorio.track.ws.beans.WSFormTabBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.core.data.TaskAttributeMetaData;
import org.eclipse.mylyn.tasks.core.data.TaskData;
import org.eclipse.mylyn.tasks.ui.editors.AbstractAttributeEditor;
import org.eclipse.mylyn.tasks.ui.editors.AbstractTaskEditorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class RalroRioAttributesPart extends AbstractTaskEditorPart {

	/**
	 * Stays null until the section content is built; the lazy expansion listener uses this to
	 * build only once.
	 */
	private Composite attributesComposite;

	/**
	 * Holds the editors made by initialize, sorted by layout priority; FormBuilder creates its own
	 * editors through the control factory.
	 */
	private List<AbstractAttributeEditor> attributeEditors;

	/**
	 * Set by initialize when any default-kind attribute has incoming changes; it forces the
	 * section open.
	 */
	private boolean hasIncoming;

	// Template stuff
	private WSFormBean formBean;

	/**
	 * Optional override for the task data; see getTaskData.
	 */
	private TaskData taskData;

	public RalroRioAttributesPart(WSFormBean formBean) {
		setPartName("Attributes");
		this.formBean = formBean;
	}

	/**
	 * When set, this task data replaces the page's task data for everything this part builds.
	 */
	public void setTaskData(TaskData taskData) {
		this.taskData = taskData;
	}

	@Override
	public TaskData getTaskData() {
		if (taskData != null) {
			return taskData;
		} else {
			return super.getTaskData();
		}
	}

	/**
	 * initialize must run first, because it computes hasIncoming, which decides whether the
	 * section starts expanded.
	 */
	public void createControl(Composite parent, final FormToolkit toolkit) {
		initialize();

		boolean expandSection = getTaskData().isNew() || hasIncoming;

		final Section section = createSection(parent, toolkit, expandSection);

		if (expandSection) {
			expandSection(toolkit, section);
		} else {
			// build the content lazily on first expansion
			section.addExpansionListener(new ExpansionAdapter() {
				@Override
				public void expansionStateChanged(ExpansionEvent e) {
					// The null check makes only the first expansion build content; later collapse
					// and expand cycles reuse it. reflow then lays out the page around the newly
					// added content.
					if (attributesComposite == null) {
						expandSection(toolkit, section);
						getTaskEditorPage().reflow();
					}
				}
			});
		}
		setSection(toolkit, section);
	}

	private void expandSection(FormToolkit toolkit, Section section) {
		attributesComposite = toolkit.createComposite(section);
		// A click in the composite while focus sits in a read-only Text moves focus to the form,
		// so the read-only field loses focus.
		attributesComposite.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event event) {
				Control control = event.display.getFocusControl();
				if (control instanceof Text && !((Text) control).getEditable()) {
					getManagedForm().getForm().setFocus();
					return;
				}
			}
		});

		// The builder exists only when the task data root has the time-and-cost attribute;
		// otherwise null is passed to FormBuilder.
		boolean useTimeAndCost = this.getTaskData().getRoot().getAttribute("ralrorio.item.timeAndCost") != null;
		TabBuilderTimeAndCost tabBuilderTimeAndCost;
		if (useTimeAndCost) {
			tabBuilderTimeAndCost = new TabBuilderTimeAndCost();
		} else {
			tabBuilderTimeAndCost = null;
		}

		ControlFactory controlFactory = new ControlFactory() {
			@Override
			public FormToolkit getToolkit() {
				return RalroRioAttributesPart.this.getManagedForm().getToolkit();
			}

			// Each call makes a new editor just for the label, so a label and its control come
			// from separate editor instances.
			@Override
			public Label createLabel(Composite parent, TaskAttribute attribute) {
				AbstractAttributeEditor attributeEditor = createAttributeEditor(attribute);

				attributeEditor.createLabelControl(parent, getToolkit());
				Label label = attributeEditor.getLabelControl();

				return label;
			}

			@Override
			public Composite createComposite(Composite parent, int style) {
				return getManagedForm().getToolkit().createComposite(parent, style);
			}

			@Override
			public Control createControl(Composite composite, TaskAttribute attribute) {
				AbstractAttributeEditor attributeEditor = createAttributeEditor(attribute);
				attributeEditor.createControl(composite, getToolkit());

				Control control = attributeEditor.getControl();

				// Adapting through the page's editor toolkit ties the editor to the page, and
				// painting borders draws the form borders for the new control.
				getTaskEditorPage().getAttributeEditorToolkit().adapt(attributeEditor);
				getToolkit().paintBordersFor(composite);

				// Links the cost editors and the shared tab builder both ways. The casts hold only
				// when the factory returned these editor classes for these ids.
				if (attribute.getId().equals("ralrorio.item.timeAndCost.costs")) {
					tabBuilderTimeAndCost.setCostsAttributeEditor((RalroRioCostsAttributeEditor) attributeEditor);
					((RalroRioCostsAttributeEditor) attributeEditor)
							.setTabBuilderTimeAndCost(tabBuilderTimeAndCost);
				}

				if (attribute.getId().equals("ralrorio.item.timeAndCost.estimatedBudget")) {
					tabBuilderTimeAndCost.setEstimatedBudgetAttributeEditor(
							(RalroRioEstimatedBudgetAttributeEditor) attributeEditor);
					((RalroRioEstimatedBudgetAttributeEditor) attributeEditor)
							.setTabBuilderTimeAndCost(tabBuilderTimeAndCost);
				}

				if (attribute.getId().equals("ralrorio.item.timeAndCost.budget")) {
					((RalroRioTotalBudgetAttributeEditor) attributeEditor)
							.setTabBuilderTimeAndCost(tabBuilderTimeAndCost);
				}

				return control;
			}
		};

		/**
		 * Create the plus form
		 */
		FormContext formContext = new FormContext();
		// The form context carries the control factory, task data and default locale to
		// FormBuilder; no client is supplied.
		formContext.setControlFactory(controlFactory);
		formContext.setTaskData(getTaskData());
		formContext.setLocale(Locale.getDefault());
		formContext.setRalroRioClient(null);

		// fields 17 and 21 are not shown in the Attributes part
		removeFields(formBean);
		FormBuilder fb = new FormBuilder(formBean);
		// The content is built into attributesComposite, which then becomes the section client.
		fb.createForm(attributesComposite, formContext, tabBuilderTimeAndCost);
		toolkit.paintBordersFor(attributesComposite);
		section.setClient(attributesComposite);
	}

	/**
	 * Edits the form bean in place, so it is only stripped again on a later call, never restored.
	 * For example, a panel with fields 5 and 17 keeps only 5, and a panel holding only 21 is
	 * dropped.
	 */
	private void removeFields(WSFormBean formBean) {
		WSFormTabBean[] tabs = formBean.getTabs();
		for (int i = 0; i < tabs.length; i++) {
			WSFormPanelBean[] panels = tabs[i].getPanels();
			List<WSFormPanelBean> newPanels = new ArrayList<WSFormPanelBean>();
			if (panels != null) {
				for (int j = 0; j < panels.length; j++) {
					WSFormPanelBean panel = panels[j];
					WSFormFieldBean[] fields = panel.getFields();
					List<WSFormFieldBean> newFields = new ArrayList<WSFormFieldBean>();
					if (fields != null) {
						for (int k = 0; k < fields.length; k++) {
							WSFormFieldBean field = fields[k];
							// Field ids are compared through their string form, so this works
							// whatever type getFieldID returns.
							if ((field.getFieldID() + "").equals("17") || (field.getFieldID() + "").equals("21")) {
								continue;
							}
							newFields.add(field);
						}
					}
					// Panels whose fields are all removed, or are null, are left out of their tab.
					if (newFields.size() > 0) {
						panel.setFields(newFields.toArray(new WSFormFieldBean[newFields.size()]));
						newPanels.add(panel);
					}
				}
			}
			// A tab with null panels or only emptied panels ends up with an empty array, not null.
			tabs[i].setPanels(newPanels.toArray(new WSFormPanelBean[newPanels.size()]));
		}
	}

	/**
	 * Rebuilds the editor list and the incoming flag from scratch on each call.
	 */
	private void initialize() {
		attributeEditors = new ArrayList<AbstractAttributeEditor>();
		hasIncoming = false;
		Map<String, TaskAttribute> attributes = getTaskData().getRoot().getAttributes();
		for (TaskAttribute attribute : attributes.values()) {
			TaskAttributeMetaData properties = attribute.getMetaData();
			// Only default-kind attributes count, so incoming changes to people, dates and the
			// other kinds do not open this section.
			if (!TaskAttribute.KIND_DEFAULT.equals(properties.getKind())) {
				// skip PEOPLE, DATES, TIMES, WORKFLOW, OUTGOING
				continue;
			}

			AbstractAttributeEditor attributeEditor = createAttributeEditor(attribute);
			// An attribute whose editor creation returns null is neither listed nor checked for
			// incoming changes.
			if (attributeEditor != null) {
				attributeEditors.add(attributeEditor);
				if (getModel().hasIncomingChanges(attribute)) {
					hasIncoming = true;
				}
			}
		}

		Collections.sort(attributeEditors, new Comparator<AbstractAttributeEditor>() {

			@Override
			public int compare(AbstractAttributeEditor o1, AbstractAttributeEditor o2) {
				// Editors without a layout hint get priority 10. The sort is ascending, so a
				// priority of 5 comes before 10, and 10 comes before 20.
				int p1 = o1.getLayoutHint() != null ? o1.getLayoutHint().getPriority() : 10;
				int p2 = o2.getLayoutHint() != null ? o2.getLayoutHint().getPriority() : 10;
				return p1 - p2;
			}

		});
	}

}
