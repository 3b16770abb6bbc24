/*
 * Feeds several cost models to one bar graphic and reads back, by reflection, its cost bar's parts
 * as type and width pairs, covering spending under, at and over budget. The label read at the end
 * reflects the last model's percentages.
 */
package com.ralrorio.mylyn.ui.editor.cost;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralrorio.mylyn.TestHost;

import java.lang.reflect.Field;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BarGraphicTest {

	private BarGraphic graphic;

	@AfterEach
	void tearDown() {
		TestHost.closeAll();
	}

	/**
	 * Builds a model with a single cost entry whose amount is given as text.
	 */
	private static TimeAndCostModel model(double budget, String expense, double remaining) {
		TimeAndCostModel model = new TimeAndCostModel();
		Cost cost = new Cost();
		cost.setCost(expense);
		model.setAllCost(new Cost[] { cost });
		model.setTotalBudgetCost(budget);
		model.setEstimatedRemainingBudgetCost(remaining);
		return model;
	}

	/**
	 * The cost bar's parts as "type:width" after the graphic took the model.
	 */
	private String parts(TimeAndCostModel model) throws Exception {
		graphic.attributeChanged(model);
		// The cost bar entity is private, so the test reaches it by reflection.
		Field field = BarGraphic.class.getDeclaredField("barGraphicEntityCost");
		field.setAccessible(true);
		return ((BarGraphicEntity) field.get(graphic)).getBarGraphicsList().stream()
				.map(part -> part.getImageType() + ":" + part.getImageWidth()).collect(Collectors.joining(" "));
	}

	@Test
	void barPartsUnderAtAndOverBudget() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		graphic = new BarGraphic(model(100, "0", 0));
		graphic.updateGraphPanel(new FormToolkit(shell.getDisplay()), shell);
		// The expected widths fit 25 units for the whole budget: 40 of 100 gives 10, 360 of 1280
		// gives about 7.03 and so 7, and 50 over budget in the last case gives 12.5, shown as 13.
		assertEquals("5:0 1:10 3:10 6:5 5:0", parts(model(100, "40", 40)));
		assertEquals("5:0 1:7 3:18 5:0", parts(model(1280, "360", 920)));
		assertEquals("5:0 1:15 4:10 5:0 4:5", parts(model(100, "60", 60)));
		assertEquals("5:0 2:25 5:0 2:13", parts(model(100, "150", 0)));
		assertEquals("Cost done (150%)/ Estimated remaining cost (0%) ",
				TestHost.find(shell, Label.class).get(1).getText());
	}
}
