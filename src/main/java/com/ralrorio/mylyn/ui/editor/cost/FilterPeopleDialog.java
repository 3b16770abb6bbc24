/*
 * Dialog that lists the distinct people found in a task's cost entries and lets the user pick
 * several of them. createCustomArea maps person id to user name and keeps ids and names in
 * parallel rows of itemsPeople. The list shows the names, and buttonPressed maps the selected
 * indices back to ids, which getSelectedPeople then returns.
 */
package com.ralrorio.mylyn.ui.editor.cost;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog with list item from possible user 
 * This is the dialog for filter people.
 * 
 * 
 */

class FilterPeopleDialog extends MessageDialog {

	List listPosiblePeople;
	/**
	 * Row 0 holds person ids and row 1 the user names at the same index, so a list position
	 * translates directly to an id.
	 */
	String[][] itemsPeople;
	
	/**
	 * Stays null until a button is pressed.
	 */
	String[] selectedPeople=null;
	/**
	 * all cost attributes for this task 
	 */
	private Cost[] allCost;

	/**
	 * 
	 * @param allCost
	 * @param parent
	 * @param title
	 * @param message
	 */
	public FilterPeopleDialog(Cost[] allCost,
			Shell parent, String title, String message) {
		super(parent, title, null, // accept
				// the
				// default
				// window
				// icon
				message, MessageDialog.NONE, new String[] {
						IDialogConstants.OK_LABEL,
						IDialogConstants.CANCEL_LABEL },
				0);
		this.allCost=allCost;  
		
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		// Keyed by person id, so several entries for one person give a single list item, showing
		// the user name from the last such entry.
		Map<String,String> optionsPosiblePeople = new HashMap<String,String>();
		if (allCost != null) {
			for (int i = 0; i < allCost.length; i++) {
				String peopleId = allCost[i].getPersonID();
				optionsPosiblePeople.put(peopleId, allCost[i]
						.getUserName());
			}
		}
		
		listPosiblePeople = new List(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.BORDER);
		GridData gdList=new GridData(GridData.FILL_BOTH);
		gdList.heightHint=100;
		// A null or empty allCost gives zero-length rows and an empty list.
		itemsPeople = new String[2][optionsPosiblePeople.size()];
		 
		Iterator<String> it=optionsPosiblePeople.keySet().iterator();
		int index=0;
		while(it.hasNext()){
			String key=it.next();
			itemsPeople[0][index]=key;
			itemsPeople[1][index++]=optionsPosiblePeople.get(key);			
		}
		 
		listPosiblePeople.setItems(itemsPeople[1]);
		listPosiblePeople.setLayoutData(gdList);
		 
		return listPosiblePeople;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Runs for any button, Cancel included, so the selection is recorded whichever button
		// closes the dialog.
		int[] indices=listPosiblePeople.getSelectionIndices();
		selectedPeople=new String[indices.length];
		for(int i=0;i<indices.length;i++){
			int index=indices[i];			 
			selectedPeople[i]=itemsPeople[0][index];
		}
	 
		super.buttonPressed(buttonId);
	}

	
	/**
	 * get selected from list
	 * @return the ids of the selected people
	 */
	public String[] getSelectedPeople(){
		return selectedPeople;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}
	 
}
