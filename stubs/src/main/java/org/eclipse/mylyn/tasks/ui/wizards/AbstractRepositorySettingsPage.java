/*
 * Stand-in for the host (Eclipse with Mylyn Tasks UI): the wizard page with a repository's
 * settings (server URL, label, user name and password) and a button that validates them.
 */
package org.eclipse.mylyn.tasks.ui.wizards;

import java.lang.reflect.InvocationTargetException;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.mylyn.commons.net.AuthenticationCredentials;
import org.eclipse.mylyn.commons.net.AuthenticationType;
import org.eclipse.mylyn.internal.tasks.ui.TasksUiPlugin;
import org.eclipse.mylyn.tasks.core.RepositoryTemplate;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.ui.TasksUi;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public abstract class AbstractRepositorySettingsPage extends WizardPage implements ITaskRepositoryPage {

	/**
	 * The repository given at construction; may be null for a new one.
	 */
	protected TaskRepository repository;

	protected Combo serverUrlCombo;

	protected StringFieldEditor repositoryLabelEditor;

	private Text userNameText;

	private Text passwordText;

	public AbstractRepositorySettingsPage(String title, String description, TaskRepository taskRepository) {
		super(title);
		setTitle(title);
		setDescription(description);
		this.repository = taskRepository;
	}

	public abstract String getConnectorKind();

	protected abstract boolean isValidUrl(String url);

	/**
	 * Adds the connector's own controls below user name and password.
	 */
	protected abstract void createAdditionalControls(Composite parent);

	protected abstract Validator getValidator(TaskRepository repository);

	/**
	 * Called when a template was chosen in the URL combo.
	 */
	protected void repositoryTemplateSelected(RepositoryTemplate template) {
	}

	/**
	 * Server URL, label, user name, password, the connector's controls and the Validate Settings
	 * button; filled from the given repository.
	 */
	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		new Label(composite, SWT.NONE).setText("Server:");
		serverUrlCombo = new Combo(composite, SWT.DROP_DOWN);
		serverUrlCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		repositoryLabelEditor = new StringFieldEditor("label", "Label:", composite);
		userNameText = createText(composite, "User ID:", SWT.BORDER);
		passwordText = createText(composite, "Password:", SWT.BORDER | SWT.PASSWORD);
		if (repository != null) {
			serverUrlCombo.setText(repository.getRepositoryUrl());
			repositoryLabelEditor.setStringValue(repository.getRepositoryLabel());
			AuthenticationCredentials credentials = repository.getCredentials(AuthenticationType.REPOSITORY);
			if (credentials != null) {
				userNameText.setText(credentials.getUserName());
				passwordText.setText(credentials.getPassword());
			}
		}
		ModifyListener modifyListener = e -> getContainer().updateButtons();
		serverUrlCombo.addModifyListener(modifyListener);
		userNameText.addModifyListener(modifyListener);
		createAdditionalControls(composite);
		Button validateButton = new Button(composite, SWT.PUSH);
		validateButton.setText("Validate Settings");
		validateButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> validateSettings()));
		composite.setLayout(new GridLayout(2, false));
		setControl(composite);
	}

	private Text createText(Composite composite, String label, int style) {
		new Label(composite, SWT.NONE).setText(label);
		Text text = new Text(composite, style);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return text;
	}

	/**
	 * Offers the templates the host knows for the connector kind in the URL combo.
	 */
	protected void addRepositoryTemplatesToServerUrlCombo() {
		Set<RepositoryTemplate> templates = TasksUiPlugin.getDefault().getRepositoryTemplateManager()
				.getTemplates(getConnectorKind());
		templates.forEach(template -> serverUrlCombo.add(template.repositoryUrl));
		serverUrlCombo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> templates.stream()
				.filter(template -> template.repositoryUrl.equals(serverUrlCombo.getText())).findFirst()
				.ifPresent(this::repositoryTemplateSelected)));
	}

	public void setUrl(String url) {
		serverUrlCombo.setText(url);
	}

	/**
	 * Complete when the URL is valid and a user name is given.
	 */
	@Override
	public boolean isPageComplete() {
		return serverUrlCombo != null && isValidUrl(serverUrlCombo.getText()) && userNameText.getText().length() > 0;
	}

	/**
	 * Applies URL, label and credentials to the repository.
	 */
	@Override
	public void performFinish(TaskRepository repository) {
		repository.setRepositoryUrl(serverUrlCombo.getText());
		repository.setRepositoryLabel(repositoryLabelEditor.getStringValue());
		repository.setCredentials(AuthenticationType.REPOSITORY,
				new AuthenticationCredentials(userNameText.getText(), passwordText.getText()), true);
		TasksUi.getRepositoryManager().notifyRepositorySettingsChanged(repository);
	}

	/**
	 * Runs the connector's validator on a repository made from the fields and shows the outcome as
	 * the page message.
	 */
	private void validateSettings() {
		TaskRepository validatedRepository = new TaskRepository(getConnectorKind(), serverUrlCombo.getText());
		validatedRepository.setCredentials(AuthenticationType.REPOSITORY,
				new AuthenticationCredentials(userNameText.getText(), passwordText.getText()), false);
		final Validator validator = getValidator(validatedRepository);
		try {
			getContainer().run(true, false, monitor -> {
				try {
					validator.run(monitor);
				} catch (CoreException e) {
					throw new InvocationTargetException(e);
				}
			});
		} catch (InvocationTargetException e) {
			setMessage(null);
			setErrorMessage(e.getCause() instanceof CoreException
					? ((CoreException) e.getCause()).getStatus().getMessage()
					: String.valueOf(e.getCause()));
			return;
		} catch (InterruptedException e) {
			return;
		}
		if (validator.getStatus() != null && !validator.getStatus().isOK()) {
			setErrorMessage(validator.getStatus().getMessage());
		} else {
			setErrorMessage(null);
			setMessage("Repository is valid", IMessageProvider.INFORMATION);
		}
	}

	/*
	 * The page has no sections for anonymous login, encoding, time zone, HTTP authentication or
	 * proxy, so these settings are ignored.
	 */

	public void setNeedsAnonymousLogin(boolean needsAnonymousLogin) {
	}

	public void setNeedsEncoding(boolean needsEncoding) {
	}

	public void setNeedsTimeZone(boolean needsTimeZone) {
	}

	public void setNeedsHttpAuth(boolean needsHttpAuth) {
	}

	public void setNeedsProxy(boolean needsProxy) {
	}

	/**
	 * Checks the settings against the server.
	 */
	public abstract class Validator {

		private IStatus status;

		public abstract void run(IProgressMonitor monitor) throws CoreException;

		public IStatus getStatus() {
			return status;
		}

		public void setStatus(IStatus status) {
			this.status = status;
		}
	}
}
