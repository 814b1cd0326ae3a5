/*
 * Stand-in for the host's card-service framework, written for this project: only the members it calls.
 */
package com.gv.card.service.tracker.api.state;

import com.gv.card.service.commons.message.RuntimeMessage;
import com.gv.card.service.tracker.api.state.client.StateObserver;

import org.apache.log4j.Logger;

/**
 * The tracker's entry for a client's request: it reaches the owner of the key.
 */
public class StateRequester {

	private static final Logger log = Logger.getLogger(StateRequester.class);

	private final StateTracker tracker;

	StateRequester(StateTracker tracker) {
		this.tracker = tracker;
	}

	public void request(String key, Object value) {
		StateObserver owner = tracker.getOwner(key);
		if (owner == null) {
			log.warn("[request] nobody owns " + key + ", request dropped");
			return;
		}
		owner.requested(new StateChangeEvent(key, new RuntimeMessage(key, value)));
	}
}
