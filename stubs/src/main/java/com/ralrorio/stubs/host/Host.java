/*
 * Stand-in for the host (Eclipse with Mylyn Tasks UI): the OSGi bundle of the plug-in and its
 * context, so that the plug-in can be started outside OSGi, and the proxies the host's interface
 * objects are made of.
 */
package com.ralrorio.stubs.host;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public final class Host {

	public static final String SYMBOLIC_NAME = "com.ralrorio.mylyn.ralrorio.ui";

	private Host() {
	}

	/**
	 * Answers the context to start the plug-in with. Its bundle is active, has the plug-in's symbolic
	 * name and finds its entries (e.g. "/icons/") on the classpath; listeners are ignored.
	 */
	public static BundleContext bundleContext() {
		Bundle bundle = proxy(Bundle.class, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getEntry":
				return Host.class.getResource((String) args[0]);
			case "getSymbolicName":
				return SYMBOLIC_NAME;
			case "getState":
				return Bundle.ACTIVE;
			default:
				return null;
			}
		});
		return proxy(BundleContext.class, (proxy, method, args) -> method.getName().equals("getBundle")
				&& method.getParameterCount() == 0 ? bundle : null);
	}

	/**
	 * Answers a proxy of the interface whose calls go to the handler. A call the handler answers with
	 * null gets null, false or 0, whatever the method returns; equals, hashCode and toString are those
	 * of the proxy itself.
	 */
	public static <T> T proxy(Class<T> type, InvocationHandler handler) {
		return type.cast(Proxy.newProxyInstance(Host.class.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "equals":
						return proxy == args[0];
					case "hashCode":
						return System.identityHashCode(proxy);
					case "toString":
						return type.getSimpleName() + " stand-in";
					default:
						Object answer = handler.invoke(proxy, method, args);
						Class<?> returnType = method.getReturnType();
						if (answer == null && returnType.isPrimitive() && returnType != void.class) {
							return Array.get(Array.newInstance(returnType, 1), 0);
						}
						return answer;
					}
				}));
	}
}
