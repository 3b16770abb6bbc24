/*
 * Moves one item in two steps. The first page picks the target project and issue type, and on Next
 * it builds a new second page that loads the move context and form. canFinish needs that second
 * page to exist and be complete. performFinish saves the edited task data, with the page's
 * context, through the repository client in a progress runnable. It then resynchronizes the task
 * editor.
 */
package com.ralrorio.mylyn.ui.wizard;

import com.ralrorio.mylyn.core.RalroRioClient;
import com.ralrorio.mylyn.core.RalroRioClientException;
import com.ralrorio.mylyn.core.RalroRioClientManager;
import com.ralrorio.mylyn.core.RalroRioCorePlugin;
import com.ralrorio.mylyn.ui.RalroRioConnectorUi;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.TaskData;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Moves a task
 */
public class MoveItemWizard extends Wizard {

	private MoveItemPage1 moveItemStep1;
	String itemID;
	TaskRepository taskRepository;
	private TaskEditor taskEditor;

	public MoveItemWizard(TaskEditor taskEditor,TaskRepository taskRepository, String itemID,FormToolkit formToolkit) {
		setWindowTitle("Move item");
		this.itemID = itemID;
		this.taskEditor = taskEditor;
		this.taskRepository = taskRepository;
		// Only the first page is registered. The second page is attached through getNextPage and
		// is never in this wizard's page list.
		moveItemStep1 = new MoveItemPage1("Move item step 1/2",
				taskRepository,itemID,formToolkit);
		moveItemStep1.setWizard(this);
		addPage(moveItemStep1);
		// With a single registered page, the Previous and Next buttons would not be shown unless
		// forced.
		setForcePreviousAndNextButtons(true);

	}

	@Override
	public boolean needsProgressMonitor() {
		return true;
	}

	@Override
	public boolean canFinish() {
		// The second page is null until Next has been pressed at least once.
		if (moveItemStep1.isPageComplete() && moveItemStep1.getMoveItemPage2()!=null
				&& moveItemStep1.getMoveItemPage2().isPageComplete()) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean performFinish() {
		// The edited data is fetched on the UI thread, before the forked runnable starts.
		TaskData newTaskData=moveItemStep1.getMoveItemPage2().getNewTaskData(); 
		IRunnableWithProgress saveItemRunnable = new IRunnableWithProgress() {

			@Override
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				if (monitor == null) {
					monitor = new NullProgressMonitor();
				}
				monitor.beginTask("Move item...", IProgressMonitor.UNKNOWN);
				try {
					RalroRioClient ralroRioClient = RalroRioClientManager.getInstance().getClient(taskRepository);
					ralroRioClient.saveMoveTask(newTaskData, moveItemStep1.getMoveItemPage2().getEditItemContextBean(), monitor);
				} catch (RalroRioClientException e) {
					throw new InvocationTargetException(e);
				}
				catch (Exception e) {
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
			}
		};
		try {
			getContainer().run(true, true, saveItemRunnable);
		} catch (InvocationTargetException e) {
			// Errors appear on the second page, and returning false keeps the dialog open so the
			// user can retry.
			if (e.getCause() instanceof RalroRioClientException) {
				String message = RalroRioCorePlugin
						.getMessage((RalroRioClientException) e.getCause());
				moveItemStep1.getMoveItemPage2()
						.setErrorMessage(message);
			} else {
				moveItemStep1.getMoveItemPage2()
						.setErrorMessage("Error move item:" + e.getCause().getMessage());
			}
			return false;
		} catch (InterruptedException e) {
			return false;
		}
		// Runs only after a successful save, so the open editor reloads the moved item.
		RalroRioConnectorUi.synchronizeEditor(taskEditor, taskRepository);
		return true;
	}

}
