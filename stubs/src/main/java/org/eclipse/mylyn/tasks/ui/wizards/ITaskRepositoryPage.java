/*
 * Stand-in for the host (Eclipse with Mylyn Tasks UI): the wizard page with a repository's
 * settings.
 */
package org.eclipse.mylyn.tasks.ui.wizards;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.mylyn.tasks.core.TaskRepository;

public interface ITaskRepositoryPage extends IWizardPage {

	/**
	 * Applies the settings entered on the page to the repository.
	 */
	void performFinish(TaskRepository repository);
}
