/*
 * Stand-in for the host's topology service and the frame devices it commands, written for this project:
 * only the members it calls. The launcher fills it from a frame file and from device reports.
 */
package com.gv.card.service.topology.mvvm.viewmodel;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * A frame: its id, name, cards and capacities.
 */
public class GvNodeViewModel {

	private final ObservableList<GvNodeCardViewModel> cards = FXCollections.observableArrayList();
	private final StringProperty id = new SimpleStringProperty();
	private final StringProperty name = new SimpleStringProperty();
	private final StringProperty inputCapacity = new SimpleStringProperty();
	private final StringProperty outputCapacity = new SimpleStringProperty();
	private final StringProperty nodeInputVideoCapacity = new SimpleStringProperty();
	private final StringProperty nodeInputAudioCapacity = new SimpleStringProperty();
	private final StringProperty nodeInputAncCapacity = new SimpleStringProperty();
	private final StringProperty nodeOutputVideoCapacity = new SimpleStringProperty();
	private final StringProperty nodeOutputAudioCapacity = new SimpleStringProperty();
	private final StringProperty nodeOutputAncCapacity = new SimpleStringProperty();

	public ObservableList<GvNodeCardViewModel> cardsProperty() {
		return cards;
	}

	public StringProperty idProperty() {
		return id;
	}

	public StringProperty nameProperty() {
		return name;
	}

	public StringProperty inputCapacityProperty() {
		return inputCapacity;
	}

	public StringProperty outputCapacityProperty() {
		return outputCapacity;
	}

	public StringProperty nodeInputVideoCapacityProperty() {
		return nodeInputVideoCapacity;
	}

	public StringProperty nodeInputAudioCapacityProperty() {
		return nodeInputAudioCapacity;
	}

	public StringProperty nodeInputAncCapacityProperty() {
		return nodeInputAncCapacity;
	}

	public StringProperty nodeOutputVideoCapacityProperty() {
		return nodeOutputVideoCapacity;
	}

	public StringProperty nodeOutputAudioCapacityProperty() {
		return nodeOutputAudioCapacity;
	}

	public StringProperty nodeOutputAncCapacityProperty() {
		return nodeOutputAncCapacity;
	}
}
