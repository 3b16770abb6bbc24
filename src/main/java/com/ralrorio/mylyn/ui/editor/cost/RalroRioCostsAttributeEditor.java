/*
 * Shows the time-and-cost entries of a task attribute in an Eclipse form editor as three tabbed
 * tables: one row per entry, totals per account, and totals per person. The constructor builds a
 * TimeAndCostModel from the parent attribute, and createControl builds the tabs. Every refresh
 * goes through attributeChanged(TimeAndCostModel), which filters the entries by the chosen people,
 * fills all three viewers and rewrites the Total and Budget rows under each table. Popup-menu
 * actions open dialogs, write the result into child TaskAttributes, notify the TaskDataModel and
 * report the change to the TabBuilderTimeAndCost set through its setter.
 */
package com.ralrorio.mylyn.ui.editor.cost;

import com.ralrorio.mylyn.core.RalroRioAttributeMapper;
import com.ralrorio.mylyn.core.RalroRioRepositoryConnector;
import com.ralrorio.mylyn.ui.wizard.RalroRioImages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.core.data.TaskAttributeMetaData;
import org.eclipse.mylyn.tasks.core.data.TaskDataModel;
import org.eclipse.mylyn.tasks.ui.TasksUi;
import org.eclipse.mylyn.tasks.ui.editors.AbstractAttributeEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Attribute editor whose control is a tab folder holding three table viewers, each with its own
 * totals table, all driven by a single shared model and person filter.
 */
public class RalroRioCostsAttributeEditor extends AbstractAttributeEditor {

	/**
	 * Column positions for the chronological table; CostLabelProvider's switch uses the same
	 * numbers, so columns must be created in this order.
	 */
	private static int COLUMN_SUBJECT=0;

	private static int COLUMN_ACCOUNT=1;

	private static int COLUMN_USER=2;

	private static int COLUMN_DATE=3;

	private static int COLUMN_WORK=4;

	private static int COLUMN_COST=5;



	/**
	 * Viewers for the three tabs; created in createControl and refilled in
	 * attributeChanged(TimeAndCostModel).
	 */
	private TableViewer tableViewChronological;

	private TableViewer tableViewGroupByAccount;

	private TableViewer tableViewGroupByUser;



	/**
	 * Small three-row tables under each viewer; row 1 holds the summed values and row 2 the
	 * budget, as refresTotalTable expects.
	 */
	private Table tableTotalChronological;

	private Table tableTotalGroupByAccount;

	private Table tableTotalGroupByUser;

	/**
	 * Numeric suffix of the last child attribute ID handed out; it starts at the number of entries
	 * loaded, so with 3 entries the first added one becomes "ralrorio.item.timeAndCost.costs.4".
	 */
	private int newIndex = 0;

	/**
	 * Person IDs to show; null or empty means every entry is shown.
	 */
	private String[] currentFilter;

	private TimeAndCostModel model;

	/**
	 * Receives add, edit and remove notifications; it must be set before any menu action runs,
	 * because those actions call it directly.
	 */
	private TabBuilderTimeAndCost tabBuilderTimeAndCost;

	public RalroRioCostsAttributeEditor(TaskDataModel manager,
			TaskAttribute taskAttribute) {
		super(manager, taskAttribute);
		// The model is read from the parent attribute, so the costs and budget come from the
		// attribute one level above the one this editor edits.
		model = TimeAndCostAttributeEditorUtil.createModel(taskAttribute
				.getParentAttribute());
		newIndex = model.getAllCost().length;
	}
	public void setTabBuilderTimeAndCost(TabBuilderTimeAndCost tabBuilderTimeAndCost) {
		this.tabBuilderTimeAndCost = tabBuilderTimeAndCost;
	}
	/**
	 * Builds the tabs, fills them once, then sizes the columns from the content when entries exist
	 * and uses fixed widths when there are none.
	 */
	@Override
	public void createControl(Composite parent, FormToolkit toolkit) {

		Composite composite = toolkit.createComposite(parent);
		GridLayout gridLayout = new GridLayout(1, false);
		composite.setLayout(gridLayout);
		GridData gdComposite = new GridData(GridData.FILL_BOTH);
		gdComposite.grabExcessHorizontalSpace = true;
		composite.setLayoutData(gdComposite);

		TabFolder tabContainer = new TabFolder(composite, SWT.FLAT);
		GridData gdtab = new GridData(GridData.FILL_HORIZONTAL);
		gdtab.grabExcessHorizontalSpace = true;
		gdtab.heightHint = 160;
		tabContainer.setLayoutData(gdtab);
		// Must run before attributeChanged(model), because that call fills the viewers and totals
		// tables created here.
		updateTabsPanel(toolkit, tabContainer);
		attributeChanged(model);
		if (model.getAllCost() != null && model.getAllCost().length > 0) {
			packTableColums(tableViewChronological);
			packTableColums(tableViewGroupByAccount);
			packTableColums(tableViewGroupByUser);

		} else {
			// no data to size the columns by, so use fixed widths
			TableColumn cols[] = tableViewChronological.getTable().getColumns();
			cols[0].setWidth(120);
			cols[1].setWidth(110);
			cols[2].setWidth(110);
			cols[3].setWidth(100);
			cols[4].setWidth(80);
			cols[5].setWidth(80);
			cols = tableViewGroupByAccount.getTable().getColumns();
			cols[0].setWidth(110);
			cols[1].setWidth(80);
			cols[2].setWidth(80);
			cols = tableViewGroupByUser.getTable().getColumns();
			cols[0].setWidth(110);
			cols[1].setWidth(80);
			cols[2].setWidth(80);

		}
		composite.pack();
		setControl(composite);

	}
	/**
	 * Packs every column of the viewer's table to the width of its current content and header.
	 */
	private void packTableColums(TableViewer tv) {
		Table table = tv.getTable();
		int n = table.getColumnCount();
		for (int i = 0; i < n; i++) {
			table.getColumn(i).pack();
		}
	}

	/**
	 * Creates the tabs in the order Chronological, By account, By user; each create method stores
	 * its viewer and totals table in the matching fields.
	 */
	private void updateTabsPanel(FormToolkit toolkit, TabFolder tabContainer) {
		TabItem tabItemCronological = new TabItem(tabContainer, SWT.NONE);
		tabItemCronological.setText("Chronological");
		createTabChronologicalArea(tabContainer, tabItemCronological, toolkit);

		TabItem tabItemByAccount = new TabItem(tabContainer, SWT.NONE);
		tabItemByAccount.setText("By account");
		createTabGroupByAccountArea(tabContainer, tabItemByAccount, toolkit);

		TabItem tabItemByUser = new TabItem(tabContainer, SWT.NONE);
		tabItemByUser.setText("By user");
		createTabGroupByUserArea(tabContainer, tabItemByUser, toolkit);

	}

	/**
	 * Builds the chronological tab with all six columns, a double-click action that edits an
	 * entry, and the full popup menu with add, edit, remove and the filters.
	 */
	private void createTabChronologicalArea(TabFolder tabContainer,
			TabItem tabItem, FormToolkit toolkit) {
		Composite area = toolkit.createComposite(tabContainer, SWT.NONE);
		tabItem.setControl(area);

		GridLayout areaLayout = new GridLayout();
		areaLayout.numColumns = 1;
		areaLayout.verticalSpacing = 5;
		areaLayout.horizontalSpacing = 5;
		area.setLayout(areaLayout);

		tableViewChronological = new TableViewer(area, SWT.MULTI
				| SWT.BORDER | SWT.FULL_SELECTION);
		tableViewChronological.setContentProvider(new CostContentProvider());
		tableViewChronological.setLabelProvider(new CostLabelProvider());

		// Opening a row, for example by double-clicking it, edits the first selected entry.
		tableViewChronological.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				if (!event.getSelection().isEmpty()) {
					editTimeAndCost();
				}
			}
		});
		Table table = tableViewChronological.getTable();
		createCostColumn(tableViewChronological, table, "Subject",
				COLUMN_SUBJECT);
		createCostColumn(tableViewChronological, table, "Account",
				COLUMN_ACCOUNT);
		createCostColumn(tableViewChronological, table, "User", COLUMN_USER);
		createCostColumn(tableViewChronological, table, "Date", COLUMN_DATE);
		createCostColumn(tableViewChronological, table, "Work (hours)",
				COLUMN_WORK, SWT.RIGHT);
		// The currency from the model is put into the header, e.g. "Cost(EUR)" when the model's
		// currency is EUR.
		createCostColumn(tableViewChronological, table, "Cost(" + model.getCurrency()
				+ ")", COLUMN_COST, SWT.RIGHT);

		int n = table.getColumnCount();
		for (int i = 0; i < n; i++) {
			table.getColumn(i).pack();
		}

		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// Edit and remove exist only in this tab's menu, because they resolve the selection
		// against this viewer's input, which holds single entries rather than grouped sums.
		Menu popupmenu = new Menu(tabContainer.getShell(), SWT.POP_UP);
		addMenuCreateCost(popupmenu);

		MenuItem mitEdit = new MenuItem(popupmenu, SWT.POP_UP);
		mitEdit.setText("Edit");
		mitEdit.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				editTimeAndCost();
			}
		});

		MenuItem mitRemove = new MenuItem(popupmenu, SWT.POP_UP);
		mitRemove.setText("Remove time and cost");
		mitRemove.setImage(RalroRioImages.REMOVE.createImage());
		// The image comes from createImage, so it is disposed together with the menu item.
		mitRemove.addDisposeListener(e -> mitRemove.getImage().dispose());
		mitRemove.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				removeTimeAndCost();
			}
		});

		new MenuItem(popupmenu, SWT.SEPARATOR);
		addFilterMenu(popupmenu);
		table.setMenu(popupmenu);
		// The menu is owned by the shell, not the table, so it is disposed explicitly when the
		// table goes away.
		table.addDisposeListener(e -> popupmenu.dispose());

		GridData gdTv = new GridData(GridData.FILL_BOTH);
		gdTv.grabExcessVerticalSpace = true;
		table.setLayoutData(gdTv);

		tableTotalChronological = createTableTotal(area);

	}

	/**
	 * Builds the totals table: row 0 holds the labels, row 1 "Total" and row 2 "Budget", both
	 * starting at "0" until the first refresh.
	 */
	private Table createTableTotal(Composite area) {
		Table tableTotal = new Table(area, SWT.BORDER);
		tableTotal.setLinesVisible(true);
		tableTotal.setHeaderVisible(false);

		String[] titles = { " ", "Time", "Cost" };
		for (int i = 0; i < titles.length; i++) {
			TableColumn column = new TableColumn(tableTotal, SWT.RIGHT);
			column.setText(titles[i]);
		}

		TableItem item;

		item = new TableItem(tableTotal, SWT.NONE);
		item.setText(0, "");
		item.setText(1, "Work(hours)");
		item.setText(2, "Cost(" + model.getCurrency() + ")");

		item = new TableItem(tableTotal, SWT.NONE);
		item.setText(0, "Total");
		item.setText(1, "0");
		item.setText(2, "0");

		item = new TableItem(tableTotal, SWT.NONE);
		item.setText(0, "Budget");
		item.setText(1, "0");
		item.setText(2, "0");

		for (int i = 0; i < titles.length; i++) {
			tableTotal.getColumn(i).pack();
		}
		// Packing fits column 0 to its short texts; the fixed width gives the "Total" and "Budget"
		// labels room.
		tableTotal.getColumn(0).setWidth(120);
		GridData gdTableTotal = new GridData(GridData.FILL_HORIZONTAL);
		gdTableTotal.heightHint = 25;
		gdTableTotal.grabExcessVerticalSpace = false;
		tableTotal.setLayoutData(gdTableTotal);
		return tableTotal;
	}

	/**
	 * Writes the sums into row 1 and the budget into row 2; note that the parameters come as
	 * budget cost, summed cost, budget work, summed work. Values are shown with Double's string
	 * form, e.g. 3 becomes "3.0".
	 */
	private void refresTotalTable(Table totalTable, double totalCost,
			double sumCost, double totalWork, double sumWork) {
		TableItem tableItemTotal = totalTable.getItem(1);
		TableItem tableItemBudget = totalTable.getItem(2);
		tableItemTotal.setText(1, sumWork + "");
		tableItemTotal.setText(2, sumCost + "");
		tableItemBudget.setText(1, totalWork + "");
		tableItemBudget.setText(2, totalCost + "");
	}

	/**
	 * Builds the per-account tab with three columns that match CostGroupByAccountLabelProvider's
	 * indices 0 to 2, and a menu limited to add and the filters.
	 */
	private void createTabGroupByAccountArea(TabFolder tabContainer,
			TabItem tabItem, FormToolkit toolkit) {
		Composite area = toolkit.createComposite(tabContainer, SWT.NONE);
		tabItem.setControl(area);

		GridLayout areaLayout = new GridLayout();
		areaLayout.numColumns = 1;
		areaLayout.verticalSpacing = 5;
		areaLayout.horizontalSpacing = 5;
		area.setLayout(areaLayout);

		tableViewGroupByAccount = new TableViewer(area, SWT.MULTI
				| SWT.BORDER | SWT.FULL_SELECTION);
		tableViewGroupByAccount.setContentProvider(new CostContentProvider());
		tableViewGroupByAccount.setLabelProvider(new CostGroupByAccountLabelProvider());
		Table table = tableViewGroupByAccount.getTable();
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		createCostColumn(tableViewGroupByAccount, table, "Account",
				COLUMN_ACCOUNT);
		createCostColumn(tableViewGroupByAccount, table, "Work (hours)",
				COLUMN_WORK, SWT.RIGHT);
		createCostColumn(tableViewGroupByAccount, table, "Cost(" + model.getCurrency()
				+ ")", COLUMN_COST, SWT.RIGHT);
		int n = table.getColumnCount();
		for (int i = 0; i < n; i++) {
			table.getColumn(i).pack();
		}
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		Menu popupmenu = createCommonMenu(tabContainer.getShell());
		table.setMenu(popupmenu);
		table.addDisposeListener(e -> popupmenu.dispose());
		tableTotalGroupByAccount = createTableTotal(area);

	}
	/**
	 * Builds the per-person tab in the same way, with CostGroupByUserLabelProvider supplying its
	 * three columns.
	 */
	private void createTabGroupByUserArea(TabFolder tabContainer,
			TabItem tabItem, FormToolkit toolkit) {
		Composite area = toolkit.createComposite(tabContainer, SWT.NONE);
		tabItem.setControl(area);
		GridLayout areaLayout = new GridLayout();
		areaLayout.numColumns = 1;
		areaLayout.verticalSpacing = 5;
		areaLayout.horizontalSpacing = 5;
		area.setLayout(areaLayout);

		tableViewGroupByUser = new TableViewer(area, SWT.MULTI | SWT.BORDER
				| SWT.FULL_SELECTION);
		tableViewGroupByUser.setContentProvider(new CostContentProvider());
		tableViewGroupByUser.setLabelProvider(new CostGroupByUserLabelProvider());
		Table table = tableViewGroupByUser.getTable();
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		createCostColumn(tableViewGroupByUser, table, "User", COLUMN_ACCOUNT);
		createCostColumn(tableViewGroupByUser, table, "Work (hours)",
				COLUMN_WORK, SWT.RIGHT);
		createCostColumn(tableViewGroupByUser, table, "Cost(" + model.getCurrency()
				+ ")", COLUMN_COST, SWT.RIGHT);
		int n = table.getColumnCount();
		for (int i = 0; i < n; i++) {
			table.getColumn(i).pack();
		}
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		Menu popupmenu = createCommonMenu(tabContainer.getShell());
		table.setMenu(popupmenu);
		table.addDisposeListener(e -> popupmenu.dispose());
		tableTotalGroupByUser = createTableTotal(area);
	}
	/**
	 * The ordinary menu for a tablegroup by account and group by user
	 */
	private Menu createCommonMenu(Shell shell) {
		// Each call creates a separate menu, since an SWT menu can be set on only one control and
		// each table disposes its own.
		Menu popupmenu = new Menu(shell, SWT.POP_UP);
		addMenuCreateCost(popupmenu);
		new MenuItem(popupmenu, SWT.SEPARATOR);
		addFilterMenu(popupmenu);
		return popupmenu;
	}
	/**
	 * Adds the "Add time and cost" item, which opens the dialog for a new entry.
	 */
	private void addMenuCreateCost(Menu popupmenu) {
		MenuItem mitAdd = new MenuItem(popupmenu, SWT.POP_UP);
		mitAdd.setText("Add time and cost");
		mitAdd.setImage(RalroRioImages.ADD.createImage());
		mitAdd.addDisposeListener(e -> mitAdd.getImage().dispose());
		mitAdd.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				addTimeAndCost();
			}
		});
	}
	/**
	 * Adds the three filter items: choose people in a dialog, clear the filter, or show only the
	 * current user's entries.
	 */
	private void addFilterMenu(Menu popupmenu) {
		MenuItem mitCustom = new MenuItem(popupmenu, SWT.POP_UP);
		mitCustom.setText("Filter person");
		mitCustom.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				filterPeople();
			}
		});
		MenuItem mitAll = new MenuItem(popupmenu, SWT.POP_UP);
		mitAll.setText("All persons");
		mitAll.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				filterAllPeople();
			}
		});
		MenuItem mitMe = new MenuItem(popupmenu, SWT.POP_UP);
		mitMe.setText("Me");
		mitMe.setImage(RalroRioImages.PERSON_ME.createImage());
		mitMe.addDisposeListener(e -> mitMe.getImage().dispose());
		mitMe.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				filterMePeople();
			}
		});
	}


	/**
	 * Opens the cost dialog on a blank Cost; on OK it creates a new container child attribute
	 * under a fresh numbered ID, fills it, notifies the data model and reports the new entry to
	 * the tab builder. Cancelling changes nothing, including newIndex.
	 */
	private void addTimeAndCost() {

		Shell parent = PlatformUI.getWorkbench().getDisplay().getActiveShell();
		CostDialog cd = new CostDialog(getTaskAttribute(), parent,
				"New cost", new Cost(), model.getCurrency(), model.getHoursPerWorkday());
		int r = cd.open();
		if (r == CostDialog.OK) {
			Cost newCost = cd.getNewCost();
			TaskAttribute rootAttr = getTaskAttribute();
			// The index is increased before use so each added entry gets a new ID suffix.
			newIndex++;
			TaskAttribute attr = rootAttr
					.createAttribute("ralrorio.item.timeAndCost.costs." + newIndex);
			TaskAttributeMetaData metaData = attr.getMetaData();
			metaData.setType("container");
			metaData.setKind("task.common.kind.default");
			metaData.setLabel("budget");
			metaData.setReadOnly(true);
			// Also records the new attribute's ID on newCost, so later edits and removals can find
			// the attribute.
			updateCostAttribute(newCost, attr);
			attributeChanged();
			tabBuilderTimeAndCost.costsAttributeEditorAdd(
					getTaskAttribute().getParentAttribute(),newCost);
		}
	}
	/**
	 * Reports the change against the parent attribute, the one the TimeAndCostModel is built from,
	 * not against this editor's own attribute.
	 */
	@Override
	protected void attributeChanged() {
		getModel().attributeChanged(getTaskAttribute().getParentAttribute());

	}

	/**
	 * Removes every selected row of the chronological table. The selection indices point into the
	 * viewer's current input, which is the filtered array, so they map straight to the displayed
	 * Cost objects.
	 */
	private void removeTimeAndCost() {
		int selectedIndices[] = tableViewChronological.getTable()
				.getSelectionIndices();
		if (selectedIndices == null || selectedIndices.length == 0) {
			return;
		}
		TaskAttribute rootAttr = getTaskAttribute();
		Cost[] costs = (Cost[]) tableViewChronological.getInput();
		for (int i = 0; i < selectedIndices.length; i++) {
			Cost cost = costs[selectedIndices[i]];
			// The child attribute is found through the ID stored on the Cost when it was loaded or
			// written.
			rootAttr.removeAttribute(cost.getAttributeID());
			tabBuilderTimeAndCost.costsAttributeEditorRemove(
					getTaskAttribute().getParentAttribute(), cost);
		}
		// One notification after the loop covers all removals.
		attributeChanged();
	}

	/**
	 * Edits only the first selected row, even when several rows are selected; returns quietly when
	 * nothing is selected.
	 */
	private void editTimeAndCost() {

		Shell parent = PlatformUI.getWorkbench().getDisplay().getActiveShell();
		Cost c = null;
		int selectedIndices[] = tableViewChronological.getTable()
				.getSelectionIndices();
		if (selectedIndices == null || selectedIndices.length == 0) {
			return;
		}
		Cost[] costs = (Cost[]) tableViewChronological.getInput();
		c = costs[selectedIndices[0]];

		CostDialog cd = new CostDialog(getTaskAttribute(), parent,
				"Edit cost", c, model.getCurrency(), model.getHoursPerWorkday());
		int r = cd.open();
		if (r == CostDialog.OK) {
			Cost newCost = cd.getNewCost();
			// The existing attribute is updated in place, so the entry keeps its ID and its
			// position.
			TaskAttribute attrCost = getTaskAttribute().getAttribute(
					c.getAttributeID());

			updateCostAttribute(newCost, attrCost);
			attributeChanged();
			// The builder receives both the old and the new values, so it can adjust anything
			// derived from the previous entry.
			tabBuilderTimeAndCost.costsAttributeEditorModified(
					getTaskAttribute().getParentAttribute(),c, newCost);
		}

	}

	/**
	 * Clearing the filter only needs a refresh from the current model; nothing in the task data
	 * changes.
	 */
	private void filterAllPeople() {
		// reset the filter
		currentFilter = null;
		attributeChanged(model);
	}

	/**
	 * Filters to the single person ID the repository connector returns for the current user.
	 */
	private void filterMePeople() {
		String myID = getMyPeopleID();

		currentFilter = new String[] { myID };
		attributeChanged(model);

	}

	/**
	 * The dialog offers the people found in all entries, not only the ones shown now; a cancel
	 * leaves the current filter in place.
	 */
	private void filterPeople() {
		Shell parent = PlatformUI.getWorkbench().getDisplay().getActiveShell();
		FilterPeopleDialog filterPeopleDialog = new FilterPeopleDialog(
				model.getAllCost(), parent, "Filter"
						+ getTaskAttribute().getMetaData().getLabel(),
				"Choose people");
		int r = filterPeopleDialog.open();
		if (r == FilterPeopleDialog.OK) {
			currentFilter = filterPeopleDialog.getSelectedPeople();
			attributeChanged(model);
		}

	}

	/**
	 * Looks up the task's repository by connector kind and URL and asks the connector for the
	 * current user's person ID.
	 */
	private String getMyPeopleID() {
		TaskRepository repository = TasksUi.getRepositoryManager()
				.getRepository(
						getTaskAttribute().getTaskData().getConnectorKind(),
						getTaskAttribute().getTaskData().getRepositoryUrl());
		return RalroRioRepositoryConnector.getMyPersonID(repository);
	}

	/**
	 * Keeps the entries whose person ID is in the list, in their original order; a null or empty
	 * list returns the input array itself.
	 */
	private Cost[] getFiltredCost(Cost[] allCost, String[] users) {
		if (users == null || users.length == 0) {
			return allCost;
		}
		List<Cost> costOk = new ArrayList<Cost>();
		for (int i = 0; i < allCost.length; i++) {
			if (isInsideFilter(users, allCost[i].getPersonID())) {
				costOk.add(allCost[i]);
			}
		}
		return costOk.toArray(new Cost[0]);
	}

	/**
	 * Exact, case-sensitive match of the person ID against each filter entry.
	 */
	private boolean isInsideFilter(String[] persons, String personID) {
		if (persons != null && persons.length != 0) {
			for (int i = 0; i < persons.length; i++) {
				if (persons[i].equals(personID)) {
					return true;
				}
			}
			return false;
		}
		// empty filter is allowed any
		return true;
	}

	// costs are shown in the order they are stored
	private Cost[] getCostsChronologic(Cost[] allCosts) {
		return allCosts;
	}

	/**
	 * Sums work hours and cost per account ID. The first entry of an account creates a new Cost
	 * holding its name and parsed values, and later entries add to it; for example hours "2" and
	 * "1.5" for one account give "3.5". The result comes from a HashMap, so the row order follows
	 * no sort.
	 */
	private Cost[] groupByAccount(Cost[] allCosts) {
		if (allCosts == null || allCosts.length == 0) {
			return new Cost[0];
		}
		Map<String, Cost> mapAccount = new HashMap<String, Cost>();
		for (int i = 0; i < allCosts.length; i++) {
			String accountID = allCosts[i].getAccountID();
			Cost c = mapAccount.get(accountID);
			if (c == null) {
				c = new Cost();
				c.setAccountID(allCosts[i].getAccountID());
				c.setAccount(allCosts[i].getAccount());

				double work = 0;
				try {
					// A value that cannot be parsed adds nothing, so the row's totals count only
					// the numeric values.
					work = Double.parseDouble(allCosts[i].getWorkHours());
				} catch (Exception e) {
					// not a number: counts as 0
				}
				c.setWorkHours(work + "");

				double cost = 0;
				try {
					cost = Double.parseDouble(allCosts[i].getCost());
				} catch (Exception e) {
					// not a number: counts as 0
				}
				c.setCost(cost + "");

				mapAccount.put(accountID, c);
			} else {
				double work = 0;
				try {
					work = Double.parseDouble(allCosts[i].getWorkHours());
				} catch (Exception e) {
					// not a number: counts as 0
				}
				// The running total is read back from the string stored earlier, which always
				// holds a double written by this method.
				work += Double.parseDouble(c.getWorkHours());
				c.setWorkHours(work + "");

				double cost = 0;
				try {
					cost = Double.parseDouble(allCosts[i].getCost());
				} catch (Exception e) {
					// not a number: counts as 0
				}
				cost += Double.parseDouble(c.getCost());
				c.setCost(cost + "");
			}
		}
		Cost[] cost = new Cost[mapAccount.size()];
		cost = mapAccount.values().toArray(cost);
		return cost;
	}

	/**
	 * Same grouping as groupByAccount, keyed on person ID and keeping the user name for display;
	 * the row order also follows no sort.
	 */
	private Cost[] groupByUser(Cost[] allCosts) {
		if (allCosts == null || allCosts.length == 0) {
			return new Cost[0];
		}
		Map<String, Cost> mapUser = new HashMap<String, Cost>();
		for (int i = 0; i < allCosts.length; i++) {
			String userID = allCosts[i].getPersonID();
			Cost c = mapUser.get(userID);
			if (c == null) {
				c = new Cost();
				c.setPersonID(allCosts[i].getPersonID());
				c.setUserName(allCosts[i].getUserName());

				double work = 0;
				try {
					work = Double.parseDouble(allCosts[i].getWorkHours());
				} catch (Exception e) {
					// not a number: counts as 0
				}
				c.setWorkHours(work + "");

				double cost = 0;
				try {
					cost = Double.parseDouble(allCosts[i].getCost());
				} catch (Exception e) {
					// not a number: counts as 0
				}
				c.setCost(cost + "");

				mapUser.put(userID, c);
			} else {
				double work = 0;
				try {
					work = Double.parseDouble(allCosts[i].getWorkHours());
				} catch (Exception e) {
					// not a number: counts as 0
				}
				// The running sum is parsed back from the stored string and added before it is
				// turned into text again.
				c.setWorkHours(Double.parseDouble(c.getWorkHours()) + work + "");

				double cost = 0;
				try {
					cost = Double.parseDouble(allCosts[i].getCost());
				} catch (Exception e) {
					// not a number: counts as 0
				}
				c.setCost(Double.parseDouble(c.getCost()) + cost + "");
			}
		}
		Cost[] cost = new Cost[mapUser.size()];
		cost = mapUser.values().toArray(cost);
		return cost;
	}
	/**
	 * Stores the attribute ID on the Cost first, then writes each field of the Cost as a child of
	 * attr. Both a new and an edited entry go through here, so all fields are written each time;
	 * workItemID and lastEdit are always written as empty strings.
	 */
	private void updateCostAttribute(Cost newCost, TaskAttribute attr) {
		newCost.setAttributeID(attr.getId());
		RalroRioAttributeMapper.createAttributeChildID(attr, "objectID",
				"integer", "objectID", newCost.getObjectID(), true);

		RalroRioAttributeMapper.createAttributeChildID(attr, "workItemID",
				"integer", "workItemID", "", true);
		// Hours is the only child written with false as the last argument.
		RalroRioAttributeMapper.createAttributeChildID(attr, "hours", "double",
				"hours", newCost.getWorkHours(), false);

		RalroRioAttributeMapper.createAttributeChildID(attr, "Cost", "double",
				"cost", newCost.getCost(), true);
		RalroRioAttributeMapper.createAttributeChildID(attr, "subject",
				"shortText", "subject", newCost.getSubject(), true);
		RalroRioAttributeMapper.createAttributeChildID(attr, "description",
				"longText", "description", newCost.getDescription(), true);
		RalroRioAttributeMapper.createAttributeChildID(attr, "personID",
				"integer", "personID", newCost.getPersonID(), true);
		RalroRioAttributeMapper.createAttributeChildID(attr, "createdByName",
				"shortText", "createdByName", newCost.getUserName(), true);
		RalroRioAttributeMapper.createAttributeChildID(attr, "lastEdit",
				"shortText", "lastEdit", "", true);
		RalroRioAttributeMapper.createAttributeChildID(attr, "accountID",
				"integer", "accountID", newCost.getAccountID(), true);
		RalroRioAttributeMapper.createAttributeChildID(attr, "accountName",
				"shortText", "accountName", newCost.getAccount(), true);
		RalroRioAttributeMapper.createAttributeChildID(attr, "effortdate",
				"shortText", "effortDate", newCost.getDate(), true);
	}

	private void createCostColumn(TableViewer tv, Table table, String text,
			int colID) {
		createCostColumn(tv, table, text, colID, SWT.LEFT);
	}

	/**
	 * The column's position in the table is set by the order of these calls, and that position is
	 * what the label provider receives as columnIndex.
	 */
	private void createCostColumn(TableViewer tv, Table table, String text,
			int colID, int style) {
		TableColumn tc = new TableColumn(table, style);
		tc.setText(text);
	}

	/**
	 * Every viewer is given a Cost array as input, and the array itself is returned as the rows.
	 */
	class CostContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object input) {
			return (Object[]) input;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * Maps the six chronological columns to Cost fields; indexes outside 0 to 5 give no text.
	 */
	class CostLabelProvider implements ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			Cost cost = (Cost) element;
			switch (columnIndex) {

			case 0:
				return cost.getSubject();
			case 1:
				return cost.getAccount();
			case 2:
				return cost.getUserName();
			case 3:
				return cost.getDate();
			case 4:
				return cost.getWorkHours();
			case 5:
				return cost.getCost();
			default:
				return null;
			} /* end of switch */
		}

		public void addListener(ILabelProviderListener listener) {

		}

		public void dispose() {

		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {

		}
	}

	/**
	 * The grouped Cost objects carry only account, hours and cost, so this provider reads just
	 * those three fields.
	 */
	class CostGroupByAccountLabelProvider implements ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			Cost cost = (Cost) element;
			switch (columnIndex) {

			case 0:
				return cost.getAccount();
			case 1:
				return cost.getWorkHours();
			case 2:
				return cost.getCost();
			default:
				return null;
			} /* end of switch */
		}

		public void addListener(ILabelProviderListener listener) {

		}

		public void dispose() {

		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {

		}
	}

	/**
	 * Shows the user name kept from the first entry of each person next to the summed hours and
	 * cost.
	 */
	class CostGroupByUserLabelProvider implements ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			Cost cost = (Cost) element;
			switch (columnIndex) {

			case 0:
				return cost.getUserName();
			case 1:
				return cost.getWorkHours();
			case 2:
				return cost.getCost();
			default:
				return null;
			} /* end of switch */
		}

		public void addListener(ILabelProviderListener listener) {

		}

		public void dispose() {

		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {

		}
	}

	/**
	 * Public refresh entry point: stores the model, applies currentFilter, feeds all three viewers
	 * and recomputes each totals table from what that tab shows. The controls must already exist,
	 * so this can only run after createControl.
	 */
	public void attributeChanged(TimeAndCostModel model) {
		this.model = model;
		Cost[] allCost = model.getAllCost();
		// All three tabs work on the same filtered array, so with a filter in place both the
		// grouped rows and the totals cover only the chosen people.
		Cost[] filtredCost = getFiltredCost(allCost, currentFilter);
		Cost[] costsChronologic = getCostsChronologic(filtredCost);
		refreshTableInput(tableViewChronological, costsChronologic);

		Cost[] costsGroupByAccount = groupByAccount(filtredCost);
		refreshTableInput(tableViewGroupByAccount, costsGroupByAccount);

		Cost[] costsGroupByUser = groupByUser(filtredCost);
		refreshTableInput(tableViewGroupByUser, costsGroupByUser);

		// The budget row shows the model's totals regardless of the filter; only the Total row
		// follows it.
		double totalBudgetWork = model.getTotalBudgetWork();
		double totalBudgetCost = model.getTotalBudgetCost();
		double sumCost = TimeAndCostAttributeEditorUtil
				.sumCost(costsChronologic);
		double sumWork = TimeAndCostAttributeEditorUtil
				.sumWork(costsChronologic);
		refresTotalTable(tableTotalChronological, totalBudgetCost, sumCost,
				totalBudgetWork, sumWork);
		sumCost = TimeAndCostAttributeEditorUtil.sumCost(costsGroupByAccount);
		sumWork = TimeAndCostAttributeEditorUtil.sumWork(costsGroupByAccount);
		refresTotalTable(tableTotalGroupByAccount, totalBudgetCost, sumCost,
				totalBudgetWork, sumWork);
		sumCost = TimeAndCostAttributeEditorUtil.sumCost(costsGroupByUser);
		sumWork = TimeAndCostAttributeEditorUtil.sumWork(costsGroupByUser);
		refresTotalTable(tableTotalGroupByUser, totalBudgetCost, sumCost,
				totalBudgetWork, sumWork);

	}

	/**
	 * setInput swaps in the new array, and refresh redraws the rows from it.
	 */
	private void refreshTableInput(TableViewer tv, Cost[] input) {
		tv.setInput(input);
		tv.refresh();
	}

}
