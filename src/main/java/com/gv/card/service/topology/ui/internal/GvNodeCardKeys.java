/*
 * Builds the string keys that panels bind to for one card slot, and optionally for one input or
 * output index. Most getters append the slot number straight onto a base name, with no separator.
 * The indexed getters use String.format patterns with two %d fields instead. In each of these
 * patterns the index fills the first field and the slot fills the second, even though every such
 * method takes the slot as its first parameter. The aggregation format panel calls these getters
 * with GvNodeView.ROUTER_SLOT, both to bind items and to match incoming keys in its listener.
 */
package com.gv.card.service.topology.ui.internal;

/**
 * The class gives all the key constant used in panels
 */
public final class GvNodeCardKeys {

	/**
	 * Base names that the getters below concatenate with the slot number, for example
	 * getCardNameKey(12) gives "cardNameSlot12".
	 */
	private static final String CARD_NAME_KEY = "cardNameSlot";
	private static final String REAR_NAME_KEY = "rearNameSlot";
	private static final String ENABLED_OPTIONS_KEY = "enabledOptionsSlot";
	private static final String ENABLED_OPTIONS_VISIBLE_KEY = "enabledOptionsVisibleSlot";

	/**
	 * Two-field patterns: the first %d takes the input or output index and the second %d takes the
	 * slot.
	 */
	private static final String INPUT_KEY = "input%dSlot%d";
	private static final String INPUTS_VISIBLE_KEY = "input%dVisibleSlot%d";
	private static final String OUTPUTS_KEY = "output%dSlot%d";
	private static final String OUTPUTS_VISIBLE_KEY = "outputs%dVisibleSlot%d";

	private static final String REDUNDACY_MODE_KEY = "redundancyModeSlot";
	private static final String REDUNDACY_MODE_VISIBLE_KEY = "redundancyModeVisibleSlot";
	private static final String MAX_STREAM_BITRATE_MODE_KEY = "maxStreamBitrateModeSlot";
	private static final String MAX_STREAM_BITRATE_MODE_VISIBLE_KEY = "maxStreamBitrateModeVisibleSlot";
	/**
	 * These two bases are public, but the getters still append the slot, so
	 * getAggregationPortRxCapacityKey(5) gives "aggregationPortRxCapacitySlot5".
	 */
	public static final String AGGREGATION_PORT_RX_CAPACITY_KEY = "aggregationPortRxCapacitySlot";
	public static final String AGGREGATION_PORT_TX_CAPACITY_KEY = "aggregationPortTxCapacitySlot";

	private static final String STREAM_FORMAT_VISIBLE_KEY = "streamFormatVisibleSlot";
	private static final String STREAM_FORMAT_KEY = "streamFormatSlot";
	private static final String AUDIO_PROFILE_VISIBLE_KEY = "audioProfileVisibleSlot";
	private static final String AUDIO_PROFILE_KEY = "audioProfileSlot";

	private static final String GLOBAL_RTP_PAYLOAD_TYPE_VIDEO_KEY = "globalRfc4175EncapRtpTypeSlot";
	/**
	 * This base does not end in "Slot" like its siblings, so getRtpPayloadTypeAudioKey(2) gives
	 * "globalAes67EncapRtpType2".
	 */
	private static final String GLOBAL_RTP_PAYLOAD_TYPE_AUDIO_KEY = "globalAes67EncapRtpType";
	private static final String GLOBAL_RTP_PAYLOAD_TYPE_METADATA_KEY = "globalAnc291EncapRtpTypeSlot";

	private static final String GLOBAL_RTP_PAYLOAD_TYPE_VIDEO_VISIBLE_KEY = "globalRfc4175EncapRtpTypeVisibleSlot";
	private static final String GLOBAL_RTP_PAYLOAD_TYPE_AUDIO_VISIBLE_KEY = "globalAes67EncapRtpTypeVisibleSlot";
	private static final String GLOBAL_RTP_PAYLOAD_TYPE_METADATA_VISIBLE_KEY = "globalAnc291EncapRtpTypeVisibleSlot";

	private static final String GLOBAL_RX_STREAM_FORMAT_VISIBLE_KEY = "globalRxStreamFormatVisibleSlot";
	private static final String GLOBAL_RX_STREAM_FORMAT_KEY = "globalRxStreamFormatSlot";
	private static final String GLOBAL_RX_STREAM_FORMAT_MODE_VISIBLE_KEY = "globalRxStreamFormatModeVisibleSlot";
	private static final String GLOBAL_RX_STREAM_FORMAT_MODE_KEY = "globalRxStreamFormatModeSlot";

	private static final String RX_STREAM_VIDEO_FORMAT_SELECTION_KEY = "rxStreamVideoFormatSelectionSlot";
	private static final String RX_STREAM_VIDEO_FORMAT_SELECTION_VISIBLE_KEY = "rxStreamVideoFormatSelectionVisibleSlot";
	/**
	 * Per-input and per-output stream video format patterns, filled as index first and then slot.
	 */
	private static final String RX_STREAM_VIDEO_FORMAT_KEY = "rxStreamVideoFormatInput%dSlot%d";
	private static final String RX_STREAM_VIDEO_FORMAT_VISIBLE_KEY = "rxStreamVideoFormatInput%dVisibleSlot%d";
	private static final String TX_STREAM_VIDEO_FORMAT_KEY = "txStreamVideoFormatOutput%dSlot%d";
	private static final String TX_STREAM_VIDEO_FORMAT_VISIBLE_KEY = "txStreamVideoFormatOutput%dVisibleSlot%d";

	/**
	 * Has a single %d, which is filled with the slot, so getRebootCardKey(4) gives
	 * "rebootCardSlot4".
	 */
	private static final String REBOOT_KEY = "rebootCardSlot%d";

	/**
	 * No getter in this class checks an index against these limits, so an out-of-range index still
	 * produces a key string.
	 */
	public static final int MIN_INPUT = 1;
	public static final int MAX_INPUT = 9;
	public static final int MIN_OUTPUT = 1;
	public static final int MAX_OUTPUT = 9;

	/**
	 * Private so that nobody can create an instance; every member is static.
	 */
	private GvNodeCardKeys() {
	}

	public static String getCardNameKey(int slot) {
		return CARD_NAME_KEY + slot;
	}

	public static String getRearNameKey(int slot) {
		return REAR_NAME_KEY + slot;
	}

	/**
	 * The aggregation format panel binds this key and compares its incoming value with the
	 * IFM-2T-OPT-40G-6 option string to decide whether its tab is enabled.
	 */
	public static String getEnabledOptionsKey(int slot) {
		return ENABLED_OPTIONS_KEY + slot;
	}

	public static String getEnabledOptionsVisibleKey(int slot) {
		return ENABLED_OPTIONS_VISIBLE_KEY + slot;
	}

	/**
	 * The arguments are swapped relative to the parameters so that they match the pattern, for
	 * example getInputKey(3, 2) gives "input2Slot3".
	 */
	public static String getInputKey(int slot, int input) {
		return String.format(INPUT_KEY, input, slot);
	}

	public static String getInputVisibleKey(int slot, int input) {
		return String.format(INPUTS_VISIBLE_KEY, input, slot);
	}

	/**
	 * Same swap as for inputs, for example getOutputKey(1, 9) gives "output9Slot1".
	 */
	public static String getOutputKey(int slot, int output) {
		return String.format(OUTPUTS_KEY, output, slot);
	}

	public static String getOutputVisibleKey(int slot, int output) {
		return String.format(OUTPUTS_VISIBLE_KEY, output, slot);
	}

	/**
	 * The aggregation format panel binds this key, and any value other than "None" switches its Tx
	 * format panel into redundancy mode.
	 */
	public static String getRedundacyModeKey(int slot) {
		return REDUNDACY_MODE_KEY + slot;
	}

	public static String getMaxStreamBitrateModeKey(int slot) {
		return MAX_STREAM_BITRATE_MODE_KEY + slot;
	}

	public static String getAggregationPortRxCapacityKey(int slot) {
		return AGGREGATION_PORT_RX_CAPACITY_KEY + slot;
	}

	public static String getAggregationPortTxCapacityKey(int slot) {
		return AGGREGATION_PORT_TX_CAPACITY_KEY + slot;
	}

	public static String getRedundacyModeVisibleKey(int slot) {
		return REDUNDACY_MODE_VISIBLE_KEY + slot;
	}

	public static String getMaxStreamBitrateModeVisibleKey(int slot) {
		return MAX_STREAM_BITRATE_MODE_VISIBLE_KEY + slot;
	}

	public static String getStreamFormatKey(int slot) {
		return STREAM_FORMAT_KEY + slot;
	}

	public static String getStreamFormatVisibleKey(int slot) {
		return STREAM_FORMAT_VISIBLE_KEY + slot;
	}

	public static String getAudioProfileKey(int slot) {
		return AUDIO_PROFILE_KEY + slot;
	}

	public static String getAudioProfileVisibleKey(int slot) {
		return AUDIO_PROFILE_VISIBLE_KEY + slot;
	}

	public static String getGlobalRxStreamFormatVisibleKey(int slot) {
		return GLOBAL_RX_STREAM_FORMAT_VISIBLE_KEY + slot;
	}

	public static String getGlobalRxStreamFormatKey(int slot) {
		return GLOBAL_RX_STREAM_FORMAT_KEY + slot;
	}

	public static String getGlobalRxStreamFormatModeVisibleKey(int slot) {
		return GLOBAL_RX_STREAM_FORMAT_MODE_VISIBLE_KEY + slot;
	}

	public static String getGlobalRxStreamFormatModeKey(int slot) {
		return GLOBAL_RX_STREAM_FORMAT_MODE_KEY + slot;
	}

	public static String getRxStreamVideoFormatSelectionKey(int slot) {
		return RX_STREAM_VIDEO_FORMAT_SELECTION_KEY + slot;
	}

	public static String getRxStreamVideoFormatSelectionVisibleKey(int slot) {
		return RX_STREAM_VIDEO_FORMAT_SELECTION_VISIBLE_KEY + slot;
	}

	/**
	 * Per-input key that is formatted as input first and then slot, for example
	 * getRxStreamVideoFormatKey(2, 4) gives "rxStreamVideoFormatInput4Slot2".
	 */
	public static String getRxStreamVideoFormatKey(int slot, int input) {
		return String.format(RX_STREAM_VIDEO_FORMAT_KEY, input, slot);
	}

	public static String getRxStreamVideoFormatVisibleKey(int slot, int input) {
		return String.format(RX_STREAM_VIDEO_FORMAT_VISIBLE_KEY, input, slot);
	}

	public static String getTxStreamVideoFormatKey(int slot, int output) {
		return String.format(TX_STREAM_VIDEO_FORMAT_KEY, output, slot);
	}

	public static String getTxStreamVideoFormatVisibleKey(int slot, int output) {
		return String.format(TX_STREAM_VIDEO_FORMAT_VISIBLE_KEY, output, slot);
	}

	/**
	 * Uses String.format rather than concatenation, but the result has the same shape as the plain
	 * keys.
	 */
	public static String getRebootCardKey(int slot) {
		return String.format(REBOOT_KEY, slot);
	}

	/**
	 * The RTP payload type getters all append the slot to their base name; the video and metadata
	 * bases already end in "Slot".
	 */
	public static String getRtpPayloadTypeVideoKey(int slot) {
		return GLOBAL_RTP_PAYLOAD_TYPE_VIDEO_KEY + slot;
	}

	public static String getRtpPayloadTypeAudioKey(int slot) {
		return GLOBAL_RTP_PAYLOAD_TYPE_AUDIO_KEY + slot;
	}

	public static String getRtpPayloadTypeMetadataKey(int slot) {
		return GLOBAL_RTP_PAYLOAD_TYPE_METADATA_KEY + slot;
	}

	public static String getRtpPayloadTypeVideoVisibleKey(int slot) {
		return GLOBAL_RTP_PAYLOAD_TYPE_VIDEO_VISIBLE_KEY + slot;
	}

	public static String getRtpPayloadTypeAudioVisibleKey(int slot) {
		return GLOBAL_RTP_PAYLOAD_TYPE_AUDIO_VISIBLE_KEY + slot;
	}

	public static String getRtpPayloadTypeMetadataVisibleKey(int slot) {
		return GLOBAL_RTP_PAYLOAD_TYPE_METADATA_VISIBLE_KEY + slot;
	}
}
