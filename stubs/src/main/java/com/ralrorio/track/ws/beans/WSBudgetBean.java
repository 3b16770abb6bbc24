/*
 * Stand-in for the RalroRio server's web service bean of the same name (outside code that cannot be
 * had here): a plain JavaBean with the members the plug-in, the connector core and the server
 * stand-in use. The web service wire writes it with java.beans.XMLEncoder.
 */
package com.ralrorio.track.ws.beans;

/**
 * A budget or an estimated remaining budget of an item.
 */
public class WSBudgetBean {

	private String hours;
	private String cost;
	private String description;
	private String changedByName;
	private String lastEdit;
	private String adjustEstimate;

	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getChangedByName() {
		return changedByName;
	}

	public void setChangedByName(String changedByName) {
		this.changedByName = changedByName;
	}

	public String getLastEdit() {
		return lastEdit;
	}

	public void setLastEdit(String lastEdit) {
		this.lastEdit = lastEdit;
	}

	public String getAdjustEstimate() {
		return adjustEstimate;
	}

	public void setAdjustEstimate(String adjustEstimate) {
		this.adjustEstimate = adjustEstimate;
	}
}
