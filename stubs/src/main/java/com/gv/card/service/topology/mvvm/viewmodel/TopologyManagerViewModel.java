/*
 * Stand-in for the host's topology service and the frame devices it commands, written for this project:
 * only the members it calls. The launcher fills it from a frame file and from device reports.
 */
package com.gv.card.service.topology.mvvm.viewmodel;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class TopologyManagerViewModel {

	private final ObservableList<GvNodeViewModel> nodes = FXCollections.observableArrayList();

	public ObservableList<GvNodeViewModel> getNodes() {
		return nodes;
	}
}
