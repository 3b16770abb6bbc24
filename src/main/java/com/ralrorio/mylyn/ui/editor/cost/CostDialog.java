/*
 * Dialog for entering or editing one time-and-cost entry: account, time with a unit, cost, subject
 * and description, laid out in a six-column grid. The account and time-unit choices come from
 * option maps on sibling attributes of the given task attribute. Pressing OK runs validate. If
 * validation fails, the dialog stays open with a red message. Otherwise the field values, the time
 * converted to hours, and the logged-in user's id and name are written into newCost, which the
 * caller reads through getNewCost after the dialog closes.
 */
package com.ralrorio.mylyn.ui.editor.cost;

import com.ralrorio.mylyn.core.DateTimeUtil;
import com.ralrorio.mylyn.core.RalroRioRepositoryConnector;

import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.ui.TasksUi;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Create a dialog for cost page
 * 
 * 
 */
@SuppressWarnings("restriction") 
class CostDialog extends MessageDialog {

	
	/**
	 * These texts are shown in lblErrorMessage; each failing check sets one of them, and the label
	 * keeps it until another check fails.
	 */
	private String messageInvalidTime="Invalid time value";
	private String messageInvalidCost="Invalid cost value";
	private String messageCostOrTimeRequired="Cost or time is required.";

	/**
	 * This is the object filled on OK and returned by getNewCost; when editing, it is a new Cost
	 * built from editCost, not editCost itself.
	 */
	private Cost newCost;
	// first column composite
	private Combo comboAccount;

	private Combo comboTimeUnit;
	private Text txtTime;
	private Text txtCost;
	// second column composite
	private Text txtSubject;

	private Text txtDescription;
	private TaskAttribute taskAttribute;
	
	private Label lblErrorMessage;
	private Date dateValue;
	private String currency;
	/**
	 * Hours in one work day, used to turn a time entered in work days into hours.
	 */
	private double hoursPerWorkDay;
	/**
	 * constructor
	 * 
	 * @param taskAttribute
	 * @param parent
	 *            the parent shell of the dialog, or null if none
	 * @param dialogTitle
	 *            the dialog's title, or null if none
	 * @param editCost
	 *            the cost to edit, or null for a new cost
	 * @param currency
	 * @param hoursPerWorkDay
	 */
	public CostDialog(TaskAttribute taskAttribute, Shell parent,
			String dialogTitle, Cost editCost, String currency, double hoursPerWorkDay) {
		// The dialog has no message, and default button index 0 makes OK the default button.
		super(parent, dialogTitle, null, null, // accept
				// the
				// default
				// window
				// icon
				MessageDialog.NONE, new String[] {
						IDialogConstants.OK_LABEL,
						IDialogConstants.CANCEL_LABEL },
				0);
		if (editCost == null)
			newCost = new Cost();
		else
			newCost = new Cost(editCost);
		// The date is read from the cost once here and written back in ISO form on OK.
		dateValue = DateTimeUtil.parseDateIso(newCost.getDate());
		this.taskAttribute = taskAttribute;
		this.currency = currency;
		this.hoursPerWorkDay=hoursPerWorkDay;
	}

	@Override
	protected Control createCustomArea(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL | GridData.FILL_VERTICAL
				| GridData.FILL_HORIZONTAL));
		// Each row below adds up to six cells, so changing one widget's span must be balanced
		// within the same row.
		composite.setLayout(new GridLayout(6, false));

		// The options of this sibling attribute fill the account combo, and buttonPressed reads
		// them again to turn the selected index back into an account id.
		TaskAttribute attrAccounts = taskAttribute.getParentAttribute()
				.getAttribute("ralrorio.item.timeAndCost.accounts");
		/*
		 * Add error message at the top.
		 */
		                   
		lblErrorMessage=new Label(composite, SWT.NONE);
		GridData gdError=new GridData(GridData.FILL_HORIZONTAL);
		gdError.horizontalSpan=6;
		gdError.grabExcessHorizontalSpace=true;
		lblErrorMessage.setLayoutData(gdError);
		lblErrorMessage.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
		FontData fd=parent.getDisplay().getSystemFont().getFontData()[0];
		Font font=new Font(parent.getDisplay(),fd.getName(),fd.getHeight(),SWT.ITALIC);
		lblErrorMessage.setFont(font);
		// The italic font is created here, so it is disposed together with the label to release
		// its system resource.
		lblErrorMessage.addDisposeListener(e -> font.dispose());
		/*
		 * Add account combo.
		 */
		Label lblAccounts = new Label(composite, SWT.NONE);
		lblAccounts.setText("Account :");

		comboAccount = createCombo(composite, attrAccounts,
				newCost.getAccountID());

		// Fills the remaining four columns of the account row.
		Label emtyLabel = new Label(composite, SWT.NONE);
		GridData gd = new GridData();
		gd.horizontalSpan = 4;
		emtyLabel.setLayoutData(gd);

		// time
		GridData gdDouble = new GridData();
		gdDouble.widthHint=75;
		
		Label lblTime = new Label(composite, SWT.NONE);
		lblTime.setText("Time :");
		txtTime = new Text(composite, SWT.BORDER);
		txtTime
				.setText(newCost.getWorkHours() == null ? "" : newCost
						.getWorkHours());
		txtTime.setLayoutData(gdDouble);

		TaskAttribute attrTimeUnit = taskAttribute
				.getParentAttribute()
				.getAttribute("ralrorio.item.timeAndCost.timeUnits");
		// Passing an empty value always starts the time unit at the first option.
		comboTimeUnit = createCombo(composite, attrTimeUnit, "");

		Label lblCost = new Label(composite, SWT.NONE);
		lblCost.setText("Cost :");
		txtCost = new Text(composite, SWT.BORDER);
		txtCost.setText(newCost.getCost() == null ? "" : newCost.getCost());
		GridData gdCost = new GridData();
		gdCost.widthHint=75;
		txtCost.setLayoutData(gdCost);

		Label lblCurrency = new Label(composite, SWT.NONE);
		lblCurrency.setText(currency);

		// subject
		Label lblSubject = new Label(composite, SWT.NONE);
		lblSubject.setText("Subject :");
		txtSubject = new Text(composite, SWT.BORDER);
		txtSubject.setText(newCost.getSubject() == null ? "" : newCost
				.getSubject());

		// The subject spans two columns and the date two more, which completes the six-column row
		// with their labels.
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		gridData.widthHint = 120;
		gridData.grabExcessHorizontalSpace = true;
		txtSubject.setLayoutData(gridData);

		// date
		Label lblDate = new Label(composite, SWT.NONE);
		lblDate.setText("Date :");

		Composite dateComposite = createDatePiker(composite);
		GridData gdDate = new GridData();
		gdDate.horizontalSpan = 2;
		dateComposite.setLayoutData(gdDate);

		Label lblDescription = new Label(composite, SWT.NONE);
		lblDescription.setText("Description :");
		GridData gdLabelDescription = new GridData();
		gdLabelDescription.verticalAlignment = SWT.TOP;
		 
		lblDescription.setLayoutData(gdLabelDescription);
		txtDescription = new Text(composite, SWT.MULTI | SWT.BORDER
				| SWT.V_SCROLL | SWT.H_SCROLL);
		txtDescription.setText(newCost.getDescription() == null ? "" : newCost
				.getDescription());
		GridData gridDataDescr = new GridData(GridData.FILL_HORIZONTAL
				| GridData.FILL_VERTICAL);
		// The description takes the five columns after its label, which ends the grid.
		gridDataDescr.horizontalSpan = 5;
		gridDataDescr.grabExcessHorizontalSpace = true;
		gridDataDescr.grabExcessVerticalSpace = true;
		gridDataDescr.minimumHeight = 100;
		gridDataDescr.heightHint = 100;
		txtDescription.setLayoutData(gridDataDescr);

		composite.pack();
		return composite;
	}

	private Composite createDatePiker(Composite composite) {
		Composite dateWithClearComposite = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 1;
		dateWithClearComposite.setLayout(layout);

		return dateWithClearComposite;
	}

	private Combo createCombo(Composite composite, TaskAttribute attr,
			String value) {
		// The combo is read-only, so only listed options can be chosen.
		Combo combo = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		Map<String,String> labelByValue = attr.getOptions();
		if (labelByValue != null) {
			// Labels are added in the key iteration order of the options map, and the position of
			// the matching key is selected; getComboValue relies on the same order to map an index
			// back to a key.
			String optionKeys[] = labelByValue.keySet().toArray(new String[0]);
			for (int i = 0; i < optionKeys.length; i++) {
				combo.add(labelByValue.get(optionKeys[i]));
				if (value != null && value.equals(optionKeys[i])) {
					combo.select(i);
				}
			}
		}
		// With no value the first option is selected, as for the time-unit combo.
		if (value == null || value.equals("")) {
			// select the default value
			combo.select(0);
		}
		return combo;
	}

	private String getComboValue(Combo combo, TaskAttribute attr) {
		String values[] = attr.getOptions().keySet()
				.toArray(new String[0]);
		if (values != null) {
			// An index of -1 means nothing is selected, and the method then returns null.
			int index = combo.getSelectionIndex();
			if (index > -1) {
				return values[index];
			}
		}
		return null;
	}

	/**
	 * Empty fields are allowed, but a non-empty field must parse with Double.parseDouble, which
	 * rejects a comma as decimal separator. At least one of time and cost must be nonzero, so time
	 * "" with cost "0" fails with the cost-or-time message.
	 */
	private boolean validate() {
		boolean emptyTime=txtTime.getText().length()==0;
		double timeValue=0;
		boolean emptyCost=txtCost.getText().length()==0;
		double costValue=0;
		if(!emptyTime){
			try{
				timeValue=Double.parseDouble(txtTime.getText());
			}catch (Exception e){
				lblErrorMessage.setText(messageInvalidTime);
				return false;
			}
		}
		if(!emptyCost){
			try{
				costValue=Double.parseDouble(txtCost.getText());
			}catch (Exception e){
				lblErrorMessage.setText(messageInvalidCost);
				return false;
			}
		}
		if((emptyCost||costValue==0)
			&&(emptyTime||timeValue==0)){
			lblErrorMessage.setText(messageCostOrTimeRequired); 
			return false;
		}
		return true;
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		/*
		 * If the buttonId is ok then retrieve the input,
		 * validate and proceed furhter if input in valid. Else return
		 * without closing.
		 */
		
		if (buttonId == IDialogConstants.OK_ID) {
			/*
			 * Validate the input.
			 */
				if(!validate()){
					// Returning before super.buttonPressed keeps the dialog open so the user can
					// correct the input.
					return;
				}
				
			/*
			 * Process the valid input. Fill the output variable.
			 */
			newCost.setAccountID(getComboValue(comboAccount, taskAttribute
					.getParentAttribute().getAttribute("ralrorio.item.timeAndCost.accounts")));
			newCost.setAccount(comboAccount.getText());

			// An empty time becomes 0; a non-empty time already parsed in validate, so this parse
			// does not throw.
			double workHours=txtTime.getText().length()==0 ? 0 : Double.parseDouble(txtTime.getText());
			int indexTimeUnit=comboTimeUnit.getSelectionIndex();
			/*
			 * Data is stored as hours. If workdays are selected, we
			 * multiply by the hours per work day.
			 */
			if (indexTimeUnit==1){
				// Index 1 of the time units is treated as work days, so 2 with 8 hours per day
				// stores 16.0; any other selection is stored as entered.
				workHours=workHours*hoursPerWorkDay;
			}
			
			// The hours are stored as the string form of a double, so 3 becomes "3.0", while the
			// cost keeps the text exactly as typed.
			newCost.setWorkHours(workHours+"");
			newCost.setCost(txtCost.getText());
			newCost.setDate(DateTimeUtil.formatDateIso(dateValue));
			newCost.setDescription(txtDescription.getText());
			// The person id and full name come from the connector for the repository that the task
			// data belongs to.
			newCost.setPersonID(getMyPeopleID());
			newCost.setUserName(getMyUserName());
			newCost.setSubject(txtSubject.getText());
		}

		// Sets the return code and closes the dialog; Cancel skips all the updates above, so
		// newCost stays as it was built in the constructor.
		super.buttonPressed(buttonId);
	}

	/**
	 * get new Cost
	 * 
	 * @return the cost filled by the dialog
	 */
	public Cost getNewCost() {
		return newCost;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	/**
	 * get my profile id
	 * 
	 * @return the person id of the logged user
	 */
	private String getMyPeopleID() {
		// The repository is looked up by the task data's connector kind and URL on every call.
		TaskRepository repository = TasksUi.getRepositoryManager()
				.getRepository(
						taskAttribute.getTaskData().getConnectorKind(),
						taskAttribute.getTaskData().getRepositoryUrl());
		return RalroRioRepositoryConnector.getMyPersonID(repository);
		
	}

	/**
	 * get full name of logged user
	 * 
	 * @return the full name of the logged user
	 */
	private String getMyUserName() {
		TaskRepository repository = TasksUi.getRepositoryManager()
				.getRepository(
						taskAttribute.getTaskData().getConnectorKind(),
						taskAttribute.getTaskData().getRepositoryUrl());
		return RalroRioRepositoryConnector.getMyFullName(repository);	
	}
	
	
	
	private String getDateTextValue(){
		if(dateValue!=null){
			return DateFormat.getDateInstance(DateFormat.MEDIUM).format(dateValue);
		}
		return "";
	}
    
}
