/*
 * Stand-in for the host (Eclipse with Mylyn Tasks UI): creates the page of the task editor for the
 * inputs it accepts; registered with TasksUiPlugin.
 */
package org.eclipse.mylyn.tasks.ui.editors;

import org.eclipse.ui.forms.editor.FormPage;

public abstract class AbstractTaskEditorPageFactory {

	public abstract boolean canCreatePageFor(TaskEditorInput input);

	public abstract FormPage createPage(TaskEditor parentEditor);

	/**
	 * Ids of the pages this one replaces; none by default.
	 */
	public String[] getConflictingIds(TaskEditorInput input) {
		return null;
	}
}
