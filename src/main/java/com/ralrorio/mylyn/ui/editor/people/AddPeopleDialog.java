/*
 * Shows a modal OK/Cancel dialog holding a tree of candidate people and groups, built from a root
 * node given by the caller and drawn with the shared tree content and label providers. When a
 * button is pressed, buttonPressed sorts the current tree selection into people and groups before
 * the dialog closes. Callers read the two lists through the getters after open returns.
 */
package com.ralrorio.mylyn.ui.editor.people;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

class AddPeopleDialog extends MessageDialog {
	
	/**
	 * Both lists stay null until a button is pressed, and are rebuilt on every press, Cancel
	 * included.
	 */
	ArrayList<PersonNode> selectedPeople = null;
	ArrayList<PersonNode> selectedGroups = null;  
	
	private TreeViewer personTreeView;
	private PersonNode input;
	private String myID;
	
	
	/**
	 * Dialog to add persons to the participants/owners list
	 * @param parent
	 * @param title
	 * @param message
	 * @param input
	 * @param myID
	 */
	public AddPeopleDialog(Shell parent, String title, String message, PersonNode input, String myID){
		// No dialog image, and the buttons are OK and Cancel, with OK (index 0) as the default
		// button.
		super(parent, title, null, message, MessageDialog.NONE, new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
		this.input = input; 
		this.myID = myID; 
	}

	
	@Override
	protected Control createCustomArea(Composite parent) {
	
  	    personTreeView = new TreeViewer(parent);
	    GridData gd = new GridData(GridData.FILL_BOTH);
	    // A preferred height of 100 pixels gives the tree room even before the dialog is resized.
	    gd.heightHint = 100;
	    personTreeView.getTree().setLayoutData(gd);
	    personTreeView.setContentProvider(new PersonTreeContentProvider());
	    personTreeView.setLabelProvider(new PersonTreeLabelProvider(myID));
	    personTreeView.setInput(input);
	    personTreeView.expandAll();
		return personTreeView.getControl();
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// Category rows are skipped. Any other node goes to selectedGroups when isGroup is true
		// and to selectedPeople otherwise, so a selection of one category and two persons yields
		// two people and no groups.
		IStructuredSelection selection = (IStructuredSelection)personTreeView.getSelection();
		selectedPeople = new ArrayList<PersonNode>();
		selectedGroups = new ArrayList<PersonNode>();
		for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
			PersonNode personNode = (PersonNode) iterator.next();
			if(personNode.isCategory()!=true){
				if (personNode.isGroup()==true){
					selectedGroups.add(personNode);
				}
				else
					selectedPeople.add(personNode);	
			}
		}
		super.buttonPressed(buttonId);
	}

	
	public ArrayList<PersonNode> getSelectedPeople(){
		return this.selectedPeople;
	}

	public ArrayList<PersonNode> getSelectedGroups() {
		return this.selectedGroups;
	}
	
	
	protected boolean isResizable() {
		return true;
	}
}
