/*
 * Stand-in for the host's panel library (service types), written for this project: only the members it calls.
 */
package com.miranda.icontrol.service;

/**
 * The statuses of a key, published under that key's info key.
 */
public class MTStatusInfo {

	public String key;
	public MTStatus[] statuses;

	public MTStatusInfo(String key, MTStatus[] statuses) {
		this.key = key;
		this.statuses = statuses;
	}
}
