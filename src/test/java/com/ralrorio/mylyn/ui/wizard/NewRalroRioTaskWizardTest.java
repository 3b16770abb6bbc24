/*
 * Runs the connector's new-task wizard against a test server, answering its page in a whenOpen
 * hook. One test picks a project and item type, edits the opened task and submits it as a new
 * item; the other breaks the credentials mid-wizard and expects every load to show the server's
 * refusal.
 */
package com.ralrorio.mylyn.ui.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrorio.mylyn.TestHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.mylyn.commons.net.AuthenticationCredentials;
import org.eclipse.mylyn.commons.net.AuthenticationType;
import org.eclipse.mylyn.internal.tasks.ui.TasksUiPlugin;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.core.data.TaskData;
import org.eclipse.mylyn.tasks.ui.TasksUi;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class NewRalroRioTaskWizardTest {

	@AfterEach
	void tearDown() {
		TestHost.closeAll();
	}

	@Test
	void newTaskOpensInTheEditorAndSubmitCreatesTheItem() throws Exception {
		TaskRepository repository = TestHost.start("admin", "admin");
		List<String> projects = new ArrayList<String>();
		TestHost.whenOpen(WizardDialog.class, dialog -> {
			// The first combo lists projects and the second item types.
			List<Combo> combos = TestHost.find((Composite) dialog.getCurrentPage().getControl(), Combo.class);
			projects.addAll(Arrays.asList(combos.get(0).getItems()));
			combos.get(0).select(1);
			// The selection event goes out before the type combo is read, so the page has seen the
			// new project.
			TestHost.select(combos.get(0));
			combos.get(1).select(Arrays.asList(combos.get(1).getItems()).indexOf("Action Item"));
			TestHost.press(dialog.getShell(), "Finish");
		});
		// open blocks until the hook presses Finish, so the assertions below see its results.
		new WizardDialog(null, TasksUiPlugin.getDefault().getConnectorUi("ralrorio").getNewTaskWizard(repository,
				null)).open();
		// A sub-project is listed under its parent with leading spaces.
		assertEquals(Arrays.asList("Demo", "   Demo Web", "Internal"), projects);
		TaskAttribute root = TestHost.editorTaskData().getRoot();
		// The editor opens on new task data already carrying 3 and 5 in attributes 1 and 2.
		assertEquals("3/5", root.getAttribute("1").getValue() + "/" + root.getAttribute("2").getValue());
		root.getAttribute("17").setValue("Check the web form");
		TestHost.runToolItem("Submit");
		// After the submit, attribute 12 holds the id the server gave the item, 7 here.
		String id = TestHost.editorTaskData().getRoot().getAttribute("12").getValue();
		TaskData saved = TasksUi.getRepositoryConnector("ralrorio").getTaskData(repository, id, null);
		assertEquals("7 3 5 Check the web form", id + " " + saved.getRoot().getAttribute("1").getValue() + " "
				+ saved.getRoot().getAttribute("2").getValue() + " " + saved.getRoot().getAttribute("17").getValue());
	}

	@Test
	void refusedLoadsShowTheServerMessage() throws Exception {
		TaskRepository repository = TestHost.start("admin", "admin");
		List<String> messages = new ArrayList<String>();
		TestHost.whenOpen(WizardDialog.class, dialog -> {
			IWizardPage page = dialog.getCurrentPage();
			// The password is made wrong only after the page has loaded its projects.
			repository.setCredentials(AuthenticationType.REPOSITORY, new AuthenticationCredentials("admin", "wrong"),
					false);
			// Notifying the manager makes the next load run with the new credentials.
			TasksUi.getRepositoryManager().notifyRepositorySettingsChanged(repository);
			TestHost.press(dialog.getShell(), "Update Projects from Repository");
			messages.add(page.getErrorMessage());
			Combo projects = TestHost.find((Composite) page.getControl(), Combo.class).get(0);
			// Picking a project loads again, and that load is refused the same way.
			projects.select(2);
			TestHost.select(projects);
			messages.add(page.getErrorMessage());
			// Closed directly, as nothing here finishes the wizard.
			dialog.close();
		});
		new WizardDialog(null, TasksUiPlugin.getDefault().getConnectorUi("ralrorio").getNewTaskWizard(repository,
				null)).open();
		assertEquals(List.of("Login refused for user admin", "Login refused for user admin"), messages);
	}
}
