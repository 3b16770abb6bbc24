/*
 * A singleton TabBuilder that fills a tab with an empty one-column composite. getInstance creates
 * the single instance on first call. createTab builds the area through createContent and sets it
 * as the tab's control; the form context is not used.
 */
package com.ralrorio.mylyn.ui.form.builder;

import com.ralrorio.mylyn.ui.form.FormContext;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class
HistoryCompositeBuilder implements TabBuilder {

	private static HistoryCompositeBuilder instance;

    private HistoryCompositeBuilder() {

    }

    public static HistoryCompositeBuilder getInstance() {
        if (instance == null) {
            instance = new HistoryCompositeBuilder();
        }

        return instance;
    }

    public String getTitle() {
        // This key text itself is the title, and FormBuilder puts it on the tab unchanged.
        return "WorkItemDialog.historyTabTitle";
    }

    public Composite createContent(Composite tabContainer) {
    	Composite area = new Composite(tabContainer, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		area.setLayout(layout);
		area.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Gives the area an initial 400 by 400 size at the top-left of the tab folder.
		area.setBounds(0, 0, 400, 400);
		
		
		return area;
    }

 

	public void createTab( TabFolder tabContainer, TabItem tab, FormContext formContext) {
		
		Composite area = createContent(tabContainer);
		tab.setControl(area);
	}
}
