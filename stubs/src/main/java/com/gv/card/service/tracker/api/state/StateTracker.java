/*
 * Stand-in for the host's card-service framework, written for this project: only the members it calls.
 */
package com.gv.card.service.tracker.api.state;

import com.gv.card.service.commons.message.RuntimeMessage;
import com.gv.card.service.tracker.api.state.client.StateHandler;
import com.gv.card.service.tracker.api.state.client.StateObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/**
 * The state of one node: key to value, shared by its observers. Owners are asked for requests on
 * their keys; observers with an interest hear every change of the keys it covers. Used from one
 * thread at a time (the Swing event thread in the host).
 */
public class StateTracker {

	private final Map<String, Object> state = new HashMap<>();
	private final Map<String, StateObserver> owners = new HashMap<>();
	private final Set<String> forceSetKeys = new HashSet<>();
	private final Map<StateObserver, List<UnitOfWork>> interests = new LinkedHashMap<>();
	private final List<BiConsumer<String, Object>> changeListeners = new CopyOnWriteArrayList<>();
	private final StateRequester requester = new StateRequester(this);

	public StateHandler registerStateObserver(StateObserver observer) {
		interests.put(observer, new ArrayList<UnitOfWork>());
		return new StateHandler(this, observer);
	}

	/**
	 * Drops the observer's ownerships and interests.
	 */
	public void unregisterStateObserver(StateObserver observer) {
		interests.remove(observer);
		for (String key : new ArrayList<>(owners.keySet())) {
			if (owners.get(key) == observer) {
				owners.remove(key);
				forceSetKeys.remove(key);
			}
		}
	}

	public void unregisterAllStateObservers() {
		interests.clear();
		owners.clear();
		forceSetKeys.clear();
	}

	public StateRequester getStateRequester() {
		return requester;
	}

	public Object get(String key) {
		return state.get(key);
	}

	public void own(StateObserver observer, UnitOfWork unit, boolean forceSet) {
		for (String key : unit.getKeys()) {
			owners.put(key, observer);
			if (forceSet) {
				forceSetKeys.add(key);
			}
		}
	}

	StateObserver getOwner(String key) {
		return owners.get(key);
	}

	public void addInterest(StateObserver observer, UnitOfWork unit) {
		interests.computeIfAbsent(observer, o -> new ArrayList<UnitOfWork>()).add(unit);
	}

	/**
	 * Stores all values of the message, then tells each interest covering a changed key and each
	 * change listener. A key changes when its value differs, or on every set when it is pushed
	 * with FORCE_SET.
	 */
	public void set(RuntimeMessage message) {
		List<String> changed = new ArrayList<>();
		for (Map.Entry<String, Object> entry : message.getParameters().entrySet()) {
			Object old = state.put(entry.getKey(), entry.getValue());
			if (forceSetKeys.contains(entry.getKey()) || !Objects.equals(old, entry.getValue())) {
				changed.add(entry.getKey());
			}
		}
		if (changed.isEmpty()) {
			return;
		}
		for (Map.Entry<StateObserver, List<UnitOfWork>> entry : new ArrayList<>(interests.entrySet())) {
			for (UnitOfWork unit : new ArrayList<>(entry.getValue())) {
				if (!Collections.disjoint(unit.getKeys(), changed)) {
					RuntimeMessage unitState = new RuntimeMessage();
					for (String key : unit.getKeys()) {
						unitState.addParameter(key, state.get(key));
					}
					entry.getKey().updated(new StateChangeEvent(unit.getId(), unitState));
				}
			}
		}
		for (String key : changed) {
			for (BiConsumer<String, Object> listener : changeListeners) {
				listener.accept(key, state.get(key));
			}
		}
	}

	public void addChangeListener(BiConsumer<String, Object> listener) {
		changeListeners.add(listener);
	}

	public void removeChangeListener(BiConsumer<String, Object> listener) {
		changeListeners.remove(listener);
	}
}
