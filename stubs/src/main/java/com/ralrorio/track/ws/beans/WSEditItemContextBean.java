/*
 * Stand-in for the RalroRio server's web service bean of the same name (outside code that cannot be
 * had here): a plain JavaBean with the members the plug-in, the connector core and the server
 * stand-in use. The web service wire writes it with java.beans.XMLEncoder.
 */
package com.ralrorio.track.ws.beans;

/**
 * What the server hands for editing, creating, moving or changing the status of an item, and what
 * the client hands back to save it: the item's ids, its form, its fields, the private flag, the
 * watchers (informants and consultants, people and groups) with the people and groups that may
 * be chosen, and, where the project books time and cost (accounts not null), costs, budgets,
 * accounts, currency and hours per work day.
 */
public class WSEditItemContextBean {

	private String itemID;
	private String projectID;
	private String issueTypeID;
	private WSFormBean form;
	private WSFormFieldBean[] fields;
	private boolean privateItem;
	private WSLabelValueBean[] people;
	private WSLabelValueBean[] groups;
	private WSLabelValueBean[] informants;
	private WSLabelValueBean[] informantGroups;
	private WSLabelValueBean[] consultants;
	private WSLabelValueBean[] consultantGroups;
	private WSCostBean[] costs;
	private WSBudgetBean budget;
	private WSBudgetBean estimatedBudget;
	private WSLabelValueBean[] accounts;
	private String currency;
	private String hoursPerWorkday;

	public String getItemID() {
		return itemID;
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
	}

	public String getProjectID() {
		return projectID;
	}

	public void setProjectID(String projectID) {
		this.projectID = projectID;
	}

	public String getIssueTypeID() {
		return issueTypeID;
	}

	public void setIssueTypeID(String issueTypeID) {
		this.issueTypeID = issueTypeID;
	}

	public WSFormBean getForm() {
		return form;
	}

	public void setForm(WSFormBean form) {
		this.form = form;
	}

	public WSFormFieldBean[] getFields() {
		return fields;
	}

	public void setFields(WSFormFieldBean[] fields) {
		this.fields = fields;
	}

	public boolean isPrivateItem() {
		return privateItem;
	}

	public void setPrivateItem(boolean privateItem) {
		this.privateItem = privateItem;
	}

	public WSLabelValueBean[] getPeople() {
		return people;
	}

	public void setPeople(WSLabelValueBean[] people) {
		this.people = people;
	}

	public WSLabelValueBean[] getGroups() {
		return groups;
	}

	public void setGroups(WSLabelValueBean[] groups) {
		this.groups = groups;
	}

	public WSLabelValueBean[] getInformants() {
		return informants;
	}

	public void setInformants(WSLabelValueBean[] informants) {
		this.informants = informants;
	}

	public WSLabelValueBean[] getInformantGroups() {
		return informantGroups;
	}

	public void setInformantGroups(WSLabelValueBean[] informantGroups) {
		this.informantGroups = informantGroups;
	}

	public WSLabelValueBean[] getConsultants() {
		return consultants;
	}

	public void setConsultants(WSLabelValueBean[] consultants) {
		this.consultants = consultants;
	}

	public WSLabelValueBean[] getConsultantGroups() {
		return consultantGroups;
	}

	public void setConsultantGroups(WSLabelValueBean[] consultantGroups) {
		this.consultantGroups = consultantGroups;
	}

	public WSCostBean[] getCosts() {
		return costs;
	}

	public void setCosts(WSCostBean[] costs) {
		this.costs = costs;
	}

	public WSBudgetBean getBudget() {
		return budget;
	}

	public void setBudget(WSBudgetBean budget) {
		this.budget = budget;
	}

	public WSBudgetBean getEstimatedBudget() {
		return estimatedBudget;
	}

	public void setEstimatedBudget(WSBudgetBean estimatedBudget) {
		this.estimatedBudget = estimatedBudget;
	}

	public WSLabelValueBean[] getAccounts() {
		return accounts;
	}

	public void setAccounts(WSLabelValueBean[] accounts) {
		this.accounts = accounts;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getHoursPerWorkday() {
		return hoursPerWorkday;
	}

	public void setHoursPerWorkday(String hoursPerWorkday) {
		this.hoursPerWorkday = hoursPerWorkday;
	}
}
