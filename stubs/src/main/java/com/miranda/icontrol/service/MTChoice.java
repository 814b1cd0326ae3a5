/*
 * Stand-in for the host's panel library (service types), written for this project: only the members it calls.
 */
package com.miranda.icontrol.service;

/**
 * One entry of a choice list: the value, whether it may be chosen, and the label shown.
 */
public class MTChoice {

	private final String value;
	private final boolean enabled;
	private final String friendlyLabel;

	public MTChoice(String value, boolean enabled, String friendlyLabel) {
		this.value = value;
		this.enabled = enabled;
		this.friendlyLabel = friendlyLabel;
	}

	public String getFriendlyLabel() {
		return friendlyLabel;
	}
}
