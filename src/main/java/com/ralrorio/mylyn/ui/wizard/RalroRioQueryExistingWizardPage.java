/*
 * Builds a query page for choosing a query stored in the repository: a title field, a list of the
 * repository's queries flattened from a tree with indented labels, and a button that reloads the
 * list. createControl lays out the widgets and then calls updateAttributes. That method fetches
 * the query tree through the repository's client in the wizard container, flattens it into
 * optionsQueries and refills queryList, so list row i matches optionsQueries[i]. Completeness is
 * recomputed on every title edit and every row selection, and a selected row may copy its label
 * into the title. applyTo stores the selected row's value as the query URL, together with the
 * title.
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

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.mylyn.tasks.core.IRepositoryQuery;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.ui.wizards.AbstractRepositoryQueryPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

public class RalroRioQueryExistingWizardPage extends AbstractRepositoryQueryPage {
	private static final String LABEL_TITLE = "&Query Title:";
	
	/**
	 * Null for a new query; when set, its summary prefills the title field.
	 */
	private IRepositoryQuery originalQuery;
	private TaskRepository	repository;

	/**
	 * Package-visible list whose rows are parallel to optionsQueries.
	 */
	List queryList;
	/**
	 * Last fetched query tree; a failed reload never assigns it, so it keeps its previous value.
	 */
	private WSTreeNode[] queries;
	private WSLabelValueBean[] optionsQueries;
	
	private boolean				refreshForComboSelection	= false;

	private Text				queryTitle;

	public RalroRioQueryExistingWizardPage(String wizardName, TaskRepository repository) {
		this(wizardName, repository, null);
	}

	public RalroRioQueryExistingWizardPage(String wizardName, TaskRepository repository, IRepositoryQuery originalQuery) {
		super(wizardName, repository, originalQuery);
		this.repository = repository;
		this.originalQuery = originalQuery;
	}

	public String getQueryTitle() {
		return queryTitle.getText();
	}

	/**
	 * Next stays disabled on this page, whatever is selected.
	 */
	@Override
	public boolean canFlipToNextPage() {
		return false;
	}

	/**
	 * Requires a selected row, which isPageComplete ensures; the row's value, not its indented
	 * label, is written as the query URL.
	 */
	public void applyTo(IRepositoryQuery query) {

		int selectionIndex = queryList.getSelectionIndex();
		WSLabelValueBean queryBean=optionsQueries[selectionIndex];
		String queryId=queryBean.getValue();
		query.setUrl(queryId);
		query.setSummary(getQueryTitle());
		query.setAttribute("ralrorio.query.custom", Boolean.FALSE.toString());
	}

	public void createControl(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());

	
		// Re-evaluates completeness on each edit of the title, so the wizard's state follows the
		// field.
		ModifyListener modifyListener = new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				setPageComplete(isPageComplete());
			}
		};

		// Query title
		Label queryTitleLabel = new Label(composite, SWT.NONE);
		queryTitleLabel.setText(LABEL_TITLE);

		queryTitle = new Text(composite, SWT.BORDER);
		queryTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		queryTitle.addModifyListener(modifyListener);
		queryTitle.setFocus();
		
		Composite compositeTQL = new Composite(composite, SWT.NONE);
		GridData gridDatacompositeTQL = new GridData(GridData.FILL_BOTH);
		gridDatacompositeTQL.grabExcessHorizontalSpace = true;
		gridDatacompositeTQL.grabExcessVerticalSpace = true;
		compositeTQL.setLayoutData(gridDatacompositeTQL);
		gridDatacompositeTQL.grabExcessHorizontalSpace = true;
		gridDatacompositeTQL.grabExcessVerticalSpace = true;
		GridLayout gridLayoutTQL = new GridLayout();
		gridLayoutTQL.numColumns = 2;
		compositeTQL.setLayout(gridLayoutTQL);

		Composite compositeRefreshBtn = new Composite(composite, SWT.NONE);
		compositeRefreshBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gridLayoutRefresBtn = new GridLayout();
		gridLayoutRefresBtn.numColumns = 1;
		compositeRefreshBtn.setLayout(gridLayoutRefresBtn);
	
		
		// Order matters: addQueryFields reads queryTitle, created above, and updateAttributes
		// fills queryList, so both widgets must exist before the load.
		addQueryFields(compositeTQL);
		addUpdateButton(compositeRefreshBtn);
		setControl(composite);
		updateAttributes();
	}
	
	/**
	 * Fetches the query tree in a forked, cancelable container run and shows a client or other
	 * error as the page's error message. It then rebuilds the list from whatever queries holds; a
	 * cancel is caught and ignored.
	 */
	private void updateAttributes() {
		// execute the operation (in a progress monitor)
		IRunnableWithProgress runnable = new IRunnableWithProgress() {

			@Override
			public void run(IProgressMonitor progressMonitor) throws InvocationTargetException, InterruptedException {
				if (progressMonitor == null) {
					progressMonitor = new NullProgressMonitor();
				}
				progressMonitor.beginTask("Refresh attributes...", IProgressMonitor.UNKNOWN);
				try {
					RalroRioClient	ralroRioClient = RalroRioClientManager.getInstance().getClient(repository);					
					queries=  ralroRioClient.getQueries();
				} catch (RalroRioClientException e) {
					throw new InvocationTargetException(e);
				}catch (Exception e) {
					throw new InvocationTargetException(e);
				}finally {
					progressMonitor.done();
				}
			}
		};

		try {
			getContainer().run(true, true, runnable);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RalroRioClientException) {
				String message=RalroRioCorePlugin.getMessage((RalroRioClientException)e.getCause());
				setErrorMessage(message);
			} else {
				setErrorMessage("Error:" + e.getCause().getMessage());
			}
		} catch (InterruptedException e) {
		}

		// queries stays null until a fetch assigns it; the page is then marked incomplete and the
		// list is left untouched.
		if (queries == null) {
			setPageComplete(false);
			return;
		}
		this.optionsQueries=treeNodeAsPlainArray(queries);
		// Once the list is refilled, completeness is recomputed and the wizard buttons are
		// refreshed.
		privateSelect();
		setPageComplete(isPageComplete());
		getWizard().getContainer().updateButtons();
	}	

	private void privateSelect(){
		 // An empty tree gives null options, which show as an empty list.
		 String[] items=new String[0];
		 if(optionsQueries!=null){
		 items= new String[optionsQueries.length];
		for (int i = 0; i < optionsQueries.length; ++i) {
			items[i] = optionsQueries[i].getLabel();
		}
		 }
		queryList.setItems(items);
	}
	
	private void addQueryFields(Composite compositeTQL) {
		queryList = new List(compositeTQL, SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER );
		GridData gridList = new GridData(GridData.FILL_BOTH);
		gridList.horizontalSpan = 2;
		gridList.heightHint = 70;
		gridList.grabExcessVerticalSpace = true;
		gridList.grabExcessHorizontalSpace = true;
		queryList.setLayoutData(gridList);
		// Editing an existing query: its stored summary prefills the title.
		if (originalQuery != null) {
			queryTitle.setText(this.originalQuery.getSummary());
		}
		queryList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				queryListSelect();
			}
		});
	}	

	private void addUpdateButton(Composite compositeRefreshBtn) {
		Button updateButton = new Button(compositeRefreshBtn, SWT.PUSH);

		updateButton.setText("Update Attributes from Repository");
		updateButton.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false, 0, 0));
		updateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateAttributes();
			}
		});

	}

	@Override
	public boolean isPageComplete() {
		if (!super.isPageComplete()){
			return false;
		}
		// Only a selected row whose value parses as an Integer counts; for example, value "42"
		// completes the page, while a row whose value is not a decimal number keeps it incomplete
		// even when selected.
		int selectionIndex = queryList.getSelectionIndex();
		if (selectionIndex==-1){
			return false;
		}
		WSLabelValueBean query=optionsQueries[selectionIndex];
		Integer id=null;
		try{
			id=Integer.valueOf(query.getValue());
		}catch(Exception e){
		}
		return id!=null;		
	}
	/**
	 * A row with a numeric id overwrites any typed title with its label. Trimming strips the
	 * indentation, e.g. "      C" becomes "C". Every row updates the wizard's buttons.
	 */
	private void queryListSelect(){
		
		int selectionIndex = queryList.getSelectionIndex();
		if (selectionIndex==-1){
			return;
		}
		WSLabelValueBean query=optionsQueries[selectionIndex];
		Integer id=null;
		try{
			id=Integer.valueOf(query.getValue());
		}catch(Exception e){
		}
		if (id!=null){
			queryTitle.setText(query.getLabel().trim());
		}
		setPageComplete(isPageComplete());
		getWizard().getContainer().updateButtons();
	}
	
	
	/**
	 * Null for a missing or empty tree; privateSelect shows that as an empty list.
	 */
	private WSLabelValueBean[] treeNodeAsPlainArray(WSTreeNode[] projectTreeNodes){
		if(projectTreeNodes==null||projectTreeNodes.length==0){
			return null;
		}
		
		java.util.List<WSLabelValueBean> options=treeNodeAsPlainList(projectTreeNodes,"");
		return options.toArray(new WSLabelValueBean[options.size()]);
	}

	// flattens the tree, indenting the labels of each deeper level by three spaces
	private java.util.List<WSLabelValueBean>  treeNodeAsPlainList(WSTreeNode[] projectTreeNodes,String indent){
		
		java.util.List<WSLabelValueBean> options=new ArrayList<WSLabelValueBean>();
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
}
