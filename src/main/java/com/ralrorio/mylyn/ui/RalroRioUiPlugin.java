/*
 * Bundle activator that keeps a static handle to itself and, while the bundle runs, registers the
 * shared client manager as a repository-manager listener. start adds the listener after
 * super.start; stop clears the handle and then removes the same singleton, so getDefault returns
 * null after stop.
 */
package com.ralrorio.mylyn.ui;

import com.ralrorio.mylyn.core.RalroRioClientManager;

import org.eclipse.mylyn.tasks.ui.TasksUi;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class RalroRioUiPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ralrorio.mylyn.ralrorio.ui";
	
	private static RalroRioUiPlugin INSTANCE;

	public static final String REPOSITORY_KIND = "ralrorio";
	
	public static final String TRACK_PLUS_CLIENT_LABEL = "TRACK_PLUS (supports 3.5.1 and later)";
	public static final String TITLE_MESSAGE_DIALOG = "Mylyn TRACK_PLUS Client";

	public RalroRioUiPlugin() {
		// The handle is set in the constructor rather than in start, so getDefault works as soon
		// as the framework creates the activator.
		RalroRioUiPlugin.INSTANCE = this;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		TasksUi.getRepositoryManager().addListener(RalroRioClientManager.getInstance());
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		INSTANCE = null;
		TasksUi.getRepositoryManager().removeListener(RalroRioClientManager.getInstance());
	}
	
	public static RalroRioUiPlugin getDefault() {
		return INSTANCE;
	}
}
