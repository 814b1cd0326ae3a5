/*
 * Stand-in for the host's card-service framework, written for this project: only the members it calls.
 */
package com.gv.card.service.commons.key;

public final class KeyUtils {

	private KeyUtils() {
	}

	public static String getInfoKey(String key) {
		return key + "_INFO";
	}
}
