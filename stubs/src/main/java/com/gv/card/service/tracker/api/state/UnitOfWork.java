/*
 * Stand-in for the host's card-service framework, written for this project: only the members it calls.
 */
package com.gv.card.service.tracker.api.state;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * An id and the keys it covers; without keys it covers the key named by its id.
 */
public class UnitOfWork {

	private final String id;
	private final Set<String> keys;

	public UnitOfWork(String id) {
		this(id, Collections.singleton(id));
	}

	public UnitOfWork(String id, Collection<String> keys) {
		this.id = id;
		this.keys = new HashSet<>(keys);
	}

	public String getId() {
		return id;
	}

	public Set<String> getKeys() {
		return keys;
	}
}
