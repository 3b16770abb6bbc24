/*
 * Editor toolbar action that changes an item's status through a modal dialog. The four setters
 * must be called before run: the repository, item ID and toolkit go to the dialog, and the editor
 * is used for the busy state and messages. On OK the dialog's new task data and edit context are
 * saved through the repository's client, then synchronizeEditor refreshes the editor and clears
 * the busy state. A client error is shown as an informational message in the editor instead.
 */
package com.ralrorio.mylyn.ui.actions;

import com.ralrorio.mylyn.core.RalroRioClient;
import com.ralrorio.mylyn.core.RalroRioClientException;
import com.ralrorio.mylyn.core.RalroRioClientManager;
import com.ralrorio.mylyn.core.RalroRioCorePlugin;
import com.ralrorio.mylyn.ui.RalroRioConnectorUi;
import com.ralrorio.mylyn.ui.form.ChangeStatusDialog;
import com.ralrorio.mylyn.ui.wizard.RalroRioImages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.TaskData;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Toolbar action to change the status
 * 
 * 
 */
public class ChangeStatusAction extends Action {

	private static final String LABEL = "Change status";

	private static final String TOOLTIP = "Change status";

	public static final String ID = "com.ralrorio.mylyn.ui.changeStatus";

	private TaskRepository taskRepository;

	private String itemID;

	/**
	 * Task editor - used to set status messsages.
	 */
	private TaskEditor taskEditor;
	
	private FormToolkit formToolkit;

	public ChangeStatusAction() {
		super(LABEL);
		setToolTipText(TOOLTIP);
		setId(ID);
		setImageDescriptor(RalroRioImages.CHANGE_STATUS);
	}

	public void setFormToolkit(FormToolkit formToolkit){
		this.formToolkit=formToolkit;
	}
	
	public void setTaskRepository(TaskRepository taskRepository) {
		this.taskRepository = taskRepository;
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
	}

	public void setTaskEditor(TaskEditor taskEditor) {
		this.taskEditor = taskEditor;
	}

	@Override
	public void run() {
		Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
		ChangeStatusDialog changeStatusDialog = new ChangeStatusDialog(shell,
				taskRepository, itemID, formToolkit);
		changeStatusDialog.create();
		changeStatusDialog.setTitle("Change status item");
		changeStatusDialog.setBlockOnOpen(true);
		// With blocking on, open returns only after the dialog closes; any result other than OK,
		// such as cancel, leaves the item unchanged.
		int result = changeStatusDialog.open();
		if (result == Dialog.OK) {
			TaskData newTaskData = changeStatusDialog.getNewTaskData();
			try {
				taskEditor.showBusy(true);
				RalroRioClient ralroRioClient = RalroRioClientManager
						.getInstance().getClient(taskRepository);
				IProgressMonitor monitor = new NullProgressMonitor();
				// The save runs on the UI thread with a NullProgressMonitor, so it reports no
				// progress and cannot be cancelled.
				ralroRioClient.saveChangeStatusTask(newTaskData,
						changeStatusDialog.getEditItemContext(), monitor);
				RalroRioConnectorUi.synchronizeEditor(taskEditor,
						taskRepository);

			} catch (RalroRioClientException e) {
				// On failure synchronizeEditor is never reached, so the busy state it would have
				// cleared is cleared here.
				String message = RalroRioCorePlugin.getMessage(e);
				taskEditor.setMessage(message, IMessageProvider.INFORMATION);
				taskEditor.showBusy(false);
			}
		}

	}

}
