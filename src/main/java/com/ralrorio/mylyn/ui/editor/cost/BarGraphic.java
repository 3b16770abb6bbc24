/*
 * Draws two horizontal bar charts, one for work and one for cost, each next to a label that
 * reports done and estimated-remaining percentages against the budget. updateGraphPanel builds the
 * labels and canvases and then calls attributeChanged. That method reads the model's budgets and
 * summed expenses, turns each triple into a BarGraphicEntity through createBarGraphicEntity and
 * setBarGraphicsList, and asks both canvases to repaint. The paint listeners read the current
 * entity fields at paint time, so replacing the fields and calling redraw is enough to show new
 * data. Part widths are kept as percentages of WIDTH_GRAPH, and the full budget is scaled to a
 * quarter of the width so that overruns up to four times the budget still fit.
 */
package com.ralrorio.mylyn.ui.editor.cost;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Create the bar graphic and add information about budget and cost
 * 
 */
public class BarGraphic {
	/**
	 * Canvas width in pixels; every part width is a percentage of this value.
	 */
	public static final int WIDTH_GRAPH = 400;
	public static final int HEIGHT_GRAPH = 21;

	/**
	 * Budget percentages are divided by this before they become width percentages, so with 4 the
	 * whole budget takes 25% of the graph width.
	 */
	public static double  SCALINGFACTOR=4;
	
	/**
	 * Computed once when the class loads as round(100 / 4) = 25, so it does not follow later
	 * changes to SCALINGFACTOR; this is the width percentage where the budget mark sits.
	 */
	public static Integer HUNDREDSCALED=new Integer(new Long(Math.round(100/SCALINGFACTOR)).intValue()); 

	/**
	 * Bars are 15 pixels high and budget marks 20, both drawn up from the bottom of the 21-pixel
	 * canvas, so the marks stick out above the bars.
	 */
	private static int HEIGHT_BAR = 15;
	private static int HEIGHT_BUDGET_LIMITS = 20;
	private static int WIDTH_BUDGET_LIMITS = 1;
	/**
	 * Every part type created in setBarGraphicsList needs an entry here, because
	 * paintGraphicEntity unboxes the color it looks up.
	 */
	private static Map<Integer,Integer> colorMap;

	/*
	 * Maps the bar part type to the system color used to paint it.
	 */
	static {
		colorMap = new HashMap<Integer,Integer>();

		// cost done
		colorMap.put(1, SWT.COLOR_GREEN);
		// cost over budget
		colorMap.put(2, SWT.COLOR_RED);
		// estimated remaining budget
		colorMap.put(3, SWT.COLOR_DARK_GREEN);
		// estimated remaining budget above budget
		colorMap.put(4, SWT.COLOR_DARK_RED);
		// total budget mark
		colorMap.put(5, SWT.COLOR_BLACK);
		// rest of available budget
		colorMap.put(6, SWT.COLOR_WHITE);
	}

	/**
	 * Kept so updateGraphPanel can pass it to attributeChanged; each later attributeChanged call
	 * replaces it.
	 */
	private TimeAndCostModel model;
	/**
	 * BarGraphicEntity for cost
	 */
	private BarGraphicEntity barGraphicEntityCost;
	/**
	 * BarGraphicEntity for work
	 */
	private BarGraphicEntity barGraphicEntityWork;

	private Label lblWorkReport;

	private Label lblCostReport;

	private Canvas canvasWork;

	private Canvas canvasCost;
	
	public BarGraphic(TimeAndCostModel model){
		this.model=model;
	}
	/**
	 * Lays out the report labels and the graph canvases in the panel.
	 * @param toolkit
	 * @param panelGraph
	 */
	public void updateGraphPanel(FormToolkit toolkit, Composite panelGraph){
		panelGraph.setLayout(new GridLayout(2, false));

		lblWorkReport = toolkit.createLabel(panelGraph, "");
		canvasWork = new Canvas(panelGraph, SWT.BORDER);
		// Only fixed hints are set and no excess space is grabbed, so each canvas stays 400 by 21
		// and does not stretch with the panel.
		GridData gdcanvas = new GridData();
		gdcanvas.heightHint =HEIGHT_GRAPH;
		gdcanvas.grabExcessHorizontalSpace = false;
		gdcanvas.grabExcessVerticalSpace = false;
		gdcanvas.widthHint=WIDTH_GRAPH;
		canvasWork.setLayoutData(gdcanvas);

		// The listener reads barGraphicEntityWork when it paints instead of capturing it here, so
		// whichever entity attributeChanged stored last is the one drawn.
		canvasWork.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paintGraphicEntity(barGraphicEntityWork,e);
			}
		});

		lblCostReport = toolkit.createLabel(panelGraph, "");
		canvasCost = new Canvas(panelGraph, SWT.BORDER);
		canvasCost.setLayoutData(gdcanvas);

		canvasCost.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paintGraphicEntity(barGraphicEntityCost,e);

			}

		});
		// Fills the entities and labels at once, so no paint event reaches a listener while its
		// entity is still null.
		attributeChanged(model); 
	}
	
	/**
	 * Init all calculate data based on model
	 * @param model
	 */
	public void attributeChanged(TimeAndCostModel model){	
		// Must run after updateGraphPanel, because it redraws the canvases and sets the texts of
		// the labels that method creates.
		this.model=model;
		
		double totalBudgetCost=model.getTotalBudgetCost();
		double estimatedRemainingBudgetCost=model.getEstimatedRemainingBudgetCost();
		double totalBudgetWork=model.getTotalBudgetWork();
		double estimatedRemainingBudgetWork=model.getEstimatedRemainingBudgetWork();
		// Both expense totals come from the same cost list, summed once as money and once as work.
		double totalExpenseCost=TimeAndCostAttributeEditorUtil.sumCost(model.getAllCost());
		double totalExpenseWork=TimeAndCostAttributeEditorUtil.sumWork(model.getAllCost());
		
		// The entities are replaced before redraw is requested, so the queued paint uses the new
		// parts.
		barGraphicEntityCost=createBarGraphicEntity(totalBudgetCost,estimatedRemainingBudgetCost,totalExpenseCost);
		barGraphicEntityWork=createBarGraphicEntity(totalBudgetWork,estimatedRemainingBudgetWork,totalExpenseWork);
		
		/*
		 * Call paint Control on the canvas in order to show the graph.
		 */
		canvasCost.redraw();
		canvasWork.redraw();
		/*
		 * Add report label for budget.
		 */
		Double exp = barGraphicEntityCost.getExpensePercent();
		Double rem = barGraphicEntityCost.getRemainingBudgetPercent();
		// The ratios are multiplied by 100 and shown with no decimals in the default locale, so
		// 0.5 becomes "50". These are the unclamped ratios, so negative values and values over 100
		// appear as they are, and a budget of zero or less shows 0.
		NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
		nf.setMaximumFractionDigits(0);
		lblCostReport.setText("Cost done (" + nf.format(exp * 100) + "%)/ Estimated remaining cost ("
				+ nf.format(rem * 100) + "%) ");

		exp = barGraphicEntityWork.getExpensePercent();
		rem = barGraphicEntityWork.getRemainingBudgetPercent();
		lblWorkReport.setText("Work done (" + nf.format(exp * 100) + "%)/ Estimated remaining work ("
				+ nf.format(rem * 100) + "%) ");

		
	}
	
  /**
   * Draw the BarGraphicEntity 
   * @param barGraphicEntity
   * @param e
   */
	private void paintGraphicEntity(BarGraphicEntity barGraphicEntity, PaintEvent e) {
  	// Parts are placed left to right from x = 0, and each one is bottom-aligned by subtracting its
  	// height from the canvas height.
  	Rectangle rect = ((Canvas) e.widget).getBounds();
  		Iterator<BarGraphicPart> it = barGraphicEntity.getBarGraphicsList().iterator();
  		int x = 0;
  		int y = 0;
  		int width = 0;
  		int height = HEIGHT_GRAPH;
  		while (it.hasNext()) {
  			BarGraphicPart barGraphicPart = it.next();
  			// A part with nonzero width is drawn round(400 * width / 100) pixels wide, so a width
  			// of 13 gives 52 pixels.
  			if (!(barGraphicPart.getImageWidth() == 0)) {
  				e.gc.setBackground(e.display
  	  					.getSystemColor(colorMap.get(barGraphicPart.getImageType())
  	  							.intValue()));

  	  			int widthPercent = barGraphicPart.getImageWidth();
  					  				
  					width = (int) Math.round(WIDTH_GRAPH*widthPercent/100.0); 
  					
  		    	// A budget mark that has a width is drawn 20 high, like the zero-width marks;
  		    	// every other part is 15 high.
  		    	if (barGraphicPart.getImageType() == 5) {
  	    			height=HEIGHT_BUDGET_LIMITS;
  	  	    	}else{
  	    			height=HEIGHT_BAR;  	  				
    	  			
  	    	  	}
  					y = rect.height - height;
  					e.gc.fillRectangle(x, y, width, height);
  					x = x + width;
  			}else{
  	 			// paint limits 
  	    	if (barGraphicPart.getImageType() == 5) {
  	    			// Zero-width parts that are not budget marks are skipped and x does not move;
  	    			// a zero-width mark becomes a 1-pixel black line and pushes the following
  	    			// parts one pixel to the right.
  	    			height=HEIGHT_BUDGET_LIMITS;
  	  	    		width=WIDTH_BUDGET_LIMITS;

  	  			e.gc.setBackground(e.display
    	  					.getSystemColor(colorMap.get(barGraphicPart.getImageType())
    	  							.intValue()));

    	  			y = rect.height - height;
  	  				e.gc.fillRectangle(x, y, width, height);
  	  				x = x + width;
  	    			
  	    	}

  			}
  		}
  	}
 
  /**
   * 
   * @param totalBudget
   * @param estimatedRemainingBudget
   * @param totalExpense
   * @return the entity with the percentages and the bar parts
   */
  private BarGraphicEntity createBarGraphicEntity(double totalBudget,
  		double estimatedRemainingBudget, double totalExpense) {
  	BarGraphicEntity barGraphicEntity=new BarGraphicEntity();
  	Double notDefined=new Double(0);
  	// A budget of zero or less cannot give ratios, so both percentages are 0 and the empty part
  	// list leaves the canvas blank.
  	if (totalBudget <= 0) {
  		barGraphicEntity.setExpensePercent(notDefined);
  		barGraphicEntity.setRemainingBudgetPercent(notDefined);
  		barGraphicEntity.setBarGraphicsList(new ArrayList<BarGraphicPart>());
  	} else {
  		// The ratios are stored unclamped for the report labels; only the copies used for drawing
  		// are clamped at 0 below.
  		double totalExpensePercent = totalExpense / totalBudget;
  		double estimatedRemainingBudgetPercent = estimatedRemainingBudget
  				/ totalBudget;
  		barGraphicEntity.setExpensePercent(new Double(totalExpensePercent));
  		barGraphicEntity.setRemainingBudgetPercent(new Double(estimatedRemainingBudgetPercent));
  		
  		if (totalExpensePercent < 0.000) {
  			totalExpensePercent = 0;
  		}
  		if (estimatedRemainingBudgetPercent < 0.000) {
  			estimatedRemainingBudgetPercent = 0;
  		}

  		// Scaled values are floored to four decimals; a ratio of 0.5 gives 0.5 * 100 / 4 = 12.5.
  		double precisionScale = Math.pow(10, 4);
  		
  		double scaledExpense=totalExpensePercent*100/SCALINGFACTOR;
  		scaledExpense=getFloorWithPrecisionScale(scaledExpense, precisionScale);
  		
  		double scaledEstimatedRemainingBudget=estimatedRemainingBudgetPercent*100/SCALINGFACTOR;
  		scaledEstimatedRemainingBudget=getFloorWithPrecisionScale(scaledEstimatedRemainingBudget, precisionScale);
  		/*
  		 * Tune the scaledValues if necessary. Together they must not exceed 100, the
  		 * given width of the drawing area.
  		 */
  		if(scaledExpense>100){
  			// An expense above 400% of the budget fills the whole width and leaves no room for the
  			// remaining part.
  			scaledExpense=100;
  			scaledEstimatedRemainingBudget=0;
  		}else{
  			if(scaledExpense+scaledEstimatedRemainingBudget>100){
  				// Otherwise the remaining part is cut so that expense plus remaining ends exactly
  				// at full width.
  				scaledEstimatedRemainingBudget=100-scaledExpense;
  			}
  		}
  		// Sums within 0.01 of the budget mark are snapped onto it, so setBarGraphicsList takes the
  		// exact-budget path instead of adding a sliver of free budget or splitting the remaining
  		// part around the mark; for example, 15 and 9.9975 sum to 24.9975, so remaining becomes
  		// 10.
  		if(Math.abs((scaledExpense+scaledEstimatedRemainingBudget)-HUNDREDSCALED)<Math.pow(0.1, 2)){
  			scaledEstimatedRemainingBudget=HUNDREDSCALED-scaledExpense;
  		}
  			
  		barGraphicEntity.setBarGraphicsList(setBarGraphicsList(scaledExpense,scaledEstimatedRemainingBudget));
  	}
  	return barGraphicEntity;
  }

	/**
	 * Floors at the given scale; with 10^4, 12.34567 becomes floor(123456.7) / 10000 = 12.3456.
	 */
	private double getFloorWithPrecisionScale(double doubleValue,
			double precisionScale) {
		return new Double(Math.floor(doubleValue*precisionScale))/precisionScale;
	}
	/**
	 * 
	 * @param scaledExpense
	 * @param scaledRemainingBudget
	 * @return the parts of the bar in painting order
	 */
  private List<BarGraphicPart> setBarGraphicsList(double scaledExpense,
  		double scaledRemainingBudget) {
  	// Starts with a budget mark at x = 0, then follows one of three layouts: everything within
  	// budget, the remaining part crossing the budget line, or expense already past it.
  	List<BarGraphicPart> barGraphicsList = new ArrayList<BarGraphicPart>();

  	double scaledTotalBudget = HUNDREDSCALED;

  	barGraphicsList.add(new BarGraphicPart(5));

  	if (scaledExpense <= scaledTotalBudget) {
  		// The green cost part is added only when there is expense. Widths are rounded to whole
  		// percent, so 12.5 becomes 13, and the rounded parts can add up to slightly more or less
  		// than the scaled values.
  		if (scaledExpense > 0.000) {
  			barGraphicsList.add(new BarGraphicPart(1,
  					(int) Math.round(scaledExpense)));
  		}
  		if ((scaledExpense + scaledRemainingBudget) <= scaledTotalBudget) {
  			// Within budget the order is dark green remaining, then white for budget still free,
  			// then the closing mark at 25; for example, 12.5 and 7.5 give parts of 13, 8 and 5.
  			if (scaledRemainingBudget > 0.000) {
  				barGraphicsList.add(new BarGraphicPart(
  						3,
  						(int) Math.round(scaledRemainingBudget)));
  			}

  			// Equality means the parts reach the mark exactly, so no white part is added.
  			if ((scaledExpense + scaledRemainingBudget) < scaledTotalBudget) {
  				double budgetAvailablePercent = scaledTotalBudget
  						- scaledExpense - scaledRemainingBudget;
  				barGraphicsList
  						.add(new BarGraphicPart(
  								6,
  								(int) Math.round(budgetAvailablePercent)));
  			}
  			/*
  			 * Adds fin budget mark.
  			 */
  			barGraphicsList
  					.add(new BarGraphicPart(5));

  		} else {
  			// when expense plus remaining budget is greater than the total budget
  			double firstRemainingBudgetAboveBudget = scaledTotalBudget
  					- scaledExpense;
  			// The remaining part is split by the budget mark into a dark red piece up to 25 and a
  			// dark red piece beyond it; expense 20 with remaining 10 gives 5, the mark, then 5.
  			barGraphicsList.add(new BarGraphicPart(
  					4,
  					(int) Math.round(firstRemainingBudgetAboveBudget)));

  			// adds budget mark

  			barGraphicsList
  					.add(new BarGraphicPart(5));

  			double secondRemainingBudgetAboveBudget = scaledExpense
  					+ scaledRemainingBudget - scaledTotalBudget;
  			barGraphicsList.add(new BarGraphicPart(
  					4,
  					(int) Math.round(secondRemainingBudgetAboveBudget)));
  		}
  	} else {
  		// more expense as the total budget
  		barGraphicsList.add(new BarGraphicPart(
  				2, (int) Math
  						.round(scaledTotalBudget)));
  		// adds budget mark
  		barGraphicsList.add(new BarGraphicPart(5));

  		// adds expense over budget
  		double secondExpenseAboveBudget = scaledExpense - scaledTotalBudget;
  		// Expense past the budget is drawn red up to the mark and red again beyond it; 37.5 gives
  		// 25, the mark, then round(12.5) = 13, followed by any remaining part in dark red.
  		barGraphicsList.add(new BarGraphicPart(
  				2, (int) Math
  						.round(secondExpenseAboveBudget)));

  		if (scaledRemainingBudget > 0.000) {
  			barGraphicsList.add(new BarGraphicPart(
  					4,
  					(int) Math.round(scaledRemainingBudget)));
  		}

  	}

  	return barGraphicsList;
  }

}
