/*
 * Extends the labelled list with a row of three radio buttons that choose consultant, informant,
 * or either. setSelector and getSelector convert between the button state and the codes "0", "1"
 * and "2".
 */
package com.ralrorio.mylyn.ui.wizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A labelled list composite for watchers in the query wizard, with a
 * consultant/informant selector
 *  
 */
public class QueryConfigBoxWatcher extends QueryConfigBox {

	/**
	 * Assigned in initComponent during the superclass constructor. The fields have no
	 * initializers, so those assignments are not reset afterwards.
	 */
	Button btnConsInf;
	Button btnCons ;
	Button btnInf;
   /** 
    * @param srcComposite: Parent Composite
    */
   public QueryConfigBoxWatcher(Composite srcComposite, String labelText) {
      super(srcComposite,labelText);
   }

   /**
    * Initialises Composite with GridLayout and children.
    */
   protected void initComponent(String labelText) {
	   
	  // Calling super first places the label and list above the radio row.
	  super.initComponent(labelText);
      // Radio buttons for the consultant/informant selector
      
      Composite compositeRadio = new Composite(this, SWT.NONE);
      // Three columns put the three buttons on one row.
      GridLayout gl = new GridLayout(3,false);
      compositeRadio.setLayout(gl);
      
      GridData gd=new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan=1;
      compositeRadio.setLayoutData(gd);
      compositeRadio.setBackground(getBackground());
      
      btnConsInf=new Button(compositeRadio, SWT.RADIO);
      btnConsInf.setText("Cons or Inf");
      btnConsInf.setBackground(getBackground());
      btnCons=new Button(compositeRadio, SWT.RADIO);
      btnCons.setText("Cons");
      btnCons.setBackground(getBackground());
      btnInf=new Button(compositeRadio, SWT.RADIO);
      btnInf.setText("Inf");
      btnInf.setBackground(getBackground());
      
   } 
   public static final int CONSULTANT_OR_INFORMANT=0;
   public static final int CONSULTANT=1;
   public static final int INFORMANT=2;
   
   /**
    * Text that is not a number counts as 0. A number outside 0 to 2, such as "5", matches no case
    * and leaves the buttons unchanged.
    */
   public void setSelector(String selectorStr){
	int sel=0;
	try {
		sel=Integer.parseInt(selectorStr);
	}
	catch (Exception e) {
		sel=0;
	}
	switch(sel) {
	case CONSULTANT_OR_INFORMANT:
		btnConsInf.setSelection(true);
		btnCons.setSelection(false);
		btnInf.setSelection(false);
		break;
	case CONSULTANT:
		btnConsInf.setSelection(false);
		btnCons.setSelection(true);
		btnInf.setSelection(false);
		break;
	case INFORMANT:
		btnConsInf.setSelection(false);
		btnCons.setSelection(false);
		btnInf.setSelection(true);
		break;
	}
   }
   
   /**
    * Cons is checked first, then Inf. "0" is returned both for the either button and when no
    * button is selected.
    */
   public String getSelector(){
   	 if (btnCons.getSelection()) {
   		 return String.valueOf(CONSULTANT);
   	 } else if (btnInf.getSelection()) {
   		 return String.valueOf(INFORMANT);
   	 }
   	 return String.valueOf(CONSULTANT_OR_INFORMANT);
   }

}
