/*
 * Stand-in for the host's panel library (beans), written for this project: only the members it calls.
 */
package com.miranda.icontrol.beans;

/**
 * Hears the value of a bound key and the info of its info key.
 */
public interface ProxyProcessorListener {

	void newVal(String key, Object val);

	void newInfo(String key, Object val);
}
