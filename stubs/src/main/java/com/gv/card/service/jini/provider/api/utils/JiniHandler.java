/*
 * Stand-in for the host's card-service framework (service publishing), written for this project: only
 * the members it calls.
 */
package com.gv.card.service.jini.provider.api.utils;

import com.gv.card.service.commons.service.attribute.ServiceAttributes;
import com.gv.card.service.jini.provider.api.JiniServiceProvider;
import com.gv.card.service.tracker.api.state.StateTracker;
import com.gv.card.service.tracker.api.state.StateTrackerDispatcherInterceptor;
import com.miranda.icontrol.service.MTServiceProxy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import org.apache.log4j.Logger;

/**
 * Publishes a service under its attributes with a proxy over its tracker, and withdraws it.
 */
public class JiniHandler {

	private static final Logger log = Logger.getLogger(JiniHandler.class);

	private final JiniServiceProvider provider;
	private final StateTracker tracker;
	private final StateTrackerDispatcherInterceptor interceptor;
	private final ServiceAttributes attributes;
	private final List<BiConsumer<String, Object>> proxyListeners = new CopyOnWriteArrayList<>();

	/**
	 * What the host's panels use: current values, every change, and commands turned into requests.
	 */
	private final MTServiceProxy proxy = new MTServiceProxy() {

		@Override
		public Object getParameter(String key) {
			return tracker.get(key);
		}

		@Override
		public void setParameter(String key, String command, Object value) {
			interceptor.dispatch(key, command, value);
		}

		@Override
		public void addChangeListener(BiConsumer<String, Object> listener) {
			proxyListeners.add(listener);
			tracker.addChangeListener(listener);
		}

		@Override
		public void removeChangeListener(BiConsumer<String, Object> listener) {
			proxyListeners.remove(listener);
			tracker.removeChangeListener(listener);
		}
	};

	public JiniHandler(JiniServiceProvider provider, StateTracker tracker, StateTrackerDispatcherInterceptor interceptor,
			ServiceAttributes attributes) {
		this.provider = provider;
		this.tracker = tracker;
		this.interceptor = interceptor;
		this.attributes = attributes;
	}

	public ServiceAttributes getAttributes() {
		return attributes;
	}

	public MTServiceProxy getProxy() {
		return proxy;
	}

	public void preInit() {
		log.debug("[preInit] " + attributes.getId());
	}

	public void init() {
		provider.publish(this);
	}

	public void postInit() {
		log.info("[postInit] published " + attributes.getId());
	}

	public void preTerminate() {
		log.debug("[preTerminate] " + attributes.getId());
	}

	public void terminate() {
		provider.withdraw(this);
	}

	/**
	 * Panels still open on the withdrawn service hear no more changes.
	 */
	public void postTerminate() {
		for (BiConsumer<String, Object> listener : proxyListeners) {
			proxy.removeChangeListener(listener);
		}
		log.info("[postTerminate] withdrawn " + attributes.getId());
	}
}
