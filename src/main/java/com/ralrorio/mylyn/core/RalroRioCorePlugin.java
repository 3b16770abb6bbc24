package com.ralrorio.mylyn.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.mylyn.commons.core.StatusHandler;
import org.eclipse.mylyn.tasks.core.RepositoryStatus;
import org.eclipse.mylyn.tasks.core.TaskRepository;

/**
 * Status and message helpers of the connector core.
 */
public class RalroRioCorePlugin {

	public static final String ID_PLUGIN = "com.ralrorio.mylyn.core";

	/**
	 * A client error becomes a repository error carrying the server's message; anything else is an
	 * internal error.
	 */
	public static IStatus toStatus(TaskRepository repository, Throwable e) {
		if (e instanceof RalroRioClientException) {
			return new RepositoryStatus(repository, IStatus.ERROR, ID_PLUGIN, RepositoryStatus.ERROR_REPOSITORY,
					getMessage((RalroRioClientException) e), e);
		}
		return RepositoryStatus.createInternalError(ID_PLUGIN, "Unexpected error: " + e.getMessage(), e);
	}

	public static void log(IStatus status) {
		StatusHandler.log(status);
	}

	public static String getMessage(RalroRioClientException e) {
		return e.getMessage() == null ? e.toString() : e.getMessage();
	}
}
