/*
 * Walks the query wizard's existing-query branch: picking a saved query sets the title and
 * completes the page, the folder entry at index 0 leaves the page incomplete and Finish disabled,
 * and Finish prints the chosen query's matching items.
 */
package com.ralrorio.mylyn.ui.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralrorio.mylyn.TestHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.mylyn.internal.tasks.ui.TasksUiPlugin;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RalroRioQueryExistingWizardPageTest {

	@AfterEach
	void tearDown() {
		TestHost.closeAll();
	}

	@Test
	void savedQueryPrintsItsItemsAndFoldersCannotBeChosen() throws Exception {
		TaskRepository repository = TestHost.start("admin", "admin");
		List<Object> seen = new ArrayList<Object>();
		TestHost.whenOpen(WizardDialog.class, dialog -> {
			// Every radio is set, so only the existing-query one ends up selected.
			for (Button radio : TestHost.find(dialog.getShell(), Button.class)) {
				radio.setSelection(radio.getText().equals("Using existing query"));
			}
			TestHost.press(dialog.getShell(), "Next >");
			RalroRioQueryExistingWizardPage page = (RalroRioQueryExistingWizardPage) dialog.getCurrentPage();
			TestHost.find((Composite) page.getControl(), Text.class).get(0).setText("Mine");
			// Saved queries sit under their folder, indented by six spaces.
			int query = Arrays.asList(page.queryList.getItems()).indexOf("      Open items in Demo");
			page.queryList.select(query);
			TestHost.select(page.queryList);
			// Choosing a query replaces the typed title "Mine" with the query's name.
			seen.add(page.getQueryTitle());
			seen.add(page.isPageComplete());
			page.queryList.select(0);
			TestHost.select(page.queryList);
			seen.add(page.queryList.getItem(0));
			seen.add(page.isPageComplete());
			seen.add(TestHost.button(dialog.getShell(), "Finish").isEnabled());
			page.queryList.select(query);
			TestHost.select(page.queryList);
			TestHost.press(dialog.getShell(), "Finish");
		});
		// printed captures what is written while the dialog runs, one "id: summary" line per
		// matching item.
		String printed = TestHost.printed(() -> new WizardDialog(null, TasksUiPlugin.getDefault()
				.getConnectorUi("ralrorio").getQueryWizard(repository, null)).open());
		assertEquals(Arrays.asList("Open items in Demo", true, "Shared queries", false, false), seen);
		assertEquals("1: Login page crashes on empty password\n2: Validate login input\n6: Export items as CSV",
				printed.trim());
	}
}
