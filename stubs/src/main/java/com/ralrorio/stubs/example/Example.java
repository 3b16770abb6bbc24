/*
 * Stand-in start: plays the part of the host (Eclipse with Mylyn) that loads the plug-in, and no
 * more. It starts the plug-in, registers its connector with the host stand-in, builds the task
 * repository from the arguments and opens the screen the first argument names through the
 * plug-in's own entry points.
 */
package com.ralrorio.stubs.example;

import com.ralrorio.mylyn.core.RalroRioRepositoryConnector;
import com.ralrorio.mylyn.ui.RalroRioConnectorUi;
import com.ralrorio.mylyn.ui.RalroRioUiPlugin;
import com.ralrorio.mylyn.ui.editor.RalroRioTaskEditorPageFactory;
import com.ralrorio.stubs.host.Host;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.mylyn.commons.net.AuthenticationCredentials;
import org.eclipse.mylyn.commons.net.AuthenticationType;
import org.eclipse.mylyn.internal.tasks.ui.TasksUiPlugin;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.ui.TasksUi;
import org.eclipse.mylyn.tasks.ui.TasksUiUtil;
import org.eclipse.mylyn.tasks.ui.wizards.ITaskRepositoryPage;
import org.eclipse.mylyn.tasks.ui.wizards.ITaskSearchPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class Example {

	/**
	 * Arguments: settings | query | search | new | open ID, then the repository URL, user and
	 * password, e.g. "open 1 http://localhost:8080/track/services/RalrorioService admin admin".
	 */
	public static void main(String[] args) throws Exception {
		int next = args[0].equals("open") ? 2 : 1;
		Display display = Display.getDefault();
		TaskRepository repository = start(args[next], args[next + 1], args[next + 2]);
		RalroRioConnectorUi connectorUi = (RalroRioConnectorUi) TasksUiPlugin.getDefault().getConnectorUi("ralrorio");
		Shell shell = new Shell(display);
		switch (args[0]) {
		case "settings":
			new WizardDialog(shell, settingsWizard(connectorUi.getSettingsPage(repository), repository)).open();
			break;
		case "query":
			new WizardDialog(shell, connectorUi.getQueryWizard(repository, null)).open();
			break;
		case "search":
			new SearchDialog(shell, connectorUi.getSearchPage(repository, null)).open();
			break;
		case "new":
			new WizardDialog(shell, connectorUi.getNewTaskWizard(repository, null)).open();
			break;
		default:
			TasksUiUtil.openTask(repository, args[1]);
		}
		while (display.getShells().length > 1) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}

	/**
	 * Starts the plug-in, registers its connector, connector UI and task editor page factory with
	 * the host, and adds the repository with the given URL and credentials.
	 */
	public static TaskRepository start(String url, String user, String password) throws Exception {
		if (RalroRioUiPlugin.getDefault() == null) {
			new RalroRioUiPlugin().start(Host.bundleContext());
			TasksUi.getRepositoryManager().addRepositoryConnector(new RalroRioRepositoryConnector());
			TasksUiPlugin.getDefault().addRepositoryConnectorUi(new RalroRioConnectorUi());
			TasksUiPlugin.getDefault().addTaskEditorPageFactory(new RalroRioTaskEditorPageFactory());
		}
		TaskRepository repository = new TaskRepository("ralrorio", url);
		repository.setCredentials(AuthenticationType.REPOSITORY, new AuthenticationCredentials(user, password), false);
		TasksUi.getRepositoryManager().addRepository(repository);
		return repository;
	}

	/**
	 * The host's repository wizard: its one page is the connector's settings page, and Finish
	 * applies the page to the repository.
	 */
	public static Wizard settingsWizard(final ITaskRepositoryPage page, final TaskRepository repository) {
		Wizard wizard = new Wizard() {
			@Override
			public boolean performFinish() {
				page.performFinish(repository);
				return true;
			}
		};
		wizard.addPage(page);
		return wizard;
	}

	/**
	 * The host's search dialog: shows the connector's search page, runs its long operations in a
	 * progress dialog, and Search runs the search.
	 */
	public static class SearchDialog extends Dialog {

		private final ITaskSearchPage page;

		public SearchDialog(Shell shell, ITaskSearchPage page) {
			super(shell);
			this.page = page;
			page.setContainer(() -> new ProgressMonitorDialog(getShell()));
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			page.createControl(area);
			return area;
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			createButton(parent, IDialogConstants.OK_ID, "Search", true);
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		}

		@Override
		protected boolean isResizable() {
			return true;
		}

		@Override
		protected void okPressed() {
			page.performSearch();
		}
	}
}
