/*
 * Stand-in for the host's card-service framework, written for this project: only the members it calls.
 */
package com.gv.card.service.tracker.api;

import com.gv.card.service.tracker.api.state.StateTracker;

public class TrackerProvider {

	/**
	 * A new, empty tracker on each call.
	 */
	public StateTracker createStateTracker() {
		return new StateTracker();
	}
}
