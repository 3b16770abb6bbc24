/*
 * Checks the Attributes section of an open task editor against a test server: the form tabs and
 * labels it shows, how a spanned field is laid into a table, how number fields filter typed text,
 * and how a check box writes back. Each test opens task 1 as admin, and tearDown closes everything
 * so no test sees another's editor.
 */
package com.ralrorio.mylyn.ui.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrorio.mylyn.TestHost;
import com.ralrorio.mylyn.ui.form.FormFieldWrapper;
import com.ralrorio.mylyn.ui.form.builder.TabBuilderForm;
import com.ralrorio.track.ws.beans.WSFormFieldBean;
import com.ralrorio.track.ws.beans.WSFormPanelBean;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Section;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RalroRioAttributesPartTest {

	private Section attributes;

	@BeforeEach
	void setUp() throws Exception {
		EditorHost.open(TestHost.start("admin", "admin"), "1");
		// Every test reads its widgets from this section, so it can only be looked up once the
		// editor is open.
		attributes = EditorHost.section("Attributes");
	}

	@AfterEach
	void tearDown() {
		TestHost.closeAll();
	}

	@Test
	void formTabsLeaveOutSynopsisAndDescription() {
		TabFolder tabs = TestHost.find(attributes, TabFolder.class).get(0);
		assertEquals(List.of("Main", "Details", "Time and cost"),
				List.of(tabs.getItems()).stream().map(TabItem::getText).collect(Collectors.toList()));
		List<String> labels = TestHost.find(tabs, Label.class).stream().map(Label::getText)
				.collect(Collectors.toList());
		assertTrue(labels.containsAll(List.of("State :", "Release scheduled :", "Build :")));
		// Neither label may appear on any tab, although the other form fields do.
		assertFalse(labels.contains("Synopsis :") || labels.contains("Description :"));
	}

	@Test
	void aFieldSpanningRowsAndColumnsCoversAllItsCells() {
		WSFormFieldBean field = new WSFormFieldBean();
		field.setFieldID("17");
		field.setRowIndex("0");
		field.setColIndex("0");
		// A 2 by 2 span from the top-left corner of a 2 by 3 panel covers cells (0,0), (0,1),
		// (1,0) and (1,1).
		field.setRowSpan("2");
		field.setColSpan("2");
		WSFormPanelBean panel = new WSFormPanelBean();
		panel.setRows(2);
		panel.setCols(3);
		panel.setFields(new WSFormFieldBean[] { field });
		FormFieldWrapper[][] table = new TabBuilderForm(null).getFieldsAsTable(panel);
		assertEquals(field, table[0][0].getFormFieldBean());
		// A covered cell other than the field's own stays null, while (1,2), outside the span,
		// gets a wrapper with no field bean.
		assertNull(table[1][1]);
		assertNull(table[1][2].getFormFieldBean());
	}

	@Test
	void numberFieldsTakeOnlyValidText() {
		TaskAttribute percent = TestHost.editorTaskData().getRoot().getAttribute("20");
		Text percentText = (Text) EditorHost.valueOf(attributes, "Percent complete :");
		// SWT's setText fires a modify event, so the attribute changes at once; the percent field
		// refuses the decimal and keeps 40.
		percentText.setText("1.5");
		assertEquals("40", percent.getValue());
		// Clearing is allowed and stores an empty value instead of keeping the old number.
		percentText.setText("");
		assertEquals("", percent.getValue());
		TaskAttribute effort = TestHost.editorTaskData().getRoot().getAttribute("19");
		Text effortText = (Text) EditorHost.valueOf(attributes, "Estimated effort :");
		// Unlike the percent field, the effort field takes "1e3" as typed.
		effortText.setText("1e3");
		assertEquals("1e3", effort.getValue());
		effortText.setText("");
		assertEquals("", effort.getValue());
	}

	@Test
	void checkBoxShowsAndStoresItsValue() {
		Button accepted = (Button) EditorHost.valueOf(attributes, "Accepted :");
		assertTrue(accepted.getSelection());
		// SWT's setSelection fires no listener, so the test sends the selection with
		// TestHost.select before reading attribute 18.
		accepted.setSelection(false);
		TestHost.select(accepted);
		assertEquals("false", TestHost.editorTaskData().getRoot().getAttribute("18").getValue());
	}
}
