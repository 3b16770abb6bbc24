/*
 * Toolbar action that opens a modal move wizard for one item. The setters supply the editor,
 * repository, item ID and toolkit that run hands to the wizard, so they must be called before run.
 * The move itself and any later editor update are left to the wizard.
 */
package com.ralrorio.mylyn.ui.actions;

import com.ralrorio.mylyn.ui.wizard.MoveItemWizard;
import com.ralrorio.mylyn.ui.wizard.RalroRioImages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Toolbar action for moving a Track+ item
 * 
 * 
 */
public class MoveItemAction extends Action {

	private static final String LABEL = "Move";

	private static final String TOOLTIP = "Move item";

	public static final String ID = "com.ralrorio.mylyn.ui.moveItem";

	private FormToolkit formToolkit;

	/**
	 * Task editor - used to set status messsages.
	 */
	private TaskEditor taskEditor;

	private TaskRepository taskRepository;

	private String itemID;

	public MoveItemAction() {
		super(LABEL);
		setToolTipText(TOOLTIP);
		setId(ID);
		setImageDescriptor(RalroRioImages.MOVE);
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
	}

	public void setTaskRepository(TaskRepository taskRepository) {
		this.taskRepository = taskRepository;
	}

	public void setTaskEditor(TaskEditor taskEditor) {
		this.taskEditor = taskEditor;
	}

	public void setFormToolkit(FormToolkit formToolkit) {
		this.formToolkit = formToolkit;
	}

	@Override
	public void run() {
		MoveItemWizard moveItemWizard = new MoveItemWizard(taskEditor,
				taskRepository, itemID, formToolkit);
		Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
		WizardDialog moveDialog = new WizardDialog(shell, moveItemWizard);
		// create must come before setTitle, because the dialog's title area exists only once its
		// contents are built.
		moveDialog.create();
		moveDialog.setTitle("Move item");
		moveDialog.setBlockOnOpen(true);
		// The return code is discarded, so finishing and cancelling end this method the same way.
		moveDialog.open();
	}

}
