/*
 * Stand-in for the host's panel library (service types), written for this project: only the members it calls.
 */
package com.miranda.icontrol.service;

/**
 * One status: its value, its level and the text shown.
 */
public class MTStatus {

	private final String value;
	private final int level;
	private final String text;

	public MTStatus(String value, int level, String text) {
		this.value = value;
		this.level = level;
		this.text = text;
	}
}
