/*
 * Checks the form-based query page and the search page against a test server. The query test fills
 * the form, applies it to a query made beforehand and finishes to print the matches, then reopens
 * the wizard on that query and expects the title, list selections and URL unchanged. The search
 * test picks projects and a keyword in the host's search dialog and reads the printed matches.
 */
package com.ralrorio.mylyn.ui.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralrorio.mylyn.TestHost;
import com.ralrorio.stubs.example.Example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.mylyn.internal.tasks.ui.TasksUiPlugin;
import org.eclipse.mylyn.tasks.core.IRepositoryQuery;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.ui.AbstractRepositoryConnectorUi;
import org.eclipse.mylyn.tasks.ui.TasksUi;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RalroRioQueryWizardPageTest {

	private TaskRepository repository;

	private AbstractRepositoryConnectorUi connectorUi;

	@BeforeEach
	void setUp() throws Exception {
		repository = TestHost.start("admin", "admin");
		connectorUi = TasksUiPlugin.getDefault().getConnectorUi("ralrorio");
	}

	@AfterEach
	void tearDown() {
		TestHost.closeAll();
	}

	@Test
	void formQueryPrintsItsMatchesAndKeepsItsSelectionsWhenReopened() {
		// Made outside the hook so applyTo can fill it and its URL can be checked afterward.
		IRepositoryQuery query = TasksUi.getRepositoryModel().createRepositoryQuery(repository);
		TestHost.whenOpen(WizardDialog.class, dialog -> {
			// Passes the first page to reach the form page.
			TestHost.press(dialog.getShell(), "Next >");
			RalroRioQueryWizardPage page = (RalroRioQueryWizardPage) dialog.getCurrentPage();
			TestHost.find((Composite) page.getControl(), Text.class).get(0).setText("Open internal");
			select(page, 0, "Internal");
			select(page, 6, "opened");
			page.listWatchers.btnConsInf.setSelection(false);
			page.listWatchers.btnInf.setSelection(true);
			page.applyTo(query);
			TestHost.press(dialog.getShell(), "Finish");
		});
		String printed = TestHost.printed(() -> new WizardDialog(null, connectorUi.getQueryWizard(repository, null))
				.open());
		assertEquals("4: Hosting contract runs out", printed.trim());
		// The chosen labels are stored as ids in the query URL.
		assertEquals("projects=2&states=1&selector=2", query.getUrl());

		List<String> reopened = new ArrayList<String>();
		TestHost.whenOpen(WizardDialog.class, dialog -> {
			// Opened on a query, the wizard starts on the form page, so no Next is pressed.
			RalroRioQueryWizardPage page = (RalroRioQueryWizardPage) dialog.getCurrentPage();
			List<QueryConfigBox> boxes = TestHost.find((Composite) page.getControl(), QueryConfigBox.class);
			reopened.add(page.getQueryTitle());
			reopened.add(Arrays.toString(boxes.get(0).list.getSelection()));
			reopened.add(Arrays.toString(boxes.get(6).list.getSelection()));
			IRepositoryQuery again = TasksUi.getRepositoryModel().createRepositoryQuery(repository);
			page.applyTo(again);
			// Applying the reopened page to a fresh query has to rebuild the same URL.
			reopened.add(again.getUrl());
			dialog.close();
		});
		new WizardDialog(null, connectorUi.getQueryWizard(repository, query)).open();
		assertEquals(Arrays.asList("Open internal", "[Internal]", "[opened]", query.getUrl()), reopened);
	}

	@Test
	void searchPrintsTheItemsOfTheProjectsWithTheKeyword() {
		TestHost.whenOpen(Example.SearchDialog.class, search -> {
			QueryConfigBox projects = TestHost.find(search.getShell(), QueryConfigBox.class).get(0);
			// The first two projects are chosen, and the last text field takes the keyword.
			projects.list.setSelection(new int[] { 0, 1 });
			TestHost.select(projects.list);
			List<Text> texts = TestHost.find(search.getShell(), Text.class);
			texts.get(texts.size() - 1).setText("crash");
			TestHost.press(search.getShell(), "Search");
			// okPressed only runs the search and leaves the dialog open, so the hook closes it.
			search.close();
		});
		String printed = TestHost.printed(() -> new Example.SearchDialog(null, connectorUi.getSearchPage(repository,
				null)).open());
		// Both matches contain the keyword.
		assertEquals("1: Login page crashes on empty password\n3: Review the web crash logs", printed.trim());
	}

	/**
	 * Selects one label in the given QueryConfigBox of the page and sends the selection event.
	 */
	private static void select(RalroRioQueryWizardPage page, int box, String label) {
		QueryConfigBox list = TestHost.find((Composite) page.getControl(), QueryConfigBox.class).get(box);
		list.list.setSelection(new String[] { label });
		TestHost.select(list.list);
	}
}
