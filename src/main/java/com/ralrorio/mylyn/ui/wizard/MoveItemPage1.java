package com.ralrorio.mylyn.ui.wizard;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * First page of the move item wizard: selects the target project and issue type
 */

public class MoveItemPage1 extends RalroRioProjectPage{

	/**
	 * Null until Next is first pressed. A new instance replaces it on every Next.
	 */
	private MoveItemPage2 moveItemPage2;
	private String itemID;
	private FormToolkit formToolkit;

	public MoveItemPage1(String pageName, TaskRepository taskRepository,String itemID,FormToolkit formToolkit) {
		super(pageName,taskRepository);
		this.itemID=itemID;
		this.formToolkit=formToolkit;
	}

	/**
	 * A fresh second page is built on every Next, so its form always matches the project and issue
	 * type currently chosen here. It is incomplete until it has loaded its context.
	 */
	@Override
	public IWizardPage getNextPage() {
		moveItemPage2 = new MoveItemPage2(repository,itemID,formToolkit);
		moveItemPage2.setPageComplete(false);
		moveItemPage2.setWizard(getWizard());
		moveItemPage2.setMoveItemPage1(this);
		return moveItemPage2;
	}

	public MoveItemPage2 getMoveItemPage2(){
		return moveItemPage2;
	}

}
