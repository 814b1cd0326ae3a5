/*
 * Stand-in for the host's topology service and the frame devices it commands, written for this project:
 * only the members it calls. The launcher fills it from a frame file and from device reports.
 */
package com.gv.card.service.topology.mvvm.viewmodel;

/**
 * The topology service, registered by the host.
 */
public class TopologyManagerViewModelFactory {

	private final TopologyManagerViewModel viewModel;

	public TopologyManagerViewModelFactory(TopologyManagerViewModel viewModel) {
		this.viewModel = viewModel;
	}

	public TopologyManagerViewModel getTopologyManagerViewModel() {
		return viewModel;
	}
}
