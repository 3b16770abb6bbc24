package com.ralrorio.mylyn.ui.form.builder;

import com.ralrorio.mylyn.ui.form.FormConfiguration;
import com.ralrorio.mylyn.ui.form.FormContext;
import com.ralrorio.mylyn.ui.form.FormFieldWrapper;
import com.ralrorio.track.ws.beans.WSFormFieldBean;
import com.ralrorio.track.ws.beans.WSFormPanelBean;
import com.ralrorio.track.ws.beans.WSFormTabBean;

import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Description: tab builder for a form tab described by a {@link WSFormTabBean}.
 *
 */

public class TabBuilderForm implements TabBuilder {
	
	/**
	 * Suffix appended to every label's text after the editor has created the label.
	 */
	private final String COLON = " :";

	private WSFormTabBean formTab;

	public TabBuilderForm(WSFormTabBean formTab) {
		this.formTab = formTab;
	}
	
	public String getTitle() {
		return formTab.getLabel();
	}

	public void createTab(TabFolder tabContainer, TabItem itemTab, FormContext context) {
		
		// The area must be a child of the tab folder, because TabItem.setControl rejects controls
		// with any other parent. Panels are stacked in one column.
		Composite area = context.getControlFactory().createComposite(tabContainer, SWT.NONE);
		itemTab.setControl(area);
				
		GridLayout areaLayout = new GridLayout();
		areaLayout.numColumns = 1;
		areaLayout.verticalSpacing = FormConfiguration.TAB_VERTICAL_SPACING;
		areaLayout.horizontalSpacing = FormConfiguration.TAB_HORIZONTAL_SPACING;
		area.setLayout(areaLayout);
		
		WSFormPanelBean[] panels = formTab.getPanels();
		for (int i = 0; i < panels.length; i++) {
			createPanel(area, panels[i], context);
		}
	}
	
	private void createPanel(Composite area, WSFormPanelBean panel, FormContext context) {
		int numColumns = panel.getCols(); 
		Composite currentGroup = context.getControlFactory().createComposite(area, SWT.BORDER);  
		GridLayout currentLayout = new GridLayout();
		currentLayout.verticalSpacing= FormConfiguration.GROUP_VERTICAL_SPACING;
		currentLayout.horizontalSpacing= FormConfiguration.GROUP_HORIZONTAL_SPACING;
		// Each panel column takes two grid columns, label then value. For example, cols = 3 gives
		// a six-column grid.
		currentLayout.numColumns = 2*numColumns;
		GridData currentFormatter = new GridData(GridData.FILL_HORIZONTAL);		
		currentGroup.setLayout(currentLayout);
		currentGroup.setLayoutData(currentFormatter);		
		
		FormFieldWrapper[][] fieldWrappers = getFieldsAsTable(panel);
		
		for (int i = 0; i < fieldWrappers.length; i++) {			
			for (int j = 0; j < fieldWrappers[i].length; j++) {		
				
				FormFieldWrapper currentElementWrapper = fieldWrappers[i][j];
				// A null wrapper marks a cell covered by another field's span. It produces no
				// widget, and the neighbour's grid span fills the space.
				if (currentElementWrapper!=null) {
					WSFormFieldBean currentElement = currentElementWrapper.getFormFieldBean();										
					// For an empty cell, a blank label spanning two columns keeps the following
					// fields in their columns.
					if (currentElement == null) {
						createEmptyLabel(currentGroup);																	 															
					} else {					
						TaskAttribute attribute = context.getTaskData().getRoot().
							getAttribute(currentElement.getFieldID()+"");
						
						//create the label
						Label label = context.getControlFactory().createLabel(currentGroup, attribute);	
						label.setText(label.getText() + COLON);
						
						GridData labelGridData = new GridData();
						
						labelGridData.horizontalAlignment=FormConfiguration.
							getHorizontalAlign(currentElement.getLabelHAlign());
						labelGridData.verticalAlignment=FormConfiguration.
							getVerticalAlign(currentElement.getLabelVAlign());
						// RowSpan and ColSpan must be numeric strings. Otherwise parseInt throws
						// and building the panel stops.
						labelGridData.verticalSpan=Integer.parseInt(currentElement.getRowSpan());
						label.setLayoutData(labelGridData);
						
						//create the value field						
						Control valueControl = context.getControlFactory().createControl(currentGroup, attribute);						
						GridData valueGridData=null;
						Object layoutData = valueControl.getLayoutData();
						// A GridData already set by the editor is kept with its alignment. Only
						// spans and size hints are overwritten in place.
						if (layoutData!=null && layoutData instanceof GridData) {
							valueGridData = (GridData)layoutData;
						} else {
							valueGridData = new GridData();
							valueGridData.horizontalAlignment=FormConfiguration.
								getHorizontalAlign(currentElement.getValueHAlign());
							valueGridData.verticalAlignment=FormConfiguration.
								getVerticalAlign(currentElement.getValueVAlign());							
						}
						// The label takes one of the grid columns the field spans. For example,
						// colSpan 2 covers 4 grid columns: 1 for the label and 3 for the value. The
						// span is clipped at the panel edge, as getFieldsAsTable clips it.
						valueGridData.horizontalSpan=2*Math.min(Integer.parseInt(currentElement.getColSpan()), numColumns-j)-1;
						
						valueGridData.verticalSpan=Integer.parseInt(currentElement.getRowSpan());
						
						String type = attribute.getMetaData().getType();
						
						// A hint is set only for known types. Otherwise any hint already in a
						// reused GridData stays.
						int preffWidth = FormBuilder.getPrefferedWidh(type);
						if (preffWidth>0) {
							valueGridData.widthHint=preffWidth;
						}
						
						int preffHeight = FormBuilder.getPrefferedHeight(type);
						if (preffHeight>0) {
							valueGridData.heightHint=preffHeight;
						}
																						
						valueControl.setLayoutData(valueGridData);																						
					}
				}				
			}
		}
	}
	
	/**
	 * Spans both the label column and the value column of one empty cell.
	 */
	private void createEmptyLabel(Composite currentGroup) {
		Label emptyLabel = new Label(currentGroup, SWT.NONE);
		GridData gdEmpty = new GridData();
		gdEmpty.horizontalSpan = 2;
		emptyLabel.setLayoutData(gdEmpty);
	}
	
	/**
	 * Get the fields' FormFieldWrapper array from the row-col layout
	 * Initially the fields' posiitons are maintained as an aray with free 
	 * positions, the method converts this array to a table by putting 
	 * the filed in position which is divided to their(row, col) span as if 
	 * it is only one cell with a span.  
	 * Transform the fields array in a table that corresponds to
	 * the layout with row and colmn span.
	 * In this table the positions where the other elements are in span are null
	 * For example:
	 * row span is 2, col span is 1 the second row of the current is null's
	 * element is a located at position (1,0) in the table (with 0 based)  
	 */
	public FormFieldWrapper[][] getFieldsAsTable(WSFormPanelBean pan) {
		// Every field's row and column index must parse to a value inside rows × cols, or parseInt
		// or the array access throws. When two fields name the same cell, the later one wins.
		int rows = pan.getRows();
		int cols = pan.getCols();
		
		//init the table to the right size 
		WSFormFieldBean[][] fieldsTable = new WSFormFieldBean[rows][cols];
		
		//fill in first the fields that are in the stored positions
		WSFormFieldBean[] fields = pan.getFields();
		for (int i = 0; i < fields.length; i++) {
			fieldsTable[Integer.parseInt(fields[i].getRowIndex())]
			            [Integer.parseInt(fields[i].getColIndex())] = fields[i];
		}
		
		//precalculate how the table will look in rows and columns+span to satisfy
		//(multiple) row span and col span
		FormFieldWrapper[][] result = new FormFieldWrapper[rows][cols];
		boolean[][] used = new boolean[rows][cols];
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				// Cells marked as covered get no wrapper and stay null in the result.
				if (!used[r][c]) {
					//not yet used cell. put a wrapper with either the field or null
					int colSpan = 1;
					int rowSpan = 1;
					WSFormFieldBean formFieldBean = fieldsTable[r][c];
					if (formFieldBean!=null){
						colSpan =Integer.parseInt(formFieldBean.getColSpan());
						rowSpan =Integer.parseInt(formFieldBean.getRowSpan());
					}
					
					// Spans are clipped at the panel edge. For example, colSpan 3 at column 2 of a
					// 4-column panel marks only column 3.
					for (int k = 1; k < colSpan; k++) {						
						if (c+k<cols){
							used[r][c+k]=true;	
						} else {
							break;
						}												
					}
					
					// Each further row of the span is covered across all the columns of the span.
					for (int k = 1; k < rowSpan; k++) {						
						if (r+k<rows){
							for (int l = 0; l < colSpan && c+l < cols; l++) {
								used[r+k][c+l]=true;
							}
						} else {
							break;
						}												
					}
					
					// A wrapper whose bean is null stands for an empty cell, and createPanel fills
					// it with a blank label.
					result[r][c] =  new FormFieldWrapper();
					result[r][c].setFormFieldBean(formFieldBean);
					result[r][c].setRow(r);
					result[r][c].setCol(c);
				}
			}				
		}
		return result;
	}
}
