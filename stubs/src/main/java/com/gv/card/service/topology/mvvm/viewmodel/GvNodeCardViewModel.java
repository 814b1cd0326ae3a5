/*
 * Stand-in for the host's topology service and the frame devices it commands, written for this project:
 * only the members it calls. The launcher fills it from a frame file and from device reports.
 */
package com.gv.card.service.topology.mvvm.viewmodel;

import java.util.List;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.apache.log4j.Logger;

/**
 * A card in a slot of the frame. Its setters are commands to the simulated card: a value among the
 * setting's choices is taken and reported back through the value property, any other is refused.
 */
public class GvNodeCardViewModel {

	private static final Logger log = Logger.getLogger(GvNodeCardViewModel.class);

	private final IntegerProperty slotNumber = new SimpleIntegerProperty();
	private final StringProperty name = new SimpleStringProperty();
	private final StringProperty rearName = new SimpleStringProperty();
	private final IntegerProperty aggregationPortRxCapacity = new SimpleIntegerProperty();
	private final IntegerProperty aggregationPortTxCapacity = new SimpleIntegerProperty();
	private final ObjectProperty<ValueChoicesViewModel> enabledOptions = new SimpleObjectProperty<>();
	private final ObjectProperty<ValueChoicesViewModel> redundacyMode = new SimpleObjectProperty<>();
	private final ObjectProperty<ValueChoicesViewModel> maxStreamBitrateMode = new SimpleObjectProperty<>();
	private final ObjectProperty<ValueChoicesViewModel> streamFormat = new SimpleObjectProperty<>();
	private final ObjectProperty<ValueChoicesViewModel> audioProfile = new SimpleObjectProperty<>();
	private final ObjectProperty<ValueChoicesViewModel> rtpPayloadTypeVideo = new SimpleObjectProperty<>();
	private final ObjectProperty<ValueChoicesViewModel> rtpPayloadTypeAudio = new SimpleObjectProperty<>();
	private final ObjectProperty<ValueChoicesViewModel> rtpPayloadTypeMetadata = new SimpleObjectProperty<>();
	private final ObjectProperty<ValueChoicesViewModel> globalRxstreamFormat = new SimpleObjectProperty<>();
	private final ObjectProperty<ValueChoicesViewModel> globalRxstreamFormatMode = new SimpleObjectProperty<>();
	private final ObjectProperty<ValueChoicesViewModel> rxStreamFormatSelection = new SimpleObjectProperty<>();
	private final ObservableList<ValueChoicesViewModel> inputsToFabric = FXCollections.observableArrayList();
	private final ObservableList<ValueChoicesViewModel> outputsFromFabric = FXCollections.observableArrayList();
	private final ObservableList<ValueChoicesViewModel> rxStreamVideoFormat = FXCollections.observableArrayList();
	private final ObservableList<ValueChoicesViewModel> txStreamVideoFormat = FXCollections.observableArrayList();

	public IntegerProperty slotNumberProperty() {
		return slotNumber;
	}

	public StringProperty nameProperty() {
		return name;
	}

	public StringProperty rearNameProperty() {
		return rearName;
	}

	public IntegerProperty aggregationPortRxCapacityProperty() {
		return aggregationPortRxCapacity;
	}

	public IntegerProperty aggregationPortTxCapacityProperty() {
		return aggregationPortTxCapacity;
	}

	public ObjectProperty<ValueChoicesViewModel> enabledOptionsProperty() {
		return enabledOptions;
	}

	public ObjectProperty<ValueChoicesViewModel> redundacyModeProperty() {
		return redundacyMode;
	}

	public ObjectProperty<ValueChoicesViewModel> maxStreamBitrateModeProperty() {
		return maxStreamBitrateMode;
	}

	public ObjectProperty<ValueChoicesViewModel> streamFormatProperty() {
		return streamFormat;
	}

	public ObjectProperty<ValueChoicesViewModel> audioProfileProperty() {
		return audioProfile;
	}

	public ObjectProperty<ValueChoicesViewModel> rtpPayloadTypeVideoProperty() {
		return rtpPayloadTypeVideo;
	}

	public ObjectProperty<ValueChoicesViewModel> rtpPayloadTypeAudioProperty() {
		return rtpPayloadTypeAudio;
	}

	public ObjectProperty<ValueChoicesViewModel> rtpPayloadTypeMetadataProperty() {
		return rtpPayloadTypeMetadata;
	}

	public ObjectProperty<ValueChoicesViewModel> globalRxstreamFormatProperty() {
		return globalRxstreamFormat;
	}

	public ObjectProperty<ValueChoicesViewModel> globalRxstreamFormatModeProperty() {
		return globalRxstreamFormatMode;
	}

	public ObjectProperty<ValueChoicesViewModel> rxStreamFormatSelectionProperty() {
		return rxStreamFormatSelection;
	}

	public ObservableList<ValueChoicesViewModel> inputsToFabricProperty() {
		return inputsToFabric;
	}

	public ObservableList<ValueChoicesViewModel> outputsFromFabricProperty() {
		return outputsFromFabric;
	}

	public ObservableList<ValueChoicesViewModel> rxStreamVideoFormatProperty() {
		return rxStreamVideoFormat;
	}

	public ObservableList<ValueChoicesViewModel> txStreamVideoFormatProperty() {
		return txStreamVideoFormat;
	}

	private void command(String setting, ValueChoicesViewModel entry, String value) {
		if (entry != null && entry.choicesProperty().contains(value)) {
			entry.valueProperty().set(value);
			log.info("Card in slot " + slotNumber.get() + " took " + setting + " = " + value);
		} else {
			log.warn("Card in slot " + slotNumber.get() + " refused " + setting + " = " + value);
		}
	}

	/**
	 * The index is 1-based.
	 */
	private void command(String setting, List<ValueChoicesViewModel> entries, int index, String value) {
		command(setting + "." + index, index >= 1 && index <= entries.size() ? entries.get(index - 1) : null, value);
	}

	public void setEnabledOptions(String value) {
		command("enabledOptions", enabledOptions.get(), value);
	}

	public void setRedundacyMode(String value) {
		command("redundacyMode", redundacyMode.get(), value);
	}

	public void setMaxStreamBitrateMode(String value) {
		command("maxStreamBitrateMode", maxStreamBitrateMode.get(), value);
	}

	public void setStreamFormat(String value) {
		command("streamFormat", streamFormat.get(), value);
	}

	public void setAudioProfile(String value) {
		command("audioProfile", audioProfile.get(), value);
	}

	public void setRtpPayloadTypeVideo(String value) {
		command("rtpPayloadTypeVideo", rtpPayloadTypeVideo.get(), value);
	}

	public void setRtpPayloadTypeAudio(String value) {
		command("rtpPayloadTypeAudio", rtpPayloadTypeAudio.get(), value);
	}

	public void setRtpPayloadTypeMetadata(String value) {
		command("rtpPayloadTypeMetadata", rtpPayloadTypeMetadata.get(), value);
	}

	public void setGlobalRxStreamFormat(String value) {
		command("globalRxstreamFormat", globalRxstreamFormat.get(), value);
	}

	public void setGlobalRxStreamFormatMode(String value) {
		command("globalRxstreamFormatMode", globalRxstreamFormatMode.get(), value);
	}

	public void setRxStreamVideoFormatSelection(String value) {
		command("rxStreamFormatSelection", rxStreamFormatSelection.get(), value);
	}

	public void setInputToFabric(int index, String value) {
		command("inputsToFabric", inputsToFabric, index, value);
	}

	public void setOutputFromFabric(int index, String value) {
		command("outputsFromFabric", outputsFromFabric, index, value);
	}

	public void setRxStreamVideoFormat(int index, String value) {
		command("rxStreamVideoFormat", rxStreamVideoFormat, index, value);
	}

	public void setRebootCard(String value) {
		log.info("Card in slot " + slotNumber.get() + " reboots (" + value + ")");
	}
}
