package com.ralrorio.mylyn.ui.form;

import com.ralrorio.mylyn.ui.form.builder.TabBuilder;
import com.ralrorio.mylyn.ui.form.builder.TabBuilderForm;
import com.ralrorio.track.ws.beans.WSFormBean;
import com.ralrorio.track.ws.beans.WSFormTabBean;

import org.eclipse.swt.SWT;

/**
 * Layout constants and alignment-code mapping shared by the form builders. The single instance is
 * created on the first call to getInstance.
 */
public class FormConfiguration {

	public static final int GROUP_VERTICAL_SPACING = 6;
	public static final int GROUP_HORIZONTAL_SPACING = 10;
	public static final int TAB_VERTICAL_SPACING = 5;
	public static final int TAB_HORIZONTAL_SPACING = 5;
	
	public static final int MULTI_LINE_PERFF_HEIGHT = 50;

	/**
	 * Singleton instance -- this class cannot be instantiated
	 */
	private static FormConfiguration instance;

	private FormConfiguration() {
	}

	public static FormConfiguration getInstance() {
		if (instance == null) {
			instance = new FormConfiguration();
		}

		return instance;
	}

	/**
	 * One TabBuilderForm per tab, in the bean's order, which becomes the order of the tabs in the
	 * folder.
	 */
	public TabBuilder[] getTabConfiguration(WSFormBean formBean) {
		WSFormTabBean[] tabs = formBean.getTabs();

		TabBuilder[] tabBuilders = new TabBuilder[tabs.length];

		for (int i = 0; i < tabs.length; i++) {
			tabBuilders[i] = new TabBuilderForm(tabs[i]);
		}

		return tabBuilders;
	}
	
	/**
	 * Parses the vertical alignment code; unparsable values count as 0.
	 */
	public static int getVerticalAlign(String valignStr){
		// Integer.parseInt also throws on null, so null and non-numeric strings both end as
		// SWT.TOP. For example "1" gives SWT.BOTTOM and "x" gives SWT.TOP.
		int valign = 0;		
		try {
			valign = Integer.parseInt(valignStr);
		}catch(Exception ex){
			valign = 0;
		}
		return 	getVerticalAlign(valign);	
	}
	
	/**
	 * Maps 0, 1, 2 to SWT.TOP, SWT.BOTTOM, SWT.CENTER; anything else to SWT.TOP.
	 */
	public static int getVerticalAlign(int valign){		
		switch (valign) {
			case 0 :
				return SWT.TOP;
			case 1 :
				return SWT.BOTTOM;
			case 2 :
				return SWT.CENTER;
			default :
				return SWT.TOP;
		}
	}
	
	/**
	 * Parses the horizontal alignment code; unparsable values count as 3.
	 */
	public static int getHorizontalAlign(String alignStr){
		// Horizontal codes run 3 to 5, after the vertical 0 to 2, so a null or non-numeric value
		// falls back to 3, which is SWT.LEFT.
		int halign = 3;		
		try {
			halign = Integer.parseInt(alignStr);
		}catch(Exception ex){
			halign = 3;
		}
		return 	getHorizontalAlign(halign);
	}
	
	/**
	 * Maps 3, 4, 5 to SWT.LEFT, SWT.RIGHT, SWT.CENTER; anything else to SWT.LEFT.
	 */
	public static int getHorizontalAlign(int halign){
							
		switch (halign) {
			case 3 :
				return SWT.LEFT;
			case 4 :
				return SWT.RIGHT;
			case 5 :
				return SWT.CENTER;
			default :
				return SWT.LEFT;
		}
	}

}
