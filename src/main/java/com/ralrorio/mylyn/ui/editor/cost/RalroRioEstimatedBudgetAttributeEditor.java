/*
 * Edits a task's estimated remaining work and cost, and how that estimate is adjusted, as child
 * attributes of one task attribute whose ids are the parent id plus a suffix. createControl builds
 * the widgets, loads stored values and only then attaches listeners, so loading writes nothing
 * back. Each valid edit is stored through the attribute mapper, with time converted to hours by
 * the selected unit, and is reported to the task model and to the TabBuilderTimeAndCost set
 * beforehand. The public attributeTotalBudgetChanged and attributeCostsChanged recompute the
 * fields in auto-adjust mode. Their setText calls reach the same store path through the modify
 * listeners.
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
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RalroRioEstimatedBudgetAttributeEditor extends AbstractAttributeEditor {
	private Label lblChangeBy;
	private Combo comboTimeUnit;
	private Text txtTime, txtCost;
	private Button btnLeave, btnAuto, btnChange;
	/**
	 * Must be set before the first user edit or radio click, because attributeChanged calls it
	 * without a null check.
	 */
	private TabBuilderTimeAndCost tabBuilderTimeAndCost;
	// 0 = leave existing estimate, 1 = auto adjust, 2 = change estimate
	private int adjustType = 1;

	public RalroRioEstimatedBudgetAttributeEditor(TaskDataModel manager,
			TaskAttribute taskAttribute) {
		super(manager, taskAttribute);
	}

	public void setTabBuilderTimeAndCost(TabBuilderTimeAndCost tabBuilderTimeAndCost) {
		this.tabBuilderTimeAndCost = tabBuilderTimeAndCost;
	}

	@Override
	public void createControl(Composite parent, FormToolkit toolkit) {
		Composite composite = toolkit.createComposite(parent);
		updateLayout(composite, toolkit);
		// Values are filled before addListeners runs, so these setText calls store nothing and
		// send no change notification.
		fillValues();
		composite.pack();
		setControl(composite);
		addListeners();
	}
	
	private void updateLayout(Composite composite, FormToolkit toolkit){
		// Six-column grid: the change-by label spans all six columns, the adjust row takes one
		// plus five, and the last row holds label, time text, unit combo, label, cost text and
		// currency label.
		GridLayout gridLayout = new GridLayout(6, false);
		composite.setLayout(gridLayout);
		
		lblChangeBy = toolkit.createLabel(composite, "");
		GridData gdChangeBy = new GridData();
		gdChangeBy.horizontalSpan = 6;
		gdChangeBy.horizontalAlignment = GridData.END;
		lblChangeBy.setLayoutData(gdChangeBy);
		
		toolkit.createLabel(composite, "Adjust estimate");
		
		Composite compositeRadioButtons = toolkit.createComposite(composite);
		GridData gdcompositeRadioButtons = new GridData();
		gdcompositeRadioButtons.horizontalSpan = 5;
		compositeRadioButtons.setLayout(new RowLayout());
		compositeRadioButtons.setLayoutData(gdcompositeRadioButtons);
		
		btnLeave = toolkit.createButton(compositeRadioButtons, "Leave existing estimate", SWT.RADIO);
		btnAuto = toolkit.createButton(compositeRadioButtons, "Auto adjust", SWT.RADIO);
		btnChange = toolkit.createButton(compositeRadioButtons, "Change estimate", SWT.RADIO);
		
		
		// Each radio listener sets the mode, updates field enablement and the stored
		// adjustEstimate, then notifies the model and builder; widgetDefaultSelected is ignored.
		btnLeave.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent arg0) {
				
			}
			public void widgetSelected(SelectionEvent arg0) {
				adjustType = 0;
				refreshAdjustType();
				attributeChanged();
			}
		});
		
		btnAuto.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent arg0) {
			}
			public void widgetSelected(SelectionEvent arg0) {
				adjustType = 1;
				refreshAdjustType();
				attributeChanged();
			}
		});
		
		btnChange.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent arg0) {
			}
			public void widgetSelected(SelectionEvent arg0) {
				adjustType = 2;
				refreshAdjustType();
				attributeChanged();
			}
		});
		
		toolkit.createLabel(composite, "Estimated remaining work");
		
		txtTime = toolkit.createText(composite, "");
		GridData gdtxtDouble = new GridData();
		gdtxtDouble.widthHint = 75;
		txtTime.setLayoutData(gdtxtDouble);
		
		comboTimeUnit = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		
		// Combo items are the option labels of the timeUnit attribute in the map's iteration
		// order; index 0, the first of them, is the unit selected on every reset.
		Map<String,String> options=getTaskAttribute().getAttribute(getTaskAttribute().getId() + "." + "timeUnit").getOptions();
		Iterator<String> it = options.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			comboTimeUnit.add(options.get(key));
		}
		
		toolkit.createLabel(composite, "Estimated remaining cost");
		
		txtCost = toolkit.createText(composite, "");
		GridData gdtxtCost = new GridData();
		gdtxtCost.widthHint = 75;
		txtCost.setLayoutData(gdtxtCost);
		
		// The currency comes from a "currency" attribute on the parent; a null value gives an
		// empty label.
		String currency = getTaskAttribute().getParentAttribute().getAttribute("currency").getValue();
		toolkit.createLabel(composite, currency==null?"":currency);
		
		
	}
	
	/**
	 * Fields are editable only in change mode (2); leave and auto modes disable them. The mode is
	 * written as its decimal string, e.g. 2 becomes "2", directly on the adjustEstimate attribute
	 * without notifying the model, so callers that need a notification call attributeChanged
	 * themselves. The unit also resets to the first combo entry.
	 */
	private void refreshAdjustType(){
		if(adjustType == 1 || adjustType == 0)
			setEnableControls(false);
		else
			setEnableControls(true);
		String value = adjustType + "";
		getTaskAttribute().getAttribute(getTaskAttribute().getId() + "." + "adjustEstimate").setValue(value);
		comboTimeUnit.select(0);
	}
	
	private void setEnableControls(boolean b){
		txtCost.setEnabled(b);
		txtTime.setEnabled(b);
		comboTimeUnit.setEnabled(b);
	}
	
	private void fillValues(){
		txtTime.setText(getTaskAttribute().getAttribute(getTaskAttribute().getId() + "." + "estimatedHours").getValue());
		txtCost.setText(getTaskAttribute().getAttribute(getTaskAttribute().getId() + "." + "estimatedCost").getValue());
		
		String changeByName = getTaskAttribute().getAttribute(getTaskAttribute().getId() + "." + "changedByName").getValue();
		String lastEdit = getTaskAttribute().getAttribute(getTaskAttribute().getId() + "." + "lastEdit").getValue();
		
		if(changeByName != null && changeByName.length() > 0){
			lblChangeBy.setText("Set by " + changeByName + " At: " + lastEdit);
		}
		// Falls back to auto adjust when adjustEstimate is empty or not an integer, because the
		// parse exception is swallowed.
		adjustType = 1;
		try{
			adjustType = Integer.parseInt(getTaskAttribute().getAttribute(getTaskAttribute().getId() + "." + "adjustEstimate").getValue());
		}catch(Exception e){}
		refreshAdjustType();
		// A stored number outside 0–2 selects no radio button and, because refreshAdjustType
		// disables only for 0 and 1, leaves the fields enabled.
		switch (adjustType) {
		case 0:
			btnLeave.setSelection(true);
			break;
		case 1:
			btnAuto.setSelection(true);
			break;
		case 2:
			btnChange.setSelection(true);
			break;
		}
	}
	
	private void addListeners() {
		addTextListener(getTaskAttribute().getId() + "." + "estimatedHours", txtTime, true);
		addTextListener(getTaskAttribute().getId() + "." + "estimatedCost", txtCost, true);
		final String timeId = getTaskAttribute().getId() + "." + "estimatedHours";
		// Changing the unit re-stores the time text, so the same number is converted to hours
		// again with the new unit.
		comboTimeUnit.addListener(SWT.Selection, e -> setValue(timeId, txtTime, txtTime.getText(), true));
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
			// Replaces the field with the stored value, time in hours. Input rejected by setValue
			// was never stored, so invalid text is discarded when focus leaves.
			public void focusLost(FocusEvent arg0) {
				if(text == txtTime)
					comboTimeUnit.select(0);
				text.setText(getValue(id));
				text.setBackground(text.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			}
		});
	}
	
	
	public String getValue(String id){
		return getTaskAttribute().getAttribute(id).getValue();
	}
	
	/**
	 * Empty or null text counts as valid, so clearing a field stores an empty value instead of
	 * turning it red.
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
	 * Invalid numeric text only turns the field red and returns, so the attribute keeps its last
	 * valid value. Valid text turns the field white again, is converted to hours for the time
	 * field, and is then stored through the attribute mapper and reported.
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
		// Notifies the model about the parent attribute rather than this one, then the builder.
		getModel().attributeChanged(getTaskAttribute().getParentAttribute());
		tabBuilderTimeAndCost.estimatedBudgetAttributeEditorChange(getTaskAttribute().getParentAttribute());
	}
	
	/**
	 * In auto mode with setTotalCost, remaining equals the total budget minus the sum over all
	 * costs. For example, a total cost of 1000 and costs summing to 300 give "700.0", and work is
	 * handled the same way. In any other case nothing changes.
	 */
	public void attributeTotalBudgetChanged(TimeAndCostModel model, boolean setTotalCost){
		Cost[] allCost = model.getAllCost();
		double totalBudgetWork = model.getTotalBudgetWork();
		double totalBudgetCost = model.getTotalBudgetCost();
		double sumCost = TimeAndCostAttributeEditorUtil.sumCost(allCost);
		double sumWork = TimeAndCostAttributeEditorUtil.sumWork(allCost);
		if(adjustType == 1 && setTotalCost){
			double estimatedCost = totalBudgetCost - sumCost;
			double estimatedWork = totalBudgetWork - sumWork;
			txtCost.setText(estimatedCost +"");
			// The unit resets before the text is set, so the modify listener converts the new
			// value with the first unit, the same unit the focus handler selects when it shows the
			// stored hours.
			comboTimeUnit.select(0);
			txtTime.setText(estimatedWork +"");
		}
	}
	
	/**
	 * In auto mode, subtracts each change from the stored estimate: a stored 40 hours with work
	 * going from 5 to 8 gives 40 − 3 = 37.0. An empty stored value, or one that fails to parse, is
	 * left as is. The setText calls store the new values through the modify listeners.
	 */
	public void attributeCostsChanged(double oldWorkValue,double newWorkValue, double oldCostValue, double newCostValue){
		if(adjustType == 1){
			String estimatedWorkStr = getValue(getTaskAttribute().getId() + "." + "estimatedHours");
			if(estimatedWorkStr != null && estimatedWorkStr.length()>0){
				try{
					double estimatedWork = Double.parseDouble(estimatedWorkStr);
					estimatedWork = estimatedWork - (newWorkValue - oldWorkValue);
					txtTime.setText(estimatedWork +"");
				}catch (Exception e) {}
			}
			String estimatedCostStr = getValue(getTaskAttribute().getId() + "." + "estimatedCost");
			if(estimatedCostStr != null && estimatedCostStr.length()>0){
				try{
					double estimatedCost = Double.parseDouble(estimatedCostStr);
					estimatedCost = estimatedCost - (newCostValue - oldCostValue);
					txtCost.setText(estimatedCost +"");
				}catch (Exception e) {}
			}
		}

	}

}
