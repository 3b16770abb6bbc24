/*
 * Holds the figures createModel reads from a task's time-and-cost attributes: the cost list, total
 * and estimated-remaining budgets in both money and hours, the currency and the hours per work
 * day. It holds values only, with no logic; the graph and editors read a freshly built instance
 * after each change.
 */
package com.ralrorio.mylyn.ui.editor.cost;

public class TimeAndCostModel {
	/**
	 * Set by createModel; empty rather than null when the costs attribute has no child map.
	 */
	private Cost[] allCost;		
	double totalBudgetCost;
	double estimatedRemainingBudgetCost;
	double totalBudgetWork;
	double estimatedRemainingBudgetWork;
	private String currency;
	/**
	 * toHours multiplies by this value to turn work days into hours; it is 0 when the attribute is
	 * absent or not numeric.
	 */
	double hoursPerWorkday;
	
	public Cost[] getAllCost() {
		return allCost;
	}
	public void setAllCost(Cost[] allCost) {
		this.allCost = allCost;
	}
	
	public double getTotalBudgetCost() {
		return totalBudgetCost;
	}
	public void setTotalBudgetCost(double totalBudgetCost) {
		this.totalBudgetCost = totalBudgetCost;
	}
	public double getEstimatedRemainingBudgetCost() {
		return estimatedRemainingBudgetCost;
	}
	public void setEstimatedRemainingBudgetCost(double estimatedRemainingBudgetCost) {
		this.estimatedRemainingBudgetCost = estimatedRemainingBudgetCost;
	}
	public double getTotalBudgetWork() {
		return totalBudgetWork;
	}
	public void setTotalBudgetWork(double totalBudgetWork) {
		this.totalBudgetWork = totalBudgetWork;
	}
	public double getEstimatedRemainingBudgetWork() {
		return estimatedRemainingBudgetWork;
	}
	public void setEstimatedRemainingBudgetWork(double estimatedRemainingBudgetWork) {
		this.estimatedRemainingBudgetWork = estimatedRemainingBudgetWork;
	}	
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public double getHoursPerWorkday() {
		return hoursPerWorkday;
	}
	public void setHoursPerWorkday(double hoursPerWorkday) {
		this.hoursPerWorkday = hoursPerWorkday;
	}
}
