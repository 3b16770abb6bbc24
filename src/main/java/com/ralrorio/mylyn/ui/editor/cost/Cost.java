package com.ralrorio.mylyn.ui.editor.cost;

/**
 * One time and cost entry of an item, as the costs editor shows it and the cost dialog edits it.
 * All values are kept as the strings of the task attributes they come from.
 */
public class Cost {
	private String attributeID;
	private String objectID;
	private String accountID;
	private String account;
	private String cost;
	private String workHours;
	private String date;
	private String subject;
	private String description;
	private String personID;
	private String userName;

	public Cost() {
	}

	/**
	 * A copy of the given cost, so a dialog can edit it without touching the original.
	 */
	public Cost(Cost cost) {
		this.attributeID = cost.attributeID;
		this.objectID = cost.objectID;
		this.accountID = cost.accountID;
		this.account = cost.account;
		this.cost = cost.cost;
		this.workHours = cost.workHours;
		this.date = cost.date;
		this.subject = cost.subject;
		this.description = cost.description;
		this.personID = cost.personID;
		this.userName = cost.userName;
	}

	public String getAttributeID() {
		return attributeID;
	}

	public void setAttributeID(String attributeID) {
		this.attributeID = attributeID;
	}

	public String getObjectID() {
		return objectID;
	}

	public void setObjectID(String objectID) {
		this.objectID = objectID;
	}

	public String getAccountID() {
		return accountID;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getWorkHours() {
		return workHours;
	}

	public void setWorkHours(String workHours) {
		this.workHours = workHours;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPersonID() {
		return personID;
	}

	public void setPersonID(String personID) {
		this.personID = personID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
