/*
 * Stand-in for the host's panel library (service types), written for this project: only the members it calls.
 */
package com.miranda.icontrol.service;

import java.rmi.RemoteException;
import java.util.function.BiConsumer;

/**
 * What a panel holds of its service: the current value of a key, every change of a key, and the
 * commands it sends, such as setParameter(key, "SET", value).
 */
public interface MTServiceProxy {

	Object getParameter(String key);

	void setParameter(String key, String command, Object value) throws RemoteException;

	void addChangeListener(BiConsumer<String, Object> listener);

	void removeChangeListener(BiConsumer<String, Object> listener);
}
