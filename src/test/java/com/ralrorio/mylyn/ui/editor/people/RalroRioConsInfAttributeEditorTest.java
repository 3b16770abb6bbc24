/*
 * Exercises the People section's informant tree through its context menu and the add-people
 * dialog, checking the nodes shown, the selected-people options of the informant attribute and the
 * change reported to the editor. The tree starts with two people and one group, and each test ends
 * with the same two people left.
 */
package com.ralrorio.mylyn.ui.editor.people;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrorio.mylyn.TestHost;
import com.ralrorio.mylyn.ui.editor.EditorHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RalroRioConsInfAttributeEditorTest {

	private Tree tree;

	@BeforeEach
	void setUp() throws Exception {
		EditorHost.open(TestHost.start("admin", "admin"), "1");
		tree = TestHost.find(EditorHost.section("People"), Tree.class).get(0);
	}

	@AfterEach
	void tearDown() {
		TestHost.closeAll();
	}

	/**
	 * The options map person ids to display names.
	 */
	private Map<String, String> selectedPeople() {
		return TestHost.editorTaskData().getRoot().getAttribute("ralrorio.item.informant")
				.getAttribute("ralrorio.item.informant.selected.people").getOptions();
	}

	/**
	 * Each top node of the tree with its children, e.g. "People[Gus Guest, Tess Tester]".
	 */
	private static List<String> shown(Tree tree) {
		List<String> shown = new ArrayList<String>();
		for (TreeItem top : tree.getItems()) {
			List<String> children = new ArrayList<String>();
			for (TreeItem child : top.getItems()) {
				children.add(child.getText());
			}
			// List.toString supplies the brackets and the comma-separated children.
			shown.add(top.getText() + children);
		}
		return shown;
	}

	/**
	 * Searches only the first top node and throws when the name is absent, so a bare call acts as
	 * an assertion.
	 */
	private TreeItem person(String name) {
		for (TreeItem item : tree.getItem(0).getItems()) {
			if (item.getText().equals(name)) {
				return item;
			}
		}
		throw new IllegalArgumentException(name);
	}

	@Test
	void addAndRemoveAnInformant() throws Exception {
		assertEquals(List.of("People[Gus Guest, Tess Tester]", "Groups[Testers]"), shown(tree));
		List<List<String>> offered = new ArrayList<List<String>>();
		TestHost.whenOpen(AddPeopleDialog.class, dialog -> {
			Tree choices = TestHost.find(dialog.getShell(), Tree.class).get(0);
			offered.add(shown(choices));
			choices.setSelection(choices.getItem(0).getItem(1));
			TestHost.press(dialog.getShell(), "OK");
		});
		EditorHost.menu(tree, "Add Informant");
		// The dialog offers none of the people or groups already in the tree.
		assertEquals(List.of("People[Admin Istrator, Dana Developer]", "Groups[Developers]"), offered.get(0));
		// The chosen person is appended after the existing ones and stored under id 3.
		assertEquals(List.of("People[Gus Guest, Tess Tester, Dana Developer]", "Groups[Testers]"), shown(tree));
		assertEquals("Dana Developer", selectedPeople().get("3"));

		tree.setSelection(person("Dana Developer"));
		// Taken before the removal, so only the changes the removal reports are seen.
		List<String> changes = EditorHost.changes();
		EditorHost.menu(tree, "Remove Informant");
		assertEquals(List.of("ralrorio.item.informant"), changes);
		assertEquals(List.of("People[Gus Guest, Tess Tester]", "Groups[Testers]"), shown(tree));
		// The remaining keys keep their order after the removal.
		assertEquals(List.of("2", "4"), new ArrayList<String>(selectedPeople().keySet()));
	}

	@Test
	void addAndRemoveMe() throws Exception {
		// A MenuDetect event lets the menu set its items' enablement before they are read.
		tree.notifyListeners(SWT.MenuDetect, new Event());
		assertTrue(EditorHost.menuItem(tree, "Add Me as Informant").getEnabled());
		EditorHost.menu(tree, "Add Me as Informant");
		person("Admin Istrator");
		assertEquals("Admin Istrator", selectedPeople().get("1"));

		tree.notifyListeners(SWT.MenuDetect, new Event());
		// Once the admin is an informant, adding is disabled and removing is enabled.
		assertEquals(List.of(false, true), List.of(EditorHost.menuItem(tree, "Add Me as Informant").getEnabled(),
				EditorHost.menuItem(tree, "Remove me ").getEnabled()));
		List<String> changes = EditorHost.changes();
		// The label is matched exactly, trailing space included.
		EditorHost.menu(tree, "Remove me ");
		assertEquals(List.of("ralrorio.item.informant"), changes);
		assertEquals(List.of("People[Gus Guest, Tess Tester]", "Groups[Testers]"), shown(tree));
		assertEquals(List.of("2", "4"), new ArrayList<String>(selectedPeople().keySet()));
	}
}
