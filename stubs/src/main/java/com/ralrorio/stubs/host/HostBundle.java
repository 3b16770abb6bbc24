/*
 * Stand-in for the host (Eclipse with Mylyn Tasks UI): the OSGi bundle of the plug-in and its
 * context, so that the plug-in can be started outside OSGi.
 */
package com.ralrorio.stubs.host;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public final class HostBundle {

	public static final String SYMBOLIC_NAME = "com.ralrorio.mylyn.ralrorio.ui";

	private HostBundle() {
	}

	/**
	 * Answers the context to start the plug-in with. Its bundle is active, has the plug-in's symbolic
	 * name and finds its entries (e.g. "/icons/") on the classpath; listeners are ignored.
	 */
	public static BundleContext createContext() {
		Bundle bundle = StandIns.proxy(Bundle.class, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getEntry":
				return HostBundle.class.getResource((String) args[0]);
			case "getSymbolicName":
				return SYMBOLIC_NAME;
			case "getState":
				return Bundle.ACTIVE;
			default:
				return null;
			}
		});
		return StandIns.proxy(BundleContext.class, (proxy, method, args) -> method.getName().equals("getBundle")
				&& method.getParameterCount() == 0 ? bundle : null);
	}
}
