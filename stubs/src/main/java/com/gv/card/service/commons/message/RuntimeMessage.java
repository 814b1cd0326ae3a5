/*
 * Stand-in for the host's card-service framework, written for this project: only the members it calls.
 */
package com.gv.card.service.commons.message;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keys and their values, set together.
 */
public class RuntimeMessage {

	private final Map<String, Object> parameters = new LinkedHashMap<>();

	public RuntimeMessage() {
	}

	public RuntimeMessage(String key, Object value) {
		addParameter(key, value);
	}

	public void addParameter(String key, Object value) {
		parameters.put(key, value);
	}

	public Map<String, Object> getParameters() {
		return Collections.unmodifiableMap(parameters);
	}

	public String getStringParameter(String key) {
		Object value = parameters.get(key);
		return value == null ? null : value.toString();
	}
}
