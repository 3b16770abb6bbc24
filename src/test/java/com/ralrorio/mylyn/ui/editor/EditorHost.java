package com.ralrorio.mylyn.ui.editor;

import com.ralrorio.mylyn.TestHost;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.TaskDataModelEvent;
import org.eclipse.mylyn.tasks.core.data.TaskDataModelListener;
import org.eclipse.mylyn.tasks.ui.TasksUiUtil;
import org.eclipse.mylyn.tasks.ui.editors.AbstractTaskEditorPage;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.ToggleHyperlink;

/**
 * Test helper for the editor tests: opens an item in the host's editor and drives its parts as a
 * user does.
 */
public class EditorHost {

	public static void open(TaskRepository repository, String id) {
		TasksUiUtil.openTask(repository, id);
	}

	/**
	 * The ids of the attributes that the model of the editor most recently opened is told of as
	 * changed from now on, in order.
	 */
	public static List<String> changes() throws ReflectiveOperationException {
		Field page = TaskEditor.class.getDeclaredField("page");
		page.setAccessible(true);
		List<String> changed = new ArrayList<String>();
		AbstractTaskEditorPage editorPage = (AbstractTaskEditorPage) page.get(TestHost.editorShell().getData());
		editorPage.getModel().addModelListener(new TaskDataModelListener() {
			@Override
			public void attributeChanged(TaskDataModelEvent event) {
				changed.add(event.getTaskAttribute().getId());
			}
		});
		return changed;
	}

	/**
	 * The editor's section of the part, expanded by Enter on its twistie if collapsed.
	 */
	public static Section section(String partName) {
		for (Section section : TestHost.find(TestHost.editorShell(), Section.class)) {
			if (partName.equals(section.getText())) {
				if (!section.isExpanded()) {
					Event enter = new Event();
					enter.character = SWT.CR;
					TestHost.find(section, ToggleHyperlink.class).get(0).notifyListeners(SWT.KeyDown, enter);
				}
				return section;
			}
		}
		throw new IllegalArgumentException("No part " + partName);
	}

	/**
	 * The item of the control's popup menu with the text.
	 */
	public static MenuItem menuItem(Control control, String text) {
		for (MenuItem item : control.getMenu().getItems()) {
			if (text.equals(item.getText())) {
				return item;
			}
		}
		throw new IllegalArgumentException("No menu item " + text);
	}

	public static void menu(Control control, String text) {
		TestHost.select(menuItem(control, text));
	}

	/**
	 * The value control that follows the label with the text under the control.
	 */
	public static Control valueOf(Control under, String label) {
		for (Label candidate : TestHost.find(under, Label.class)) {
			if (label.equals(candidate.getText())) {
				Control[] siblings = candidate.getParent().getChildren();
				return siblings[java.util.Arrays.asList(siblings).indexOf(candidate) + 1];
			}
		}
		throw new IllegalArgumentException("No label " + label);
	}
}
