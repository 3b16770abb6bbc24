/*
 * Checks two answers of the connector UI against a fresh test server logged in as admin: the
 * overlay image chosen for a task's kind, and the history URL, which must serve the item's print
 * page.
 */
package com.ralrorio.mylyn.ui;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrorio.mylyn.TestHost;
import com.ralrorio.mylyn.ui.wizard.RalroRioImages;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.eclipse.mylyn.internal.tasks.ui.TasksUiPlugin;
import org.eclipse.mylyn.internal.tasks.ui.util.TasksUiInternal;
import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.ui.AbstractRepositoryConnectorUi;
import org.eclipse.mylyn.tasks.ui.TasksUi;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RalroRioConnectorUiTest {

	private TaskRepository repository;

	private AbstractRepositoryConnectorUi connectorUi;

	@BeforeEach
	void setUp() throws Exception {
		repository = TestHost.start("admin", "admin");
		connectorUi = TasksUiPlugin.getDefault().getConnectorUi("ralrorio");
	}

	@Test
	void overlayFollowsTheIssueTypeIdAndFallsBackToWorkPackage() throws Exception {
		// A task created locally, without data from the server, gets no overlay at all.
		assertNull(connectorUi.getTaskKindOverlay(TasksUi.getRepositoryModel().createTask(repository, "9")));
		// Fetching item 4 from the server and updating the task with it gives the task the issue
		// type that the risk overlay answers to.
		ITask task = TasksUiInternal.updateTask(repository,
				TasksUi.getRepositoryConnector("ralrorio").getTaskData(repository, "4", null));
		assertSame(RalroRioImages.OVERLAY_RISK, connectorUi.getTaskKindOverlay(task));
		// A value that matches no known issue type id falls back to the work package overlay
		// rather than to none.
		task.setAttribute("ralrorio.item.issueTypeID", "Risk");
		assertSame(RalroRioImages.OVERLAY_WORK_PACKAGE, connectorUi.getTaskKindOverlay(task));
	}

	@Test
	void historyUrlIsTheServersPrintPageOfTheItem() throws Exception {
		ITask task = TasksUi.getRepositoryModel().createTask(repository, "1");
		HttpURLConnection page = (HttpURLConnection) new URL(connectorUi.getTaskHistoryUrl(repository, task))
				.openConnection();
		// The print page needs a login, so the request sends admin's credentials as HTTP Basic
		// authentication.
		page.setRequestProperty("Authorization",
				"Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8)));
		String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(html.contains("<h1>Item 1: Login page crashes on empty password</h1>"), html);
	}
}
