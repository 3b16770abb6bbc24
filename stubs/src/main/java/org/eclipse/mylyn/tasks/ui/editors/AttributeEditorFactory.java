/*
 * Stand-in for the host (Eclipse with Mylyn Tasks UI): the default attribute editors, one per type
 * the server sends.
 */
package org.eclipse.mylyn.tasks.ui.editors;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.core.data.TaskAttributeMapper;
import org.eclipse.mylyn.tasks.core.data.TaskDataModel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class AttributeEditorFactory {

	private final TaskDataModel model;

	public AttributeEditorFactory(TaskDataModel model, TaskRepository taskRepository) {
		this.model = model;
	}

	/**
	 * "singleSelect": read-only combo of the options; "multiSelect": list of the options; "boolean":
	 * check box; "date"/"dateTime": text in yyyy-MM-dd form; every other type: a text, multi-line for
	 * long text.
	 */
	public AbstractAttributeEditor createEditor(String type, TaskAttribute taskAttribute) {
		return new DefaultAttributeEditor(model, taskAttribute, String.valueOf(type));
	}

	private static class DefaultAttributeEditor extends AbstractAttributeEditor {

		private final String type;

		DefaultAttributeEditor(TaskDataModel model, TaskAttribute taskAttribute, String type) {
			super(model, taskAttribute);
			this.type = type;
			if (type.equals("longText") || type.equals("longRichText") || type.equals("multiSelect")) {
				setLayoutHint(new LayoutHint(LayoutHint.RowSpan.MULTIPLE, LayoutHint.ColumnSpan.SINGLE));
			}
		}

		@Override
		public void createControl(Composite parent, FormToolkit toolkit) {
			final TaskAttribute attribute = getTaskAttribute();
			final TaskAttributeMapper mapper = getAttributeMapper();
			final Map<String, String> options = mapper.getOptions(attribute);
			final List<String> keys = new ArrayList<>(options.keySet());
			switch (type) {
			case "singleSelect":
				final Combo combo = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
				keys.forEach(key -> combo.add(options.get(key)));
				combo.select(keys.indexOf(mapper.getValue(attribute)));
				combo.setEnabled(!isReadOnly());
				combo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
					mapper.setValue(attribute, keys.get(combo.getSelectionIndex()));
					attributeChanged();
				}));
				toolkit.adapt(combo, false, false);
				setControl(combo);
				break;
			case "multiSelect":
				final org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(parent,
						SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
				keys.forEach(key -> list.add(options.get(key)));
				list.setSelection(mapper.getValues(attribute).stream().mapToInt(keys::indexOf).toArray());
				list.setEnabled(!isReadOnly());
				list.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
					List<String> values = new ArrayList<>();
					for (int index : list.getSelectionIndices()) {
						values.add(keys.get(index));
					}
					mapper.setValues(attribute, values);
					attributeChanged();
				}));
				toolkit.adapt(list, false, false);
				setControl(list);
				break;
			case "boolean":
				final Button button = toolkit.createButton(parent, "", SWT.CHECK);
				button.setSelection("true".equals(mapper.getValue(attribute)));
				button.setEnabled(!isReadOnly());
				button.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
					mapper.setValue(attribute, String.valueOf(button.getSelection()));
					attributeChanged();
				}));
				setControl(button);
				break;
			case "date":
			case "dateTime":
				// Only the day is shown and parsed, so a dateTime value loses its time of day once
				// edited; the real date editors use a date picker instead of plain text.
				final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Date date = mapper.getDateValue(attribute);
				final Text dateText = createText(parent, toolkit, date != null ? format.format(date) : "", SWT.NONE);
				dateText.addModifyListener(e -> {
					try {
						mapper.setDateValue(attribute,
								dateText.getText().length() > 0 ? format.parse(dateText.getText()) : null);
						attributeChanged();
					} catch (ParseException ex) {
						// not a date (yet): the attribute keeps its value
					}
				});
				break;
			default:
				boolean multiLine = getLayoutHint() != null;
				final Text text = createText(parent, toolkit, mapper.getValue(attribute),
						multiLine ? SWT.MULTI | SWT.WRAP | SWT.V_SCROLL : SWT.NONE);
				text.addModifyListener(e -> {
					mapper.setValue(attribute, text.getText());
					attributeChanged();
				});
			}
		}

		private Text createText(Composite parent, FormToolkit toolkit, String value, int style) {
			Text text = toolkit.createText(parent, value, style | (isReadOnly() ? SWT.READ_ONLY : SWT.NONE));
			setControl(text);
			return text;
		}
	}
}
