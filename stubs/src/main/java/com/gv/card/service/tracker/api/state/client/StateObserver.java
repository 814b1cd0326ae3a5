/*
 * Stand-in for the host's card-service framework, written for this project: only the members it calls.
 */
package com.gv.card.service.tracker.api.state.client;

import com.gv.card.service.tracker.api.state.StateChangeEvent;

public interface StateObserver {

	String getInfo();

	/**
	 * A key covered by one of the observer's interests changed; the event id is the unit's id.
	 */
	void updated(StateChangeEvent event);

	/**
	 * A client requested a value for a key the observer owns; the event id is the key.
	 */
	default void requested(StateChangeEvent event) {
	}
}
