/*
 * Drives the connector against a fresh test server started for admin before each test. An edit
 * submitted from the editor must read back from the server, and each refusal by the server must
 * reach the caller as a CoreException carrying the server's own message.
 */
package com.ralrorio.mylyn.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralrorio.mylyn.TestHost;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.TaskData;
import org.eclipse.mylyn.tasks.ui.TasksUi;
import org.eclipse.mylyn.tasks.ui.TasksUiUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RalroRioRepositoryConnectorTest {

	private TaskRepository repository;

	@BeforeEach
	void setUp() throws Exception {
		repository = TestHost.start("admin", "admin");
	}

	@AfterEach
	void tearDown() {
		// Editor shells left open would let the next test's editorShell() find a stale editor, so
		// all shells are disposed.
		TestHost.closeAll();
	}

	@Test
	void savingAnEditInTheEditorChangesTheItemOnTheServer() throws Exception {
		TasksUiUtil.openTask(repository, "1");
		TestHost.editorTaskData().getRoot().getAttribute("17").setValue("Crash on empty password");
		TestHost.runToolItem("Submit");
		TaskData saved = TasksUi.getRepositoryConnector("ralrorio").getTaskData(repository, "1", null);
		assertEquals("Crash on empty password", saved.getRoot().getAttribute("17").getValue());
	}

	@Test
	void refusalsOfTheServerBecomeCoreExceptionsWithItsMessage() throws Exception {
		assertEquals("Item 99 not found", refusal(repository, "99"));
		// Each start() stops the running server and starts a new one, so these refusals come from
		// a wrong password and from a user who may not read item 4's project.
		assertEquals("Login refused for user admin", refusal(TestHost.start("admin", "wrong"), "1"));
		assertEquals("No right to read project 2", refusal(TestHost.start("guest", "guest"), "4"));
	}

	private static String refusal(TaskRepository repository, String taskId) {
		return assertThrows(CoreException.class, () -> TasksUi.getRepositoryConnector("ralrorio")
				.getTaskData(repository, taskId, null)).getStatus().getMessage();
	}
}
