/*
 * Runs as an iPOJO component, with one instance created at startup, that takes in the view-model
 * factory service. When the component becomes valid it builds and initializes a system view from
 * the factory's view model, and it disposes of that view on invalidation. The bind callback has to
 * come before validate, because validate reads the factory.
 */
package com.gv.card.service.topology.ui.internal.starter.osgi;

import com.gv.card.service.topology.mvvm.viewmodel.TopologyManagerViewModelFactory;
import com.gv.card.service.topology.ui.internal.TopologyManagerSystemView;

import org.apache.felix.ipojo.annotations.Bind;
import org.apache.felix.ipojo.annotations.Component;
import org.apache.felix.ipojo.annotations.Instantiate;
import org.apache.felix.ipojo.annotations.Invalidate;
import org.apache.felix.ipojo.annotations.Unbind;
import org.apache.felix.ipojo.annotations.Validate;
import org.apache.log4j.Logger;

@Component(name = "TopologyManagerUIStarter", immediate = true)
@Instantiate(name="GlobalTopologyManagerUIStarter")
public class TopologyManagerUiStarter {

	private static final Logger log = Logger
			.getLogger(TopologyManagerUiStarter.class);
	
	/**
	 * Set by the bind callback, cleared by unbind, and read only in validate.
	 */
	private TopologyManagerViewModelFactory factory;
	private TopologyManagerSystemView systemView;

	// *** *** SERVICE DE TOPOLOGY *** ***
	@Bind
	public void bindTopologyManagerViewModelFactory(TopologyManagerViewModelFactory service) {
		log.info("Injecting TopologyManagerViewModelFactory");
		this.factory = service;
	}

	@Unbind
	public void unbindTopologyManagerViewModelFactory(TopologyManagerViewModelFactory service) {
		log.info("Unbinding TopologyManagerViewModelFactory");
		this.factory = null;
	}


	// *** *** VALIDATE *** ***
	@Validate
	public void validate() {
		// Precondition: the factory has been bound, otherwise this dereference fails.
		systemView = new TopologyManagerSystemView(factory.getTopologyManagerViewModel());
		systemView.init();
	}

	// *** *** INVALIDATE *** ***
	@Invalidate
	public void invalidate() {
		// The null check lets invalidate run safely when no view exists, and clearing the field
		// lets a later validate build a fresh view.
		if (systemView != null) {
			systemView.dispose();
			systemView = null;
		}
	}
	
}
