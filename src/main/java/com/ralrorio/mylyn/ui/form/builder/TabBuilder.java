package com.ralrorio.mylyn.ui.form.builder;

import com.ralrorio.mylyn.ui.form.FormContext;

import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * An interface that defines a method for createing a particular
 * tab of a form.
 *
 */

public interface TabBuilder {
    
    public String getTitle();
    
    /**
     * Implementations create the tab content as a child of tabContainer and attach it with
     * tab.setControl.
     */
    public void createTab(TabFolder tabContainer, TabItem tab,  FormContext formContext);
    
}
