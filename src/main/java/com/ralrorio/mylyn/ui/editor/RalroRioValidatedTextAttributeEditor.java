/*
 * Text attribute editor that writes each edit back to its task attribute only when an optional
 * Validator accepts it. Rejected text turns the field red and leaves the attribute unchanged.
 * Accepted text restores white, is stored through the attribute mapper, and is reported on the
 * ancestor that sits directly under the task data root. When the field loses focus it shows the
 * stored value again, so rejected text is discarded. Read-only attributes get a borderless
 * read-only field with no listeners.
 */
package com.ralrorio.mylyn.ui.editor;

import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.core.data.TaskDataModel;
import org.eclipse.mylyn.tasks.ui.editors.AbstractAttributeEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RalroRioValidatedTextAttributeEditor extends
        AbstractAttributeEditor {

    private Text text;
    /**
     * Null accepts every value; it only affects edits made after setValidator is called.
     */
    private Validator validator;

    protected Text getText() {
        return text;
    }

    public RalroRioValidatedTextAttributeEditor(TaskDataModel manager,
            TaskAttribute taskAttribute) {
        super(manager, taskAttribute);
    }

    @Override
    public void createControl(Composite parent, FormToolkit toolkit) {
        if (isReadOnly()) {
            text = new Text(parent, SWT.FLAT | SWT.READ_ONLY);
            text.setData(FormToolkit.KEY_DRAW_BORDER, Boolean.FALSE);
            text.setText(getValue());
        } else {
            text = toolkit.createText(parent, getValue(), SWT.FLAT);
            // Every modification goes through setValue, so validation runs on each keystroke, not
            // only when the field loses focus.
            text.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    RalroRioValidatedTextAttributeEditor.this
                            .setValue(text.getText());
                }
            });
            // on leaving the field show the last accepted value again
            text.addFocusListener(new FocusListener() {

                public void focusGained(FocusEvent e) {
                
                    
                }

                // Resetting the text fires the modify listener again, which re-validates and
                // rewrites the stored value before the background is forced back to white.
                public void focusLost(FocusEvent e) {
                    getText().setText(RalroRioValidatedTextAttributeEditor.this.getValue());
                    getText().setBackground(getText().getDisplay().getSystemColor(SWT.COLOR_WHITE));
                    
                }});
            
        }
        toolkit.adapt(text, false, false);
        setControl(text);

       
        
    }

    public String getValue() {
        return getAttributeMapper().getValue(getTaskAttribute());
    }
    
    public void setValidator(Validator validator) {
        this.validator = validator;
    }

    public void setValue(String text) {
        // For a rejected value the early return skips both the mapper write and attributeChanged,
        // so the model keeps its last accepted value.
        if (validator != null) {
            if (!validator.validate(text)) {
                getText().setBackground(
                        getText().getDisplay()
                                .getSystemColor(SWT.COLOR_RED));
                return;
            } else {
                getText().setBackground(
                        getText().getDisplay().getSystemColor(
                                SWT.COLOR_WHITE));
            }
        }
        getAttributeMapper().setValue(getTaskAttribute(), text);
        attributeChanged();
    }

    @Override
    protected void attributeChanged() {
        getModel().attributeChanged(getRootAttribute());
    }

    /**
     * Walks up parents until the parent is the task data root. Example: if C's parent is B and B's
     * parent is the root, C yields B; an attribute directly under the root yields itself.
     */
    private TaskAttribute getRootAttribute() {
        TaskAttribute attribute = getTaskAttribute();
        while (true) {
            if (attribute.getParentAttribute() == getModel().getTaskData()
                    .getRoot()) {
                break;
            }
            attribute = attribute.getParentAttribute();
        }
        return attribute;
    }

    /**
     * Returns true to accept the input, which then becomes the attribute's value; false marks the
     * field red.
     */
    public interface Validator {
        boolean validate(String input);
    }

}
