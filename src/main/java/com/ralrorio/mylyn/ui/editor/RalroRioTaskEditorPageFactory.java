package com.ralrorio.mylyn.ui.editor;

import com.ralrorio.mylyn.ui.wizard.RalroRioImages;

import org.eclipse.mylyn.tasks.ui.TasksUiUtil;
import org.eclipse.mylyn.tasks.ui.editors.AbstractTaskEditorPageFactory;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditor;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditorInput;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.forms.editor.FormPage;

/**
 * Return the appropriate editor for editing a <code>TaskData</code>
 * 
 */
public class RalroRioTaskEditorPageFactory extends
        AbstractTaskEditorPageFactory {

    // Created once, on the first call of getPageImage, and reused after.
    private Image pageImage;

    @Override
    public boolean canCreatePageFor(TaskEditorInput input) {
        // Also accepts an outgoing new task for this connector, whose own connector kind need not
        // be "ralrorio".
        if (input.getTask().getConnectorKind().equals(
                "ralrorio")) {
            return true;
        }

        if (TasksUiUtil.isOutgoingNewTask(input.getTask(),
                "ralrorio")) {
            return true;
        }

        return false;

    }

    @Override
    public FormPage createPage(TaskEditor parentEditor) {
        return new RalroRioTaskEditorPage(parentEditor);
    }

    @Override
    public String[] getConflictingIds(TaskEditorInput input) {
        // For such a task the Planning page is named as conflicting. For real "ralrorio" tasks
        // null means no conflicts.
        if (!input.getTask().getConnectorKind().equals(
                "ralrorio")) {
            return new String[] { "org.eclipse.mylyn.tasks.ui.pageFactory.Planning" };
        }
        return null;
    }

    public Image getPageImage() {
        if (pageImage == null) {
            pageImage = RalroRioImages.REPOSITORY_SMALL.createImage();
        }
        return pageImage;
    }

    public String getPageText() {
        return "Ralrorio";
    }

    public int getPriority() {
        return 30;
    }
}
