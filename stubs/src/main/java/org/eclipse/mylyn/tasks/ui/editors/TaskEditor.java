/*
 * Stand-in for the host (Eclipse with Mylyn Tasks UI): the task editor, shown in a shell of its own
 * without an editor site.
 */
package org.eclipse.mylyn.tasks.ui.editors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.mylyn.internal.tasks.ui.TasksUiPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class TaskEditor extends FormEditor {

	private final Shell shell;

	private final FormToolkit toolkit;

	private FormPage page;

	/**
	 * The editor shows its page in the shell; the toolkit is disposed with the shell.
	 */
	public TaskEditor(TaskEditorInput input, Shell shell) {
		setInput(input);
		this.shell = shell;
		this.toolkit = new FormToolkit(shell.getDisplay());
		shell.addDisposeListener(e -> toolkit.dispose());
	}

	/**
	 * Creates the page of the first registered factory that accepts the input and shows it in the
	 * shell.
	 */
	@Override
	protected void addPages() {
		TaskEditorInput input = (TaskEditorInput) getEditorInput();
		shell.setText(input.getName());
		for (AbstractTaskEditorPageFactory factory : TasksUiPlugin.getDefault().getTaskEditorPageFactories()) {
			if (factory.canCreatePageFor(input)) {
				page = factory.createPage(this);
				page.initialize(this);
				page.createPartControl(shell);
				shell.layout(true, true);
				return;
			}
		}
	}

	/**
	 * Disposes the page and builds it again on the task's current data.
	 */
	public void refreshPages() {
		if (page != null) {
			page.getPartControl().dispose();
			page.dispose();
			page = null;
		}
		addPages();
	}

	@Override
	public FormToolkit getToolkit() {
		return toolkit;
	}

	/**
	 * Lets the page switch the editor to another task, e.g. a new one after its first submit.
	 */
	@Override
	protected void setInput(IEditorInput input) {
		super.setInput(input);
	}

	/**
	 * Shows the busy cursor on the shell, or the normal one again.
	 */
	public void showBusy(boolean busy) {
		shell.setCursor(busy ? shell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT) : null);
	}

	/**
	 * Shows the message in the form header; type is an IMessageProvider constant.
	 */
	public void setMessage(String message, int type) {
		setMessage(message, type, null);
	}

	/**
	 * Shows the message in the form header; the listener, if any, hears of clicks on it.
	 */
	public void setMessage(String message, int type, IHyperlinkListener listener) {
		Form form = page.getManagedForm().getForm().getForm();
		form.setMessage(message, type);
		if (listener != null) {
			form.addMessageHyperlinkListener(listener);
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
}
