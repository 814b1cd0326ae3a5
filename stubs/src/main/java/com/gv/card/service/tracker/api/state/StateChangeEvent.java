/*
 * Stand-in for the host's card-service framework, written for this project: only the members it calls.
 */
package com.gv.card.service.tracker.api.state;

import com.gv.card.service.commons.message.RuntimeMessage;

/**
 * What an observer is told: the id of the unit (or the requested key) and the values under it.
 */
public class StateChangeEvent {

	private final String id;
	private final RuntimeMessage state;

	public StateChangeEvent(String id, RuntimeMessage state) {
		this.id = id;
		this.state = state;
	}

	public String getId() {
		return id;
	}

	public RuntimeMessage getState() {
		return state;
	}
}
