/*
 * Runs the editor toolbar's actions on item 1 as a user would, against a fresh test server for
 * admin, and checks what each leaves on the server and in the editor. Dialogs are answered from
 * inside their own event loop through TestHost.whenOpen, which has to be set up before the action
 * because open() blocks until the dialog closes. Actions that rebuild the editor are awaited until
 * the old page is disposed.
 */
package com.ralrorio.mylyn.ui.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrorio.mylyn.TestHost;
import com.ralrorio.mylyn.ui.editor.EditorHost;
import com.ralrorio.mylyn.ui.form.ChangeStatusDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.core.data.TaskData;
import org.eclipse.mylyn.tasks.ui.TasksUi;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EditorToolbarActionsTest {

	private TaskRepository repository;

	@BeforeEach
	void setUp() throws Exception {
		repository = TestHost.start("admin", "admin");
		EditorHost.open(repository, "1");
	}

	@AfterEach
	void tearDown() {
		TestHost.closeAll();
	}

	/**
	 * Reads the attribute afresh from the server rather than from the editor, so assertions see
	 * what was actually saved.
	 */
	private TaskAttribute saved(String id) throws Exception {
		TaskData data = TasksUi.getRepositoryConnector("ralrorio").getTaskData(repository, "1", null);
		return data.getRoot().getAttribute(id);
	}

	/**
	 * Selecting by index fires no event in SWT, so a selection event is sent for the dialog to
	 * react as to a user's choice.
	 */
	private static void choose(Combo combo, String label) {
		combo.select(combo.indexOf(label));
		TestHost.select(combo);
	}

	/**
	 * Runs the editor's action and waits until the editor shows the item again.
	 */
	private static void runAndWaitForRefresh(String toolTip) {
		// The page is taken before the action, so the wait ends only once the refresh has disposed
		// it.
		Control page = TestHost.editorShell().getChildren()[0];
		TestHost.runToolItem(toolTip);
		TestHost.waitFor(page::isDisposed);
	}

	@Test
	void copyWithHistoryOpensTheCopy() {
		// Include history is checked and its event fired before Yes, so the copy carries the
		// history; its two cost entries are checked below.
		TestHost.whenOpen(MessageDialog.class, dialog -> {
			for (Button button : TestHost.find(dialog.getShell(), Button.class)) {
				if (button.getText().equals("Include history")) {
					button.setSelection(true);
					TestHost.select(button);
				}
			}
			TestHost.press(dialog.getShell(), "Yes");
		});
		TestHost.runToolItem("Copy item");
		TaskData copy = TestHost.editorTaskData();
		assertNotEquals("1", copy.getTaskId());
		assertEquals("Copy of Login page crashes on empty password", copy.getRoot().getAttribute("17").getValue());
		assertEquals(2, copy.getRoot().getAttribute("ralrorio.item.timeAndCost")
				.getAttribute("ralrorio.item.timeAndCost.costs").getAttributes().size());
	}

	@Test
	void moveToAnotherProjectAndIssueType() throws Exception {
		// Results from inside the callback are collected in lists, since the lambda cannot assign
		// to a local, and asserted after the action returns so a failure fails the test.
		List<Boolean> finishBeforeNext = new ArrayList<Boolean>();
		TestHost.whenOpen(WizardDialog.class, dialog -> {
			Shell shell = dialog.getShell();
			choose(TestHost.find(shell, Combo.class).get(0), "Internal");
			choose(TestHost.find(shell, Combo.class).get(1), "Risk");
			// Finish must still be off on the first page, before Next is pressed.
			finishBeforeNext.add(TestHost.button(shell, "Finish").isEnabled());
			TestHost.press(shell, "Next >");
			TestHost.press(shell, "Finish");
		});
		runAndWaitForRefresh("Move item");
		assertFalse(finishBeforeNext.get(0));
		// Attributes 1 and 2 hold the project and issue type, so both must show the wizard's
		// choices once saved.
		assertEquals(List.of("2", "7"), List.of(saved("1").getValue(), saved("2").getValue()));
		assertEquals("2", TestHost.editorTaskData().getRoot().getAttribute("1").getValue());
	}

	@Test
	void changeStatusSavesTheNewState() throws Exception {
		List<String> defaultButton = new ArrayList<String>();
		TestHost.whenOpen(ChangeStatusDialog.class, dialog -> {
			defaultButton.add(dialog.getShell().getDefaultButton().getText());
			for (Combo combo : TestHost.find(dialog.getShell(), Combo.class)) {
				if (combo.isEnabled()) {
					choose(combo, "closed");
				}
			}
			TestHost.press(dialog.getShell(), "OK");
		});
		runAndWaitForRefresh("Change status");
		assertEquals("OK", defaultButton.get(0));
		assertEquals("5", saved("3").getValue());
		assertEquals("5", TestHost.editorTaskData().getRoot().getAttribute("3").getValue());
	}

	@Test
	void setPrivateIsKeptOnSubmit() throws Exception {
		// The listener is attached before the action, so the list records only what Set private
		// changes.
		List<String> changes = EditorHost.changes();
		TestHost.runToolItem("Set private");
		assertEquals(List.of("ralrorio.private"), changes);
		assertEquals("true", TestHost.editorTaskData().getRoot().getAttribute("ralrorio.private").getValue());
		TestHost.runToolItem("Submit");
		assertEquals("true", saved("ralrorio.private").getValue());
		List<String> toolTips = new ArrayList<String>();
		// After the submit the toolbar's privacy toggle must offer the opposite action, Set
		// public.
		for (ToolBar toolBar : TestHost.find(TestHost.editorShell(), ToolBar.class)) {
			for (ToolItem item : toolBar.getItems()) {
				toolTips.add(item.getToolTipText());
			}
		}
		assertTrue(toolTips.contains("Set public"), toolTips.toString());
	}
}
