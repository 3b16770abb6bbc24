package com.ralrorio.mylyn.ui.form.builder;

import com.ralrorio.mylyn.ui.form.FormConfiguration;
import com.ralrorio.mylyn.ui.form.FormContext;
import com.ralrorio.track.ws.beans.WSFormBean;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Description: the associated GUI object for a form (created from
 * {@link WSFormBean}).<br>
 * This a very simple implementation that manages
 * only the creation of tabs, groups and labels.
 */

public class FormBuilder {

	/**
	 * The {@link WSFormBean} associated with this form.
	 */
	private WSFormBean formBean;

	/**
	 * The constructor.
	 * @param formBean the {@link WSFormBean} that describes the form.
	 */
	public FormBuilder(WSFormBean formBean) {
		this.formBean = formBean;
	}

	/**
	 * Method that creates the current form.
	 * @param attributesComposite the composite that will contain the form.
	 * @param formContext the current form context.
	 * @param extratab an aditional tab that might be added (ex. History, see
	 *  HistoryCompositeBuilder for an example.
	 */
	public void createForm(Composite attributesComposite,
			FormContext formContext, TabBuilder extratab) {
		// A single column, because the tab folder is the only child of the composite.
		GridLayout attributesLayout = new GridLayout();
		attributesLayout.numColumns = 1;
		attributesLayout.horizontalSpacing = FormConfiguration.TAB_HORIZONTAL_SPACING;
		attributesLayout.verticalSpacing = FormConfiguration.GROUP_VERTICAL_SPACING;
		attributesComposite.setLayout(attributesLayout);

		GridData attributesData = new GridData(GridData.FILL_BOTH);
		attributesData.horizontalSpan = 1;
		// The composite fills its cell but does not claim extra vertical space from its parent.
		attributesData.grabExcessVerticalSpace = false;
		attributesComposite.setLayoutData(attributesData);

		GridData tabGridData = new GridData(GridData.FILL_BOTH);

		//then tab folder with the rest
		TabFolder tabContainer = new TabFolder(attributesComposite, SWT.FLAT);
		tabContainer.setLayoutData(tabGridData);
		TabBuilder[] tabBuilders =
			FormConfiguration.getInstance().getTabConfiguration(
					formBean);
		// Each TabItem is created before createTab, so the builder can attach its content to it.
		// Tabs follow the form bean's order.
		for (int i = 0; i < tabBuilders.length; i++) {
			TabItem itemTab = new TabItem(tabContainer, SWT.NONE);
			itemTab.setText(tabBuilders[i].getTitle());
			tabBuilders[i].createTab(tabContainer, itemTab, formContext);
		}

		// The optional extra tab always comes last.
		if (extratab!=null) {
			TabItem itemTab = new TabItem(tabContainer, SWT.NONE);
			itemTab.setText(extratab.getTitle());
			extratab.createTab(tabContainer, itemTab, formContext);
		}
	}

	/**
	 * The preffered width of a control.
	 * @param type the type of the attribute for which to get the "preffered"
	 *  width.
	 */
	public static int getPrefferedWidh(String type){
		// Width in pixels, used by TabBuilderForm as widthHint. 0 means no hint and is also
		// returned for unknown or null types. Type strings must match exactly as written,
		// including "taskDepenedency".
		if ("shortText".equals(type)){
			return 120;
		}
		if ("longText".equals(type)){
			return 250;
		}
		if ("longRichText".equals(type)){
			return 500;
		}
		if ("integer".equals(type)){
			return 55;
		}
		if ("taskDepenedency".equals(type)){
			return 55;
		}
		if ("double".equals(type)){
			return 75;
		}
		return 0;
	}

	/**
	 * The preffered height of a control.
	 * @param type the type of the attribute for which to get the "preffered"
	 *  height.
	 */
	public static int getPrefferedHeight(String type){
		// Only the two long text types get a height hint. 0 means no hint.
		if ("longRichText".equals(type)){
			return 100;
		}
		if ("longText".equals(type)){
			return 100;
		}
		return 0;
	}
}
