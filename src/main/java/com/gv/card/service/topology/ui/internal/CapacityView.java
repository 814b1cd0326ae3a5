/*
 * Mirrors a node's capacity figures from its view model into a shared state store and raises
 * over-capacity warnings by comparing them with the router's aggregation-port limits. init
 * registers the observer, takes ownership of the capacity and warning keys, publishes the starting
 * values and attaches property listeners. After that, view-model changes arrive through those
 * listeners and router changes arrive through updated. Both paths mask audio and ancillary
 * capacities by the cached stream format, publish them, then recompute the per-type warnings and
 * the input or output overall flag, which read their inputs back through stateHandler.get, so each
 * value must be set before the check that uses it.
 */
package com.gv.card.service.topology.ui.internal;

import com.gv.card.service.commons.message.RuntimeMessage;
import com.gv.card.service.topology.mvvm.viewmodel.GvNodeViewModel;
import com.gv.card.service.tracker.api.state.StateChangeEvent;
import com.gv.card.service.tracker.api.state.StateTracker;
import com.gv.card.service.tracker.api.state.UnitOfWork;
import com.gv.card.service.tracker.api.state.client.StateHandler;
import com.gv.card.service.tracker.api.state.client.StateObserver;

import java.util.Collections;

/**
 * Holds the last stream format and six node capacities as strings; each capacity is published
 * under its key and judged against an Integer router limit read from the state.
 */
public class CapacityView implements StateObserver {

	// player formats
	protected static final String VIDEO_AUDIO_METADATA = "Video+Audio+Data";
	protected static final String VIDEO = "Video";
	protected static final String VIDEO_AUDIO = "Video+Audio";
	protected static final String NOT_AVAILABLE = "N/A";
	/**
	 * Default for the cached capacities until init reads the view model. As a number, 0 is never
	 * greater than a non-negative router capacity.
	 */
	protected static final String ZERO_CAPACITY = "0";
	
	public static final String INPUT_CAPACITY_KEY = "inputCapacity";
	public static final String OUTPUT_CAPACITY_KEY = "outputCapacity";
	
	public static final String INPUT_VIDEO_CAPACITY_KEY = "inputVideoCapacity";
	public static final String OUTPUT_VIDEO_CAPACITY_KEY = "outputVideoCapacity";
	public static final String INPUT_AUDIO_CAPACITY_KEY = "inputAudioCapacity";
	public static final String OUTPUT_AUDIO_CAPACITY_KEY = "outputAudioCapacity";
	public static final String INPUT_ANC_CAPACITY_KEY = "inputAncCapacity";
	public static final String OUTPUT_ANC_CAPACITY_KEY = "outputAncCapacity";
	
	public static final String INPUT_VIDEO_OVERCAPACITY_KEY = "inputVideoOvercapacity";
	public static final String INPUT_AUDIO_OVERCAPACITY_KEY = "inputAudioOvercapacity";
	public static final String INPUT_ANC_OVERCAPACITY_KEY = "inputAncOvercapacity";
	public static final String OUTPUT_VIDEO_OVERCAPACITY_KEY = "outputVideoOvercapacity";
	public static final String OUTPUT_AUDIO_OVERCAPACITY_KEY = "outputAudioOvercapacity";
	public static final String OUTPUT_ANC_OVERCAPACITY_KEY = "outputAncOvercapacity";
	public static final String INPUT_OVERALL_OVERCAPACITY_KEY = "inputOverallOvercapacity";
	public static final String OUTPUT_OVERALL_OVERCAPACITY_KEY = "outputOverallOvercapacity";
	
	public static final String AGGREGATION_PORT_RX_VIDEO_CAPACITY_KEY = "aggregationPortRxVideoCapacity";
	public static final String AGGREGATION_PORT_RX_AUDIO_CAPACITY_KEY = "aggregationPortRxAudioCapacity";
	public static final String AGGREGATION_PORT_RX_ANC_CAPACITY_KEY = "aggregationPortRxAncCapacity";
	public static final String AGGREGATION_PORT_TX_VIDEO_CAPACITY_KEY = "aggregationPortTxVideoCapacity";
	public static final String AGGREGATION_PORT_TX_AUDIO_CAPACITY_KEY = "aggregationPortTxAudioCapacity";
	public static final String AGGREGATION_PORT_TX_ANC_CAPACITY_KEY = "aggregationPortTxAncCapacity";

	/**
	 * Supplies the handler in init; the constructor only stores references, so nothing is
	 * published or observed until init runs.
	 */
	private final StateTracker stateTracker;
	private final GvNodeViewModel viewModel;
	/**
	 * Null until init; every listener and update method goes through it, so none of them may run
	 * before init.
	 */
	private StateHandler stateHandler;
	
	// currently detected stream format (default N/A) and node capacities
	private String streamFormat = NOT_AVAILABLE;
	/**
	 * Cached node capacities reused when the stream format changes; they start at ZERO_CAPACITY
	 * and are overwritten with the view-model values in init and by each listener.
	 */
	private String inputVideoCapacity = ZERO_CAPACITY;
	private String inputAudioCapacity = ZERO_CAPACITY;
	private String inputAncCapacity = ZERO_CAPACITY;
	private String outputVideoCapacity = ZERO_CAPACITY;
	private String outputAudioCapacity = ZERO_CAPACITY;
	private String outputAncCapacity = ZERO_CAPACITY;
	
	/**
	 * Identifiers given to the interest units in init; updated compares each event id against them
	 * to pick which recomputation to run.
	 */
	private static final String STREAM_FORMAT_ROUTER = "StreamFormatRouter";
	private static final String RX_CAPACITY_ROUTER = "RxCapacityRouter";
	private static final String TX_CAPACITY_ROUTER = "TxCapacityRouter";
	
	public CapacityView(StateTracker stateTracker, GvNodeViewModel viewModel) {
		this.stateTracker = stateTracker;
		this.viewModel = viewModel;
	}
	
	/**
	 * Must run before any event or property change is handled, since stateHandler is assigned
	 * here; each call adds another set of listeners to the same properties.
	 */
	void init() {
		// register to stateTracker
		stateHandler = stateTracker.registerStateObserver(this);
		
		// requestOwnership for keys shared with other stateObservers, addInterest for needed keys
		// request ownership on node capacity data
		stateHandler.requestOwnership(new UnitOfWork(INPUT_CAPACITY_KEY));
		// Publishing right after taking ownership puts the current view-model values in the state
		// before any listener fires; the six node capacities are cached as they are published.
		stateHandler.set(new RuntimeMessage(INPUT_CAPACITY_KEY, viewModel.inputCapacityProperty().get()));
		stateHandler.requestOwnership(new UnitOfWork(OUTPUT_CAPACITY_KEY));
		stateHandler.set(new RuntimeMessage(OUTPUT_CAPACITY_KEY, viewModel.outputCapacityProperty().get()));
		stateHandler.requestOwnership(new UnitOfWork(INPUT_VIDEO_CAPACITY_KEY));
		stateHandler.set(new RuntimeMessage(INPUT_VIDEO_CAPACITY_KEY, inputVideoCapacity = viewModel.nodeInputVideoCapacityProperty().get()));
		stateHandler.requestOwnership(new UnitOfWork(INPUT_AUDIO_CAPACITY_KEY));
		stateHandler.set(new RuntimeMessage(INPUT_AUDIO_CAPACITY_KEY, inputAudioCapacity = viewModel.nodeInputAudioCapacityProperty().get()));
		stateHandler.requestOwnership(new UnitOfWork(INPUT_ANC_CAPACITY_KEY));
		stateHandler.set(new RuntimeMessage(INPUT_ANC_CAPACITY_KEY, inputAncCapacity = viewModel.nodeInputAncCapacityProperty().get()));
		stateHandler.requestOwnership(new UnitOfWork(OUTPUT_VIDEO_CAPACITY_KEY));
		stateHandler.set(new RuntimeMessage(OUTPUT_VIDEO_CAPACITY_KEY, outputVideoCapacity = viewModel.nodeOutputVideoCapacityProperty().get()));
		stateHandler.requestOwnership(new UnitOfWork(OUTPUT_AUDIO_CAPACITY_KEY));
		stateHandler.set(new RuntimeMessage(OUTPUT_AUDIO_CAPACITY_KEY, outputAudioCapacity = viewModel.nodeOutputAudioCapacityProperty().get()));
		stateHandler.requestOwnership(new UnitOfWork(OUTPUT_ANC_CAPACITY_KEY));
		stateHandler.set(new RuntimeMessage(OUTPUT_ANC_CAPACITY_KEY, outputAncCapacity = viewModel.nodeOutputAncCapacityProperty().get()));
		
		// create warnings for each over capacity (input/output, video/audio/anc) + block (input/output)
		stateHandler.requestOwnership(new UnitOfWork(INPUT_VIDEO_OVERCAPACITY_KEY));
		stateHandler.requestOwnership(new UnitOfWork(INPUT_AUDIO_OVERCAPACITY_KEY));
		stateHandler.requestOwnership(new UnitOfWork(INPUT_ANC_OVERCAPACITY_KEY));
		stateHandler.requestOwnership(new UnitOfWork(OUTPUT_VIDEO_OVERCAPACITY_KEY));
		stateHandler.requestOwnership(new UnitOfWork(OUTPUT_AUDIO_OVERCAPACITY_KEY));
		stateHandler.requestOwnership(new UnitOfWork(OUTPUT_ANC_OVERCAPACITY_KEY));
		stateHandler.requestOwnership(new UnitOfWork(INPUT_OVERALL_OVERCAPACITY_KEY));
		stateHandler.requestOwnership(new UnitOfWork(OUTPUT_OVERALL_OVERCAPACITY_KEY));

		// register interests in data by defining router constants
		stateHandler.addInterest(new UnitOfWork(STREAM_FORMAT_ROUTER, Collections.singleton(GvNodeCardKeys.getStreamFormatKey(GvNodeView.ROUTER_SLOT))));
		stateHandler.addInterest(new UnitOfWork(RX_CAPACITY_ROUTER, Collections.singleton(GvNodeCardKeys.getAggregationPortRxCapacityKey(GvNodeView.ROUTER_SLOT))));
		stateHandler.addInterest(new UnitOfWork(TX_CAPACITY_ROUTER, Collections.singleton(GvNodeCardKeys.getAggregationPortTxCapacityKey(GvNodeView.ROUTER_SLOT))));
		
		// fx listeners on viewModels fx properties
		viewModel.inputCapacityProperty().addListener((observable, oldValue, newValue) -> {
			// The input and output totals are only republished; no warning is derived from them.
			stateHandler.set(new RuntimeMessage(INPUT_CAPACITY_KEY, newValue));
		});
		viewModel.outputCapacityProperty().addListener((observable, oldValue, newValue) -> {
			stateHandler.set(new RuntimeMessage(OUTPUT_CAPACITY_KEY, newValue));
		});
		// The field is assigned before the update call so a later stream-format change reuses this
		// value; the capacity is published before the warning because updateCapacityWarning reads
		// it back from the state.
		viewModel.nodeInputVideoCapacityProperty().addListener((observable, oldValue, newValue) -> {
			inputVideoCapacity = newValue;
			updateVideoCapacity(streamFormat, inputVideoCapacity, INPUT_VIDEO_CAPACITY_KEY);
			updateCapacityWarning(GvNodeCardKeys.getAggregationPortRxCapacityKey(GvNodeView.ROUTER_SLOT), INPUT_VIDEO_CAPACITY_KEY, INPUT_VIDEO_OVERCAPACITY_KEY);
			updateInputOverallCapacityWarning();
		});
		viewModel.nodeInputAudioCapacityProperty().addListener((observable, oldValue, newValue) -> {
			inputAudioCapacity = newValue;
			updateAudioCapacity(streamFormat, inputAudioCapacity, INPUT_AUDIO_CAPACITY_KEY);
			updateCapacityWarning(GvNodeCardKeys.getAggregationPortRxCapacityKey(GvNodeView.ROUTER_SLOT), INPUT_AUDIO_CAPACITY_KEY, INPUT_AUDIO_OVERCAPACITY_KEY);
			updateInputOverallCapacityWarning();
		});
		viewModel.nodeInputAncCapacityProperty().addListener((observable, oldValue, newValue) -> {
			inputAncCapacity = newValue;
			updateAncCapacity(streamFormat, inputAncCapacity, INPUT_ANC_CAPACITY_KEY);
			updateCapacityWarning(GvNodeCardKeys.getAggregationPortRxCapacityKey(GvNodeView.ROUTER_SLOT), INPUT_ANC_CAPACITY_KEY, INPUT_ANC_OVERCAPACITY_KEY);
			updateInputOverallCapacityWarning();
		});
		viewModel.nodeOutputVideoCapacityProperty().addListener((observable, oldValue, newValue) -> {
			outputVideoCapacity = newValue;
			updateVideoCapacity(streamFormat, outputVideoCapacity, OUTPUT_VIDEO_CAPACITY_KEY);
			updateCapacityWarning(GvNodeCardKeys.getAggregationPortTxCapacityKey(GvNodeView.ROUTER_SLOT), OUTPUT_VIDEO_CAPACITY_KEY, OUTPUT_VIDEO_OVERCAPACITY_KEY);
			updateOutputOverallCapacityWarning();
		});
		viewModel.nodeOutputAudioCapacityProperty().addListener((observable, oldValue, newValue) -> {
			outputAudioCapacity = newValue;
			updateAudioCapacity(streamFormat, outputAudioCapacity, OUTPUT_AUDIO_CAPACITY_KEY);
			updateCapacityWarning(GvNodeCardKeys.getAggregationPortTxCapacityKey(GvNodeView.ROUTER_SLOT), OUTPUT_AUDIO_CAPACITY_KEY, OUTPUT_AUDIO_OVERCAPACITY_KEY);
			updateOutputOverallCapacityWarning();
		});
		viewModel.nodeOutputAncCapacityProperty().addListener((observable, oldValue, newValue) -> {
			outputAncCapacity = newValue;
			updateAncCapacity(streamFormat, outputAncCapacity, OUTPUT_ANC_CAPACITY_KEY);
			updateCapacityWarning(GvNodeCardKeys.getAggregationPortTxCapacityKey(GvNodeView.ROUTER_SLOT), OUTPUT_ANC_CAPACITY_KEY, OUTPUT_ANC_OVERCAPACITY_KEY);
			updateOutputOverallCapacityWarning();
		});
	}
	
	/**
	 * ORs the three output warnings as published in the state, treating a key with no value yet as
	 * false. Example: video true, audio null, anc false gives true.
	 */
	private void updateOutputOverallCapacityWarning() {
		Boolean videoResult = (Boolean) stateHandler.get(OUTPUT_VIDEO_OVERCAPACITY_KEY);
		Boolean audioResult = (Boolean) stateHandler.get(OUTPUT_AUDIO_OVERCAPACITY_KEY);
		Boolean ancResult = (Boolean) stateHandler.get(OUTPUT_ANC_OVERCAPACITY_KEY);
		
		boolean overallResult = (videoResult == null ? false : videoResult) | (audioResult  == null ? false : audioResult) | (ancResult  == null ? false : ancResult);
		stateHandler.set(new RuntimeMessage(OUTPUT_OVERALL_OVERCAPACITY_KEY, overallResult));	
	}
	
	/**
	 * Same as the output variant but over the three input warnings; it must run after the per-type
	 * warnings it reads have been set.
	 */
	private void updateInputOverallCapacityWarning() {
		Boolean videoResult = (Boolean) stateHandler.get(INPUT_VIDEO_OVERCAPACITY_KEY);
		Boolean audioResult = (Boolean) stateHandler.get(INPUT_AUDIO_OVERCAPACITY_KEY);
		Boolean ancResult = (Boolean) stateHandler.get(INPUT_ANC_OVERCAPACITY_KEY);
		
		boolean overallResult = (videoResult == null ? false : videoResult) | (audioResult  == null ? false : audioResult) | (ancResult  == null ? false : ancResult);
		stateHandler.set(new RuntimeMessage(INPUT_OVERALL_OVERCAPACITY_KEY, overallResult));	
	}
	
	@Override
	public String getInfo() {
		return "Capacity state observer";
	}
	
	/**
	 * Events whose id matches none of the three router interest ids fall to the default branch and
	 * change nothing.
	 */
	@Override
	public void updated(StateChangeEvent event) {
		String id = event.getId();
		switch (id) {
		case STREAM_FORMAT_ROUTER:
			// check against RX and TX
			updateNodeCapacity(event);
			break;
		case RX_CAPACITY_ROUTER:
			updateRxNodeCapacityWarning();
			break;
		case TX_CAPACITY_ROUTER:
			updateTxNodeCapacityWarning();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Both sides come from the state, so the router limit must be an Integer and the node capacity
	 * a String under their keys, or the casts throw ClassCastException. The flag is published and
	 * also returned.
	 */
	private boolean updateCapacityWarning(String routerCapacityKey, String nodeCapacityKey, String overCapacityKey) {
		Integer routerCapacity = (Integer) stateHandler.get(routerCapacityKey);
		String nodeCapacity = (String) stateHandler.get(nodeCapacityKey);
		boolean isWarning = isOverCapacity(routerCapacity, nodeCapacity);
		stateHandler.set(new RuntimeMessage(overCapacityKey, isWarning));
		return isWarning;
	}
	
	/**
	 * Rechecks video, audio and ancillary output against the router TX limit, then the overall
	 * flag, which depends on those three results.
	 */
	private void updateTxNodeCapacityWarning() {
		//all output warnings
		updateCapacityWarning(GvNodeCardKeys.getAggregationPortTxCapacityKey(GvNodeView.ROUTER_SLOT), OUTPUT_VIDEO_CAPACITY_KEY, OUTPUT_VIDEO_OVERCAPACITY_KEY);
		updateCapacityWarning(GvNodeCardKeys.getAggregationPortTxCapacityKey(GvNodeView.ROUTER_SLOT), OUTPUT_AUDIO_CAPACITY_KEY, OUTPUT_AUDIO_OVERCAPACITY_KEY);
		updateCapacityWarning(GvNodeCardKeys.getAggregationPortTxCapacityKey(GvNodeView.ROUTER_SLOT), OUTPUT_ANC_CAPACITY_KEY, OUTPUT_ANC_OVERCAPACITY_KEY);
		updateOutputOverallCapacityWarning();
	}
	
	/**
	 * Input counterpart of the TX method, checking each type against the router RX limit before
	 * the overall input flag.
	 */
	private void updateRxNodeCapacityWarning() {
		//all input warnings
		updateCapacityWarning(GvNodeCardKeys.getAggregationPortRxCapacityKey(GvNodeView.ROUTER_SLOT), INPUT_VIDEO_CAPACITY_KEY, INPUT_VIDEO_OVERCAPACITY_KEY);
		updateCapacityWarning(GvNodeCardKeys.getAggregationPortRxCapacityKey(GvNodeView.ROUTER_SLOT), INPUT_AUDIO_CAPACITY_KEY, INPUT_AUDIO_OVERCAPACITY_KEY);
		updateCapacityWarning(GvNodeCardKeys.getAggregationPortRxCapacityKey(GvNodeView.ROUTER_SLOT), INPUT_ANC_CAPACITY_KEY, INPUT_ANC_OVERCAPACITY_KEY);
		updateInputOverallCapacityWarning();
	}
	
	/**
	 * No warning when either value is missing or the node capacity is N/A. Example: a limit of 16
	 * with "20" gives true, with "16" gives false, with "N/A" gives false.
	 */
	private boolean isOverCapacity(Integer maxCapacity, String nodeCapacity) {
		boolean isOverCapacity = false;
		if(maxCapacity!=null && nodeCapacity!=null && !nodeCapacity.equals(NOT_AVAILABLE)) {
			// Any other non-numeric text makes Integer.parseInt throw NumberFormatException.
			int currentCapacity = Integer.parseInt(nodeCapacity);
			isOverCapacity = (currentCapacity > maxCapacity.intValue()); 
		}
		return isOverCapacity;
	}
	
	/**
	 * The new format is taken from the event's state parameter under the router slot's
	 * stream-format key.
	 */
	private void updateNodeCapacity(StateChangeEvent event) {
		String newValue = event.getState().getStringParameter(GvNodeCardKeys.getStreamFormatKey(GvNodeView.ROUTER_SLOT));
		// A null or empty format leaves the cached format and all published values as they were.
		// Storing only non-null values also keeps streamFormat non-null for the switch statements,
		// where a null String would throw NullPointerException.
		if ((newValue != null) && (!newValue.isEmpty())) {
			streamFormat = newValue;
			updateVideoCapacity(streamFormat, inputVideoCapacity, INPUT_VIDEO_CAPACITY_KEY);
			updateAudioCapacity(streamFormat, inputAudioCapacity, INPUT_AUDIO_CAPACITY_KEY);
			updateAncCapacity(streamFormat, inputAncCapacity, INPUT_ANC_CAPACITY_KEY);
			// Input capacities are republished before the RX warnings so the checks read the
			// masked values; a value masked to N/A produces no warning.
			updateRxNodeCapacityWarning();
			
			updateVideoCapacity(streamFormat, outputVideoCapacity, OUTPUT_VIDEO_CAPACITY_KEY);
			updateAudioCapacity(streamFormat, outputAudioCapacity, OUTPUT_AUDIO_CAPACITY_KEY);
			updateAncCapacity(streamFormat, outputAncCapacity, OUTPUT_ANC_CAPACITY_KEY);
			updateTxNodeCapacityWarning();
		}
	}
	
	/**
	 * Every branch keeps the capacity, as does an unmatched format, so the video capacity is
	 * always published unchanged.
	 */
	private void updateVideoCapacity(final String format, String capacity, String capacityKey) {
		String nodeCapacity = capacity;
		switch (format) {
			// all formats contain video streams
			case VIDEO_AUDIO_METADATA:
			case VIDEO_AUDIO:
			case VIDEO:
				nodeCapacity = capacity;
				break;
		}
		stateHandler.set(new RuntimeMessage(capacityKey, nodeCapacity));
	}
	/**
	 * Only VIDEO replaces the capacity with N/A; the other two known formats, N/A itself and any
	 * unknown format keep it. Example: format "Video" with capacity "8" publishes "N/A".
	 */
	private void updateAudioCapacity(final String format, String capacity, String capacityKey) {
		String nodeCapacity = capacity;
		switch (format) {
			// only two formats contain audio streams
			case VIDEO_AUDIO_METADATA:
			case VIDEO_AUDIO:
				nodeCapacity = capacity;
				break;
			// audio streams not available for VIDEO
			case VIDEO:
				nodeCapacity = NOT_AVAILABLE;
				break;
		}
		stateHandler.set(new RuntimeMessage(capacityKey, nodeCapacity));
	}
	
	/**
	 * Ancillary capacity survives only for Video+Audio+Data; N/A, Video and Video+Audio publish
	 * N/A, and a format outside these four keeps the capacity. Example: "Video+Audio" with "4"
	 * publishes "N/A".
	 */
	private void updateAncCapacity(final String format, String capacity, String capacityKey) {
		String nodeCapacity = capacity;
		switch (format) {
			// only one format contains ancillary streams
			case VIDEO_AUDIO_METADATA:
				nodeCapacity = capacity;
				break;
			// ancillary streams not available for the other known formats
			case NOT_AVAILABLE:
			case VIDEO:
			case VIDEO_AUDIO:
				nodeCapacity = NOT_AVAILABLE;
				break;
		}
		stateHandler.set(new RuntimeMessage(capacityKey, nodeCapacity));
	}
}
