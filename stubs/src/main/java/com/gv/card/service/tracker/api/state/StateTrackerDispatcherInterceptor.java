/*
 * Stand-in for the host's card-service framework, written for this project: only the members it calls.
 */
package com.gv.card.service.tracker.api.state;

import org.apache.log4j.Logger;

/**
 * Turns a client's command on a key into a request to the tracker; only SET is known.
 */
public class StateTrackerDispatcherInterceptor {

	private static final Logger log = Logger.getLogger(StateTrackerDispatcherInterceptor.class);

	private final StateRequester requester;

	public StateTrackerDispatcherInterceptor(StateRequester requester) {
		this.requester = requester;
	}

	public void dispatch(String key, String command, Object value) {
		if ("SET".equals(command)) {
			requester.request(key, value);
		} else {
			log.warn("[dispatch] unknown command " + command + " on " + key);
		}
	}
}
