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
 * A device setting: its value and the choices it takes.
 */
public class ValueChoicesViewModel {

	private final StringProperty value = new SimpleStringProperty();
	private final ObservableList<String> choices = FXCollections.observableArrayList();

	public StringProperty valueProperty() {
		return value;
	}

	public ObservableList<String> choicesProperty() {
		return choices;
	}
}
