/*
 * Picks the attribute editor for each task attribute by testing, in a fixed order, the attribute
 * id and the type string. The two people ids come first, then the "double", "integer" and
 * "checkbox" types, then the three time-and-cost ids, and then "container", which is shown as
 * short text. Anything left over goes to the default factory with its own type. Because the type
 * tests run before the time-and-cost id tests, an attribute with one of those ids but a "double",
 * "integer" or "checkbox" type gets the type-based editor.
 */
package com.ralrorio.mylyn.ui.editor;

import com.ralrorio.mylyn.ui.editor.cost.RalroRioCostsAttributeEditor;
import com.ralrorio.mylyn.ui.editor.cost.RalroRioEstimatedBudgetAttributeEditor;
import com.ralrorio.mylyn.ui.editor.cost.RalroRioTotalBudgetAttributeEditor;
import com.ralrorio.mylyn.ui.editor.people.RalroRioConsInfAttributeEditor;

import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.core.data.TaskDataModel;
import org.eclipse.mylyn.tasks.ui.editors.AbstractAttributeEditor;
import org.eclipse.mylyn.tasks.ui.editors.AttributeEditorFactory;

/**
 * Creates attribute editors for task attributes. Consultants and informants, numeric fields, check boxes and the
 * time and cost attributes get their own editors; everything else is left to the default factory.
 */
public class RalroRioAttributeEditorFactory extends AttributeEditorFactory {

	/**
	 * The same model passed to the superclass, kept here so the custom editors can be built with
	 * it.
	 */
	private final TaskDataModel taskDataModel;

	public RalroRioAttributeEditorFactory(TaskDataModel taskDataModel, TaskRepository taskRepository) {
		super(taskDataModel, taskRepository);
		this.taskDataModel = taskDataModel;
	}

	@Override
	public AbstractAttributeEditor createEditor(String type, TaskAttribute taskAttribute) {
	
		// Id tests come before any type test, so these two attributes get the people editor
		// whatever their type is.
		if (taskAttribute.getId().equals("ralrorio.item.informant")
				|| taskAttribute.getId().equals("ralrorio.item.consultant")) {
			return new RalroRioConsInfAttributeEditor(taskDataModel, taskAttribute);
		} else

		if (type.equals("double")) {
			RalroRioValidatedTextAttributeEditor editor = new RalroRioValidatedTextAttributeEditor(taskDataModel,
					taskAttribute);
			// Empty or null text is accepted. Other text passes only if Double.parseDouble accepts
			// it: "1.5e3" passes, but "1,5" fails.
			editor.setValidator(new RalroRioValidatedTextAttributeEditor.Validator() {

				@Override
				public boolean validate(String text) {
					if (text != null && text.length() != 0) {
						try {
							Double.parseDouble(text);
						} catch (Exception e) {
							return false;
						}
					}
					return true;
				}
			});
			return editor;
		} else if (type.equals("integer")) {
			RalroRioValidatedTextAttributeEditor editor = new RalroRioValidatedTextAttributeEditor(taskDataModel,
					taskAttribute);
			// Uses the same rule with Integer.parseInt: "12" passes, while "12.0" and "3000000000"
			// (above the int range) fail.
			editor.setValidator(new RalroRioValidatedTextAttributeEditor.Validator() {

				@Override
				public boolean validate(String text) {
					if (text != null && text.length() != 0) {
						try {
							Integer.parseInt(text);
						} catch (Exception e) {
							return false;
						}
					}
					return true;
				}
			});
			return editor;
		} else if (type.equals("checkbox")) {
			return new RalroRioCheckBoxAttributeEditor(taskDataModel, taskAttribute);
		} else
		
		if (taskAttribute.getId().equals("ralrorio.item.timeAndCost.costs")) {
			return new RalroRioCostsAttributeEditor(taskDataModel, taskAttribute);
		} else if (taskAttribute.getId().equals("ralrorio.item.timeAndCost.budget")) {
			return new RalroRioTotalBudgetAttributeEditor(taskDataModel, taskAttribute);
		} else if (taskAttribute.getId().equals("ralrorio.item.timeAndCost.estimatedBudget")) {
			return new RalroRioEstimatedBudgetAttributeEditor(taskDataModel, taskAttribute);
		}		
		
		else if (type.equals("container")) {
			// Container attributes are rendered through the default short-text editor.
			return super.createEditor("shortText", taskAttribute);
		}
		return super.createEditor(type, taskAttribute);
	}

}
