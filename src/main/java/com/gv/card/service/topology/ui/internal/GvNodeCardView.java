/*
 * Mirrors one card slot's view model into a state tracker and carries requests from the tracker
 * back into the view model. init() registers this object as an observer, takes ownership of the
 * slot's keys and publishes the current value, choice list and visibility of each setting; JavaFX
 * listeners then push every later change. requested() maps an incoming key back to the matching
 * view model setter. For the router slot only, the aggregation capacities are also published and
 * split by stream format, and updated() recomputes that split when the format key changes. init()
 * must run before anything else, because every push goes through the handler it obtains; dispose()
 * only unregisters the observer and removes no view model listener.
 */
package com.gv.card.service.topology.ui.internal;

import com.gv.card.service.commons.key.KeyUtils;
import com.gv.card.service.commons.message.RuntimeMessage;
import com.gv.card.service.topology.mvvm.viewmodel.GvNodeCardViewModel;
import com.gv.card.service.topology.mvvm.viewmodel.ValueChoicesViewModel;
import com.gv.card.service.tracker.api.state.StateChangeEvent;
import com.gv.card.service.tracker.api.state.StateTracker;
import com.gv.card.service.tracker.api.state.UnitOfWork;
import com.gv.card.service.tracker.api.state.client.StateHandler;
import com.gv.card.service.tracker.api.state.client.StateObserver;
import com.miranda.icontrol.service.MTChoice;
import com.miranda.icontrol.service.MTChoiceInfo;
import com.miranda.icontrol.service.MTParameter;
import com.miranda.icontrol.service.MTStatus;
import com.miranda.icontrol.service.MTStatusInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;

import org.apache.log4j.Logger;

public class GvNodeCardView implements StateObserver {
    private static Logger log = Logger.getLogger(GvNodeCardView.class);
    /**
     * Inclusive 1-based bounds for fabric input positions. A list entry past the ninth gets no key
     * and is never bound.
     */
    public static final int MIN_INPUT = 1;
    public static final int MAX_INPUT = 9;
    
    /**
     * Inclusive 1-based bounds for fabric output positions; entries past the ninth are ignored in
     * the same way as inputs.
     */
    public static final int MIN_OUTPUT = 1;
    public static final int MAX_OUTPUT = 9;
    
    /**
     * Inclusive bounds for Rx stream video format channels. Keys 1 to 144 are created up front,
     * whether or not the view model list is that long.
     */
    public static final int MIN_RX_CHANNEL_INDEX = 1;
    public static final int MAX_RX_CHANNEL_INDEX = 144;
    
    /**
     * Inclusive bounds for Tx stream video format channels. They are handled like the Rx channels,
     * but with value keys only.
     */
    public static final int MIN_TX_CHANNEL_INDEX = 1;
    public static final int MAX_TX_CHANNEL_INDEX = 144;
    
    /**
     * Used to register and unregister this observer. Every key operation goes through the handler
     * returned by that registration instead.
     */
    private final StateTracker stateTracker;
    /**
     * Null until init() runs. Every ownership request, set and get in this class goes through it,
     * so no init or listener code may run before init().
     */
    private StateHandler handler;
    /**
     * Read once in the constructor. Every key is qualified by this number, so a later change to
     * the view model's slot property does not re-key this view.
     */
    private final int slot;
    
    private final GvNodeCardViewModel viewModel;
    
    /**
     * Kept in fields so the same listener instances can be removed from an old enabled-options
     * object when the view model replaces it.
     */
    private ChangeListener<String> enabledOptionsListener;
    private ListChangeListener<String> enabledOptionsChoicesListener;
    
    /**
     * One listener per input position, created in initInputs. They are keyed by position, not by
     * entry, so each one pushes to its position's key for whichever entry currently sits at that
     * position.
     */
    private final Map<Integer, ChangeListener<String>> inputsListener = new HashMap<>();
    private final Map<Integer, ListChangeListener<String>> inputsChoicesListener = new HashMap<>();
    /**
     * Output counterparts of the input maps, also keyed by position 1 to 9.
     */
    private final Map<Integer, ChangeListener<String>> outputsListener = new HashMap<>();
    private final Map<Integer, ListChangeListener<String>> outputsChoicesListener = new HashMap<>();
    
    
    /**
     * Each pair below is the value listener and the choices listener for one single-object
     * setting. They are kept so they can be moved from a replaced object to its successor.
     */
    private ChangeListener<String> redundacyModeListener;
    private ListChangeListener<String> redundacyModeChoicesListener;
    private ChangeListener<String> maxStreamBitrateModeListener;
    private ListChangeListener<String> maxStreamBitrateModeChoicesListener;
    private ChangeListener<String> streamFormatListener;
    private ListChangeListener<String> streamFormatChoicesListener;
    private ChangeListener<String> audioProfileListener;
    private ListChangeListener<String> audioProfileChoicesListener;
    private ChangeListener<String> rtpPayloadTypeVideoListener;
    private ListChangeListener<String> rtpPayloadTypeVideoChoicesListener;
    private ChangeListener<String> rtpPayloadTypeAudioListener;
    private ListChangeListener<String> rtpPayloadTypeAudioChoicesListener;
    private ChangeListener<String> rtpPayloadTypeMetadataListener;
    private ListChangeListener<String> rtpPayloadTypeMetadataChoicesListener;
    private ChangeListener<String> globalRxstreamFormatListener;
    private ListChangeListener<String> globalRxstreamFormatChoicesListener;
    private ChangeListener<String> globalRxstreamFormatModeListener;
    private ListChangeListener<String> globalRxstreamFormatModeChoicesListener;
    
    /**
     * Reverse maps from a position key to its 1-based position, filled during init. requested()
     * uses them to turn an incoming id into a setter index.
     */
    private final Map<String, Integer> keyToInput = new HashMap<>();
    private final Map<String, Integer> keyToOutput = new HashMap<>();
    
    private ChangeListener<String> rxFormatSelectionListener;
    private ListChangeListener<String> rxFormatSelectionChoicesListener;
    
    /**
     * Per-channel listeners for Rx formats 1 to 144, keyed by channel position like the input
     * maps.
     */
    private final Map<Integer, ChangeListener<String>> rxFormatsListener = new HashMap<>();
    private final Map<Integer, ListChangeListener<String>> rxFormatsChoicesListener = new HashMap<>();
    /**
     * Tx formats get value listeners only. No choices map exists for them, and unbind is given an
     * empty map in its place.
     */
    private final Map<Integer, ChangeListener<String>> txFormatsListener = new HashMap<>();
    private final Map<String, Integer> keyToRxInput = new HashMap<>();
    private final Map<String, Integer> keyToTxOutput = new HashMap<>();

    /**
    * Constructor
    * 
    * @param viewModel
    * @param stateTracker
    */
    public GvNodeCardView(GvNodeCardViewModel viewModel, final StateTracker stateTracker) {
        this.viewModel = viewModel;
        this.stateTracker = stateTracker;
        // The slot is taken from the view model here, so keys can be built even before init().
        slot = viewModel.slotNumberProperty().get();
    }

    /**
     * The view model this view was built for; GvNodeView tells its cards on one slot apart by it.
     */
    GvNodeCardViewModel getViewModel() {
        return viewModel;
    }


    public void init() {
        // Registration must come first because the returned handler is what every following init
        // step uses. The later steps only publish; their order matters only where noted.
        handler = stateTracker.registerStateObserver(this);
        initName();
        initRearName();
        initEnabledOptions();
        initInputs();
        initOutputs();
        initRedundancyMode();
        initMaxStreamBitrateMode();
        initStreamFormat();
        initAudioProfile();
        initRtpPayloadTypeVideo();
        initRtpPayloadTypeAudio();
        initRtpPayloadTypeMetadata();
        initGlobalRxStreamFormat();
        initGlobalRxStreamFormatMode();
        // Rx capacity is set up before Tx. The Rx step registers the single stream-format interest
        // that also drives the Tx split in updated().
        initAggregationPortRxCapacity();
        initAggregationPortTxCapacity();     
        initRxStreamVideoFormatSelection();
        initRxFormats();
        initTxFormats();
        initRebootCard();
    }

    private void initRebootCard() {
        // Only ownership is taken for the reboot key and no initial value is pushed. requested()
        // forwards requests for this key to setRebootCard.
        String key = getRebootCardKey();        
        handler.requestOwnership(new UnitOfWork(key));           
    }
    
    private void initName() {
        // The name is published once from its current value. No listener is added, so later
        // changes to nameProperty are not pushed.
        String name = viewModel.nameProperty().get();
        // The status info holds a single status whose value and label are both the name. It is
        // stored under the info key, which is owned and set before the plain key.
        MTStatusInfo nameInfo = new MTStatusInfo(getCardNameKey(), new MTStatus[] {new MTStatus(name, -1, name)});
        nameInfo.key = KeyUtils.getInfoKey(getCardNameKey()); 
        handler.requestOwnership(new UnitOfWork(nameInfo.key)); 
        handler.set(new RuntimeMessage(nameInfo.key, new MTParameter(nameInfo, 23)));
        handler.requestOwnership(new UnitOfWork(getCardNameKey()));
        handler.set(new RuntimeMessage(getCardNameKey(), name));
    }
    
    private void initRearName() {
        final String key = getRearNameKey();
        final String infoKey = KeyUtils.getInfoKey(key);
        handler.requestOwnership(new UnitOfWork(infoKey));
        handler.requestOwnership(new UnitOfWork(key));
        
        final ChangeListener<String> rearListener = (o, oldValue, newValue) -> {
            // A null rear name becomes an empty string, so the status and the value key both
            // receive a string.
            if (newValue == null) {
                newValue = "";
            }
            
            // Both parameters go in one message, so the info key and the value key are updated
            // together by a single set.
            RuntimeMessage m = new RuntimeMessage();
            final MTStatusInfo nameInfo = new MTStatusInfo(key, new MTStatus[] {new MTStatus(newValue, -1, newValue)});
            nameInfo.key = infoKey; 
            m.addParameter(infoKey, new MTParameter(nameInfo, 23));
            m.addParameter(key, newValue);
            handler.set(m);
        };
        viewModel.rearNameProperty().addListener(rearListener);
        // Calling the listener directly publishes the current rear name right away. The lambda
        // ignores the observable and the old value, so passing null for both is harmless.
        rearListener.changed(null, null, viewModel.rearNameProperty().get());
    }
    
    private void initEnabledOptions() {
        final String key = getEnabledOptionsKey();
        final String info = KeyUtils.getInfoKey(key);
        handler.requestOwnership(new UnitOfWork(info));
        handler.requestOwnership(new UnitOfWork(key));
        // The visibility key is owned with FORCE_SET, unlike the value and info keys. It is then
        // set false so the choice list stays hidden until changeChoices finds a non-empty list.
        handler.requestOwnership(Collections.singleton(new UnitOfWork(getEnabledOptionsVisibleKey())), StateHandler.PushStrategyType.FORCE_SET);
        handler.set(new RuntimeMessage(getEnabledOptionsVisibleKey(), false));
        
        final String enabledOptionsVisibleKey = getEnabledOptionsVisibleKey();
        
        // Both listeners are stored in fields before propertyListener uses them, because its
        // removeListener calls need the very same instances.
        enabledOptionsListener = (o, oldValue, newValue) -> changeValue(key, newValue);
        enabledOptionsChoicesListener = change -> changeChoices(key, enabledOptionsVisibleKey, change.getList());
        
        // Moves the value and choice listeners from the old object to the new one whenever the view
        // model replaces the whole enabled-options object, then republishes choices and value. A
        // null replacement pushes nothing, so the keys keep their last values.
        final ChangeListener<ValueChoicesViewModel> propertyListener = (o, oldValue, newValue) -> {
            if (oldValue != null) {
                oldValue.valueProperty().removeListener(enabledOptionsListener);
                oldValue.choicesProperty().removeListener(enabledOptionsChoicesListener);
            }
            if (newValue != null) {
                // Removing before adding keeps at most one registration on an object, even if it
                // is bound again, for example by the direct call below followed by a replacement
                // with the same object.
                newValue.valueProperty().removeListener(enabledOptionsListener);
                newValue.valueProperty().addListener(enabledOptionsListener);
                newValue.choicesProperty().removeListener(enabledOptionsChoicesListener);
                newValue.choicesProperty().addListener(enabledOptionsChoicesListener);
                changeChoices(key, enabledOptionsVisibleKey, newValue.choicesProperty());
                changeValue(key, newValue.valueProperty().get());
            }
       };
       
       viewModel.enabledOptionsProperty().addListener(propertyListener);
       // The direct call binds to the object the view model holds now and publishes it. If that is
       // null, nothing is pushed and the visible flag stays false.
       propertyListener.changed(null, null, viewModel.enabledOptionsProperty().get());
    }
    
    private void initInputs() {
        // For each position 1 to 9, this takes ownership of the info, value and visibility keys,
        // hides the position, creates its two listeners and records the key for requested().
        // Example: with i = 3, both listeners push to getInputKey(3).
        for (int i = MIN_INPUT; i <= MAX_INPUT; i++) {
            final String key = getInputKey(i);
            final String keyVisible = getInputVisibleKey(i);
            
            initInOut(key, keyVisible);
            
            inputsListener.put(i, (o, oldValue, newValue) -> changeValue(key, newValue));
            inputsChoicesListener.put(i, change -> changeChoices(key, keyVisible, change.getList()));
            
            keyToInput.put(key, i);
        }
        
        // On any list change, every position listener is first stripped from the affected entries,
        // then entries are bound again by their new positions. Example: removing A from [A, B, C]
        // leaves B bound to position 1 and C to position 2. Position 3 is not pushed again and
        // keeps its last published value.
        final ListChangeListener<ValueChoicesViewModel> propertyListener = (change) -> {
            unbind(change, inputsListener, inputsChoicesListener);
            processInputListener(change.getList());
        };
        
        viewModel.inputsToFabricProperty().addListener(propertyListener);
        // The initial pass binds and publishes whatever inputs the view model already holds.
        processInputListener(viewModel.inputsToFabricProperty());
    }
    
    private void processInputListener(List<? extends ValueChoicesViewModel> changeList) {
        // Counting starts at 1 to match MIN_INPUT and the 1-based keys. The loop stops at the
        // tenth entry, so entries past MAX_INPUT stay unbound.
        int idx = 1;
        for (ValueChoicesViewModel entry : changeList) {
            if (idx > MAX_INPUT) {
                break;
            }

            final String key = getInputKey(idx);
            final String keyVisible = getInputVisibleKey(idx);

            final ChangeListener<String> inListener = inputsListener.get(idx);
            final ListChangeListener<String> inChoicesListener = inputsChoicesListener.get(idx);

            // Remove-then-add keeps one registration per entry, even when the same entry is
            // processed again by the initial pass or by a later list change.
            entry.valueProperty().removeListener(inListener);
            entry.valueProperty().addListener(inListener);
            entry.choicesProperty().removeListener(inChoicesListener);
            entry.choicesProperty().addListener(inChoicesListener);

            // Choices are published before the value, so visibility and the choice info are in
            // place when the value arrives. The same order is used for every setting.
            changeChoices(key, keyVisible, entry.choicesProperty());
            changeValue(key, entry.valueProperty().get());

            idx++;
        }
    }
    
    private void initOutputs() {
        for (int i = MIN_OUTPUT; i <= MAX_OUTPUT; i++) {
            final String key = getOutputKey(i);
            final String keyVisible = getOutputVisibleKey(i);
            
            initInOut(key, keyVisible);
            
            outputsListener.put(i, (o, oldValue, newValue) -> changeValue(key, newValue));
            outputsChoicesListener.put(i, change -> changeChoices(key, keyVisible, change.getList()));
            
            keyToOutput.put(key, i);
        }
        
        final ListChangeListener<ValueChoicesViewModel> propertyListener = (change) -> {
            unbind(change, outputsListener, outputsChoicesListener);
            processOutputListener(change.getList());
        };
        
        viewModel.outputsFromFabricProperty().addListener(propertyListener);
        processOutputListener(viewModel.outputsFromFabricProperty());
    }
    
    /**
     * Same positional binding as processInputListener, over the outputs list and the output
     * listener maps.
     */
    private void processOutputListener(List<? extends ValueChoicesViewModel> changeList) {
        int idx = 1;
        for (ValueChoicesViewModel entry : changeList) {
            if (idx > MAX_OUTPUT) {
                break;
            }

            final String key = getOutputKey(idx);
            final String keyVisible = getOutputVisibleKey(idx);

            final ChangeListener<String> outListener = outputsListener.get(idx);
            final ListChangeListener<String> outChoicesListener = outputsChoicesListener.get(idx);

            entry.valueProperty().removeListener(outListener);
            entry.valueProperty().addListener(outListener);
            entry.choicesProperty().removeListener(outChoicesListener);
            entry.choicesProperty().addListener(outChoicesListener);

            changeChoices(key, keyVisible, entry.choicesProperty());
            changeValue(key, entry.valueProperty().get());

            idx++;
        }
    }
    
    /**
     * Shared by inputs, outputs and Rx formats. It owns the info, value and visibility keys with a
     * plain ownership request, unlike the FORCE_SET used for visibility in registerToStateHandler,
     * and it starts the position hidden.
     */
    private void initInOut(String key, String keyVisible) {
        String keyInfo = KeyUtils.getInfoKey(key);

        handler.requestOwnership(new UnitOfWork(keyInfo));
        handler.requestOwnership(new UnitOfWork(key));
        handler.requestOwnership(new UnitOfWork(keyVisible));
        handler.set(new RuntimeMessage(keyVisible, false));
    }
    
    /**
     * Takes the index listeners off every entry that the change removed or left in the list, so
     * the positional binding that follows binds an entry to the key of its new position only.
     */
    private static void unbind(ListChangeListener.Change<? extends ValueChoicesViewModel> change,
            Map<Integer, ChangeListener<String>> listeners, Map<Integer, ListChangeListener<String>> choicesListeners) {
        // The entries still in the list are copied first, and the removed ones from every
        // sub-change are added. Walking next() moves the change's cursor, but callers read only
        // getList() afterwards, which does not depend on it.
        final List<ValueChoicesViewModel> entries = new ArrayList<>(change.getList());
        while (change.next()) {
            entries.addAll(change.getRemoved());
        }
        for (ValueChoicesViewModel entry : entries) {
            // All position listeners are removed, not just one, because an entry's former position
            // is not tracked. JavaFX ignores removal of a listener that was never added.
            listeners.values().forEach(entry.valueProperty()::removeListener);
            choicesListeners.values().forEach(entry.choicesProperty()::removeListener);
        }
    }

    private void changeValue(String nodeKey, String value) {
        // A null value is published as an empty string, so the key never holds null.
        handler.set(new RuntimeMessage(nodeKey, value != null ? value : ""));
    }
    
    /**
     * Builds the choice info under the info key, using each string as both value and label, with
     * every choice flagged true. Example: ["A", "B"] gives two choices and visible = true, while
     * null or an empty list gives an empty array and visible = false. Visibility is pushed before
     * the info.
     */
    private void changeChoices(String nodeKey, String nodeKeyVisible, Collection<? extends String> choices) {
        final String nodeKeyInfo = KeyUtils.getInfoKey(nodeKey);
        final MTChoiceInfo choiceInfo = new MTChoiceInfo(nodeKey);
        choiceInfo.key = nodeKeyInfo;
        
        boolean visible;
        if (choices == null || choices.isEmpty()) {
            visible = false;
            choiceInfo.choices = new MTChoice[0];
        } else {
            visible = true;
            final MTChoice[] options = new MTChoice[choices.size()];
            int idx = 0;
            for (String opt : choices) {
                options[idx] = new MTChoice(opt, true, opt);
                idx++;
            }
            choiceInfo.choices = options;
        }
        
        handler.set(new RuntimeMessage(nodeKeyVisible, visible));
        handler.set(new RuntimeMessage(nodeKeyInfo, new MTParameter(choiceInfo, 22)));
    }

    /**
    * Stop receiving state changes
    */
    public void dispose() {
        // The handler field is left as it is, and the view model listeners stay attached, so view
        // model changes still reach handler.set after this call.
        stateTracker.unregisterStateObserver(this);
    }

    /**
    * Apply a requested state change to the view model
    * 
    * @param event
    */
    public void requested(StateChangeEvent event) {
        final String eventId = event.getId();
        // The requested value is read under the event's own id. A null value ends the request
        // without touching the view model.
        final String value = event.getState().getStringParameter(eventId);
        if (value == null) {
            return;
        }

        // The ids are tested in sequence and the first match wins. An id that matches no branch,
        // such as the name, rear name or capacity keys, falls through with no effect.
        if (getEnabledOptionsKey().equals(eventId)) {
            viewModel.setEnabledOptions(value);
            return;
        }

        // The lookup yields the 1-based position stored during initInputs, and it is passed on
        // unchanged to the setter.
        final Integer inIdx = keyToInput.get(eventId);
        if (inIdx != null) {
            viewModel.setInputToFabric(inIdx.intValue(), value);
            return;
        }

        final Integer outIdx = keyToOutput.get(eventId);
        if (outIdx != null) {
            viewModel.setOutputFromFabric(outIdx.intValue(), value);
            return;
        }

        if (getRedundacyModeKey().equals(eventId)) {
            viewModel.setRedundacyMode(value);
            return;
        }

        if (getMaxStreamBitrateModeKey().equals(eventId)) {
            viewModel.setMaxStreamBitrateMode(value);
            return;
        }

        if (getStreamFormatKey().equals(eventId)) {
            viewModel.setStreamFormat(value);
            return;
        }

        if (getAudioProfileKey().equals(eventId)) {
            viewModel.setAudioProfile(value);
            return;
        }

        if (getRtpPayloadTypeVideoKey().equals(eventId)) {
            viewModel.setRtpPayloadTypeVideo(value);
            return;
        }

        if (getRtpPayloadTypeAudioKey().equals(eventId)) {
            viewModel.setRtpPayloadTypeAudio(value);
            return;
        }

        if (getRtpPayloadTypeMetadataKey().equals(eventId)) {
            viewModel.setRtpPayloadTypeMetadata(value);
            return;
        }

        if (getGlobalRxStreamFormatKey().equals(eventId)) {
        	viewModel.setGlobalRxStreamFormat(value);
            return;
        }
        
        if (getGlobalRxStreamFormatModeKey().equals(eventId)) {
        	viewModel.setGlobalRxStreamFormatMode(value);
            return;
        }
        
        if (getRxStreamVideoFormatSelectionKey().equals(eventId)) {
            viewModel.setRxStreamVideoFormatSelection(value);
            return;
        }
        
        if (getRebootCardKey().equals(eventId)) {
            viewModel.setRebootCard(value);
            return;
        }
        
        // Rx channel ids resolve to their 1-based channel number through the map filled in
        // initRxFormats.
        final Integer rxFormatIdx = keyToRxInput.get(eventId);
        if (rxFormatIdx != null) {
            viewModel.setRxStreamVideoFormat(rxFormatIdx.intValue(), value);
            return;
        }
    }
    
    /**
    * Get card view info
    * 
    * @return info as string
    */
    public String getInfo() {
        // The text includes only the slot number, which is the only thing that tells cards apart
        // here.
        return "GvNodeCardView with suffix " + slot;
    }
    
    private String getCardNameKey() {
        return GvNodeCardKeys.getCardNameKey(slot);
    }
    
    private String getRearNameKey() {
        return GvNodeCardKeys.getRearNameKey(slot);
    }
    
    private String getEnabledOptionsKey() {
        return GvNodeCardKeys.getEnabledOptionsKey(slot);
    }
    
    private String getEnabledOptionsVisibleKey() {
        return GvNodeCardKeys.getEnabledOptionsVisibleKey(slot);
    }
    
    private String getInputKey(int idx) {
        return GvNodeCardKeys.getInputKey(slot, idx);
    }
    
    private String getInputVisibleKey(int idx) {
        return GvNodeCardKeys.getInputVisibleKey(slot, idx);
    }

    private String getOutputKey(int idx) {
        return GvNodeCardKeys.getOutputKey(slot, idx);
    }
    
    private String getOutputVisibleKey(int idx) {
        return GvNodeCardKeys.getOutputVisibleKey(slot, idx);
    }
    
    private String getRedundacyModeKey() {
        return GvNodeCardKeys.getRedundacyModeKey(slot);
    }
    
    private String getRedundacyModeVisibleKey() {
        return GvNodeCardKeys.getRedundacyModeVisibleKey(slot);
    }
    
    private String getMaxStreamBitrateModeKey() {
        return GvNodeCardKeys.getMaxStreamBitrateModeKey(slot);
    }
    
    private String getMaxStreamBitrateModeVisibleKey() {
        return GvNodeCardKeys.getMaxStreamBitrateModeVisibleKey(slot);
    }
    
    private String getStreamFormatKey() {
        return GvNodeCardKeys.getStreamFormatKey(slot);
    }
    
    private String getStreamFormatVisibleKey() {
        return GvNodeCardKeys.getStreamFormatVisibleKey(slot);
    }
    
    private String getAudioProfileKey() {
        return GvNodeCardKeys.getAudioProfileKey(slot);
    }
    
    private String getRtpPayloadTypeVideoKey() {
        return GvNodeCardKeys.getRtpPayloadTypeVideoKey(slot);
    }
    
    private String getRtpPayloadTypeAudioKey() {
        return GvNodeCardKeys.getRtpPayloadTypeAudioKey(slot);
    }
    
    private String getRtpPayloadTypeMetadataKey() {
        return GvNodeCardKeys.getRtpPayloadTypeMetadataKey(slot);
    }
    
    private String getAudioProfileVisibleKey() {
        return GvNodeCardKeys.getAudioProfileVisibleKey(slot);
    }
    
    private String getGlobalRxStreamFormatKey() {
        return GvNodeCardKeys.getGlobalRxStreamFormatKey(slot);
    }
    
    private String getGlobalRxStreamFormatVisibleKey() {
        return GvNodeCardKeys.getGlobalRxStreamFormatVisibleKey(slot);
    }
    
    private String getGlobalRxStreamFormatModeKey() {
        return GvNodeCardKeys.getGlobalRxStreamFormatModeKey(slot);
    }
    
    private String getGlobalRxStreamFormatModeVisibleKey() {
        return GvNodeCardKeys.getGlobalRxStreamFormatModeVisibleKey(slot);
    }
    
    private String getAggregationPortRxCapacityKey() {
        return GvNodeCardKeys.getAggregationPortRxCapacityKey(slot);
    }
    
    /**
     * These capacity keys are plain literals and are not qualified by slot, unlike the keys built
     * by GvNodeCardKeys. Only the router slot's view takes ownership of them.
     */
    private String getAggregationPortRxVideoCapacityKey() {
        return "aggregationPortRxVideoCapacity";
    }
    
    private String getAggregationPortRxAudioCapacityKey() {
        return "aggregationPortRxAudioCapacity";
    }
    
    private String getAggregationPortRxAncCapacityKey() {
        return "aggregationPortRxAncCapacity";
    }
    
    private String getAggregationPortTxCapacityKey() {
        return GvNodeCardKeys.getAggregationPortTxCapacityKey(slot);
    }
    
    private String getAggregationPortTxAncCapacityKey() {
        return "aggregationPortTxAncCapacity";
    }
    
    private String getAggregationPortTxAudioCapacityKey() {
        return "aggregationPortTxAudioCapacity";
    }
    
    private String getAggregationPortTxVideoCapacityKey() {
        return "aggregationPortTxVideoCapacity";
    }
    
    private String getRxStreamVideoFormatSelectionKey() {
        return GvNodeCardKeys.getRxStreamVideoFormatSelectionKey(slot);
    }
    
    private String getRxStreamVideoFormatSelectionVisibleKey() {
        return GvNodeCardKeys.getRxStreamVideoFormatSelectionVisibleKey(slot);
    }
    
    private String getRxStreamVideoFormatKey(int index) {
        return GvNodeCardKeys.getRxStreamVideoFormatKey(slot, index);
    }
    
    private String getRxStreamVideoFormatVisibleKey(int index) {
        return GvNodeCardKeys.getRxStreamVideoFormatVisibleKey(slot, index);
    }
    
    private String getTxStreamVideoFormatKey(int index) {
        return GvNodeCardKeys.getTxStreamVideoFormatKey(slot, index);
    }
    
    private String getTxStreamVideoFormatVisibleKey(int index) {
        return GvNodeCardKeys.getTxStreamVideoFormatVisibleKey(slot, index);
    }
    
    private String getRebootCardKey() {
        return GvNodeCardKeys.getRebootCardKey(slot);
    }

    
    /**
     * The visibility key gets FORCE_SET and is set false right away, so a setting stays hidden
     * until changeChoices sees a non-empty choice list.
     */
    private void registerToStateHandler(String key, String info, String visible) {
        handler.requestOwnership(new UnitOfWork(info));
        handler.requestOwnership(new UnitOfWork(key));
        handler.requestOwnership(Collections.singleton(new UnitOfWork(visible)), StateHandler.PushStrategyType.FORCE_SET);
        handler.set(new RuntimeMessage(visible, false));
    }

    private void initRedundancyMode() {
        final String key = getRedundacyModeKey();
        final String info = KeyUtils.getInfoKey(key);
        final String visibleKey = getRedundacyModeVisibleKey();
        
        // Ownership and the hidden flag are set before any listener exists, so the first push from
        // the direct call below lands on keys this view already owns.
        registerToStateHandler(key, info, visibleKey);
        
        redundacyModeListener = (o, oldValue, newValue) -> changeValue(key, newValue);
        redundacyModeChoicesListener = change -> changeChoices(key, visibleKey, change.getList());
        
        // Same move-and-republish step as for enabled options, applied to the redundancy mode
        // object.
        final ChangeListener<ValueChoicesViewModel> propertyListener = (o, oldValue, newValue) -> {
            if (oldValue != null) {
                oldValue.valueProperty().removeListener(redundacyModeListener);
                oldValue.choicesProperty().removeListener(redundacyModeChoicesListener);
            }
            if (newValue != null) {
                newValue.valueProperty().removeListener(redundacyModeListener);
                newValue.valueProperty().addListener(redundacyModeListener);
                newValue.choicesProperty().removeListener(redundacyModeChoicesListener);
                newValue.choicesProperty().addListener(redundacyModeChoicesListener);
                changeChoices(key, visibleKey, newValue.choicesProperty());
                changeValue(key, newValue.valueProperty().get());
            }
        };
       
       viewModel.redundacyModeProperty().addListener(propertyListener);
       // A null redundancy mode object publishes nothing here, leaving only the false visibility
       // set by registerToStateHandler.
       propertyListener.changed(null, null, viewModel.redundacyModeProperty().get());
    }
    
    private void initMaxStreamBitrateMode() {
        final String key = getMaxStreamBitrateModeKey();
        final String info = KeyUtils.getInfoKey(key);
        final String visibleKey = getMaxStreamBitrateModeVisibleKey();
        
        registerToStateHandler(key, info, visibleKey);
        
        maxStreamBitrateModeListener = (o, oldValue, newValue) -> changeValue(key, newValue);
        maxStreamBitrateModeChoicesListener = change -> changeChoices(key, visibleKey, change.getList());
        
        // Moves the bitrate mode listeners to a replacing object and republishes its choices and
        // value. A null replacement pushes nothing.
        final ChangeListener<ValueChoicesViewModel> propertyListener = (o, oldValue, newValue) -> {
            if (oldValue != null) {
                oldValue.valueProperty().removeListener(maxStreamBitrateModeListener);
                oldValue.choicesProperty().removeListener(maxStreamBitrateModeChoicesListener);
            }
            if (newValue != null) {
                newValue.valueProperty().removeListener(maxStreamBitrateModeListener);
                newValue.valueProperty().addListener(maxStreamBitrateModeListener);
                newValue.choicesProperty().removeListener(maxStreamBitrateModeChoicesListener);
                newValue.choicesProperty().addListener(maxStreamBitrateModeChoicesListener);
                changeChoices(key, visibleKey, newValue.choicesProperty());
                changeValue(key, newValue.valueProperty().get());
            }
       };
       
       viewModel.maxStreamBitrateModeProperty().addListener(propertyListener);
       propertyListener.changed(null, null, viewModel.maxStreamBitrateModeProperty().get());
    }
    
    private void initStreamFormat() {
        final String key = getStreamFormatKey();
        final String info = KeyUtils.getInfoKey(key);
        final String visibleKey = getStreamFormatVisibleKey();
        
        registerToStateHandler(key, info, visibleKey);
        
        streamFormatListener = (o, oldValue, newValue) -> changeValue(key, newValue);
        streamFormatChoicesListener = change -> changeChoices(key, visibleKey, change.getList());
        
        // Moves the stream format listeners to a replacing object. The value pushed here is also
        // what the router capacity split reads back through handler.get.
        final ChangeListener<ValueChoicesViewModel> propertyListener = (o, oldValue, newValue) -> {
            if (oldValue != null) {
                oldValue.valueProperty().removeListener(streamFormatListener);
                oldValue.choicesProperty().removeListener(streamFormatChoicesListener);
            }
            if (newValue != null) {
                newValue.valueProperty().removeListener(streamFormatListener);
                newValue.valueProperty().addListener(streamFormatListener);
                newValue.choicesProperty().removeListener(streamFormatChoicesListener);
                newValue.choicesProperty().addListener(streamFormatChoicesListener);
                changeChoices(key, visibleKey, newValue.choicesProperty());
                changeValue(key, newValue.valueProperty().get());
            }
       };
       
       viewModel.streamFormatProperty().addListener(propertyListener);
       propertyListener.changed(null, null, viewModel.streamFormatProperty().get());
    }
    
    private void initAudioProfile() {
        final String key = getAudioProfileKey();
        final String info = KeyUtils.getInfoKey(key);
        final String visibleKey = getAudioProfileVisibleKey();
        
        registerToStateHandler(key, info, visibleKey);
        
        audioProfileListener = (o, oldValue, newValue) -> changeValue(key, newValue);
        audioProfileChoicesListener = change -> changeChoices(key, visibleKey, change.getList());
        
        // Moves the audio profile listeners to a replacing object, then republishes its choices
        // and value.
        final ChangeListener<ValueChoicesViewModel> propertyListener = (o, oldValue, newValue) -> {
            if (oldValue != null) {
                oldValue.valueProperty().removeListener(audioProfileListener);
                oldValue.choicesProperty().removeListener(audioProfileChoicesListener);
            }
            if (newValue != null) {
                newValue.valueProperty().removeListener(audioProfileListener);
                newValue.valueProperty().addListener(audioProfileListener);
                newValue.choicesProperty().removeListener(audioProfileChoicesListener);
                newValue.choicesProperty().addListener(audioProfileChoicesListener);
                changeChoices(key, visibleKey, newValue.choicesProperty());
                changeValue(key, newValue.valueProperty().get());
            }
       };
       
       viewModel.audioProfileProperty().addListener(propertyListener);
       propertyListener.changed(null, null, viewModel.audioProfileProperty().get());
    }
    
    private void initRtpPayloadTypeVideo() {
        final String key = getRtpPayloadTypeVideoKey();
        final String info = KeyUtils.getInfoKey(key);
        // The visibility key comes straight from GvNodeCardKeys with the slot, which is the same
        // lookup the private getters use.
        final String visibleKey = GvNodeCardKeys.getRtpPayloadTypeVideoVisibleKey(slot);
        
        registerToStateHandler(key, info, visibleKey);
        
        rtpPayloadTypeVideoListener = (o, oldValue, newValue) -> changeValue(key, newValue);
        rtpPayloadTypeVideoChoicesListener = change -> changeChoices(key, visibleKey, change.getList());
        
        final ChangeListener<ValueChoicesViewModel> propertyListener = (o, oldValue, newValue) -> {
            if (oldValue != null) {
                oldValue.valueProperty().removeListener(rtpPayloadTypeVideoListener);
                oldValue.choicesProperty().removeListener(rtpPayloadTypeVideoChoicesListener);
            }
            if (newValue != null) {
                newValue.valueProperty().removeListener(rtpPayloadTypeVideoListener);
                newValue.valueProperty().addListener(rtpPayloadTypeVideoListener);
                newValue.choicesProperty().removeListener(rtpPayloadTypeVideoChoicesListener);
                newValue.choicesProperty().addListener(rtpPayloadTypeVideoChoicesListener);
                changeChoices(key, visibleKey, newValue.choicesProperty());
                changeValue(key, newValue.valueProperty().get());
            }
       };
       
       viewModel.rtpPayloadTypeVideoProperty().addListener(propertyListener);
       propertyListener.changed(null, null, viewModel.rtpPayloadTypeVideoProperty().get());
    }
    
    private void initRtpPayloadTypeAudio() {
        final String key = GvNodeCardKeys.getRtpPayloadTypeAudioKey(slot);
        final String info = KeyUtils.getInfoKey(key);
        final String visibleKey = GvNodeCardKeys.getRtpPayloadTypeAudioVisibleKey(slot);
        
        registerToStateHandler(key, info, visibleKey);
        
        rtpPayloadTypeAudioListener = (o, oldValue, newValue) -> changeValue(key, newValue);
        rtpPayloadTypeAudioChoicesListener = change -> changeChoices(key, visibleKey, change.getList());
        
        // Moves the audio payload type listeners to a replacing object and republishes it. The
        // null and duplicate rules match the other single-object settings.
        final ChangeListener<ValueChoicesViewModel> propertyListener = (o, oldValue, newValue) -> {
            if (oldValue != null) {
                oldValue.valueProperty().removeListener(rtpPayloadTypeAudioListener);
                oldValue.choicesProperty().removeListener(rtpPayloadTypeAudioChoicesListener);
            }
            if (newValue != null) {
                newValue.valueProperty().removeListener(rtpPayloadTypeAudioListener);
                newValue.valueProperty().addListener(rtpPayloadTypeAudioListener);
                newValue.choicesProperty().removeListener(rtpPayloadTypeAudioChoicesListener);
                newValue.choicesProperty().addListener(rtpPayloadTypeAudioChoicesListener);
                changeChoices(key, visibleKey, newValue.choicesProperty());
                changeValue(key, newValue.valueProperty().get());
            }
       };
       
       viewModel.rtpPayloadTypeAudioProperty().addListener(propertyListener);
       propertyListener.changed(null, null, viewModel.rtpPayloadTypeAudioProperty().get());
    }
    
    private void initRtpPayloadTypeMetadata() {
        final String key = GvNodeCardKeys.getRtpPayloadTypeMetadataKey(slot);
        final String info = KeyUtils.getInfoKey(key);
        final String visibleKey = GvNodeCardKeys.getRtpPayloadTypeMetadataVisibleKey(slot);
        
        registerToStateHandler(key, info, visibleKey);
        
        rtpPayloadTypeMetadataListener = (o, oldValue, newValue) -> changeValue(key, newValue);
        rtpPayloadTypeMetadataChoicesListener = change -> changeChoices(key, visibleKey, change.getList());
        
        // Moves the metadata payload type listeners to a replacing object and republishes its
        // choices and value.
        final ChangeListener<ValueChoicesViewModel> propertyListener = (o, oldValue, newValue) -> {
            if (oldValue != null) {
                oldValue.valueProperty().removeListener(rtpPayloadTypeMetadataListener);
                oldValue.choicesProperty().removeListener(rtpPayloadTypeMetadataChoicesListener);
            }
            if (newValue != null) {
                newValue.valueProperty().removeListener(rtpPayloadTypeMetadataListener);
                newValue.valueProperty().addListener(rtpPayloadTypeMetadataListener);
                newValue.choicesProperty().removeListener(rtpPayloadTypeMetadataChoicesListener);
                newValue.choicesProperty().addListener(rtpPayloadTypeMetadataChoicesListener);
                changeChoices(key, visibleKey, newValue.choicesProperty());
                changeValue(key, newValue.valueProperty().get());
            }
       };
       
       viewModel.rtpPayloadTypeMetadataProperty().addListener(propertyListener);
       propertyListener.changed(null, null, viewModel.rtpPayloadTypeMetadataProperty().get());
    }
    
    private void initGlobalRxStreamFormat() {
        final String key = getGlobalRxStreamFormatKey();
        final String info = KeyUtils.getInfoKey(key);
        final String visibleKey = getGlobalRxStreamFormatVisibleKey();
        
        registerToStateHandler(key, info, visibleKey);
        
        globalRxstreamFormatListener = (o, oldValue, newValue) -> changeValue(key, newValue);
        globalRxstreamFormatChoicesListener = change -> changeChoices(key, visibleKey, change.getList());
        
        // Moves the global Rx stream format listeners to a replacing object and republishes its
        // choices and value.
        final ChangeListener<ValueChoicesViewModel> propertyListener = (o, oldValue, newValue) -> {
            if (oldValue != null) {
                oldValue.valueProperty().removeListener(globalRxstreamFormatListener);
                oldValue.choicesProperty().removeListener(globalRxstreamFormatChoicesListener);
            }
            if (newValue != null) {
                newValue.valueProperty().removeListener(globalRxstreamFormatListener);
                newValue.valueProperty().addListener(globalRxstreamFormatListener);
                newValue.choicesProperty().removeListener(globalRxstreamFormatChoicesListener);
                newValue.choicesProperty().addListener(globalRxstreamFormatChoicesListener);
                changeChoices(key, visibleKey, newValue.choicesProperty());
                changeValue(key, newValue.valueProperty().get());
            }
       };
       
       viewModel.globalRxstreamFormatProperty().addListener(propertyListener);
       propertyListener.changed(null, null, viewModel.globalRxstreamFormatProperty().get());
    }
    
    private void initGlobalRxStreamFormatMode() {
        final String key = getGlobalRxStreamFormatModeKey();
        final String info = KeyUtils.getInfoKey(key);
        final String visibleKey = getGlobalRxStreamFormatModeVisibleKey();
        
        registerToStateHandler(key, info, visibleKey);
        
        globalRxstreamFormatModeListener = (o, oldValue, newValue) -> changeValue(key, newValue);
        globalRxstreamFormatModeChoicesListener = change -> changeChoices(key, visibleKey, change.getList());
        
        // Moves the global Rx stream format mode listeners to a replacing object and republishes
        // it.
        final ChangeListener<ValueChoicesViewModel> propertyListener = (o, oldValue, newValue) -> {
            if (oldValue != null) {
                oldValue.valueProperty().removeListener(globalRxstreamFormatModeListener);
                oldValue.choicesProperty().removeListener(globalRxstreamFormatModeChoicesListener);
            }
            if (newValue != null) {
                newValue.valueProperty().removeListener(globalRxstreamFormatModeListener);
                newValue.valueProperty().addListener(globalRxstreamFormatModeListener);
                newValue.choicesProperty().removeListener(globalRxstreamFormatModeChoicesListener);
                newValue.choicesProperty().addListener(globalRxstreamFormatModeChoicesListener);
                changeChoices(key, visibleKey, newValue.choicesProperty());
                changeValue(key, newValue.valueProperty().get());
            }
       };
       
       viewModel.globalRxstreamFormatModeProperty().addListener(propertyListener);
       propertyListener.changed(null, null, viewModel.globalRxstreamFormatModeProperty().get());
    }
    
    private void initAggregationPortRxCapacity() {
        // The aggregation capacity keys are handled only for the router slot; every other slot
        // skips them entirely.
        if (slot != GvNodeView.ROUTER_SLOT) {
            return;
        }
        
        final String key = getAggregationPortRxCapacityKey();
        final String info = KeyUtils.getInfoKey(key);
        
        handler.requestOwnership(new UnitOfWork(info));
        handler.requestOwnership(new UnitOfWork(key));
        handler.requestOwnership(new UnitOfWork(getAggregationPortRxVideoCapacityKey()));
        handler.requestOwnership(new UnitOfWork(getAggregationPortRxAudioCapacityKey()));
        handler.requestOwnership(new UnitOfWork(getAggregationPortRxAncCapacityKey()));
        // Interest in the stream format key is what lets updated() run when the format changes, so
        // the Rx and Tx capacity splits are recomputed from it. This is the only interest
        // registered for the Tx split as well, and it exists only on the router slot because of the
        // early return above.
        handler.addInterest(new UnitOfWork(getStreamFormatKey())); 
        
        
        // A null capacity is published as 0. The raw number is set first, and the split is then
        // recomputed, because updateRouterRxCapacities reads the capacity back through handler.get
        // and would otherwise see the previous value.
        final ChangeListener<Number> rxCapacityListener = (o, oldValue, newValue) -> {
            if (newValue == null) {
                newValue = 0;
            }
            
            RuntimeMessage m = new RuntimeMessage();
            m.addParameter(key, newValue);
            handler.set(m);
            
            updateRouterRxCapacities();
        };
        
        viewModel.aggregationPortRxCapacityProperty().addListener(rxCapacityListener);
        rxCapacityListener.changed(null, null, viewModel.aggregationPortRxCapacityProperty().get());
    }
    
    private void updateRouterRxCapacities() {
        // Both inputs are read back from the handler rather than from the view model, so the split
        // reflects what has been published. The casts assume the keys hold a String and an
        // Integer.
        final String rxStream = (String) handler.get(getStreamFormatKey());
        final Integer rxCapacity = (Integer) handler.get(getAggregationPortRxCapacityKey()); 
        
        // Every part defaults to "N/A". Example: format "Video+Audio" with capacity 40 gives video
        // "40", audio "40" and anc "N/A". A null format with capacity 40 gives "40" for all three.
        // A null capacity, or a format not named in the switch, leaves all three at "N/A".
        String rxVideoCapacity = "N/A";
        String rxAudioCapacity = "N/A";
        String rxAncCapacity = "N/A";

        if (rxStream == null && rxCapacity != null) { 
            rxVideoCapacity = String.valueOf(rxCapacity);
            rxAudioCapacity = String.valueOf(rxCapacity);
            rxAncCapacity = String.valueOf(rxCapacity);
        }
        
        if (rxStream != null && rxCapacity != null) {
            switch(rxStream) {
                case "Video":
                    rxVideoCapacity = String.valueOf(rxCapacity);
                    rxAudioCapacity = "N/A";
                    rxAncCapacity = "N/A";
                break;
                case "Video+Audio":
                    rxVideoCapacity = String.valueOf(rxCapacity);
                    rxAudioCapacity = String.valueOf(rxCapacity);
                    rxAncCapacity = "N/A";
                break;
                case "Video+Audio+Data":
                    rxVideoCapacity = String.valueOf(rxCapacity);
                    rxAudioCapacity = String.valueOf(rxCapacity);
                    rxAncCapacity = String.valueOf(rxCapacity);
                break;
            }
        }

        // All three parts are pushed on every call, even when unchanged, so each derived key is
        // always rewritten together with the others.
        handler.set(new RuntimeMessage(getAggregationPortRxVideoCapacityKey(), rxVideoCapacity));
        handler.set(new RuntimeMessage(getAggregationPortRxAudioCapacityKey(), rxAudioCapacity));
        handler.set(new RuntimeMessage(getAggregationPortRxAncCapacityKey(), rxAncCapacity));
    }
    
    private void updateRouterTxCapacities() {
        // Tx mirror of the Rx split. It reads the same stream format key, but the Tx capacity key.
        final String txStream = (String) handler.get(getStreamFormatKey());
        final Integer txCapacity = (Integer) handler.get(getAggregationPortTxCapacityKey()); 
        
        // Same rules as the Rx split. Example: format "Video" with capacity 12 gives video "12",
        // and audio and anc "N/A".
        String txVideoCapacity = "N/A";
        String txAudioCapacity = "N/A";
        String txAncCapacity = "N/A";

        if (txStream == null && txCapacity != null) { 
            txVideoCapacity = String.valueOf(txCapacity);
            txAudioCapacity = String.valueOf(txCapacity);
            txAncCapacity = String.valueOf(txCapacity);
        }
        
        if (txStream != null && txCapacity != null) {
            switch(txStream) {
                case "Video":
                    txVideoCapacity = String.valueOf(txCapacity);
                    txAudioCapacity = "N/A";
                    txAncCapacity = "N/A";
                break;
                case "Video+Audio":
                    txVideoCapacity = String.valueOf(txCapacity);
                    txAudioCapacity = String.valueOf(txCapacity);
                    txAncCapacity = "N/A";
                break;
                case "Video+Audio+Data":
                    txVideoCapacity = String.valueOf(txCapacity);
                    txAudioCapacity = String.valueOf(txCapacity);
                    txAncCapacity = String.valueOf(txCapacity);
                break;
            }
        }

        handler.set(new RuntimeMessage(getAggregationPortTxVideoCapacityKey(), txVideoCapacity));
        handler.set(new RuntimeMessage(getAggregationPortTxAudioCapacityKey(), txAudioCapacity));
        handler.set(new RuntimeMessage(getAggregationPortTxAncCapacityKey(), txAncCapacity));
    }
    
    /**
     * Tx counterpart of the Rx capacity init, limited to the router slot in the same way. It takes
     * ownership of the Tx keys but registers no interest of its own.
     */
    private void initAggregationPortTxCapacity() {
        if (slot != GvNodeView.ROUTER_SLOT) {
            return;
        }
        
        final String key = getAggregationPortTxCapacityKey();
        final String info = KeyUtils.getInfoKey(key);
        
        handler.requestOwnership(new UnitOfWork(info));
        handler.requestOwnership(new UnitOfWork(key));
        handler.requestOwnership(new UnitOfWork(getAggregationPortTxVideoCapacityKey()));
        handler.requestOwnership(new UnitOfWork(getAggregationPortTxAudioCapacityKey()));
        handler.requestOwnership(new UnitOfWork(getAggregationPortTxAncCapacityKey()));
        
        final ChangeListener<Number> txCapacityListener = (o, oldValue, newValue) -> {
            // A null capacity becomes 0. The raw value is set before updateRouterTxCapacities,
            // which reads it back from the handler.
            if (newValue == null) {
                newValue = 0;
            }
            
            RuntimeMessage m = new RuntimeMessage();
            m.addParameter(key, newValue);
            handler.set(m);
            
            updateRouterTxCapacities();
        };
        
        viewModel.aggregationPortTxCapacityProperty().addListener(txCapacityListener);
        txCapacityListener.changed(null, null, viewModel.aggregationPortTxCapacityProperty().get());
    }

    private void initRxStreamVideoFormatSelection() {
        final String key = getRxStreamVideoFormatSelectionKey();
        final String info = KeyUtils.getInfoKey(key);
        final String visibleKey = getRxStreamVideoFormatSelectionVisibleKey();
        
        registerToStateHandler(key, info, visibleKey);
        
        rxFormatSelectionListener = (o, oldValue, newValue) -> changeValue(key, newValue);
        rxFormatSelectionChoicesListener = change -> changeChoices(key, visibleKey, change.getList());
        
        // Moves the Rx format selection listeners to a replacing object, then republishes its
        // choices and value.
        final ChangeListener<ValueChoicesViewModel> propertyListener = (o, oldValue, newValue) -> {
            if (oldValue != null) {
                oldValue.valueProperty().removeListener(rxFormatSelectionListener);
                oldValue.choicesProperty().removeListener(rxFormatSelectionChoicesListener);
            }
            if (newValue != null) {
                newValue.valueProperty().removeListener(rxFormatSelectionListener);
                newValue.valueProperty().addListener(rxFormatSelectionListener);
                newValue.choicesProperty().removeListener(rxFormatSelectionChoicesListener);
                newValue.choicesProperty().addListener(rxFormatSelectionChoicesListener);
                changeChoices(key, visibleKey, newValue.choicesProperty());
                changeValue(key, newValue.valueProperty().get());
            }
       };
       
       viewModel.rxStreamFormatSelectionProperty().addListener(propertyListener);
       propertyListener.changed(null, null, viewModel.rxStreamFormatSelectionProperty().get());
    }
        
    private void initRxFormats() {

        // All 144 channel keys are owned and hidden up front. Each listener captures its channel's
        // key, and keyToRxInput records the key for requested().
        for (int i = MIN_RX_CHANNEL_INDEX; i <= MAX_RX_CHANNEL_INDEX; i++) {
            initInOut(getRxStreamVideoFormatKey(i), getRxStreamVideoFormatVisibleKey(i));
            
            final String key = getRxStreamVideoFormatKey(i);
            final String keyVisible = getRxStreamVideoFormatVisibleKey(i);
            
            rxFormatsListener.put(i, (o, oldValue, newValue) -> changeValue(key, newValue));
            rxFormatsChoicesListener.put(i, change -> changeChoices(key, keyVisible, change.getList()));
            
            keyToRxInput.put(key, i);
        }
        
        // Same strip-then-rebind step as the inputs, over the Rx format list. Channels past the
        // new list length keep their last published values.
        final ListChangeListener<ValueChoicesViewModel> propertyListener = (change) -> {
            unbind(change, rxFormatsListener, rxFormatsChoicesListener);
            processRxFormatListener(change.getList());
        };
        viewModel.rxStreamVideoFormatProperty().addListener(propertyListener);
        processRxFormatListener(viewModel.rxStreamVideoFormatProperty());
    }
    
    private void processRxFormatListener(List<? extends ValueChoicesViewModel> changeList) {
        int idx = 1;
        for (ValueChoicesViewModel entry : changeList) {
            // Entries past channel 144 end the loop, so only the first 144 entries are bound.
            if (idx <= MAX_RX_CHANNEL_INDEX) {
                final String key = getRxStreamVideoFormatKey(idx);
                final String keyVisible = getRxStreamVideoFormatVisibleKey(idx);

                final ChangeListener<String> rxListener = rxFormatsListener.get(idx);
                final ListChangeListener<String> rxChoicesListener = rxFormatsChoicesListener.get(idx);

                entry.valueProperty().removeListener(rxListener);
                entry.valueProperty().addListener(rxListener);
                entry.choicesProperty().removeListener(rxChoicesListener);
                entry.choicesProperty().addListener(rxChoicesListener);

                changeChoices(key, keyVisible, entry.choicesProperty());
                changeValue(key, entry.valueProperty().get());
                idx++;
            } else {
                break;
            }
        }
    }
    
    private void initTxFormats() {
        for (int i = MIN_TX_CHANNEL_INDEX; i <= MAX_TX_CHANNEL_INDEX; i++) {
            final String key = getTxStreamVideoFormatKey(i);
            
            // Tx channels own only their value key. There is no info or visibility key, and no
            // choices are published for them.
            handler.requestOwnership(new UnitOfWork(key));
            txFormatsListener.put(i, (o, oldValue, newValue) -> changeValue(key, newValue));
            
            keyToTxOutput.put(key, i);
        }
        
        final ListChangeListener<ValueChoicesViewModel> propertyListener = (change) -> {
            // There are no Tx choices listeners, so an empty map is passed and unbind removes only
            // the value listeners.
            unbind(change, txFormatsListener, Collections.emptyMap());
            processTxFormatListener(change.getList());
        };

        viewModel.txStreamVideoFormatProperty().addListener(propertyListener);
        processTxFormatListener(viewModel.txStreamVideoFormatProperty());
    }
    
    private void processTxFormatListener(List<? extends ValueChoicesViewModel> changeList) {
        
        int idx = 1;
        
        for (ValueChoicesViewModel entry : changeList) {
            if (idx <= MAX_TX_CHANNEL_INDEX) {
                final String key = getTxStreamVideoFormatKey(idx);
                
                final ChangeListener<String> txListener = txFormatsListener.get(idx);
                               
                entry.valueProperty().removeListener(txListener);
                entry.valueProperty().addListener(txListener);
                // Only the value is published. A null value becomes an empty string through
                // changeValue.
                changeValue(key, entry.valueProperty().get());         
                idx++;
            } else {
                break;
            }
        }
    }
    
    @Override
    public void updated(StateChangeEvent event) {
        final String key = event.getId();
        
        // Only the stream format key triggers work. Both splits read the new format through
        // handler.get rather than from the event, then republish all six derived keys.
        if (getStreamFormatKey().equals(key)) {
            updateRouterRxCapacities();    
            updateRouterTxCapacities();            
        }
    }
}
