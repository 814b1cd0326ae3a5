/*
 * Stand-in for the host's card-service framework (service publishing), written for this project: only
 * the members it calls.
 */
package com.gv.card.service.jini.provider.api;

import com.gv.card.service.jini.provider.api.utils.JiniHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The lookup: keeps the published services and tells its listeners when one comes or goes.
 */
public class JiniServiceProvider {

	public interface ServiceListener {

		void serviceAdded(JiniHandler service);

		void serviceRemoved(JiniHandler service);
	}

	private final List<JiniHandler> services = new CopyOnWriteArrayList<>();
	private final List<ServiceListener> listeners = new CopyOnWriteArrayList<>();

	public void publish(JiniHandler service) {
		services.add(service);
		for (ServiceListener listener : listeners) {
			listener.serviceAdded(service);
		}
	}

	public void withdraw(JiniHandler service) {
		if (services.remove(service)) {
			for (ServiceListener listener : listeners) {
				listener.serviceRemoved(service);
			}
		}
	}

	public List<JiniHandler> getServices() {
		return new ArrayList<>(services);
	}

	public void addServiceListener(ServiceListener listener) {
		listeners.add(listener);
	}
}
