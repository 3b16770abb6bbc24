/*
 * Builds the "Time and cost" tab of a task editor form and keeps its parts in step when cost or
 * budget values change. createTab finds the time-and-cost child of the task data and builds a
 * model from it. It then stacks a bar graph and three bordered single-field panels in one column:
 * costs, budget and estimated budget. Each change method rebuilds the model from the attribute it
 * receives and passes it to the graph and to the two editors injected through the setters. The
 * graph exists only after createTab has run, and the editors only after their setters are called,
 * so both must happen before any change method.
 */
package com.ralrorio.mylyn.ui.editor.cost;

import com.ralrorio.mylyn.ui.form.FormConfiguration;
import com.ralrorio.mylyn.ui.form.FormContext;
import com.ralrorio.mylyn.ui.form.FormFieldWrapper;
import com.ralrorio.mylyn.ui.form.builder.FormBuilder;
import com.ralrorio.mylyn.ui.form.builder.TabBuilder;
import com.ralrorio.track.ws.beans.WSFormFieldBean;

import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class TabBuilderTimeAndCost implements TabBuilder {
	/**
	 * Created by createGraphPanel during createTab; every change method redraws it from a freshly
	 * built model.
	 */
	private BarGraphic barGraphic;
	/**
	 * Injected from outside; receives old and new hours and cost on each cost change, and the
	 * model with the firstSet flag on total-budget changes.
	 */
	private RalroRioEstimatedBudgetAttributeEditor estimatedBudgetAttributeEditor;
	/**
	 * Injected from outside; gets the rebuilt model on every cost change and on total-budget
	 * changes.
	 */
	private RalroRioCostsAttributeEditor costsAttributeEditor;
	
	@Override
	public void createTab(TabFolder tabContainer, TabItem itemTab, FormContext context) {
		Composite area = context.getControlFactory().createComposite(tabContainer, SWT.NONE);		
		itemTab.setControl(area);
		
		GridLayout areaLayout = new GridLayout();
		areaLayout.numColumns = 1;
		areaLayout.verticalSpacing = FormConfiguration.TAB_VERTICAL_SPACING;
		areaLayout.horizontalSpacing = FormConfiguration.TAB_HORIZONTAL_SPACING;
		area.setLayout(areaLayout);
		TaskAttribute parentAttribute = context.getTaskData().getRoot();
		// Every field ID below and the model are resolved under this time-and-cost child, not
		// under the task root.
		parentAttribute = parentAttribute.getAttribute("ralrorio.item.timeAndCost");
		
		
		// The model feeds only the graph here; the field panels read their values straight from
		// the task attributes.
		TimeAndCostModel model = TimeAndCostAttributeEditorUtil.createModel(parentAttribute);
		createGraphPanel(area,context,model);
		
		// Each of the three panels holds one field in one column, so each gets its own 1x1 wrapper
		// grid.
		int numColumns = 1;
		FormFieldWrapper[][] fieldWrappers = new FormFieldWrapper[1][1];		
		FormFieldWrapper fieldWrapper = createFormFieldWrapper("ralrorio.item.timeAndCost.costs", 0, 0);
		fieldWrappers[0][0] = fieldWrapper;
		createPanel(parentAttribute, area, numColumns, context, fieldWrappers);
		
		numColumns = 1;
		fieldWrappers = new FormFieldWrapper[1][1];		
		fieldWrapper = createFormFieldWrapper("ralrorio.item.timeAndCost.budget", 0, 0);
		fieldWrappers[0][0] = fieldWrapper;
		createPanel(parentAttribute, area, numColumns, context, fieldWrappers);
		
		numColumns = 1;
		fieldWrappers = new FormFieldWrapper[1][1];		
		fieldWrapper = createFormFieldWrapper("ralrorio.item.timeAndCost.estimatedBudget", 0, 0);
		fieldWrappers[0][0] = fieldWrapper;
		createPanel(parentAttribute, area, numColumns, context, fieldWrappers);
	}
	
	private FormFieldWrapper createFormFieldWrapper(String fieldID, int row, int col) {
		// Defaults to a span of one row and one column.
		return this.createFormFieldWrapper(fieldID, row, col, 1, 1);
	}

	private FormFieldWrapper createFormFieldWrapper(String fieldID, int row, int col, int rowSpan, int colSpan) {		
		// Fills in the value alignment codes 3 and 0. createPanel maps these through
		// FormConfiguration only when the value control brings no GridData of its own.
		return this.createFormFieldWrapper(fieldID, row, col, rowSpan, colSpan, 3, 0);		
	}
	
	private FormFieldWrapper createFormFieldWrapper(String fieldID, int row, int col, int rowSpan, int colSpan, int hAlign, int vAlign) {
		// Spans and alignments are stored as strings in the bean; createPanel parses the spans
		// back with Integer.parseInt, so they must stay numeric.
		WSFormFieldBean field = new WSFormFieldBean();
		field.setFieldID(fieldID);
		field.setValueHAlign(hAlign + "");
		field.setValueVAlign(vAlign + "");
		field.setColSpan(colSpan + "");
		field.setRowSpan(rowSpan + "");
		
		FormFieldWrapper fieldWrapper = new FormFieldWrapper();
		fieldWrapper.setCol(colSpan);
		fieldWrapper.setRow(rowSpan);
		fieldWrapper.setFormFieldBean(field);
		return fieldWrapper;
	}

	@Override
	public String getTitle() {
		return "Time and cost";
	}

	private void createGraphPanel(Composite area, FormContext context, TimeAndCostModel model) {
		Composite currentGroup = context.getControlFactory().createComposite(area, SWT.BORDER);
		GridLayout currentLayout = new GridLayout();
		currentLayout.verticalSpacing = FormConfiguration.GROUP_VERTICAL_SPACING;
		currentLayout.horizontalSpacing = FormConfiguration.GROUP_HORIZONTAL_SPACING;
		currentLayout.numColumns = 1;
		GridData currentFormatter = new GridData(GridData.FILL_HORIZONTAL);
		currentGroup.setLayout(currentLayout);
		currentGroup.setLayoutData(currentFormatter);
		
		barGraphic = new BarGraphic(model);
		// The graph is drawn into a bordered group that fills the tab's width.
		barGraphic.updateGraphPanel(context.getControlFactory().getToolkit(), currentGroup);
	}
	/**
	 * Every field takes two grid columns, a label and its value, so the grid has 2 * numColumns
	 * columns. A null wrapper is skipped and takes no space. A wrapper without a bean is filled by
	 * an empty label spanning two columns.
	 */
	private void createPanel(TaskAttribute parentAttribute, Composite area, int numColumns, FormContext context, FormFieldWrapper[][] fieldWrappers) {		
		Composite currentGroup = context.getControlFactory().createComposite(area, SWT.BORDER);
		GridLayout currentLayout = new GridLayout();
		currentLayout.verticalSpacing = FormConfiguration.GROUP_VERTICAL_SPACING;
		currentLayout.horizontalSpacing = FormConfiguration.GROUP_HORIZONTAL_SPACING;
		currentLayout.numColumns = 2 * numColumns;
		
		GridData currentFormatter = new GridData(GridData.FILL_HORIZONTAL);
		
		currentGroup.setLayout(currentLayout);
		currentGroup.setLayoutData(currentFormatter);		
		
		for(int i=0; i<fieldWrappers.length; i++) {		
			for(int j=0; j<fieldWrappers[i].length; j++) {
				
				FormFieldWrapper currentElementWrapper = fieldWrappers[i][j];
				if (currentElementWrapper==null) {					
					continue;
				}				
				WSFormFieldBean currentElement = currentElementWrapper.getFormFieldBean();				
				if(currentElement == null) {					
					createEmptyLabel(currentGroup);
				} else {
					// The attribute must exist under parentAttribute, because its metadata is read
					// on the next line without a check.
					TaskAttribute attribute = parentAttribute.getAttribute(currentElement.getFieldID() + "");
					
					// A field whose metadata label is empty gets no label cell at all.
					if(!attribute.getMetaData().getLabel().equals("")) {						
						Label label = context.getControlFactory().createLabel(currentGroup, attribute);
						// The factory's label text gets a trailing " :" appended.
						label.setText(label.getText() + " :");
						GridData labelGridData = new GridData();
						labelGridData.horizontalAlignment = 
							FormConfiguration.getHorizontalAlign(currentElement.getLabelHAlign());
						labelGridData.verticalAlignment = 
							FormConfiguration.getVerticalAlign(currentElement.getLabelVAlign());
						labelGridData.verticalSpan = Integer.parseInt(currentElement.getRowSpan());
						label.setLayoutData(labelGridData);
					}
					Control valueControl = context.getControlFactory().createControl(currentGroup, attribute);
					Object layoutData = valueControl.getLayoutData();
					GridData valueGridData;
					// If the control factory already set a GridData, it is kept and only its spans
					// and hints are changed below. Otherwise a new GridData takes its alignment
					// from the bean.
					if (layoutData != null && layoutData instanceof GridData){						
						valueGridData = (GridData) layoutData;
					}else{
						valueGridData = new GridData();
						valueGridData.horizontalAlignment = 
							FormConfiguration.getHorizontalAlign(currentElement.getValueHAlign());
						valueGridData.verticalAlignment = 
							FormConfiguration.getVerticalAlign(currentElement.getValueVAlign());
					}										
					// The value spans the field's columns minus the one used by its label. With
					// colSpan 1 it spans 2*1-1 = 1 column; with colSpan 2 it spans 3.
					valueGridData.horizontalSpan = 2 * Integer.parseInt(currentElement.getColSpan()) - 1;
					valueGridData.verticalSpan = Integer.parseInt(currentElement.getRowSpan());
					String type = attribute.getMetaData().getType();
					// Long rich text takes any leftover horizontal space.
					if(TaskAttribute.TYPE_LONG_RICH_TEXT.equals(type)){
						valueGridData.grabExcessHorizontalSpace = true;
					}
					// A size hint is set only when FormBuilder returns a positive value for the
					// type; zero or less leaves the control's own size.
					int preffWidth = FormBuilder.getPrefferedWidh(type);
					if(preffWidth>0){
						valueGridData.widthHint = preffWidth;
					}
					int preffHeight = FormBuilder.getPrefferedHeight(type);
					if(preffHeight>0){
						valueGridData.heightHint = preffHeight;
					}
					
					valueControl.setLayoutData(valueGridData);					
				}
			}
		}
		
	}
	
	private void createEmptyLabel(Composite currentGroup) {
		Label emptyLabel = new Label(currentGroup, SWT.NONE);		
		GridData gdEmpty = new GridData();
		// Spans two columns to fill exactly one label-and-value slot.
		gdEmpty.horizontalSpan = 2;			
		emptyLabel.setLayoutData(gdEmpty);		
	}

	/**
	 * Handles a newly added cost: the graph and the cost editor get the rebuilt model. The old
	 * values stay 0, so the estimated budget editor sees the new cost's hours and cost as the
	 * whole change.
	 */
	public void costsAttributeEditorAdd(TaskAttribute attrTimeAndCost, Cost newCost) {
		TimeAndCostModel model = TimeAndCostAttributeEditorUtil.createModel(attrTimeAndCost);		
		barGraphic.attributeChanged(model);
		costsAttributeEditor.attributeChanged(model);				
		
		//update the estimated budget		
		double oldWorkValue = 0, newWorkValue=0, oldCostValue = 0, newCostValue = 0;	
		
		// A missing or unparsable value leaves that figure at 0 instead of failing.
		try{
			newWorkValue = Double.parseDouble(newCost.getWorkHours());
		}catch(Exception e){}
		
		try{
			newCostValue = Double.parseDouble(newCost.getCost());
		}catch(Exception e){}
		estimatedBudgetAttributeEditor.attributeCostsChanged(oldWorkValue, newWorkValue, oldCostValue, newCostValue);		
	}

	/**
	 * Passes both old and new figures, in the order old work, new work, old cost, new cost. For
	 * example, changing a cost from 4 hours and 100 to 6 hours and 150 passes 4, 6, 100, 150.
	 */
	public void costsAttributeEditorModified(TaskAttribute attrTimeAndCost, Cost oldCost, Cost newCost) {
		TimeAndCostModel model = TimeAndCostAttributeEditorUtil.createModel(attrTimeAndCost);		
		barGraphic.attributeChanged(model);
		costsAttributeEditor.attributeChanged(model);
		
		//update the estimated budget
		double oldWorkValue = 0, newWorkValue=0, oldCostValue = 0, newCostValue = 0;		
		// Each of the four values is parsed on its own, so one bad field does not zero the others.
		try{
			oldWorkValue = Double.parseDouble(oldCost.getWorkHours());
		}catch(Exception e){}
		
		try{
			oldCostValue = Double.parseDouble(oldCost.getCost());	
		}catch(Exception e){}
		
		try{
			newWorkValue = Double.parseDouble(newCost.getWorkHours());
		}catch(Exception e){}
		
		try{
			newCostValue = Double.parseDouble(newCost.getCost());
		}catch(Exception e){}
		estimatedBudgetAttributeEditor.attributeCostsChanged(oldWorkValue, newWorkValue, oldCostValue, newCostValue);
	}
	
	/**
	 * The new values stay 0, so a removal reaches the estimated budget editor as a change from the
	 * old figures down to zero.
	 */
	public void costsAttributeEditorRemove(TaskAttribute attrTimeAndCost, Cost oldCost) {
		TimeAndCostModel model = TimeAndCostAttributeEditorUtil.createModel(attrTimeAndCost);
		barGraphic.attributeChanged(model);		
		costsAttributeEditor.attributeChanged(model);		
		
		//update the estimated budget
		double oldWorkValue = 0, newWorkValue=0, oldCostValue = 0, newCostValue = 0;
		
		try{
			oldWorkValue = Double.parseDouble(oldCost.getWorkHours());
		}catch(Exception e){}
		
		try{
			oldCostValue = Double.parseDouble(oldCost.getCost());
		}catch(Exception e){}
		
		estimatedBudgetAttributeEditor.attributeCostsChanged(oldWorkValue, newWorkValue, oldCostValue, newCostValue);					
	}

	/**
	 * Only the graph depends on the estimated budget, so it is the only part refreshed.
	 */
	public void estimatedBudgetAttributeEditorChange(TaskAttribute attrTimeAndCost) {
		TimeAndCostModel model = TimeAndCostAttributeEditorUtil.createModel(attrTimeAndCost);
		barGraphic.attributeChanged(model);
	}
	
	/**
	 * The estimated budget editor gets the model and the firstSet flag before the graph and the
	 * cost editor are refreshed. All three receive the same model, built on entry.
	 */
	public void totalBudgetAttributeEditorChange(TaskAttribute attrTimeAndCost,boolean firstSet){
		TimeAndCostModel model = TimeAndCostAttributeEditorUtil.createModel(attrTimeAndCost);
		estimatedBudgetAttributeEditor.attributeTotalBudgetChanged(model,firstSet);
		barGraphic.attributeChanged(model);
		costsAttributeEditor.attributeChanged(model);
	}

	public void setEstimatedBudgetAttributeEditor(RalroRioEstimatedBudgetAttributeEditor estimatedBudgetAttributeEditor) {
		this.estimatedBudgetAttributeEditor = estimatedBudgetAttributeEditor;
	}

	public void setCostsAttributeEditor(RalroRioCostsAttributeEditor costsAttributeEditor) {
		this.costsAttributeEditor = costsAttributeEditor;
	}
}
