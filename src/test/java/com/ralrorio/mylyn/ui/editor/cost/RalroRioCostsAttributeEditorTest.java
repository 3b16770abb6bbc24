/*
 * Drives the time-and-cost table of an open task through its context menu and the cost dialog,
 * then checks the cost attributes, the totals row beside the table and the estimated remaining
 * budget. The figures trace one state: the two starting costs total 4.5 hours and 360, and the
 * estimate starts at 11.5 hours and 920, falling by each added or enlarged cost and rising by each
 * removed one. Dialog answers are registered with TestHost.whenOpen before the menu item that
 * opens the dialog runs.
 */
package com.ralrorio.mylyn.ui.editor.cost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrorio.mylyn.TestHost;
import com.ralrorio.mylyn.ui.editor.EditorHost;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.ui.TasksUi;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RalroRioCostsAttributeEditorTest {

	private static final String COSTS = "ralrorio.item.timeAndCost.costs";

	private TaskRepository repository;

	private Table table;

	private Table totals;

	@BeforeEach
	void setUp() throws Exception {
		repository = TestHost.start("admin", "admin");
		EditorHost.open(repository, "1");
		for (Table candidate : TestHost.find(EditorHost.section("Attributes"), Table.class)) {
			// The cost table is the first table whose context menu has more than four items; the
			// totals table is the second child of its parent.
			if (table == null && candidate.getMenu() != null && candidate.getMenu().getItemCount() > 4) {
				table = candidate;
				totals = (Table) candidate.getParent().getChildren()[1];
			}
		}
	}

	@AfterEach
	void tearDown() {
		TestHost.closeAll();
	}

	private TaskAttribute costs() {
		return TestHost.editorTaskData().getRoot().getAttribute("ralrorio.item.timeAndCost").getAttribute(COSTS);
	}

	/**
	 * Each cost's child attributes are named by the cost's own id, a dot and the suffix.
	 */
	private String value(String costId, String suffix) {
		return costs().getAttribute(costId).getAttribute(costId + "." + suffix).getValue();
	}

	private String estimate(String suffix) {
		return budget("estimatedBudget", suffix);
	}

	private String budget(String budget, String suffix) {
		String id = "ralrorio.item.timeAndCost." + budget;
		return costs().getParentAttribute().getAttribute(id).getAttribute(id + "." + suffix).getValue();
	}

	/**
	 * Types the time in work days into the field that follows the label.
	 */
	private static void enterWorkdays(String label, String time) {
		Text text = (Text) EditorHost.valueOf(EditorHost.section("Attributes"), label);
		Combo unit = TestHost.find(text.getParent(), Combo.class).get(0);
		// Index 1 is work days; the unit's event is sent before the text is typed, so the number
		// is read in that unit.
		unit.select(1);
		TestHost.select(unit);
		text.setText(time);
	}

	private void assertTotals(String work, String cost) {
		// Totals come from row 1, columns 1 and 2, of the totals table.
		assertEquals(List.of(work, cost), List.of(totals.getItem(1).getText(1), totals.getItem(1).getText(2)));
	}

	private void whenCostDialogOpen(String time, String cost, String subject) {
		TestHost.whenOpen(CostDialog.class, dialog -> {
			List<Text> texts = TestHost.find(dialog.getShell(), Text.class);
			texts.get(0).setText(time);
			texts.get(1).setText(cost);
			texts.get(2).setText(subject);
			TestHost.press(dialog.getShell(), "OK");
		});
	}

	@Test
	void addFilterEditAndSubmitACost() throws Exception {
		assertTotals("4.5", "360.0");
		whenCostDialogOpen("2", "150", "Review");
		EditorHost.menu(table, "Add time and cost");
		// The new cost takes the next id after the two present.
		String added = COSTS + ".3";
		assertEquals(List.of("2.0", "150", "Review", "1", "Admin Istrator"), List.of(value(added, "hours"),
				value(added, "Cost"), value(added, "subject"), value(added, "personID"), value(added, "createdByName")));
		// 4.5 plus 2 hours gives 6.5 and 360 plus 150 gives 510, while the estimate falls from
		// 11.5 and 920 to 9.5 and 770.
		assertTotals("6.5", "510.0");
		assertEquals(List.of("9.5", "770.0"), List.of(estimate("estimatedHours"), estimate("estimatedCost")));

		// The Me filter keeps only the admin's own cost, and the totals follow the filter.
		EditorHost.menu(table, "Me");
		assertEquals(1, table.getItemCount());
		assertTotals("2.0", "150.0");
		Cost shown = (Cost) table.getItem(0).getData();
		table.setSelection(0);
		whenCostDialogOpen("4", "150", "Review");
		EditorHost.menu(table, "Edit");
		assertEquals("4.0", value(added, "hours"));
		// The edit writes the attribute, while the Cost object taken from the row beforehand still
		// reports 2.0.
		assertEquals("2.0", shown.getWorkHours());
		assertTotals("4.0", "150.0");
		// Raising the cost from 2 to 4 hours lowers the estimate by 2 more, from 9.5 to 7.5.
		assertEquals("7.5", estimate("estimatedHours"));
		EditorHost.menu(table, "All persons");
		assertEquals(3, table.getItemCount());

		TestHost.runToolItem("Submit");
		TaskAttribute saved = TasksUi.getRepositoryConnector("ralrorio").getTaskData(repository, "1", null).getRoot()
				.getAttribute("ralrorio.item.timeAndCost").getAttribute(COSTS).getAttribute(added);
		assertEquals("Review", saved.getAttribute(added + ".subject").getValue());
		assertEquals(4.0, Double.parseDouble(saved.getAttribute(added + ".hours").getValue()));
	}

	@Test
	void dialogRejectsBadInputAndConvertsWorkdays() {
		List<List<String>> errors = new ArrayList<List<String>>();
		TestHost.whenOpen(CostDialog.class, dialog -> {
			Shell shell = dialog.getShell();
			List<Text> texts = TestHost.find(shell, Text.class);
			// A comma decimal is refused with an error label, and the dialog stays open for the
			// next try.
			texts.get(0).setText("1,5");
			TestHost.press(shell, "OK");
			errors.add(TestHost.find(shell, Label.class).stream().map(Label::getText).collect(Collectors.toList()));
			// Zero time with no cost counts as no input at all.
			texts.get(0).setText("0");
			TestHost.press(shell, "OK");
			errors.add(TestHost.find(shell, Label.class).stream().map(Label::getText).collect(Collectors.toList()));
			texts.get(0).setText("2");
			TestHost.find(shell, Combo.class).get(0).select(1);
			TestHost.find(shell, Combo.class).get(1).select(1);
			TestHost.press(shell, "OK");
		});
		EditorHost.menu(table, "Add time and cost");
		assertTrue(errors.get(0).contains("Invalid time value"));
		assertTrue(errors.get(1).contains("Cost or time is required."));
		String added = COSTS + ".3";
		// 2 work days give 16.0 hours, 8 per day; index 1 of the second combo chose account 2,
		// Testing.
		assertEquals(List.of("16.0", "2", "Testing"),
				List.of(value(added, "hours"), value(added, "accountID"), value(added, "accountName")));
	}

	@Test
	void budgetsKeepHoursAndReportTheAdjustMode() throws Exception {
		enterWorkdays("Time", "3");
		assertEquals("24.0", budget("budget", "totalHours"));
		List<String> changes = EditorHost.changes();
		TestHost.press(EditorHost.section("Attributes"), "Change estimate");
		assertEquals(List.of("2", List.of("ralrorio.item.timeAndCost")), List.of(estimate("adjustEstimate"), changes));
		enterWorkdays("Estimated remaining work", "1");
		assertEquals("8.0", estimate("estimatedHours"));
	}

	@Test
	void removeDropsTheCostAndItsSums() {
		table.setSelection(0);
		EditorHost.menu(table, "Remove time and cost");
		assertNull(costs().getAttribute(COSTS + ".1"));
		assertEquals(1, table.getItemCount());
		// Cost .1 had 3 hours and 240, so the totals drop to 1.5 and 120 and the estimate rises
		// from 11.5 and 920 to 14.5 and 1160.
		assertTotals("1.5", "120.0");
		assertEquals(List.of("14.5", "1160.0"), List.of(estimate("estimatedHours"), estimate("estimatedCost")));
	}
}
