/*
 * Edits a task attribute that holds chosen people and groups, shown as a tree with People and
 * Groups category nodes under a hidden root. The tree is filled from the sub-attributes "<root
 * id>.selected.people" and "<root id>.selected.groups". The context menu built in createControl
 * offers add (through AddPeopleDialog), remove, add me and remove me. Each action updates the
 * PersonNode model, the viewer and the sub-attribute options together, then calls
 * attributeChanged. Candidates come from "<root id>.people" and "<root id>.groups", minus those
 * already chosen. createControl must run before any menu action, since each action reads the
 * viewer input.
 */
package com.ralrorio.mylyn.ui.editor.people;

import com.ralrorio.mylyn.core.RalroRioRepositoryConnector;
import com.ralrorio.mylyn.ui.wizard.RalroRioImages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.core.data.TaskDataModel;
import org.eclipse.mylyn.tasks.ui.TasksUi;
import org.eclipse.mylyn.tasks.ui.editors.AbstractAttributeEditor;
import org.eclipse.mylyn.tasks.ui.editors.LayoutHint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RalroRioConsInfAttributeEditor extends AbstractAttributeEditor {

	/**
	 * The attribute's metadata label, used in the menu item texts.
	 */
	private String labelAttribute;
	TreeViewer personTreeView;
	/**
	 * Id and name of the two category nodes. People is always child 0 of the root and Groups child
	 * 1, and addValues, addMe, removeMe and treeViewContainsMe rely on those indexes.
	 */
	private  final String GROUPS = "Groups";
	private  final String PEOPLE = "People";
	/**
	 * Set in createControl and null before it; myID is the current user's person id in this
	 * repository.
	 */
	TaskRepository repository;
	/**
	 * True when myID is a key of the possible-people options, decided once in createControl; it
	 * gates the Add Me and Remove me items.
	 */
	private boolean canAddMe; 
	String myID; 
	
	public RalroRioConsInfAttributeEditor(TaskDataModel manager, TaskAttribute taskAttribute) {
		super(manager, taskAttribute);
		// Asks the editor page for several rows of height but a single column.
		setLayoutHint(new LayoutHint(LayoutHint.RowSpan.MULTIPLE, LayoutHint.ColumnSpan.SINGLE));	
		labelAttribute = getTaskAttribute().getMetaData().getLabel();

		
	}
	
	@Override
	public void createControl(Composite parent, FormToolkit toolkit) {
		final Composite composite = toolkit.createComposite(parent);
		TaskAttribute rootAttr = this.getTaskAttribute();
		
		//do not allow to add myself if I can not be selected in the 
		//possible people list
		Map<String, String> optionsPosiblePeople = 
			rootAttr.getAttribute(rootAttr.getId() + "."+ "people").getOptions();
		// The repository is found from the task data's connector kind and URL, then used to look
		// up the current user's person id.
		repository = TasksUi.getRepositoryManager().getRepository(getTaskAttribute().getTaskData().getConnectorKind(),getTaskAttribute().getTaskData().getRepositoryUrl());
		myID = RalroRioRepositoryConnector.getMyPersonID(repository);
		// For example, with possible-people keys {"p1", "p2"} and myID "p1", canAddMe is true; any
		// other id leaves it false.
		if (optionsPosiblePeople.containsKey(myID))
			canAddMe = true;
		else canAddMe = false; 
		
		
        GridLayout gl =  new GridLayout(1,false);
		composite.setLayout(gl);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		composite.setLayoutData(gd);

		personTreeView = new TreeViewer(composite);
		personTreeView.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		personTreeView.setContentProvider(new PersonTreeContentProvider());
		personTreeView.setLabelProvider(new PersonTreeLabelProvider(myID));
	    // Replaces the FILL_BOTH layout data set on the tree above, since getControl returns the
	    // same tree: it fills horizontally with a 100-pixel preferred height.
	    GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
	    gd1.grabExcessHorizontalSpace = true;
	    gd1.heightHint = 100;
	    personTreeView.getControl().setLayoutData(gd1);
			
	    Menu popupmenu = new Menu(parent.getShell(), SWT.POP_UP);
		MenuItem mitAdd = new MenuItem(popupmenu, SWT.PUSH);
		mitAdd.setText("Add " + labelAttribute);
		mitAdd.setImage(RalroRioImages.ADD.createImage());
		// Each menu item's image is created here and disposed together with that item.
		mitAdd.addDisposeListener(e -> mitAdd.getImage().dispose());
		mitAdd.addListener(SWT.Selection,
			new Listener() {
				public void handleEvent(Event e) {
					addPeople();
				}
			}
		);
		
		final MenuItem mitRemove = new MenuItem(popupmenu, SWT.PUSH);
		mitRemove.setText("Remove " + labelAttribute);
		mitRemove.setImage(RalroRioImages.REMOVE.createImage());
		mitRemove.addDisposeListener(e -> mitRemove.getImage().dispose());
		mitRemove.addListener(SWT.Selection,
			new Listener() {
				public void handleEvent(Event e) {
					removePeople();
				}
			}
		);
		
		//separator line
		new MenuItem(popupmenu, SWT.SEPARATOR);
		
		// Add Me and Remove me carry no image; their enabled state is set by the menu-detect
		// listener each time the menu is requested.
		final MenuItem mitAddMe = new MenuItem(popupmenu, SWT.PUSH);
		mitAddMe.setText("Add Me as " + labelAttribute);
		mitAddMe.addListener(SWT.Selection,
			new Listener() {
				public void handleEvent(Event e) {
					addMe();
				}
			}
		);
		
		final MenuItem mitRemoveMe = new MenuItem(popupmenu, SWT.PUSH);
		mitRemoveMe.setText("Remove me ");
		mitRemoveMe.addListener(SWT.Selection,
			new Listener() {
				public void handleEvent(Event e) {
					removeMe();
				}
			}
		);
		
				
		personTreeView.getControl().setMenu(popupmenu);
		// The popup menu belongs to the parent shell, not the tree, so it is disposed explicitly
		// along with the tree control.
		personTreeView.getControl().addDisposeListener(e -> popupmenu.dispose());
		
		// add menu detects listener 
		personTreeView.getControl().addMenuDetectListener(new MenuDetectListener() {

			
				public void menuDetected(MenuDetectEvent event) {
				// Re-evaluated on every menu request. Without canAddMe both items are disabled;
				// otherwise exactly one is enabled, depending on whether the People category
				// already lists myID.
				if(canAddMe){
					if (treeViewContainsMe()){
						mitAddMe.setEnabled(false);
						mitRemoveMe.setEnabled(true);
					}
					else{
						mitAddMe.setEnabled(true);
						mitRemoveMe.setEnabled(false);
					}
				}
				else{
					mitAddMe.setEnabled(false);
					mitRemoveMe.setEnabled(false);
				}
			}
		});
			
		// Filled only after the viewer and its providers exist, because fillPeople sets the viewer
		// input.
		fillPeople();
		toolkit.paintBordersFor(composite);
		composite.pack();
		setControl(composite);
	}

	
	

	/**
	 * Checks whether the current user is among the selected people
	 * @return boolean
	 */
	private boolean treeViewContainsMe(){
		// Compares only direct children of the People category (child 0 of the input) with myID,
		// so membership through a group does not count.
		List<PersonNode> persons = 
			((PersonNode) personTreeView.getInput()).getChildren().get(0).getChildren();
		if(persons!=null){
			if(persons.size()>0){
				//gets only the first level persons
				for(int i=0; i<persons.size(); i++)
					if(persons.get(i).getId().equals(this.myID))
						return true; 
			}
		}
		return false;
	}
	
	
	
	
	/**
	 * Adds the current user to the selected people.
	 */
	private void addMe(){
		// Puts the current user into the selected.people options (id to name), the People node and
		// the viewer, then refreshes and reports the change. The menu enables this item only when
		// canAddMe is true and the People list lacks myID.
		TaskAttribute rootAttr = this.getTaskAttribute();
		PersonNode peopleNode = ((PersonNode) personTreeView.getInput()).getChildren().get(0);
		TaskAttribute personAttr = 
			rootAttr.getAttribute(rootAttr.getId() + "."
					+ "selected.people");
		PersonNode meNode = createMeNode(peopleNode);
		personAttr.putOption(meNode.getId(), meNode.getName());
		peopleNode.addChild(meNode);
		personTreeView.add(peopleNode, meNode);
		personTreeView.refresh(peopleNode);
		this.attributeChanged();
	}
	
	
	/**
	 * Creates a person node for the current user
	 * @return PersonNode, or null if the current user is not among the possible people
	 */
	private PersonNode createMeNode(PersonNode peopleNode){
		// Re-reads the possible-people options, the repository and the person id, refreshing the
		// repository field; the local myID shadows the field. The new node takes its name from the
		// option value for that id.
		TaskAttribute rootAttr = this.getTaskAttribute();
		Map<String, String> optionsPosiblePeople = 
			rootAttr.getAttribute(rootAttr.getId() + "."+ "people").getOptions();
		
		repository = TasksUi.getRepositoryManager().getRepository(getTaskAttribute().getTaskData().getConnectorKind(),getTaskAttribute().getTaskData().getRepositoryUrl());
					
		String myID = RalroRioRepositoryConnector.getMyPersonID(repository);
		if (optionsPosiblePeople.containsKey(myID)){
			String name = optionsPosiblePeople.get(myID);
			PersonNode meNode = new PersonNode(peopleNode);
			meNode.setId(myID);
			meNode.setName(name);
			meNode.setGroup(false);
			return meNode; 
		}
		return null; 
	}
	
	
  

	
	private void removeMe(){
		 // Removes the first direct People child whose id equals myID from the model and the
		 // viewer. If no child matches, only the refresh and attributeChanged run.
		 TaskAttribute rootAttr = this.getTaskAttribute();
		 PersonNode peopleNode = ((PersonNode) personTreeView.getInput()).getChildren().get(0);
		 List<PersonNode> children = peopleNode.getChildren(); //it gets only the children of the first level
		 for (int i=0; i<children.size(); i++){
				PersonNode node = children.get(i);
			    if (node.getId().equals(this.myID)){
			    	peopleNode.removeChild(node);
			    	personTreeView.remove(node);
					//delete it from the attribute
			    	TaskAttribute attrSelectedPeople = 
						rootAttr.getAttribute(rootAttr.getId() + "." + "selected.people");
					// The selected.people options are cleared and every earlier entry except the
					// removed id is put back.
					Map<String, String> optionsPeople = attrSelectedPeople.getOptions();
					attrSelectedPeople.clearOptions();
					for(String key : optionsPeople.keySet()){
						if (!node.getId().equals(key)){
							attrSelectedPeople.putOption(key, optionsPeople.get(key));
						}
					}
					// Stops right after the removal, since the children list being walked has just
					// shrunk.
					break;
			    }
		 }
		personTreeView.refresh(peopleNode); 
		this.attributeChanged();
	}
	
	
	/**
	 * Removes people and/or groups from the dialog 
	 */
	private void removePeople(){
		//The getSelection method returns all selected elements, which can be a combination
		//between people and groups. You need to determine if you are dealing with a person
		//or a group by using the isGroup() method within the people list.
		
		//Compose both lists(people/groups) and delete them from the list
		IStructuredSelection selection = (IStructuredSelection)personTreeView.getSelection();
		TaskAttribute rootAttr = this.getTaskAttribute();
		ArrayList<PersonNode> deletedPeople = new ArrayList<PersonNode>(); 
		ArrayList<PersonNode> deletedGroups= new ArrayList<PersonNode>(); 

		for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
			PersonNode personNode = (PersonNode) iterator.next();
			// Category rows are skipped. Every other selected node leaves the viewer and its
			// parent's children list, and the parent row is redrawn.
			if(personNode.isCategory()!=true){
				if (personNode.isGroup()==true)
					deletedGroups.add(personNode);
				else
					deletedPeople.add(personNode);
				personTreeView.remove(personNode);
				personNode.getParent().removeChild(personNode);
				personTreeView.refresh(personNode.getParent());
			}
			
		}
		
		// A selection of nothing or of categories only shows a warning and leaves the attributes
		// untouched.
		if(deletedPeople.size()==0 && deletedGroups.size()==0){
			Shell parent = PlatformUI.getWorkbench().getDisplay().getActiveShell();
			MessageBox mb = new MessageBox(parent, SWT.ICON_WARNING | SWT.OK);
			mb.setText("Remove people");
			mb.setMessage("No people selected!");
			mb.open();
			return; 
		}else{ 
		
			//Delete the deleted people from the attribute 
			if(deletedPeople.size()>0){
				// Only the option sets that lost an entry are rewritten, by clearing them and
				// re-putting each entry whose key is no deleted node's id. For example, options
				// {a, b, c} with b deleted become {a, c}.
				TaskAttribute attrSelectedPeople = 
					rootAttr.getAttribute(rootAttr.getId() + "." + "selected.people");
				Map<String, String> optionsPeople = attrSelectedPeople.getOptions();
				attrSelectedPeople.clearOptions();
				for(String key : optionsPeople.keySet()){
					if (!contains(deletedPeople, key)){
						attrSelectedPeople.putOption(key, optionsPeople.get(key));
					}
				}
			}
			
			if(deletedGroups.size()>0){
				TaskAttribute attrSelectedGroups = 
					rootAttr.getAttribute(rootAttr.getId() + "." + "selected.groups");
				Map<String, String> optionsPeople = attrSelectedGroups.getOptions();
				attrSelectedGroups.clearOptions();
				for(String key : optionsPeople.keySet()){
					if (!contains(deletedGroups, key)){
						attrSelectedGroups.putOption(key, optionsPeople.get(key));
					}
				}
				
			}
			this.attributeChanged();
		}
	}
	
	/**
	 * Verifies if the deleted people list contains a node with the given id
	 * @param deletedPeople
	 * @param key
	 * @return boolean
	 */
	private boolean contains(ArrayList<PersonNode> deletedPeople, String key){
		// A linear scan by id, so each rebuild costs the deleted count times the option count.
		for(int i=0; i<deletedPeople.size(); i++){
			if(deletedPeople.get(i).getId().equals(key)){
				return true; 
			}
		}
		return false; 
	}
	
	
	
	/**
	 * Creates the rootNode people tree 
	 * @param attributeIDPeople //people
	 * @param attributeIDGroup //groups
	 * @return
	 */
	private PersonNode createRootNode(String attributeIDPeople, String attributeIDGroup){
		// Builds root, People (child 0), Groups (child 1). For example, ("people", "groups") reads
		// "<root id>.people" and "<root id>.groups". Categories are flagged isCategory so the
		// selection handlers skip them, and the root is never displayed because the content
		// provider shows only its children.
		PersonNode rootNode = new PersonNode(null);
		rootNode.setId("rootNode");
		rootNode.setName("rootNode");
	
		//person nodes
		PersonNode peopleNode = new PersonNode(rootNode);
		peopleNode.setId(PEOPLE);
		peopleNode.setName(PEOPLE);
		peopleNode.setGroup(false);
		peopleNode.setCategory(true);
		rootNode.addChild(peopleNode);
		//fill the people node
		fillCategoryNode(peopleNode, attributeIDPeople, false); 
		
		//group nodes
		PersonNode groupNode = new PersonNode(rootNode);
		groupNode.setId(GROUPS);
		groupNode.setName(GROUPS);
		groupNode.setGroup(true);
		groupNode.setCategory(true);
		rootNode.addChild(groupNode);
		
		//fill the group node
		fillCategoryNode(groupNode, attributeIDGroup, true); 
		
		return rootNode; 
	} 
	
	
	
	/**
	 * Fill up the category node with values from the attribute 
	 * @param categoryNode
	 * @param attributeID
	 * @param isGroup
	 */
	private void fillCategoryNode(PersonNode categoryNode, String attributeID, boolean isGroup){
		TaskAttribute rootAttr = this.getTaskAttribute();
		// Each option key becomes a node id and its value becomes the node name, with isGroup
		// applied to all; children follow the map's key order. A null options map leaves the
		// category empty.
		TaskAttribute attrSelectedPeople = rootAttr.getAttribute(rootAttr.getId() + "." + attributeID);
		Map<String, String> optionsValues = attrSelectedPeople.getOptions();

		if(optionsValues!=null){
			for (Iterator<String> keys = optionsValues.keySet().iterator(); keys.hasNext();) {
				String key = keys.next();
				PersonNode node = new PersonNode(categoryNode);
				node.setId(key);
				node.setName(optionsValues.get(key));
				node.setGroup(isGroup);
				categoryNode.addChild(node);
			}
		}
	}
	
	
	
	/**
	 * Fills the tree with the selected people and groups
	 */
	private void fillPeople(){
		// The editor tree shows the chosen members, and expandAll opens both categories.
		PersonNode rootNode = createRootNode("selected.people", "selected.groups");
	    personTreeView.setInput(rootNode);
		personTreeView.expandAll();
	}
	
	
	/**
	 * Addes a list with people and groups to the task attribute.
	 * @param peopleNodes
	 * @param groupNodes
	 */
	private void addValues(ArrayList<PersonNode> peopleNodes, ArrayList<PersonNode> groupNodes){
		TaskAttribute rootAttr = this.getTaskAttribute();
		String personID = null;  
		String personName = null; 
		
		// Each incoming node is copied into a new child of the matching category, so its parent
		// points into this editor's tree and not the dialog's. Its id and name are also put into
		// the matching selected option set.
		if(peopleNodes!=null){
			PersonNode peopleNode = ((PersonNode) personTreeView.getInput()).getChildren().get(0);
			TaskAttribute personAttr = 
				rootAttr.getAttribute(rootAttr.getId() + "." + "selected.people");
			for(int i=0; i<peopleNodes.size(); i++){
				personID = peopleNodes.get(i).getId();   
				personName  = peopleNodes.get(i).getName(); 
				personAttr.putOption(personID, personName);
				PersonNode node = new PersonNode(peopleNode);
				node.setId(personID);
				node.setName(personName);
				node.setGroup(false);
				peopleNode.addChild(node);
				personTreeView.add(peopleNode, node);
			}
			personTreeView.refresh(peopleNode); 
		}
		
		if(groupNodes!=null){
			TaskAttribute groupsAttr = 
				rootAttr.getAttribute(rootAttr.getId() + "." + "selected.groups");
			PersonNode groupNode = ((PersonNode) personTreeView.getInput()).getChildren().get(1);
						
			for(int i=0; i<groupNodes.size(); i++){
				personID = groupNodes.get(i).getId(); 
				personName  = groupNodes.get(i).getName();
				groupsAttr.putOption(personID, personName);
				PersonNode node = new PersonNode(groupNode);
				node.setId(personID);
				node.setName(personName);
				node.setGroup(true);
				groupNode.addChild(node);
				personTreeView.add(groupNode, node);
			}
			personTreeView.refresh(groupNode);
		}
		// AddPeopleDialog fills both lists on any button press, so after OK both are non-null and
		// the change is reported and the tree expanded.
		if (peopleNodes!=null && groupNodes!=null){
			this.attributeChanged();
			personTreeView.expandAll();
		}
			
	}
	
	/**
	 * Show the available people/groups dialog
	 * and selects the people/groups from this dialog
	 */
	public void addPeople(){	 
		// Builds two fresh trees, candidates from people/groups and the chosen members from
		// selected.people/selected.groups, then prunes every chosen id from the candidates. For
		// example, possible {a, b, c} with b selected leaves the dialog offering a and c.
		Shell parent = PlatformUI.getWorkbench().getDisplay().getActiveShell();
		PersonNode rootPeopleNodePossible = createRootNode("people", "groups");
		PersonNode rootPeopleNodeSelected = createRootNode("selected.people", "selected.groups");
		
		//Take away from the possible options the selected people
		List<PersonNode> selPeople =  rootPeopleNodeSelected.getChildren().get(0).getChildren();
		PersonNode peopleNode = rootPeopleNodePossible.getChildren().get(0);
		for (int i = 0; i<selPeople.size(); i++){
			PersonNode personNode = selPeople.get(i);
			// Removal from the candidate tree is by id, because the nodes in the two trees are
			// distinct objects.
			peopleNode.removeChild(personNode.getId());
		}
		
		//Take away from the possible options the selected groups
		List<PersonNode> selGroups =  rootPeopleNodeSelected.getChildren().get(1).getChildren();
		PersonNode groupsNode = rootPeopleNodePossible.getChildren().get(1);
		for (int i = 0; i<selGroups.size(); i++){
			PersonNode personNode = selGroups.get(i);
			groupsNode.removeChild(personNode.getId());
		}
		
		//Show message if there aren't any people in order to select
		String label = this.getTaskAttribute().getMetaData().getLabel();
		// When both candidate categories are empty after pruning, a warning is shown instead of
		// the dialog.
		if (peopleNode.getChildren().size()==0 && groupsNode.getChildren().size()==0){
			MessageDialog.openWarning(parent, "Add " + label, "No person/group with \"" + label + "\" role available");
			return; 
		}
		
		AddPeopleDialog  addPeopleDialog = 
			new AddPeopleDialog(parent, "Add " + label, "Select people or groups to add", rootPeopleNodePossible, this.myID);
		// Only OK applies the collected selection; Cancel discards it.
		int r = addPeopleDialog.open();
		if( r == Window.OK ){
			addValues(addPeopleDialog.getSelectedPeople(), addPeopleDialog.getSelectedGroups());
		}	
	}
	
}
