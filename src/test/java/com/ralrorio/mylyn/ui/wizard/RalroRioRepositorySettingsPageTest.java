/*
 * Checks the connector's settings page inside the host's repository wizard: a URL without its
 * scheme leaves the page incomplete, Validate Settings reports the server's answer for good and
 * bad passwords, and Finish applies the page, after which the client manager hands out a new
 * client carrying the wrong password.
 */
package com.ralrorio.mylyn.ui.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralrorio.mylyn.TestHost;
import com.ralrorio.mylyn.core.RalroRioClient;
import com.ralrorio.mylyn.core.RalroRioClientException;
import com.ralrorio.mylyn.core.RalroRioClientManager;
import com.ralrorio.stubs.example.Example;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.mylyn.internal.tasks.ui.TasksUiPlugin;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.ui.wizards.ITaskRepositoryPage;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RalroRioRepositorySettingsPageTest {

	@AfterEach
	void tearDown() {
		TestHost.closeAll();
	}

	@Test
	void validateShowsTheServersAnswerAndFinishRenewsTheClient() throws Exception {
		TaskRepository repository = TestHost.start("admin", "admin");
		// Kept to show that Finish replaces the client.
		RalroRioClient oldClient = RalroRioClientManager.getInstance().getClient(repository);
		ITaskRepositoryPage page = TasksUiPlugin.getDefault().getConnectorUi("ralrorio").getSettingsPage(repository);
		List<String> messages = new ArrayList<String>();
		TestHost.whenOpen(WizardDialog.class, dialog -> {
			Shell shell = dialog.getShell();
			List<Text> texts = TestHost.find(shell, Text.class);
			// The URL sits in the first combo, and texts 1 and 2 hold the user and password.
			Combo url = TestHost.find(shell, Combo.class).get(0);
			url.setText(TestHost.url().substring("http://".length()));
			messages.add(String.valueOf(page.isPageComplete()));
			url.setText(TestHost.url());
			texts.get(1).setText("admin");
			texts.get(2).setText("admin");
			TestHost.press(shell, "Validate Settings");
			// Success comes back as a plain message and failure as the error message.
			messages.add(page.getMessage());
			texts.get(2).setText("wrong");
			TestHost.press(shell, "Validate Settings");
			messages.add(page.getErrorMessage());
			// Finish calls page.performFinish with the repository, after which a new client is
			// handed out.
			TestHost.press(shell, "Finish");
		});
		new WizardDialog(null, Example.settingsWizard(page, repository)).open();
		assertEquals("[false, Repository is valid, Login refused for user admin]", messages.toString());
		RalroRioClient client = RalroRioClientManager.getInstance().getClient(repository);
		assertNotSame(oldClient, client);
		assertEquals("Login refused for user admin", assertThrows(RalroRioClientException.class, client::validate)
				.getMessage());
	}
}
