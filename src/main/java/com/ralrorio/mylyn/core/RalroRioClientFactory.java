package com.ralrorio.mylyn.core;

import org.eclipse.mylyn.tasks.core.TaskRepository;

/**
 * Creates web service clients.
 */
public class RalroRioClientFactory {

	/**
	 * A client for the service at the given URL with the given credentials. The user's person id and
	 * name are kept on the given repository once the client has logged in.
	 */
	public static RalroRioClient createClient(TaskRepository repository, String url, String user, String password) {
		return new RalroRioClient(repository, url, user, password);
	}
}
