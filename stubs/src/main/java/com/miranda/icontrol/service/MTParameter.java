/*
 * Stand-in for the host's panel library (service types), written for this project: only the members it calls.
 */
package com.miranda.icontrol.service;

/**
 * Wraps an info object with its type code; the panels receive the info unwrapped.
 */
public class MTParameter {

	private final Object info;
	private final int type;

	public MTParameter(Object info, int type) {
		this.info = info;
		this.type = type;
	}

	public Object getInfo() {
		return info;
	}
}
