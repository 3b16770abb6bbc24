/*
 * Builds a wizard page where the user picks a project and then an issue type from two read-only
 * combos, both filled through the repository's client. Opening the page loads the project tree,
 * flattens it into indented labels kept parallel to optionsProject, selects the first project and
 * loads its issue types into optionsIssueType. Choosing another project, or pressing the update
 * button, repeats the matching step. Each load runs in the wizard container as a forked,
 * cancelable operation, and its failure becomes the page's error message. Combo indices map
 * straight into the option arrays, which getProject and getIssueType read once isPageComplete
 * holds.
 */
package com.ralrorio.mylyn.ui.wizard;

import com.ralrorio.mylyn.core.RalroRioClient;
import com.ralrorio.mylyn.core.RalroRioClientException;
import com.ralrorio.mylyn.core.RalroRioClientManager;
import com.ralrorio.mylyn.core.RalroRioCorePlugin;
import com.ralrorio.track.ws.beans.WSLabelValueBean;
import com.ralrorio.track.ws.beans.WSTreeNode;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class RalroRioProjectPage extends WizardPage {

	private static final String DESCRIPTION = "Select a project";

	private static final String LABEL_UPDATE = "Update Projects from Repository";

	private Combo	projectCombo;
	private Combo	issueTypeCombo;
	/**
	 * Parallel to issueTypeCombo's items, so combo index i is optionsIssueType[i]; it is replaced
	 * on each successful issue-type load.
	 */
	private WSLabelValueBean[] optionsIssueType;
	/**
	 * Flattened projectTreeNodes, parallel to projectCombo's items; null when the repository
	 * returned no projects.
	 */
	private WSLabelValueBean[] optionsProject;
	/**
	 * Raw tree from the last successful project load, assigned on the worker thread;
	 * optionsProject is derived from it.
	 */
	private WSTreeNode[] projectTreeNodes;
	
	
	protected TaskRepository	repository;

	public RalroRioProjectPage(String title, TaskRepository repository) {		
		super("ralroRioProject");
		setTitle(title);
		setDescription(DESCRIPTION);
		this.repository = repository;
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);
		
		Label projectLabel = new Label(composite, SWT.NONE);
		projectLabel.setText("Project");
		projectCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 200;
		projectCombo.setLayoutData(gd);
		projectCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The index maps into optionsProject because the combo's items were built from it
				// in the same order.
				String project = optionsProject[projectCombo.getSelectionIndex()].getValue();
				updateIssueTypesFromRepository(project);

				// refresh the wizard buttons
				getWizard().getContainer().updateButtons();
			}
		});

		Label issueTypeLabel = new Label(composite, SWT.NONE);
		issueTypeLabel.setText("Issue type");
		issueTypeCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		issueTypeCombo.setLayoutData(gd);
		// Runs only when optionsProject was filled before the controls were built; on a first open
		// it is still null, and the load at the end of this method makes the first selection
		// instead.
		if(optionsProject!=null&& optionsProject.length>0){
			projectCombo.select(0);
			String project = optionsProject[projectCombo.getSelectionIndex()].getValue();
			updateIssueTypesFromRepository(project);
		}
		Label privateIssueLabel = new Label(composite, SWT.NONE);
		privateIssueLabel.setText("Private issue");
		new Button (composite, SWT.CHECK);
		
		// Add push button for updates
		Button updateButton = new Button(composite, SWT.PUSH| SWT.LEAD);
		updateButton.setText(LABEL_UPDATE);
		updateButton.setLayoutData(new GridData());
		updateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				updateProjectsFromRepository();

				// refresh the wizard buttons
				getWizard().getContainer().updateButtons();
			}
		});

		// The combos above must exist before the load, because it fills them and chains into the
		// issue-type load.
		setControl(composite);
		updateProjectsFromRepository();
	}

	@Override
	public boolean isPageComplete() {
		// Both combos need a selected item; an empty issue-type list, from a failed load or a
		// project without types, leaves its index at -1.
		return projectCombo.getSelectionIndex() != -1 && issueTypeCombo.getSelectionIndex()!=-1;
	}

	/**
	 * Returns the selected project's value, not its indented label; call it only while
	 * isPageComplete holds, because the index is used directly.
	 */
	public String getProject() {
		int index = projectCombo.getSelectionIndex();
		return optionsProject[index].getValue();
	}

	/**
	 * Same mapping for the issue type, read from optionsIssueType.
	 */
	public String getIssueType() {
		int index = issueTypeCombo.getSelectionIndex();
		return optionsIssueType[index].getValue();
	}


	/**
	 * Fetches the project tree on a worker, then, after run returns, fills projectCombo and chains
	 * into the issue-type load for the first project. On failure or cancel it returns early and
	 * leaves the combo items unchanged.
	 */
	private void updateProjectsFromRepository() {

		// define the operation
		IRunnableWithProgress updateProjectRunnable = new IRunnableWithProgress() {

			@Override
			public void run(IProgressMonitor progressMonitor) throws InvocationTargetException, InterruptedException {
				// run may be handed a null monitor; a no-op monitor keeps the beginTask and done
				// calls uniform.
				if (progressMonitor == null) {
					progressMonitor = new NullProgressMonitor();
				}
				try {
					progressMonitor.beginTask("Update projects...", IProgressMonitor.UNKNOWN);
					try {
						RalroRioClient ralroRioClient = RalroRioClientManager.getInstance().getClient(repository);
						projectTreeNodes = ralroRioClient.getProjectsAsTree();
						optionsProject = treeNodeAsPlainArray(projectTreeNodes);
					} catch (RalroRioClientException e) {						
						throw new InvocationTargetException(e);
					}
				} catch (InvocationTargetException e) {
					throw e;
				} catch (Exception e) {					
					throw new InvocationTargetException(e);
				} finally {
					progressMonitor.done();
				}
			}
		};

		// execute the operation (in a progress monitor)
		try {
			// fork=true asks the container to run the fetch outside the UI thread; widgets are
			// touched only after run returns.
			getContainer().run(true, true, updateProjectRunnable);
		} catch (InvocationTargetException e) {
			// Client errors get the plugin's message text; any other cause shows its own message
			// after "Error:".
			if (e.getCause() instanceof RalroRioClientException) {
				String message = RalroRioCorePlugin.getMessage((RalroRioClientException) e.getCause());
				setErrorMessage(message);
			} else {
				setErrorMessage("Error:" + e.getCause().getMessage());
			}
			setPageComplete(false);
			return;
		} catch (InterruptedException e) {			
			setPageComplete(false);
			return;
		}
		// A missing or empty tree clears the project items and shows an error, but the issue-type
		// combo keeps its previous items.
		if (optionsProject == null || optionsProject.length == 0) {
			projectCombo.removeAll();
			setErrorMessage("No read right in any project");
		} else {
			String[] itemsProject = new String[optionsProject.length];
			for (int i = 0; i < itemsProject.length; ++i) {
				itemsProject[i] = optionsProject[i].getLabel();
			}
			projectCombo.setItems(itemsProject);			
			// clearSelection resets only the combo's text-field selection, not the selected item;
			// select(0) then picks the first project.
			projectCombo.clearSelection();
			setErrorMessage(null);
			projectCombo.select(0);
			// Loading the first project's types here means the page is complete as soon as both
			// loads succeed and that project has at least one issue type.
			String project = optionsProject[projectCombo.getSelectionIndex()].getValue();
			updateIssueTypesFromRepository(project);
		}
	}	
	
	
	/**
	 * Returns null rather than an empty array for a missing or empty tree; the caller treats null
	 * as "no projects".
	 */
	private WSLabelValueBean[] treeNodeAsPlainArray(WSTreeNode[] projectTreeNodes){
		if(projectTreeNodes==null||projectTreeNodes.length==0){
			return null;
		}
		
		List<WSLabelValueBean> options=treeNodeAsPlainList(projectTreeNodes,"");
		return options.toArray(new WSLabelValueBean[options.size()]);
	}

	// flattens the tree, indenting the labels of each deeper level by three spaces
	private List<WSLabelValueBean>  treeNodeAsPlainList(WSTreeNode[] projectTreeNodes,String indent){
		
		List<WSLabelValueBean> options=new ArrayList<WSLabelValueBean>();
		if (projectTreeNodes != null&&projectTreeNodes.length>0) {
			for(int i=0;i<projectTreeNodes.length;i++){
				WSLabelValueBean bean=new WSLabelValueBean();
				bean.setValue(projectTreeNodes[i].getId());
				bean.setLabel(indent+projectTreeNodes[i].getLabel());
				options.add(bean);
				WSTreeNode[] children=projectTreeNodes[i].getChildren();
				if(children!=null&&children.length>0){					
					// Example: root A, with child B, whose child is C, yields "A", "   B", "
					// C" in that pre-order, each row keeping its node id as value.
					options.addAll(treeNodeAsPlainList(children, indent+"   "));
				}				
			}			
		}
		return options;

	}

	/**
	 * Loads the issue types of the given project id. On failure or cancel, the issue-type items are
	 * removed, so the page is incomplete.
	 */
	private void updateIssueTypesFromRepository(final String project) {

		// define the operation
		IRunnableWithProgress updateIssueTypeRunnable = new IRunnableWithProgress() {

			@Override
			public void run(IProgressMonitor progressMonitor) throws InvocationTargetException, InterruptedException {
				if (progressMonitor == null) {
					progressMonitor = new NullProgressMonitor();
				}
				try {
					progressMonitor.beginTask("Update issue types...", IProgressMonitor.UNKNOWN);
					try {
						RalroRioClient ralroRioClient = RalroRioClientManager.getInstance().getClient(repository);
						optionsIssueType = ralroRioClient.getIssueTypes(project);
					} catch (RalroRioClientException e) {						
						throw new InvocationTargetException(e);
					}
				} catch (InvocationTargetException e) {
					throw e;
				} catch (Exception e) {
					throw new InvocationTargetException(e);
				} finally {
					progressMonitor.done();
				}
			}
		};

		// execute the operation (in a progress monitor)
		try {
			getContainer().run(true, true, updateIssueTypeRunnable);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RalroRioClientException) {
				String message = RalroRioCorePlugin.getMessage((RalroRioClientException) e.getCause());
				setErrorMessage(message);
			} else {
				setErrorMessage("Error" + e.getCause().getMessage());
			}
			issueTypeCombo.removeAll();
			setPageComplete(false);
			return;
		} catch (InterruptedException e) {
			issueTypeCombo.removeAll();
			setPageComplete(false);
			return;
		}
		// Reached only after a successful load; with zero types the combo is emptied, select(0) is
		// ignored, and the page stays incomplete.
		String[] items = new String[optionsIssueType.length];
		for (int i = 0; i < items.length; ++i) {
			items[i] = optionsIssueType[i].getLabel();
		}
		issueTypeCombo.setItems(items);		
		issueTypeCombo.select(0);
		// clearSelection affects only the text selection, so index 0 stays the selected item.
		issueTypeCombo.clearSelection();
	}



}
