/*
 * Holds the result for one bar: the unscaled expense and remaining ratios shown in the report
 * label, and the ordered parts that the paint listener draws.
 */
package com.ralrorio.mylyn.ui.editor.cost;

import java.util.List;

class BarGraphicEntity {
	
	/**
	 * Ratios of the budget, such as 0.5 for half; both are 0 when the budget is zero or less.
	 */
	private Double expensePercent;
	private Double remainingBudgetPercent;
	private List<BarGraphicPart> barGraphicsList;

	public List<BarGraphicPart> getBarGraphicsList() {
		return barGraphicsList;
	}

	public void setBarGraphicsList(List<BarGraphicPart> barGraphicsList) {
		this.barGraphicsList = barGraphicsList;
	}

	public Double getExpensePercent() {
		return expensePercent;
	}

	public void setExpensePercent(Double expensePercent) {
		this.expensePercent = expensePercent;
	}

	public Double getRemainingBudgetPercent() {
		return remainingBudgetPercent;
	}

	public void setRemainingBudgetPercent(Double remainingBudgetPercent) {
		this.remainingBudgetPercent = remainingBudgetPercent;
	}


}
