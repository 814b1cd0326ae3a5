package com.gv.card.service.topology.ui.internal;

import com.gv.card.service.topology.mvvm.viewmodel.GvNodeViewModel;
import com.gv.card.service.topology.mvvm.viewmodel.TopologyManagerViewModel;

import java.util.HashMap;
import java.util.Map;

import javafx.collections.ListChangeListener;

/**
 * Represents the class which is responsible for creating and disposing the
 * {@link GvNodeView} for each {@link GvNodeViewModel} in list from
 * {@link TopologyManagerViewModel}.
 * 
 *
 */
public class TopologyManagerSystemView {

	private final TopologyManagerViewModel viewModel;
	private final Map<String, GvNodeView> views;

	private ListChangeListener<GvNodeViewModel> nodesListener;

	public TopologyManagerSystemView(TopologyManagerViewModel viewModel) {
		this.views = new HashMap<>();
		this.viewModel = viewModel;
	}

	public void init() {
		nodesListener = change -> {
			while (change.next()) {

				// Removals are handled before additions, so a node removed and added again with
				// the same id gets a new view.
				for (GvNodeViewModel current : change.getRemoved()) {
					GvNodeView toRemoveView = views.remove(current.idProperty().get());
					if (toRemoveView != null) {
						toRemoveView.dispose();
					}
				}

				for (GvNodeViewModel current : change.getAddedSubList()) {
					add(current);
				}

			}
		};
		// Nodes already in the list get their views before the listener follows later changes.
		for (GvNodeViewModel current : viewModel.getNodes()) {
			add(current);
		}
		viewModel.getNodes().addListener(nodesListener);
	}

	private void add(GvNodeViewModel current) {
		// Keeps one view per id; an id that already has a view is not replaced.
		if (views.containsKey(current.idProperty().get())) {
			return;
		}

		GvNodeView newView = new GvNodeView(current);
		newView.init();
		views.put(current.idProperty().get(), newView);
	}

	public void dispose() {
		// The listener is removed first, so no view is created while the others are disposed.
		viewModel.getNodes().removeListener(nodesListener);
		for (GvNodeView current : views.values()) {
			current.dispose();
		}
		views.clear();
	}
	
}
