/*
 * Stand-in for the host's card-service framework, written for this project: only the members it calls.
 */
package com.gv.card.service.tracker.api.state.client;

import com.gv.card.service.commons.message.RuntimeMessage;
import com.gv.card.service.tracker.api.state.StateTracker;
import com.gv.card.service.tracker.api.state.UnitOfWork;

import java.util.Collection;
import java.util.Collections;

/**
 * One observer's access to its tracker.
 */
public class StateHandler {

	/**
	 * ON_CHANGE pushes a key only when its value changes, FORCE_SET on every set.
	 */
	public enum PushStrategyType {
		ON_CHANGE, FORCE_SET
	}

	private final StateTracker tracker;
	private final StateObserver observer;

	public StateHandler(StateTracker tracker, StateObserver observer) {
		this.tracker = tracker;
		this.observer = observer;
	}

	public void requestOwnership(UnitOfWork unit) {
		requestOwnership(Collections.singleton(unit), PushStrategyType.ON_CHANGE);
	}

	public void requestOwnership(Collection<UnitOfWork> units, PushStrategyType strategy) {
		for (UnitOfWork unit : units) {
			tracker.own(observer, unit, strategy == PushStrategyType.FORCE_SET);
		}
	}

	public void set(RuntimeMessage message) {
		tracker.set(message);
	}

	public Object get(String key) {
		return tracker.get(key);
	}

	public void addInterest(UnitOfWork unit) {
		tracker.addInterest(observer, unit);
	}
}
