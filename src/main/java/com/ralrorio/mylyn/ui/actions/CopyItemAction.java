/*
 * Toolbar action that copies an item after asking the user, optionally including its history. open
 * turns the dialog outcome into one of three codes. In run, NO ends at once, YES makes a plain
 * copy and YES_WITH_HISTORY a deep copy through the repository's client. The new item is then
 * opened in the task UI, and client errors are shown in an error dialog built from the exception's
 * status and message.
 */
package com.ralrorio.mylyn.ui.actions;

import com.ralrorio.mylyn.core.RalroRioClient;
import com.ralrorio.mylyn.core.RalroRioClientException;
import com.ralrorio.mylyn.core.RalroRioClientManager;
import com.ralrorio.mylyn.core.RalroRioCorePlugin;
import com.ralrorio.mylyn.ui.wizard.RalroRioImages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.ui.TasksUiUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Toolbar action for copying a Track+ item
 * 
 * 
 */
public class CopyItemAction extends Action {

	private static final String LABEL = "Copy";

	private static final String TOOLTIP = "Copy item";

	public static final String ID = "com.ralrorio.mylyn.ui.copyItem";

	/**
	 * Only the codes' distinctness matters; open returns one and run compares against it.
	 */
	private static final int YES = 1;
	private static final int YES_WITH_HISTORY = 2;
	private static final int NO = -1;

	private TaskRepository taskRepository;

	private String itemID;

	public CopyItemAction(TaskRepository taskRepository, String itemID) {
		super(LABEL);
		setToolTipText(TOOLTIP);
		setId(ID);
		this.taskRepository = taskRepository;
		this.itemID = itemID;
		setImageDescriptor(RalroRioImages.COPY);
	}

	@Override
	public void run() {
		int answer = open();
		if (answer == NO) {
			return;
		}
		boolean deepCopy = false;
		if (answer == YES_WITH_HISTORY) {
			deepCopy = true;
		}

		try {
			RalroRioClient ralroRioClient = RalroRioClientManager
					.getInstance().getClient(taskRepository);
			String newItemID = ralroRioClient.copyItem(itemID, deepCopy);
			// The ID returned by the server call is the copy's, so the new item opens, not the
			// original.
			TasksUiUtil.openTask(taskRepository, newItemID);
		} catch (RalroRioClientException e) {
			IStatus status = RalroRioCorePlugin.toStatus(taskRepository, e);

			String message = RalroRioCorePlugin.getMessage(e);
			ErrorDialog.openError(Display.getCurrent().getActiveShell(),
					"Error copyItem", message, status);
		}
	}

	/**
	 * Ask whether the item should be copied and whether its history should be
	 * included.
	 */
	public int open() {
		String title = TOOLTIP;
		String message = "Do you really want to copy the item?";
		Shell parent = PlatformUI.getWorkbench().getDisplay().getActiveShell();
		CopyItemDialog dialog = new CopyItemDialog(parent, title, message);
		int result = dialog.open();
		// MessageDialog returns the index of the pressed button, and Yes is button 0, which equals
		// OK. No (index 1) or closing the window gives another value and yields NO.
		if (result == MessageDialog.OK) {
			if (dialog.includeHistory()) {
				return YES_WITH_HISTORY;
			}
			return YES;
		}
		return NO;
	}

	private class CopyItemDialog extends MessageDialog {

		private Button historyBtn;

		private boolean includeHistory = false;

		public CopyItemDialog(Shell parent, String title, String message) {
			super(parent, title, null,
					// accept the default window icon
					message, MessageDialog.QUESTION, new String[] {
							IDialogConstants.YES_LABEL,
							IDialogConstants.NO_LABEL }, 0);
		}

		@Override
		protected Control createCustomArea(Composite parent) {

			historyBtn = new Button(parent, SWT.CHECK);
			historyBtn.setText("Include history");
			historyBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					// The flag is updated on each click because the checkbox is disposed when the
					// dialog closes, before open reads includeHistory.
					includeHistory = historyBtn.getSelection();
				}
			});

			return historyBtn;
		}

		public boolean includeHistory() {
			return includeHistory;
		}

	}

}
