/*
 * Edits a task's total budget (time, cost and a free-text description) held as child attributes of
 * one task attribute whose ids are the parent id plus a suffix. Valid typed values are stored
 * through the attribute mapper, with time converted to hours by the selected unit, and each store
 * notifies the task model and the TabBuilderTimeAndCost. The constructor notes whether total time
 * and cost were empty, and the focus handler turns a later valid entry into a one-time first-set
 * flag per field. attributeChanged reports firstSet as true on the first notification where both
 * flags are pending, then clears them.
 */
package com.ralrorio.mylyn.ui.editor.cost;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.core.data.TaskDataModel;
import org.eclipse.mylyn.tasks.ui.editors.AbstractAttributeEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RalroRioTotalBudgetAttributeEditor extends AbstractAttributeEditor {
	private Label lblChangeBy;
	private Combo comboTimeUnit;
	private Text txtTime, txtCost, txtDescription;
	
	private TabBuilderTimeAndCost tabBuilderTimeAndCost;
	
	/**
	 * Recomputed on every attributeChanged call; it is true only for the single call that consumes
	 * both pending first-set flags.
	 */
	private boolean firstSet = false;
	
	/**
	 * Recorded at construction: true when the stored value was null or empty. Each flag is cleared
	 * the first time its field loses focus while holding a parsable number.
	 */
	private boolean costWasNull = false, timeWasNull = false;
	/**
	 * Pending flags raised by the focus handler and consumed together by attributeChanged.
	 */
	private boolean costFirstSet = false, timeFirstSet = false; 
	
	
	public RalroRioTotalBudgetAttributeEditor(TaskDataModel manager,
			TaskAttribute taskAttribute) {
		super(manager, taskAttribute);
		TaskAttribute attrTotalCost = taskAttribute.getAttribute(taskAttribute.getId() + "." + "totalCost");
		String value = attrTotalCost.getValue();
		if(value == null || value.length()==0)
			costWasNull = true;
		TaskAttribute attrTotalWork = taskAttribute.getAttribute(taskAttribute.getId() + "." + "totalHours");
		value = attrTotalWork.getValue();
		if(value == null || value.length()==0)
			timeWasNull = true;
	}

	public void setTabBuilderTimeAndCost(TabBuilderTimeAndCost tabBuilderTimeAndCost) {
		this.tabBuilderTimeAndCost = tabBuilderTimeAndCost;
	}

	@Override
	public void createControl(Composite parent, FormToolkit toolkit) {
		Composite composite = toolkit.createComposite(parent);
		updateLayout(composite, toolkit);
		// Values are filled before listeners are attached, so these setText calls store nothing.
		fillValues();
		addListeners();
		composite.pack();
		setControl(composite);
	}
	
	private void updateLayout(Composite composite, FormToolkit toolkit){
		// Six-column grid: the change-by label spans all six columns; the next row holds label,
		// time, unit combo, label, cost and currency. Below that, a top-aligned description label
		// sits beside a 100-pixel multi-line text spanning the other five columns.
		GridLayout gridLayout = new GridLayout(6, false);
		composite.setLayout(gridLayout);
		
		lblChangeBy = toolkit.createLabel(composite, "");
		
		GridData gdChangeBy = new GridData();
		gdChangeBy.horizontalSpan = 6;
		gdChangeBy.horizontalAlignment = GridData.END;
		lblChangeBy.setLayoutData(gdChangeBy);
		
		toolkit.createLabel(composite, "Time");
		
		txtTime = toolkit.createText(composite, "");
		GridData gdtxtDouble = new GridData();
		gdtxtDouble.widthHint = 75;
		txtTime.setLayoutData(gdtxtDouble);
		
		
		comboTimeUnit = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		
		Map<String,String> options=getTaskAttribute().getAttribute(getTaskAttribute().getId() + "." + "timeUnit").getOptions();
		Iterator<String> it = options.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			comboTimeUnit.add(options.get(key));
		}
		
		toolkit.createLabel(composite, "Cost");
		
		txtCost = toolkit.createText(composite, "");
		GridData gdtxtCost = new GridData();
		gdtxtCost.widthHint = 75;
		txtCost.setLayoutData(gdtxtCost);
		
		String currency = getTaskAttribute().getParentAttribute().getAttribute("currency").getValue();
		toolkit.createLabel(composite, currency==null?"":currency);
		
		Label lblDescription = toolkit.createLabel(composite, "Description");
		GridData gdDesriptionLabel = new GridData();
		gdDesriptionLabel.verticalAlignment = GridData.BEGINNING;
		lblDescription.setLayoutData(gdDesriptionLabel);
		
		txtDescription = toolkit.createText(composite, "",SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.BORDER);
		GridData gdDesription = new GridData(GridData.FILL_HORIZONTAL);
		gdDesription.heightHint = 100;
		gdDesription.horizontalSpan = 5;
		txtDescription.setLayoutData(gdDesription);
		
	}
	private void addListeners(){
		addTextListener(getTaskAttribute().getId() + "." + "totalHours", txtTime, true);
		addTextListener(getTaskAttribute().getId() + "." + "totalCost", txtCost, true);
		// The description is not numeric, so it is stored as typed and its focus handler does
		// nothing.
		addTextListener(getTaskAttribute().getId() + "." + "description", txtDescription, false);
		final String timeId = getTaskAttribute().getId() + "." + "totalHours";
		// Changing the unit re-stores the time text, converting the same number to hours with the
		// new unit.
		comboTimeUnit.addListener(SWT.Selection, e -> setValue(timeId, txtTime, txtTime.getText(), true));
		
	}
	
	private void fillValues(){
		txtTime.setText(getTaskAttribute().getAttribute(getTaskAttribute().getId() + "." + "totalHours").getValue());
		txtCost.setText(getTaskAttribute().getAttribute(getTaskAttribute().getId() + "." + "totalCost").getValue());
		txtDescription.setText(getTaskAttribute().getAttribute(getTaskAttribute().getId() + "." + "description").getValue());
		String changeByName = getTaskAttribute().getAttribute(getTaskAttribute().getId() + "." + "changedByName").getValue();
		String lastEdit = getTaskAttribute().getAttribute(getTaskAttribute().getId() + "." + "lastEdit").getValue();
		if(changeByName != null && changeByName.length() > 0){
			lblChangeBy.setText("Set by " + changeByName + " At: " + lastEdit);
		}
		// The stored time is shown with the first unit selected, the same pairing the focus
		// handler restores.
		comboTimeUnit.select(0);
	}
	
	private void addTextListener(final String id, final Text text, final boolean doubleText){
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setValue(id, text, text.getText(), doubleText);
			}
		});
		text.addFocusListener(new FocusListener() {
		
			public void focusGained(FocusEvent arg0) {
			}
			public void focusLost(FocusEvent arg0) {
				// Text that fails parsing, including empty text, is replaced by the stored value,
				// time in hours.
				// A valid value in a field that was empty at creation marks that field as set for
				// the first time; the WasNull flag is cleared so this happens only once.
				if(doubleText){
					try{
						Double.parseDouble(text.getText());
						if(id.equals(getTaskAttribute().getId() + "." + "totalCost") && costWasNull){
							costFirstSet = true;
							costWasNull = false;
						}
						if(id.equals(getTaskAttribute().getId() + "." + "totalHours") && timeWasNull){
							timeFirstSet = true;
							timeWasNull = false;
						}
						// Stores again even though the modify listener already stored this text,
						// so that attributeChanged runs after the flags above are raised and can
						// report the first set.
						setValue(id, text, text.getText(), doubleText);
						
					}catch (Exception e) {
						if(text == txtTime)
							comboTimeUnit.select(0);
						text.setText(getValue(id));
						text.setBackground(text.getDisplay().getSystemColor(SWT.COLOR_WHITE));
					}
				}
			}
		});
	}
	
	
	public String getValue(String id){
		return getTaskAttribute().getAttribute(id).getValue();
	}
	
	/**
	 * Empty or null text counts as valid, so clearing a field stores an empty value while typing.
	 */
	private boolean validateDoubleValue(String text){
		if(text == null || text.length()==0){
			return true;
		}
		try{
			Double.parseDouble(text);
			return true;
		}catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Invalid numeric text only turns the field red and leaves the stored value unchanged. Valid
	 * text is stored, with time converted to hours, and reported.
	 */
	public void setValue(String id, Text text, String value, boolean doubleText){
		if(doubleText){
			if(!validateDoubleValue(value)){
				text.setBackground(text.getDisplay().getSystemColor(SWT.COLOR_RED));
				return;
			}else{
				text.setBackground(text.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			}
		}
		if(text == txtTime){
			value = TimeAndCostAttributeEditorUtil.toHours(getTaskAttribute().getParentAttribute(), comboTimeUnit, value);
		}
		getAttributeMapper().setValue(getTaskAttribute().getAttribute(id), value);
		attributeChanged();
	}
	
	@Override
	protected void attributeChanged() {
		getModel().attributeChanged(getTaskAttribute().getParentAttribute());
		// Example: cost is typed into a field that was empty and focus leaves, so costFirstSet
		// becomes true and firstSet stays false. Time is then entered the same way: timeFirstSet
		// becomes true, this call sends true and clears both flags, and later calls send false. If
		// a field was already filled at construction, its flag is never raised, so firstSet stays
		// false.
		if(timeFirstSet && costFirstSet){
			firstSet = true;
			timeFirstSet = false;
			costFirstSet = false;
		}else{
			firstSet = false;
		}
		tabBuilderTimeAndCost.totalBudgetAttributeEditorChange(getTaskAttribute().getParentAttribute(), firstSet);
	}

}
