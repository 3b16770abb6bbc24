package com.ralrorio.mylyn.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.mylyn.commons.net.AuthenticationCredentials;
import org.eclipse.mylyn.commons.net.AuthenticationType;
import org.eclipse.mylyn.tasks.core.IRepositoryListener;
import org.eclipse.mylyn.tasks.core.TaskRepository;

/**
 * Keeps one client per repository URL. As a repository listener it drops the client of a
 * repository whose settings or URL change or which is removed, so the next call builds a new one.
 */
public class RalroRioClientManager implements IRepositoryListener {

	private static final RalroRioClientManager INSTANCE = new RalroRioClientManager();

	private final Map<String, RalroRioClient> clients = new HashMap<String, RalroRioClient>();

	public static RalroRioClientManager getInstance() {
		return INSTANCE;
	}

	public synchronized RalroRioClient getClient(TaskRepository repository) {
		RalroRioClient client = clients.get(repository.getRepositoryUrl());
		if (client == null) {
			AuthenticationCredentials credentials = repository.getCredentials(AuthenticationType.REPOSITORY);
			client = RalroRioClientFactory.createClient(repository, repository.getRepositoryUrl(),
					credentials == null ? "" : credentials.getUserName(),
					credentials == null ? "" : credentials.getPassword());
			clients.put(repository.getRepositoryUrl(), client);
		}
		return client;
	}

	public void repositoryAdded(TaskRepository repository) {
	}

	public synchronized void repositoryRemoved(TaskRepository repository) {
		clients.remove(repository.getRepositoryUrl());
	}

	public synchronized void repositorySettingsChanged(TaskRepository repository) {
		clients.remove(repository.getRepositoryUrl());
	}

	public synchronized void repositoryUrlChanged(TaskRepository repository, String oldUrl) {
		clients.remove(oldUrl);
	}
}
