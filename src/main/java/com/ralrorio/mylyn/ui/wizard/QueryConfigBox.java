/*
 * Provides a labelled multi-select list of label/value beans. fillList shows the labels and
 * preselects the entries whose values match the defaults. obtainValues maps the selected indices
 * back to values. Both calls must get the same searchItems array, since list index i stands for
 * searchItems[i].
 */
package com.ralrorio.mylyn.ui.wizard;

import com.ralrorio.track.ws.beans.WSLabelValueBean;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * A labelled list composite used in the query wizard
 *  
 */
public class QueryConfigBox extends Composite {
   /** 
    * @param srcComposite: Parent Composite
    */
   public QueryConfigBox(Composite srcComposite, String labelText) {
      super(srcComposite, SWT.NONE);
      initComponent(labelText);

   }
   /**
    * Clear list
    */
   public void clearList() {
 	  list.removeAll();
   }
   
   /** add values to list
    * @param searchItems
    */
   public void fillList(WSLabelValueBean[] searchItems, String[] defaults) {
 	  
	   // Clearing first means null or empty items leave an empty list.
	   list.removeAll() ;
	   if (searchItems==null || searchItems.length==0) {
		   return ;
	   }
 	  String[] strs = new String[searchItems.length];
 	  for (int i = 0; i < strs.length; i++) {
 		  strs[i] = searchItems[i].getLabel();
 	  }
 	  list.setItems(strs);
 	  if (defaults==null || defaults.length==0) {
 		  return;
 	  }
	  // For each default, the first item with an equal value is selected, and defaults with no
	  // match are skipped. For example, values [a, b, c] with defaults [c, x] select only index 2.
	  ArrayList<Integer> indicesFound=new ArrayList<Integer>();
 	  for (int i = 0; i < defaults.length; i++) {
 		  for (int j = 0; j < searchItems.length; j++) {
			 if (searchItems[j].getValue().equals(defaults[i])) {
				 indicesFound.add(new Integer(j));
				 break;
			 }
		 }
 	  }
 	  int[] indices=new int[indicesFound.size()];
 	  for(int i=0;i<indicesFound.size();i++){
 		 indices[i]=indicesFound.get(i).intValue();
 	  }
 	  list.setSelection(indices);
    }
   
   /**
    * obtains the selected keys from the selected labels
    * @param searchItems
    * @return String[]
    */
   public String[] obtainValues(WSLabelValueBean[] searchItems)
   {	   
	   // Returns null rather than an empty array when nothing is selected.
	   if (list.getSelectionIndices()==null || list.getSelectionIndices().length==0) {
		   return null;
	   }
	   int[] indicies=list.getSelectionIndices();
	   String[] values=new String[indicies.length];
	   for(int i=0;i<values.length;i++){
		   // This relies on the list order matching the array that fillList was given.
		   values[i]=searchItems[indicies[i]].getValue();
	   }
       return values;
   }
   
   public void addListSelectionListener(SelectionListener selListener)
   {
      list.addSelectionListener(selListener);
   }

   
   /**
    * Assigned by initComponent, which the constructor calls.
    */
   protected List list;
   /**
    * Initialises Composite with GridLayout and children.
    */
   protected void initComponent(String labelText) {

      // Set new GridLayout as this Typ's Layout

	  GridLayout gl = new GridLayout(1,false);
	  gl.verticalSpacing=2;
	  gl.horizontalSpacing=0;
	  gl.marginHeight=0;
	  gl.marginWidth=0;
      setLayout(gl);
      
      Label lbl = new Label(this,SWT.NONE);
      lbl.setText(labelText);

      GridData gdLabel= new GridData(GridData.FILL_HORIZONTAL);
      gdLabel.grabExcessHorizontalSpace=true;
      gdLabel.horizontalAlignment=GridData.BEGINNING;
      lbl.setLayoutData(gdLabel);
      
      // Create and add the following Components:
      // List
      
     list = new List(this,SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER | SWT.MULTI);
      // The list takes all space left below the label.
      GridData gdList= new GridData(GridData.FILL_BOTH);
      gdList.horizontalSpan = 1;
      gdList.grabExcessHorizontalSpace = true;
      gdList.grabExcessVerticalSpace = true;
      list.setLayoutData(gdList);

   } 
   
}
