/*
 * Extends the new-task wizard with a single page that picks a project and issue type.
 * getInitializationData passes them to the task framework as product and task kind, which are used
 * to initialise the new task's data.
 */
package com.ralrorio.mylyn.ui.wizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.mylyn.tasks.core.ITaskMapping;
import org.eclipse.mylyn.tasks.core.TaskMapping;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.ui.wizards.NewTaskWizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard for a new Track+ task; its page asks for the project and issue type
 * used to initialize the new task
 */
public class NewRalroRioTaskWizard extends NewTaskWizard implements
 INewWizard{

	private RalroRioProjectPage projectPage;
	

	public NewRalroRioTaskWizard(TaskRepository taskRepository, ITaskMapping taskSelection) {
		super(taskRepository, taskSelection);
		projectPage = new RalroRioProjectPage("New ralrorio task",taskRepository);		
		setWindowTitle("New Task");
		setNeedsProgressMonitor(true);
	}

	/**
	 * Left empty, so the workbench selection plays no part in the new task.
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {

	}

	@Override
	public void addPages() {
		addPage(projectPage);
	}
	@Override
	protected ITaskMapping getInitializationData() {
		// The values are read when initialization data is requested. The anonymous mapping returns
		// these captured values, and all other mapping fields keep TaskMapping's defaults.
		final String project=projectPage.getProject();
		final String issueType=projectPage.getIssueType();
		return new TaskMapping(){
			@Override
			public String getProduct() {
				return project;
			}
			@Override
			public String getTaskKind() {
				return issueType;
			}
		} ;
	}

}
