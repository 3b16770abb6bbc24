/*
 * Reads a task's time-and-cost attribute tree into a TimeAndCostModel and offers helpers for the
 * tab and its editors. createModel gathers every cost child through getAllCosts and createCost. It
 * then reads the budget, estimate and hours-per-workday numbers, each falling back to 0 when
 * missing or not numeric. sumCost and sumWork total a cost array by the same rule, and toHours
 * converts a typed time value using the model's hours per work day.
 */
package com.ralrorio.mylyn.ui.editor.cost;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.swt.widgets.Combo;

class TimeAndCostAttributeEditorUtil {

	/**
	 * Time is stored in hours: a valid value typed in work days, the second entry of the unit combo,
	 * is multiplied by the hours per work day. Example: "2" at 8 hours per work day gives "16.0".
	 */
	static String toHours(TaskAttribute attrTimeAndCost, Combo comboTimeUnit, String value) {
		// Any other unit, or an empty value, comes back unchanged. A non-numeric value entered in
		// work days throws NumberFormatException from parseDouble.
		if (comboTimeUnit.getSelectionIndex() == 1 && value.length() > 0) {
			return Double.parseDouble(value) * createModel(attrTimeAndCost).getHoursPerWorkday() + "";
		}
		return value;
	}

	/**
	 * Returns one Cost per child of the costs attribute, in the order the child map yields its
	 * keys. A null child map gives an empty array.
	 */
	static Cost[] getAllCosts(TaskAttribute attrCosts) {		
		Map<String, TaskAttribute> children = attrCosts.getAttributes();
		if(children != null) { 
			Cost[] costs = new Cost[children.size()];
						
			int index = 0;
			Iterator<String> it = children.keySet().iterator();
			while (it.hasNext()) {				
				String key = it.next();
				TaskAttribute attrCost = children.get(key);
				costs[index++] = createCost(attrCost);				
			}	
			return costs;
		} else {			
			return new Cost[0];
		}		
	}
	
	/**
	 * Each field sits in a child whose ID is the cost's own ID plus a suffix; a cost "c1" has its
	 * hours under "c1.hours". All ten children must be present, because getValue is called on each
	 * lookup without a check.
	 */
	static Cost createCost(TaskAttribute attrCost) {
		Cost cost = new Cost();
		cost.setAttributeID(attrCost.getId());
		cost.setAccountID(attrCost.getAttribute(attrCost.getId() + "." + "accountID").getValue());
		cost.setAccount(attrCost.getAttribute(attrCost.getId() + "." + "accountName").getValue());
		cost.setCost(attrCost.getAttribute(attrCost.getId() + "." + "Cost").getValue());
		cost.setDate(attrCost.getAttribute(attrCost.getId() + "." + "effortdate").getValue());
		cost.setSubject(attrCost.getAttribute(attrCost.getId() + "." + "subject").getValue());
		cost.setPersonID(attrCost.getAttribute(attrCost.getId() + "." + "personID").getValue());
		cost.setUserName(attrCost.getAttribute(attrCost.getId() + "." + "createdByName").getValue());
		cost.setWorkHours(attrCost.getAttribute(attrCost.getId() + "." + "hours").getValue());
		cost.setDescription(attrCost.getAttribute(attrCost.getId() + "." + "description").getValue());
		cost.setObjectID(attrCost.getAttribute(attrCost.getId() + "." + "objectID").getValue());		
		return cost;
	}
	
	/**
	 * Null or non-numeric values count as 0, so costs "10", "" and "2.5" total 12.5.
	 */
	static double sumCost(Cost[] costs) {
		double total = 0.0;
		for(int i=0; i<costs.length; i++) {
			double cost = 0.0;
			try{
				cost = Double.parseDouble(costs[i].getCost());
			}catch(Exception e){
				//ignore null or empty cost here
			}
			total += cost;
		}
		return total;
	}
	
	/**
	 * Follows the same rule as sumCost, applied to work hours.
	 */
	static double sumWork(Cost[] costs) {
		double total = 0.0;
		for(int i=0; i<costs.length; i++) {
			double work = 0.0;
			try{
				work = Double.parseDouble(costs[i].getWorkHours());
			}catch(Exception e){
				//ignore null or empty work hours here
			}
			total += work;
		}
		return total;
	}
	
	static TimeAndCostModel createModel(TaskAttribute attrTimeAndCost){
		TimeAndCostModel model = new TimeAndCostModel();
		// The costs child must exist under the given attribute, because getAllCosts reads it
		// without a check.
		Cost[] allCost = getAllCosts(attrTimeAndCost.getAttribute("ralrorio.item.timeAndCost.costs"));
		model.setAllCost(allCost);
		
		TaskAttribute attrEstimatedBudget = attrTimeAndCost.getAttribute("ralrorio.item.timeAndCost.estimatedBudget");
		TaskAttribute attrTotalBudget = attrTimeAndCost.getAttribute("ralrorio.item.timeAndCost.budget");
		
		double totalBudgetWork=0;
		double estimatedRemainingBudgetWork=0;
		double totalBudgetCost=0;
		double estimatedRemainingBudgetCost=0;
		// Each figure starts at 0 and stays 0 if its attribute is absent or its value does not
		// parse, since the catch also covers a missing child.
		double hoursPerWorkDay = 0;
		
		try{
			// Budget keys are prefixed with the budget attribute's ID, for example
			// "ralrorio.item.timeAndCost.budget.totalHours".
			totalBudgetWork = Double.parseDouble(
					attrTotalBudget.getAttribute(attrTotalBudget.getId() + "." + "totalHours").getValue());
		}catch(Exception e){}
		try{
			totalBudgetCost = Double.parseDouble(
					attrTotalBudget.getAttribute(attrTotalBudget.getId() + "." + "totalCost").getValue());
		}catch(Exception e){}
		try{
			estimatedRemainingBudgetWork = Double.parseDouble(attrEstimatedBudget.getAttribute(
				attrEstimatedBudget.getId() + "." + "estimatedHours").getValue());
		}catch(Exception e){}
		try{
			estimatedRemainingBudgetCost = Double.parseDouble(attrEstimatedBudget.getAttribute(
					attrEstimatedBudget.getId() + "." + "estimatedCost").getValue());
		}catch(Exception e){}	
		try{
			hoursPerWorkDay = Double.parseDouble(attrTimeAndCost.getAttribute(
					"hoursPerWorkday").getValue());
		}catch(Exception e){}	
		// Unlike the numbers, currency is read without a guard, so this child must be present.
		String currency = attrTimeAndCost.getAttribute("currency").getValue();
		model.setEstimatedRemainingBudgetCost(estimatedRemainingBudgetCost);
		model.setEstimatedRemainingBudgetWork(estimatedRemainingBudgetWork);
		model.setTotalBudgetCost(totalBudgetCost);
		model.setTotalBudgetWork(totalBudgetWork);
		model.setCurrency(currency);
		model.setHoursPerWorkday(hoursPerWorkDay);
		return model;
	}
	
	
}
