/*
 * Stand-in for the host's panel library (service types), written for this project: only the members it calls.
 */
package com.miranda.icontrol.service;

/**
 * The choice list of a key, published under that key's info key.
 */
public class MTChoiceInfo {

	public String key;
	public MTChoice[] choices = new MTChoice[0];

	public MTChoiceInfo(String key) {
		this.key = key;
	}
}
