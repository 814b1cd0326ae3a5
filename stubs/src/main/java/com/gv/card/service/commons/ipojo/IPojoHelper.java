/*
 * Stand-in for the host's card-service framework, written for this project: only the members it calls.
 */
package com.gv.card.service.commons.ipojo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The instances that the running host provides, one per type.
 */
public final class IPojoHelper {

	private static final Map<Class<?>, Object> instances = new ConcurrentHashMap<>();

	private IPojoHelper() {
	}

	/**
	 * Called by the host for each instance it provides.
	 */
	public static <T> void provide(Class<T> type, T instance) {
		instances.put(type, instance);
	}

	public static void withdraw(Class<?> type) {
		instances.remove(type);
	}

	public static <T> T getActiveInstance(Class<T> type) {
		Object instance = instances.get(type);
		if (instance == null) {
			throw new IllegalStateException("No active instance of " + type.getName());
		}
		return type.cast(instance);
	}
}
