/*
 * Stand-in for the host's panel library (beans), written for this project: only the members it calls.
 */
package com.miranda.icontrol.beans;

/**
 * Hands the values and infos of one key to its listener, under that key.
 */
public class GenericProxyProcessor implements ProxyProcessorListener {

	private final String key;
	private final ProxyProcessorListener listener;

	public GenericProxyProcessor(String key, ProxyProcessorListener listener) {
		this.key = key;
		this.listener = listener;
	}

	@Override
	public void newVal(String boundKey, Object val) {
		listener.newVal(key, val);
	}

	@Override
	public void newInfo(String boundKey, Object val) {
		listener.newInfo(key, val);
	}
}
