/*
 * Builds the task editor page for the "ralrorio" connector kind. While describing parts, the page
 * asks the client for an edit context: an existing item, a new item, or a new child item. It lets
 * the client refresh the task data's options from that context. If a form comes back, a form-based
 * attributes part replaces the default one, and the people part is swapped for the connector's
 * own. fillToolBar adds copy, move and change-status actions only when attribute "12" is
 * non-empty, plus a private/public toggle that follows "ralrorio.private". A failure to get the
 * form is logged and shown as an editor message whose link opens displayStatus.
 */
package com.ralrorio.mylyn.ui.editor;

import com.ralrorio.mylyn.core.RalroRioClient;
import com.ralrorio.mylyn.core.RalroRioClientException;
import com.ralrorio.mylyn.core.RalroRioClientManager;
import com.ralrorio.mylyn.core.RalroRioCorePlugin;
import com.ralrorio.mylyn.ui.actions.ChangeStatusAction;
import com.ralrorio.mylyn.ui.actions.CopyItemAction;
import com.ralrorio.mylyn.ui.actions.MoveItemAction;
import com.ralrorio.mylyn.ui.wizard.RalroRioImages;
import com.ralrorio.track.ws.beans.WSEditItemContextBean;
import com.ralrorio.track.ws.beans.WSFormBean;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.mylyn.commons.core.StatusHandler;
import org.eclipse.mylyn.tasks.core.RepositoryStatus;
import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.core.data.TaskData;
import org.eclipse.mylyn.tasks.ui.editors.AbstractTaskEditorPage;
import org.eclipse.mylyn.tasks.ui.editors.AbstractTaskEditorPart;
import org.eclipse.mylyn.tasks.ui.editors.AttributeEditorFactory;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditor;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditorPartDescriptor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;

/**
 * Task editor page for Track+ tasks.
 * 
 */
@SuppressWarnings("restriction")
public class RalroRioTaskEditorPage extends AbstractTaskEditorPage {

    /**
     * Created once in createParts and reused when createParts runs again, so the toolkit keeps the
     * same engine for this page.
     */
    private RalroRioRenderingEngine renderingEngine;

    /**
     * Built in fillToolBar; changePrivateItem updates its tooltip and icon, so fillToolBar must
     * have run before the toggle can fire.
     */
    private Action privateAction;

    public RalroRioTaskEditorPage(TaskEditor editor) {
        super(editor, "ralrorio");
    }

    /**
     * Calls getForm on every invocation, which means a client round trip each time. A null form
     * keeps the default attributes part; for example, after a client error only the people part is
     * swapped.
     */
    @Override
    protected Set<TaskEditorPartDescriptor> createPartDescriptors() {
        Set<TaskEditorPartDescriptor> descriptors = super
                .createPartDescriptors();
        final WSFormBean form = getForm();
        // An explicit iterator is used so entries can be removed during the loop through it.remove
        // without breaking the iteration.
        Iterator<TaskEditorPartDescriptor> it = descriptors.iterator();
        while (it.hasNext()) {
            TaskEditorPartDescriptor taskEditorPartDescriptor = it.next();
            if (taskEditorPartDescriptor.getId()
                    .equals("org.eclipse.mylyn.tasks.ui.editors.parts.people")) {
                // Any inherited people part is dropped here, so the connector's own people part
                // added below is the only one.
                it.remove();
            }
            // the default attributes part is replaced by the form based one below
            if (form != null
                    && taskEditorPartDescriptor.getId()
                            .equals("org.eclipse.mylyn.tasks.ui.editors.parts.attributes")) {
                it.remove();
            }
        }
        // The form is declared final above so this anonymous descriptor can capture it; createPart
        // runs later, when the editor builds its parts.
        if (form != null) {
            descriptors.add(new TaskEditorPartDescriptor(
                    "org.eclipse.mylyn.tasks.ui.editors.parts.attributes") { //$NON-NLS-1$
                public AbstractTaskEditorPart createPart() {
                    return new RalroRioAttributesPart(form);
                }
            }.setPath("attributes")); //$NON-NLS-1$
        }
        // add the people part to the end
        descriptors.add(new TaskEditorPartDescriptor(
                "org.eclipse.mylyn.tasks.ui.editors.parts.people") { //$NON-NLS-1$
            public AbstractTaskEditorPart createPart() {
                return new RalroRioPeoplePart();
            }
        }.setPath("people")); //$NON-NLS-1$

        return descriptors;
    }

    @Override
    public void fillToolBar(final IToolBarManager toolBarManager) {

        super.fillToolBar(toolBarManager);

        // Attribute "12" decides whether the item already exists. A null or empty value means a
        // new item, which gets only the private toggle.
        final TaskData taskData = getModel().getTaskData();
        final TaskAttribute attrIssueNo = taskData.getRoot().getAttribute(
                "12");
        // do not offer these actions for new items
        if (attrIssueNo != null && attrIssueNo.getValue() != null
                && attrIssueNo.getValue().length() > 0) {
            // add the copy to action
            CopyItemAction copyItemAction = new CopyItemAction(getModel()
                    .getTaskRepository(), taskData.getTaskId());
            // The copy action gets repository and task id through its constructor, while the move
            // and change-status actions below are set up through setters before they are added.
            toolBarManager.add(copyItemAction);

            // add the move to action
            MoveItemAction moveItemAction = new MoveItemAction();
            moveItemAction.setTaskRepository(getTaskRepository());
            moveItemAction.setItemID(taskData.getTaskId());
            moveItemAction.setTaskEditor(getTaskEditor());
            // Move and change-status both receive the editor and the managed form's toolkit, in
            // addition to repository and item id.
            moveItemAction.setFormToolkit(getManagedForm().getToolkit());

            toolBarManager.add(moveItemAction);

            final ChangeStatusAction changeStatusAction = new ChangeStatusAction();
            changeStatusAction.setTaskEditor(getTaskEditor());
            changeStatusAction.setFormToolkit(getManagedForm().getToolkit());
            changeStatusAction.setTaskRepository(getTaskRepository());
            changeStatusAction.setItemID(taskData.getTaskId());

            toolBarManager.add(changeStatusAction);
        }
        // add a new menu item for private items.
        privateAction = new Action() {
            @Override
            public void run() {
                changePrivateItem();
            }
        };
        // Any value other than "true", ignoring case, counts as public. For example, "TRUE" shows
        // "Set public" with the unlock icon, while "no" or "" shows "Set private" with the lock
        // icon.
        String privateItem = getModel().getTaskData().getRoot().getAttribute(
                "ralrorio.private").getValue();
        if ("true".equalsIgnoreCase(privateItem)) {
            privateAction.setToolTipText("Set public");
            privateAction.setImageDescriptor(RalroRioImages.UNLOCK);
        } else {
            privateAction.setToolTipText("Set private");
            privateAction.setImageDescriptor(RalroRioImages.LOCK);
        }
        privateAction.setId("private");
        toolBarManager.add(privateAction);
    }

    /**
     * Flips "ralrorio.private" between "true" and "false" and keeps the toolbar action in step.
     * Any value other than "true" (ignoring case) counts as public, so it becomes "true".
     */
    private void changePrivateItem() {
        boolean privateItem = "true".equalsIgnoreCase(getModel()
                .getTaskData()
                .getRoot()
                .getAttribute("ralrorio.private").getValue());
        if (privateItem) {
            getModel().getTaskData().getRoot().getAttribute(
                    "ralrorio.private").setValue("false");
            privateAction.setToolTipText("Set private");
            privateAction.setImageDescriptor(RalroRioImages.LOCK);
        } else {
            getModel().getTaskData().getRoot().getAttribute(
                    "ralrorio.private").setValue("true");
            privateAction.setToolTipText("Set public");
            privateAction.setImageDescriptor(RalroRioImages.UNLOCK);
        }
        // The value is set directly on the attribute, so the model is told separately; this
        // notifies its listeners and records the attribute as changed.
        getModel().attributeChanged(getModel().getTaskData().getRoot().getAttribute("ralrorio.private"));
    }

    /**
     * The rendering engine must be on the toolkit before super.createParts builds the parts and
     * their attribute editors.
     */
    @Override
    protected void createParts() {
        if (renderingEngine == null) {
            renderingEngine = new RalroRioRenderingEngine();
        }
        getAttributeEditorToolkit().setRenderingEngine(renderingEngine);
        super.createParts();
    }

    @Override
    protected AttributeEditorFactory createAttributeEditorFactory() {
        // Attribute editors for every part come from this connector factory, built with the page's
        // model and repository.
        return new RalroRioAttributeEditorFactory(getModel(),
                getTaskRepository());
    }

    /**
     * Returns the client's form, or null when the client call fails. For an existing item it uses
     * getEditItemContext(itemID). For a new item, a non-empty attribute "16" selects
     * getNewItemChildContext with that parent; otherwise getNewItemContext is used. Example:
     * itemID "" and "16" absent leads to getNewItemContext(projectID, issueTypeID).
     */
    private WSFormBean getForm() {
        WSFormBean formBean = null;
        try {
            RalroRioClient ralroRioClient = RalroRioClientManager
                    .getInstance().getClient(getTaskRepository());
            WSEditItemContextBean editItemContextBean = null;
            String itemID = getModel().getTaskData().getTaskId();
            // Project and issue type come from attributes "1" and "2"; they are only passed on for
            // new items.
            String projectID = getModel().getTaskData().getRoot()
                    .getAttribute("1")
                    .getValue();
            String issueTypeID = getModel()
                    .getTaskData()
                    .getRoot()
                    .getAttribute(
                            "2")
                    .getValue();
            // Trimming means an id made only of spaces is treated as a new task.
            if (itemID == null || itemID.trim().length() == 0) {
                // it is a new task
                String parentID = getModel().getTaskData().getRoot()
                        .getAttribute("16") == null ? null
                        : getModel()
                                .getTaskData()
                                .getRoot()
                                .getAttribute(
                                        "16")
                                .getValue();
                if (parentID == null || parentID.length() == 0) {
                    editItemContextBean = ralroRioClient.getNewItemContext(
                            projectID, issueTypeID);
                } else {
                    editItemContextBean = ralroRioClient
                            .getNewItemChildContext(projectID, issueTypeID,
                                    parentID);
                }
            } else {
                editItemContextBean = ralroRioClient
                        .getEditItemContext(itemID);
            }
            // Options in the task data are refreshed from the context before the form is returned,
            // so attribute editors created afterwards see the updated options.
            ralroRioClient.updateTaskDataOptions(getModel().getTaskData(),
                    editItemContextBean);
            formBean = editItemContextBean.getForm();
        } catch (final RalroRioClientException e) {
            final IStatus status = RalroRioCorePlugin.toStatus(
                    getTaskRepository(), e);
            RalroRioCorePlugin.log(status);
            getTaskEditor().setMessage("Error obtaining the edit form",
                    IMessageProvider.ERROR, new HyperlinkAdapter() {
                        public void linkActivated(HyperlinkEvent e) {
                            // The shell is looked up when the link is clicked, not when the
                            // message is set, so the dialog opens over whatever shell is active at
                            // that moment.
                            displayStatus(PlatformUI.getWorkbench()
                                    .getDisplay().getActiveShell(),
                                    "Failed to obtain form", status);
                        }
                    });
        }
        return formBean;
    }

    /**
     * Display a status in a message dialog whose kind depends on the
     * severity of the status.
     * 
     * @param shell
     *                the parent shell
     * @param title
     *                the main title for the dialog
     * @param status
     *                the status to be displayed
     */
    public static void displayStatus(Shell shell, String title, IStatus status) {

        // An internal error goes to StatusHandler.fail instead of a dialog.
        if (status.getCode() == RepositoryStatus.ERROR_INTERNAL) {
            StatusHandler.fail(status);
        } else {
            // CANCEL is shown like INFO. Every other severity, including ERROR and OK, falls
            // through to the error dialog.
            switch (status.getSeverity()) {
            case IStatus.INFO:
            case IStatus.CANCEL:
                createDialog(shell, title, status.getMessage(),
                        MessageDialog.INFORMATION).open();
                break;
            case IStatus.WARNING:
                createDialog(shell, title, status.getMessage(),
                        MessageDialog.WARNING).open();
                break;
            default:
                createDialog(shell, title, status.getMessage(),
                        MessageDialog.ERROR).open();
                break;
            }
        }
    }
    
    private static MessageDialog createDialog(Shell shell, String title,
            String message, int kind) {
        // No title image, a single OK button, and index 0 makes that button the default.
        return new MessageDialog(shell, title, null, message, kind,
                new String[] { IDialogConstants.OK_LABEL }, 0);
    }
}
