/*
 * Stand-in for the RalroRio server's web service bean of the same name (outside code that cannot be
 * had here): a plain JavaBean with the members the plug-in, the connector core and the server
 * stand-in use. The web service wire writes it with java.beans.XMLEncoder.
 */
package com.ralrorio.track.ws.beans;

/**
 * One time and cost entry booked on an item.
 */
public class WSCostBean {

	private String objectID;
	private String workHours;
	private String cost;
	private String subject;
	private String description;
	private String personID;
	private String personName;
	private String accountID;
	private String accountName;
	private String effortDate;

	public String getObjectID() {
		return objectID;
	}

	public void setObjectID(String objectID) {
		this.objectID = objectID;
	}

	public String getWorkHours() {
		return workHours;
	}

	public void setWorkHours(String workHours) {
		this.workHours = workHours;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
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

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getAccountID() {
		return accountID;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getEffortDate() {
		return effortDate;
	}

	public void setEffortDate(String effortDate) {
		this.effortDate = effortDate;
	}
}
