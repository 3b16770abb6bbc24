/*
 * Builds the page of a Mylyn repository query wizard where the user picks projects, releases,
 * people, states, item types, priorities, severities and a keyword, all filled from a
 * WSQueryConfigBean that the repository client loads. The bean holds both the available options
 * and the selected values, and it is state shared by every method here. createControl builds the
 * widgets first and then fills them through updateAttributes. Selecting a project or pressing the
 * update button first copies the on-screen selections into the bean with updateReportConfigBean,
 * then reloads the bean and refills the lists. applyTo turns the bean into the query URL.
 */
package com.ralrorio.mylyn.ui.wizard;

import com.ralrorio.mylyn.core.QueryUtil;
import com.ralrorio.mylyn.core.RalroRioClient;
import com.ralrorio.mylyn.core.RalroRioClientException;
import com.ralrorio.mylyn.core.RalroRioClientManager;
import com.ralrorio.mylyn.core.RalroRioCorePlugin;
import com.ralrorio.track.ws.beans.WSLabelValueBean;
import com.ralrorio.track.ws.beans.WSQueryConfigBean;
import com.ralrorio.track.ws.beans.WSTreeNode;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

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
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class RalroRioQueryWizardPage extends AbstractRepositoryQueryPage {
	private IRepositoryQuery originalQuery;
	private TaskRepository repository;
	private QueryConfigBox listProject;
	private QueryConfigBox listSubsystem;
	private QueryConfigBox listClass;
	private QueryConfigBox listRelease;
	private QueryConfigBox listManager;
	private QueryConfigBox listResponsible;
	private QueryConfigBox listReporter;
	/**
	 * Watcher box that carries a selector value in addition to its list selection, and both are
	 * copied to and from the bean.
	 */
	QueryConfigBoxWatcher listWatchers;
	private QueryConfigBox listStatus;
	private QueryConfigBox listIssueType;
	private QueryConfigBox listPriority;
	private QueryConfigBox listSeverity;
	private Text txtKeyword;
	/**
	 * Replaced by each successful load, so any reference to an older bean goes stale after a
	 * refresh.
	 */
	private WSQueryConfigBean reportConfigBean;
	/**
	 * Flattened copies of the bean's project and release trees, with labels indented by depth.
	 * They are used both to fill the two lists and to map the selections back through
	 * obtainValues, so they must be rebuilt whenever the bean is reloaded.
	 */
	private WSLabelValueBean[] projects;
	private WSLabelValueBean[] releases;
	
	private static final String LABEL_CUSTOM_TITLE = "&Query Title:";
    /**
     * Set to true only by the boolean constructor. When it is true, no title field is created and
     * queryTitle stays null.
     */
    boolean searchPage;
	private Text queryTitle;

    public RalroRioQueryWizardPage(String title, TaskRepository repository) {
        this(title, repository, null);
    }

    /**
     * Search-page variant: there is no original query, and a true flag suppresses the title field.
     */
    public RalroRioQueryWizardPage(String title, TaskRepository repository,
            boolean searchPage) {
        this(title, repository, null);
        this.searchPage = searchPage;
    }

	public RalroRioQueryWizardPage(String title, TaskRepository repository, IRepositoryQuery originalQuery) {
		super(title, repository, originalQuery);
		this.repository = repository;
		this.originalQuery = originalQuery;
	}

	/**
	 * The fields are created before updateAttributes runs, because fillAllLists writes into them.
	 */
	public void createControl(final Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		ModifyListener modifyListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Re-evaluates completeness each time the title text changes.
				setPageComplete(isPageComplete());
			}
		};
        if (!searchPage) {
            Label queryTitleLabel = new Label(composite, SWT.NONE);
            queryTitleLabel.setText(LABEL_CUSTOM_TITLE);
            queryTitle = new Text(composite, SWT.BORDER);
            queryTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            queryTitle.addModifyListener(modifyListener);
            queryTitle.setFocus();
        }
		
		Composite compositeFields=new Composite(composite,SWT.NONE);
		compositeFields.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Four-column grid. Project and release each span two columns, and status and item type
		// each span two rows.
		GridLayout gridLayoutTQL=new GridLayout(4,false);
		gridLayoutTQL.horizontalSpacing=3;
		gridLayoutTQL.verticalSpacing=5;
		gridLayoutTQL.marginHeight=5;
		gridLayoutTQL.marginWidth=0;
		compositeFields.setLayout(gridLayoutTQL);
		
		Composite compositeRefreshBtn=new Composite(composite,SWT.NONE);
		compositeRefreshBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gridLayoutRefresBtn=new GridLayout();
		gridLayoutRefresBtn.numColumns=1;
		compositeRefreshBtn.setLayout(gridLayoutRefresBtn);
		
		
		addQueryFields(compositeFields);		
		addUpdateButton(compositeRefreshBtn);
		composite.pack();
		setControl(composite);
		// For a new query, the client is given an empty bean and firstTime=true. For an existing
		// query, the title and the selections are restored from the stored summary and URL before
		// the reload.
		if (originalQuery==null) {
			reportConfigBean=new WSQueryConfigBean();
			updateAttributes(true);
		} else {
			
			queryTitle.setText(originalQuery.getSummary());
			reportConfigBean=QueryUtil.fromQueryString(originalQuery.getUrl());
			updateAttributes(false);
		}
		
	}
	/**
	 * Returns an empty string when there is no title field, which is the search-page case.
	 */
	public String getQueryTitle() {
		return queryTitle == null ? "" : queryTitle.getText(); //$NON-NLS-1$
	}
	
	/**
	 * The query is defined on this page alone, so the wizard never offers a next page.
	 */
	public boolean canFlipToNextPage() {
		return false;
	}
	@Override
	public void applyTo(IRepositoryQuery query) {
		// The selections are copied from the widgets first, so the saved URL matches what is on
		// screen rather than the last loaded state.
		updateReportConfigBean();
		query.setSummary(getQueryTitle());
		String queryUrlString=QueryUtil.toQueryString(reportConfigBean);
		// Marks the query as a custom query in its attributes.
		query.setAttribute("ralrorio.query.custom", Boolean.TRUE.toString());
		query.setUrl(queryUrlString);
	}
	private void addQueryFields(Composite compositeFields) {
		GridData gdConfigBox=new GridData(GridData.FILL_BOTH);
		gdConfigBox.widthHint=160;
		gdConfigBox.heightHint=120;
		gdConfigBox.grabExcessHorizontalSpace=true;
		gdConfigBox.grabExcessVerticalSpace=true;
		
		listProject = new QueryConfigBox(compositeFields, "Project");
		listRelease = new QueryConfigBox(compositeFields, "Release");
		listManager = new QueryConfigBox(compositeFields, "Manager");
		listResponsible = new QueryConfigBox(compositeFields, "Responsible");
		listReporter = new QueryConfigBox(compositeFields, "Reporter");
		listWatchers = new QueryConfigBoxWatcher(compositeFields,
				"Watchers");
		listStatus = new QueryConfigBox(compositeFields,
				"Status");
		listIssueType = new QueryConfigBox(compositeFields,
				"ItemType");
		listPriority = new QueryConfigBox(compositeFields,
				"Priority");
		listSeverity = new QueryConfigBox(compositeFields,
				"Severity");

		GridData gdConfigProject=new GridData(GridData.FILL_BOTH);
		gdConfigProject.widthHint=160;
		gdConfigProject.heightHint=120;
		gdConfigProject.grabExcessHorizontalSpace=true;
		gdConfigProject.grabExcessVerticalSpace=true;
		gdConfigProject.horizontalSpan=2;
		listProject.setLayoutData(gdConfigProject);
		listRelease.setLayoutData(gdConfigProject);
		listManager.setLayoutData(gdConfigBox);
		listResponsible.setLayoutData(gdConfigBox);
		listReporter.setLayoutData(gdConfigBox);
		listWatchers.setLayoutData(gdConfigBox);
		
		GridData gdConfigBox1=new GridData(GridData.FILL_BOTH);
		gdConfigBox1.widthHint=160;
		gdConfigBox1.heightHint=120;
		gdConfigBox1.grabExcessHorizontalSpace=true;
		gdConfigBox1.grabExcessVerticalSpace=true;
		gdConfigBox1.verticalSpan=2;
		listStatus.setLayoutData(gdConfigBox1);
		listIssueType.setLayoutData(gdConfigBox1);
		
		listPriority.setLayoutData(gdConfigBox);
		listSeverity.setLayoutData(gdConfigBox);
		
		Composite compositeKeyword=new Composite(compositeFields,SWT.NONE);
		GridLayout glKeyword=new GridLayout(1,false);
		glKeyword.verticalSpacing=2;
		glKeyword.horizontalSpacing=0;
		glKeyword.marginHeight=0;
		glKeyword.marginWidth=0;
		compositeKeyword.setLayout(glKeyword);
		
		GridData gdCompositeKeyword=new GridData(GridData.FILL_HORIZONTAL);
		gdCompositeKeyword.grabExcessHorizontalSpace=true;
		gdCompositeKeyword.grabExcessVerticalSpace=false;
		gdCompositeKeyword.horizontalSpan=2;
		compositeKeyword.setLayoutData(gdCompositeKeyword);
		
		Label lblKeyword=new Label(compositeKeyword,SWT.NONE);
		lblKeyword.setText("Keyword");
		txtKeyword=new Text(compositeKeyword,SWT.BORDER);
		
		GridData gdTxtKeyword=new GridData(GridData.FILL_HORIZONTAL);
		gdTxtKeyword.grabExcessHorizontalSpace=true;
		txtKeyword.setLayoutData(gdTxtKeyword);
		
		
		
		// A project selection reloads every list from the repository, and the new project choice
		// travels to the client inside the bean.
		listProject.addListSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent arg0) {
				
			}
			

			public void widgetSelected(SelectionEvent arg0) {
				refreshLists();
				
			}
			
		});

		
	}

	private void addUpdateButton(Composite compositeRefreshBtn) {
		Button updateButton = new Button(compositeRefreshBtn, SWT.PUSH);
		updateButton.setText("Update Attributes from Repository");
		updateButton.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false, 0, 0));
		updateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The current selections are saved into the bean before the reload, so the client
				// receives them and fillAllLists can show them again.
				updateReportConfigBean();
				updateAttributes(false);
			}
		});
	}

	/**
	 * Reloads the bean and refreshes the page. If the load fails, it returns early and the error
	 * message already set stays on the page. An empty or missing project array means the user can
	 * read no project: the page is marked incomplete, the title is disabled and the lists are
	 * cleared.
	 */
	private void updateAttributes(boolean firstTime) {
		if (!loadReportConfigBean(firstTime)) {
			return;
		}
		if (reportConfigBean.getProjects() == null || 
				reportConfigBean.getProjects().length==0) {
			setPageComplete(false);
			setErrorMessage("No read right in any project");
			if (queryTitle != null) {
				queryTitle.setEnabled(false);
			}
			clearAllList();
			return;
		} else {
			if (queryTitle != null) {
				queryTitle.setEnabled(true);
			}
			setErrorMessage(null);
			fillAllLists();
			setPageComplete(isPageComplete());
		}
	}

	/**
	 * Returns false while no bean exists or the bean has no projects. Otherwise the base class
	 * decides.
	 */
	@Override
	public boolean isPageComplete() {
		if (reportConfigBean==null || reportConfigBean.getProjects() == null || 
				reportConfigBean.getProjects().length==0) {
			return false;
		}
		return super.isPageComplete();
	}

	/**
	 * Same as updateAttributes(false), except that it first saves the current selections into the
	 * bean.
	 */
	private void refreshLists() {
		updateReportConfigBean();
		if (!loadReportConfigBean(false)) {
			return;
		}
		if (reportConfigBean.getProjects() == null || 
				reportConfigBean.getProjects().length==0) {
			setPageComplete(false);
			if (queryTitle != null) {
				queryTitle.setEnabled(false);
			}
			setErrorMessage("No read right in any project");
			clearAllList();
			return;
		} else {
			if (queryTitle != null) {
				queryTitle.setEnabled(true);
			}
			setErrorMessage(null);
			fillAllLists();
			setPageComplete(isPageComplete());
		}
	}
	
	/**
	 * Runs the load through the wizard container, else the search container, else the workbench
	 * busy cursor. The first two fork, so the fields are written off the UI thread. If the load
	 * throws, reportConfigBean keeps its previous value, the error becomes the page message and
	 * false is returned, so the callers leave the message and the lists as they are. A cancel is
	 * swallowed and leaves the bean as it was.
	 */
	private boolean loadReportConfigBean(final boolean firstTime) {
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				// A runnable context may pass a null monitor, so a no-op monitor is substituted.
				if (monitor == null) {
					monitor = new NullProgressMonitor();
				}
				monitor.beginTask("Refresh attributes...", IProgressMonitor.UNKNOWN);
				try {
					RalroRioClient ralroRioClient = RalroRioClientManager.getInstance().getClient(repository);					
					reportConfigBean = ralroRioClient.loadQueryConfigBean(reportConfigBean, firstTime);		
					// The flattening happens right after the load, so projects and releases always
					// come from the same bean that was just stored.
					projects= treeNodeAsPlainArray(reportConfigBean.getProjects());
					releases= treeNodeAsPlainArray(reportConfigBean.getRelScheduled());
				} catch (RalroRioClientException e) {
					// Every failure is wrapped in an InvocationTargetException, so the outer catch
					// can tell client errors apart from other causes.
					throw new InvocationTargetException(e);
				} catch (Exception e) {
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
			}
			
		};
		try {
			if (getContainer() != null) {
				// Both boolean arguments are true, so the operation runs forked and can be
				// cancelled.
				getContainer().run(true, true, op);
			} else if (getSearchContainer() != null) {
				getSearchContainer().getRunnableContext().run(true, true, op);
			} else {
				IProgressService service = PlatformUI.getWorkbench().getProgressService();
				service.busyCursorWhile(op);
			}
		} catch (InvocationTargetException e) {
			
			// Client exceptions are shown with the plugin's message; any other cause with its own
			// message.
			if (e.getCause() instanceof RalroRioClientException) {
				String message = RalroRioCorePlugin.getMessage(
						(RalroRioClientException) e.getCause());
				setErrorMessage(message);
			} else {
				setErrorMessage("Error:" + e.getCause().getMessage());
			}
			return false;
		} catch (InterruptedException e) {
			//ignore
		}
		// Also reached after a cancel, so callers go on to fill the lists from whatever bean is
		// current.
		return true;
	}
	
	private void clearAllList() {
		listIssueType.clearList();
		listManager.clearList();
		listStatus.clearList();
		listPriority.clearList();
		listProject.clearList();
		listRelease.clearList();
		listReporter.clearList();
		listResponsible.clearList();
		listWatchers.clearList();
		listWatchers.clearList();
		listSeverity.clearList();
	}
	
	/**
	 * Each box receives its available options and the selected values from the bean. Project and
	 * release use the flattened arrays. A null keyword is shown as an empty string.
	 */
	private void fillAllLists() {
		listIssueType.fillList(reportConfigBean.getIssueTypes(),reportConfigBean.getSelectedIssueTypes());
		listManager.fillList(reportConfigBean.getManagers(),reportConfigBean.getSelectedManagers());
		listStatus.fillList(reportConfigBean.getStates(),reportConfigBean.getSelectedStates());
		listPriority.fillList(reportConfigBean.getPriorities(),reportConfigBean.getSelectedPriorities());
		listProject.fillList(projects,reportConfigBean.getSelectedProjects());
		listRelease.fillList(releases,reportConfigBean.getSelectedRelScheduled());
		listReporter.fillList(reportConfigBean.getOriginators(),reportConfigBean.getSelectedOriginators());
		listResponsible.fillList(reportConfigBean.getResponsibles(),reportConfigBean.getSelectedResponsibles());
		listWatchers.fillList(reportConfigBean.getConsultantsInformants(),reportConfigBean.getSelectedConsultantsInformants());
		listWatchers.setSelector(reportConfigBean.getConsultantInformantSelector());
		listSeverity.fillList(reportConfigBean.getSeverities(),reportConfigBean.getSelectedSeverities());
		txtKeyword.setText(reportConfigBean.getKeyword()==null?"":reportConfigBean.getKeyword());
	}
	
	/**
	 * The reverse of fillAllLists. Each box maps its selection against the same options array it
	 * was filled with, so it needs a non-null bean and options that match the current lists.
	 */
	private void updateReportConfigBean() {
		String[] beanValues=null;
		beanValues=listIssueType.obtainValues(reportConfigBean.getIssueTypes());
		reportConfigBean.setSelectedIssueTypes(beanValues);
		beanValues=listManager.obtainValues(reportConfigBean.getManagers());
		reportConfigBean.setSelectedManagers(beanValues);
		beanValues=listPriority.obtainValues(reportConfigBean.getPriorities());
		reportConfigBean.setSelectedPriorities(beanValues);
		beanValues=listProject.obtainValues(projects);
		reportConfigBean.setSelectedProjects(beanValues);
		beanValues=listRelease.obtainValues(releases);
		reportConfigBean.setSelectedRelScheduled(beanValues);
		beanValues=listReporter.obtainValues(reportConfigBean.getOriginators());
		reportConfigBean.setSelectedOriginators(beanValues);
		beanValues=listResponsible.obtainValues(reportConfigBean.getResponsibles());
		reportConfigBean.setSelectedResponsibles(beanValues);
		beanValues=listWatchers.obtainValues(reportConfigBean.getConsultantsInformants());
		reportConfigBean.setSelectedConsultantsInformants(beanValues);
		reportConfigBean.setConsultantInformantSelector(listWatchers.getSelector());
		beanValues=listSeverity.obtainValues(reportConfigBean.getSeverities());
		reportConfigBean.setSelectedSeverities(beanValues);
		beanValues=listStatus.obtainValues(reportConfigBean.getStates());
		reportConfigBean.setSelectedStates(beanValues);
		reportConfigBean.setKeyword(txtKeyword.getText());
	}
	/**
	 * Convert the hierarchical structure into a flat array,
	 * indenting child labels by their depth.
	 * @param projectTreeNodes
	 */
	private WSLabelValueBean[] treeNodeAsPlainArray(WSTreeNode[] projectTreeNodes) {
		// No nodes yields null rather than an empty array, so the list is filled with null in that
		// case.
		if (projectTreeNodes==null || projectTreeNodes.length==0) {
			return null;
		}
		List<WSLabelValueBean>  options=treeNodeAsPlainList(projectTreeNodes, "");
		return options.toArray(new WSLabelValueBean[options.size()]);
	}

	/**
	 * Walks the tree depth first, placing each node before its children, and adds three spaces of
	 * indent for each level. For example, root A with child B, which has child C, gives the labels
	 * "A", "   B", "      C" in that order. Each value is the node id.
	 */
	private List<WSLabelValueBean> treeNodeAsPlainList(WSTreeNode[] projectTreeNodes, String indent) {
		List<WSLabelValueBean> options=new ArrayList<WSLabelValueBean>();
		if (projectTreeNodes==null || projectTreeNodes.length<=0) {
			return options;
		}
		for (int i = 0; i < projectTreeNodes.length; i++) {
			WSLabelValueBean bean = new WSLabelValueBean();
			bean.setValue(projectTreeNodes[i].getId());
			bean.setLabel(indent+projectTreeNodes[i].getLabel());
			options.add(bean);
			WSTreeNode[] children = projectTreeNodes[i].getChildren();
			if (children!=null && children.length>0) {
				options.addAll(treeNodeAsPlainList(children, indent+"   "));
			}
		}
		return options;
	}

}
