package com.ralrorio.mylyn.ui.wizard;

import com.ralrorio.mylyn.core.RalroRioClient;
import com.ralrorio.mylyn.core.RalroRioClientException;
import com.ralrorio.mylyn.core.RalroRioClientFactory;
import com.ralrorio.mylyn.core.RalroRioCorePlugin;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.mylyn.commons.net.AuthenticationType;
import org.eclipse.mylyn.tasks.core.RepositoryTemplate;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.ui.wizards.AbstractRepositorySettingsPage;
import org.eclipse.swt.widgets.Composite;

public class RalroRioRepositorySettingsPage extends AbstractRepositorySettingsPage {

	private static final String TITLE = "Track+ setting";

	private static final String DESCRIPTION = "Example http://localhost:8080/track/services/RalrorioService";

	public RalroRioRepositorySettingsPage(TaskRepository taskRepository) {
		super(TITLE, DESCRIPTION, taskRepository);
		setNeedsAnonymousLogin(false);
		setNeedsEncoding(false);
		setNeedsTimeZone(false);
		setNeedsHttpAuth(false);
		setNeedsProxy(true);
		
	}
	
	@Override
	protected void repositoryTemplateSelected(RepositoryTemplate template) {
		// A chosen template fills in its label and URL. Both branches refresh the wizard buttons.
		if (template != null) {
			repositoryLabelEditor.setStringValue(template.label);
			setUrl(template.repositoryUrl);
			getContainer().updateButtons();
		} else {
			getContainer().updateButtons();
		}
	
	}

	@Override
	protected void createAdditionalControls(Composite parent) {
		addRepositoryTemplatesToServerUrlCombo();
	}

	@Override
	protected boolean isValidUrl(String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			try {
				new URL(url);
			} catch (MalformedURLException e) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	protected Validator getValidator(TaskRepository repository) {
		return new RalroRioValidator(repository);
	}

	/**
	 * Captures its inputs once at construction, so edits made later on the page are not seen by a
	 * validator that is already running.
	 */
	private class RalroRioValidator extends Validator {

		final String serverUrl;		
		final String username;

		final String password;
		
		private TaskRepository newRepository;

		public RalroRioValidator(TaskRepository repository) {
			super();
			this.serverUrl = repository.getUrl();
			this.username = repository.getUserName();
			// The password is taken from the repository-type credentials.
			this.password = repository.getCredentials(AuthenticationType.REPOSITORY).getPassword();
			this.newRepository = repository;
		}

		@Override
		public void run(IProgressMonitor monitor) throws CoreException {
			monitor.beginTask("Validating server settings", IProgressMonitor.UNKNOWN);
			try {

				connect(newRepository, serverUrl ,username,password);
			} catch (RalroRioClientException e) {
				// Client errors and all other exceptions both become a CoreException whose status
				// is built by the core plugin.
				throw new CoreException(RalroRioCorePlugin.toStatus(repository, e));
			} catch (Exception e) {
				throw new CoreException( RalroRioCorePlugin.toStatus(repository, e));
			} finally {
				monitor.done();
			}
		}
	}

	


	/**
	 * The client is created from the explicit URL and credentials, and validate signals failure by
	 * throwing RalroRioClientException.
	 */
	private void connect(TaskRepository taskRepository,String serverUrl, String username, String password)
		throws RalroRioClientException {
		RalroRioClient client = RalroRioClientFactory.createClient(taskRepository
				,serverUrl,username,password);
		client.validate();
		 
	}

	/**
	 * Identifies the connector this page configures.
	 */
	public String getConnectorKind() {
		return "ralrorio";
	}

}
