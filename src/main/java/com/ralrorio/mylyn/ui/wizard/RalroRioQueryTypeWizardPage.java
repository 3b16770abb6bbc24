/*
 * Builds the first page of a query wizard: two radio buttons choose between creating a query with
 * a form and picking an existing one, and getNextPage routes to the matching page. Both follow-up
 * pages are created up front for the same repository, and the chosen one is attached to this
 * page's wizard before it is returned.
 */
package com.ralrorio.mylyn.ui.wizard;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.ui.TasksUiImages;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class RalroRioQueryTypeWizardPage extends WizardPage {

	private static final String BUTTON_LABEL_EXISTING = "Using existing query";

	private static final String BUTTON_LABEL_NEW = "Create query using form";

	private static final String TITLE = "Choose query type";

	private static final String DESCRIPTION = "Select from the available query types.";

	private Button buttonExisting;

	private Button buttonNew;

	private RalroRioQueryWizardPage	ralroRioQueryWizardPage;
	private RalroRioQueryExistingWizardPage	ralroRioQueryExistingWizardPage;

	public RalroRioQueryTypeWizardPage(TaskRepository repository) {
		super(TITLE);
		this.setTitle(TITLE);
		this.setDescription(DESCRIPTION);
		this.setImageDescriptor(TasksUiImages.BANNER_REPOSITORY);
		// Both pages exist before any choice is made, so switching the radio back and forth reuses
		// the same instances.
		ralroRioQueryWizardPage=new RalroRioQueryWizardPage("New query", repository);
		ralroRioQueryExistingWizardPage=new RalroRioQueryExistingWizardPage("Choose query", repository);
	}

	@Override
	public void createControl(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.grabExcessVerticalSpace = false;
		composite.setLayoutData(gridData);
		composite.setLayout(new GridLayout(1, false));
		
		buttonNew = new Button(composite, SWT.RADIO);		
		buttonNew.setText(BUTTON_LABEL_NEW);
		buttonNew.setSelection(true);

		buttonExisting = new Button(composite, SWT.RADIO);				
		buttonExisting.setText(BUTTON_LABEL_EXISTING);

		// The "new" option is preselected, so the page can move on without any user input.
		setPageComplete(true);
		setControl(composite);
	}

	/**
	 * Reads the radio state on each call, so the route follows the current choice.
	 */
	@Override
	public IWizardPage getNextPage() {
		IWizardPage	wizardPage=null;		
		if(buttonNew.getSelection()){
			wizardPage=ralroRioQueryWizardPage;
		}else{
			wizardPage=ralroRioQueryExistingWizardPage;
		}
		if(wizardPage!=null){
			// The follow-up pages call getWizard() and getContainer(), which need this link to the
			// wizard.
			wizardPage.setWizard(getWizard());
		}
		return wizardPage;
	}

}
