/*
 * Stand-in for the host (Eclipse with Mylyn Tasks UI): helper that builds the host's interface
 * objects (workbench, OSGi bundle) as plain proxies.
 */
package com.ralrorio.stubs.host;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public final class StandIns {

	private StandIns() {
	}

	/**
	 * Answers a proxy of the interface whose calls go to the handler. A call the handler answers with
	 * null gets null, false or 0, whatever the method returns; equals, hashCode and toString are those
	 * of the proxy itself.
	 */
	public static <T> T proxy(Class<T> type, InvocationHandler handler) {
		return type.cast(Proxy.newProxyInstance(StandIns.class.getClassLoader(), new Class<?>[] { type },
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
