/*
 * Checks the parameter keys a published node exposes for its cards. It covers values and
 * visibility read from the view models, choice lists carried in each key's info parameter, and
 * list entries bound by position. It also covers capacity splits by stream format and which proxy
 * sets reach a setter on the view model. Reads go through NodeFixture.value, writes through
 * NodeFixture.set, and device changes through report.
 */
package com.gv.card.service.topology.ui.internal;

import static com.gv.card.service.topology.ui.internal.NodeFixture.comboWith;
import static com.gv.card.service.topology.ui.internal.NodeFixture.edt;
import static com.gv.card.service.topology.ui.internal.NodeFixture.inner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gv.card.service.topology.mvvm.viewmodel.GvNodeCardViewModel;
import com.gv.card.service.topology.mvvm.viewmodel.ValueChoicesViewModel;
import com.miranda.icontrol.service.MTChoiceInfo;
import com.miranda.icontrol.service.MTParameter;

import org.junit.Test;

public class GvNodeCardViewTest {

	/**
	 * Reads the parameter stored under the key's "_INFO" twin and returns the friendly label of
	 * each choice, in the order the choice info holds them.
	 */
	private static String[] choices(NodeFixture fixture, String key) {
		MTChoiceInfo info = (MTChoiceInfo) ((MTParameter) fixture.value(GVNodeTools.getInfoKey(key))).getInfo();
		String[] labels = new String[info.choices.length];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = info.choices[i].getFriendlyLabel();
		}
		return labels;
	}

	@Test
	public void publishesCardStateAndFollowsDeviceReports() {
		NodeFixture fixture = NodeFixture.published();

		assertEquals("XIO-3G", fixture.value(GvNodeCardKeys.getCardNameKey(1)));
		assertEquals("XIO-3G-R", fixture.value(GvNodeCardKeys.getRearNameKey(1)));
		assertEquals("XIO-OPT-4K", fixture.value(GvNodeCardKeys.getEnabledOptionsKey(1)));
		// The second choice of "XIO-OPT-4K|XIO-OPT-4K,XIO-OPT-HDR" is XIO-OPT-HDR.
		assertEquals("XIO-OPT-HDR", choices(fixture, GvNodeCardKeys.getEnabledOptionsKey(1))[1]);
		assertEquals(true, fixture.value(GvNodeCardKeys.getEnabledOptionsVisibleKey(1)));
		assertEquals("Cam 1", fixture.value(GvNodeCardKeys.getInputKey(1, 1)));
		assertEquals(true, fixture.value(GvNodeCardKeys.getInputVisibleKey(1, 1)));
		// The frame has no second input entry for slot 1, so that key is hidden.
		assertEquals(false, fixture.value(GvNodeCardKeys.getInputVisibleKey(1, 2)));
		assertEquals("PGM", fixture.value(GvNodeCardKeys.getOutputKey(1, 1)));
		assertEquals(true, fixture.value(GvNodeCardKeys.getOutputVisibleKey(1, 1)));
		assertEquals("97", fixture.value(GvNodeCardKeys.getRtpPayloadTypeAudioKey(17)));
		// The three choices come from the frame's Video, Video+Audio and Video+Audio+Data list.
		assertEquals(3, choices(fixture, GvNodeCardKeys.getStreamFormatKey(17)).length);
		assertEquals(true, fixture.value(GvNodeCardKeys.getStreamFormatVisibleKey(17)));
		assertEquals("720p", fixture.value(GvNodeCardKeys.getRxStreamVideoFormatKey(17, 1)));
		assertEquals("1080p", fixture.value(GvNodeCardKeys.getTxStreamVideoFormatKey(17, 1)));
		// a setting the card does not report stays hidden
		assertEquals(false, fixture.value(GvNodeCardKeys.getAudioProfileVisibleKey(1)));

		// The report for entry 2 adds that entry, and its key turns visible with the reported
		// value.
		fixture.report("n1.slot1.rearName=XIO-12G-R", "n1.slot1.inputsToFabric.2=Cam 2|Cam 1,Cam 2",
				"n1.slot17.audioProfile=ST2110-30");
		assertEquals("XIO-12G-R", fixture.value(GvNodeCardKeys.getRearNameKey(1)));
		assertEquals("Cam 2", fixture.value(GvNodeCardKeys.getInputKey(1, 2)));
		assertEquals(true, fixture.value(GvNodeCardKeys.getInputVisibleKey(1, 2)));
		assertEquals("ST2110-30", fixture.value(GvNodeCardKeys.getAudioProfileKey(17)));
	}

	@Test
	public void bindsListEntriesByPositionUpToNine() {
		// Entry 10 gives the list ten entries. The ninth shows as empty, and the tenth has no key
		// because keys stop at nine.
		NodeFixture fixture = NodeFixture.published("n1.slot1.inputsToFabric.10=J|J");
		GvNodeCardViewModel card = fixture.card(1);

		assertEquals("", fixture.value(GvNodeCardKeys.getInputKey(1, 9)));
		assertNull(fixture.value(GvNodeCardKeys.getInputKey(1, 10)));

		// Kept to prove that an entry, once removed, no longer drives any key.
		ValueChoicesViewModel removed = card.inputsToFabricProperty().get(0);
		// Removing the first entry shifts every binding down by one position.
		edt(() -> card.inputsToFabricProperty().remove(0));
		// the entry that was second now drives key 1, the tenth now key 9
		assertEquals("", fixture.value(GvNodeCardKeys.getInputKey(1, 1)));
		assertEquals("J", fixture.value(GvNodeCardKeys.getInputKey(1, 9)));
		assertEquals(true, fixture.value(GvNodeCardKeys.getInputVisibleKey(1, 9)));

		ValueChoicesViewModel first = card.inputsToFabricProperty().get(0);
		edt(() -> first.valueProperty().set("Live"));
		assertEquals("Live", fixture.value(GvNodeCardKeys.getInputKey(1, 1)));
		// ... and drives no other key, and the removed entry drives none
		assertEquals("", fixture.value(GvNodeCardKeys.getInputKey(1, 2)));
		edt(() -> removed.valueProperty().set("Gone"));
		assertEquals("Live", fixture.value(GvNodeCardKeys.getInputKey(1, 1)));
		// A null value is published as an empty string.
		edt(() -> first.valueProperty().set(null));
		assertEquals("", fixture.value(GvNodeCardKeys.getInputKey(1, 1)));
	}

	@Test
	public void routesEachSetToItsSetter() {
		NodeFixture fixture = NodeFixture.published("n1.slot17.inputsToFabric.1=In A|In A,In B",
				"n1.slot17.outputsFromFabric.1=Out A|Out A,Out B");
		// Opening the grid panel provides the combo boxes a user would pick from.
		GvNodePanel panel = fixture.open(new GvNodePanel());
		GvNodeCardViewModel card = fixture.card(1);
		GvNodeCardViewModel router = fixture.card(17);

		// a user's pick in the panel's own combo boxes
		edt(() -> inner(comboWith(panel, "Cam 1")).setSelectedItem("Cam 2"));
		edt(() -> inner(comboWith(panel, "PGM")).setSelectedItem("PVW"));
		edt(() -> inner(comboWith(panel, "XIO-OPT-4K")).setSelectedItem("XIO-OPT-HDR"));
		assertEquals("Cam 2", card.inputsToFabricProperty().get(0).valueProperty().get());
		assertEquals("PVW", card.outputsFromFabricProperty().get(0).valueProperty().get());
		assertEquals("XIO-OPT-HDR", card.enabledOptionsProperty().get().valueProperty().get());
		assertEquals("Cam 2", fixture.value(GvNodeCardKeys.getInputKey(1, 1)));

		// Each set goes through the proxy and must land on the matching router property; the
		// reboot key shows up as a reboot line in the device log.
		fixture.set(GvNodeCardKeys.getInputKey(17, 1), "In B");
		fixture.set(GvNodeCardKeys.getOutputKey(17, 1), "Out B");
		fixture.set(GvNodeCardKeys.getRedundacyModeKey(17), "2022-7 Low Latency");
		fixture.set(GvNodeCardKeys.getMaxStreamBitrateModeKey(17), "12G");
		fixture.set(GvNodeCardKeys.getStreamFormatKey(17), "Video");
		fixture.set(GvNodeCardKeys.getAudioProfileKey(17), "ST2110-30");
		fixture.set(GvNodeCardKeys.getRtpPayloadTypeVideoKey(17), "98");
		fixture.set(GvNodeCardKeys.getRtpPayloadTypeAudioKey(17), "99");
		fixture.set(GvNodeCardKeys.getRtpPayloadTypeMetadataKey(17), "101");
		fixture.set(GvNodeCardKeys.getGlobalRxStreamFormatKey(17), "1080p");
		fixture.set(GvNodeCardKeys.getGlobalRxStreamFormatModeKey(17), "Manual");
		fixture.set(GvNodeCardKeys.getRxStreamVideoFormatSelectionKey(17), "Manual");
		fixture.set(GvNodeCardKeys.getRxStreamVideoFormatKey(17, 1), "2160p");
		fixture.set(GvNodeCardKeys.getRebootCardKey(17), "0");

		assertEquals("In B", router.inputsToFabricProperty().get(0).valueProperty().get());
		assertEquals("Out B", router.outputsFromFabricProperty().get(0).valueProperty().get());
		assertEquals("2022-7 Low Latency", router.redundacyModeProperty().get().valueProperty().get());
		assertEquals("12G", router.maxStreamBitrateModeProperty().get().valueProperty().get());
		assertEquals("Video", router.streamFormatProperty().get().valueProperty().get());
		assertEquals("ST2110-30", router.audioProfileProperty().get().valueProperty().get());
		assertEquals("98", router.rtpPayloadTypeVideoProperty().get().valueProperty().get());
		assertEquals("99", router.rtpPayloadTypeAudioProperty().get().valueProperty().get());
		assertEquals("101", router.rtpPayloadTypeMetadataProperty().get().valueProperty().get());
		assertEquals("1080p", router.globalRxstreamFormatProperty().get().valueProperty().get());
		assertEquals("Manual", router.globalRxstreamFormatModeProperty().get().valueProperty().get());
		assertEquals("Manual", router.rxStreamFormatSelectionProperty().get().valueProperty().get());
		assertEquals("2160p", router.rxStreamVideoFormatProperty().get(0).valueProperty().get());
		assertTrue(fixture.deviceLog.contains("Card in slot 17 reboots (0)"));
	}

	@Test
	public void leavesUnroutedKeysAndMissingValuesAlone() {
		NodeFixture fixture = NodeFixture.published();
		// Clears the log so that only the effects of the sets below are counted.
		fixture.deviceLog.clear();

		// None of these three sets changes anything: the card name and Tx format keys lead to no
		// setter, and a null value is ignored, so nothing is logged either.
		fixture.set(GvNodeCardKeys.getCardNameKey(1), "Other");
		fixture.set(GvNodeCardKeys.getTxStreamVideoFormatKey(17, 1), "720p");
		fixture.set(GvNodeCardKeys.getStreamFormatKey(17), null);

		assertEquals("XIO-3G", fixture.card(1).nameProperty().get());
		assertEquals("1080p", fixture.card(17).txStreamVideoFormatProperty().get(0).valueProperty().get());
		assertEquals("Video+Audio", fixture.card(17).streamFormatProperty().get().valueProperty().get());
		assertTrue(fixture.deviceLog.isEmpty());
	}

	/**
	 * Reads the router's Rx capacity as split into its video, audio and ancillary keys.
	 */
	private static void assertSplit(NodeFixture fixture, String video, String audio, String anc) {
		assertEquals(video, fixture.value(CapacityView.AGGREGATION_PORT_RX_VIDEO_CAPACITY_KEY));
		assertEquals(audio, fixture.value(CapacityView.AGGREGATION_PORT_RX_AUDIO_CAPACITY_KEY));
		assertEquals(anc, fixture.value(CapacityView.AGGREGATION_PORT_RX_ANC_CAPACITY_KEY));
	}

	@Test
	public void splitsRouterCapacityByStreamFormat() {
		// With Rx 8 and Tx 6 under Video+Audio, video and audio each show the full port capacity,
		// and ancillary shows N/A.
		NodeFixture fixture = NodeFixture.published("n1.slot17.aggregationPortRxCapacity=8",
				"n1.slot17.aggregationPortTxCapacity=6");

		assertSplit(fixture, "8", "8", "N/A");
		assertEquals("6", fixture.value(CapacityView.AGGREGATION_PORT_TX_VIDEO_CAPACITY_KEY));
		assertEquals("6", fixture.value(CapacityView.AGGREGATION_PORT_TX_AUDIO_CAPACITY_KEY));
		assertEquals("N/A", fixture.value(CapacityView.AGGREGATION_PORT_TX_ANC_CAPACITY_KEY));

		// Video+Audio+Data carries all three kinds, so ancillary also gets the full 8 and 6.
		fixture.report("n1.slot17.streamFormat=Video+Audio+Data");
		assertSplit(fixture, "8", "8", "8");
		assertEquals("6", fixture.value(CapacityView.AGGREGATION_PORT_TX_ANC_CAPACITY_KEY));

		// Video alone keeps only the video count, here the new Rx capacity of 4.
		fixture.report("n1.slot17.streamFormat=Video", "n1.slot17.aggregationPortRxCapacity=4");
		assertSplit(fixture, "4", "N/A", "N/A");
		assertEquals("N/A", fixture.value(CapacityView.AGGREGATION_PORT_TX_AUDIO_CAPACITY_KEY));
	}

	@Test
	public void splitGivesFullCapacityWithoutFormatAndNoneForAnUnknownOne() {
		NodeFixture fixture = new NodeFixture();
		fixture.report(NodeFixture.FRAME);
		// Clears the format before publishing so that the view starts with none.
		edt(() -> fixture.card(17).streamFormatProperty().set(null));
		fixture.publish();

		// With no format, the full Rx capacity of 10 goes to all three kinds.
		assertSplit(fixture, "10", "10", "10");

		// A format outside the three known ones gives N/A for every kind.
		fixture.report("n1.slot17.streamFormat=Tr-01");
		assertSplit(fixture, "N/A", "N/A", "N/A");
	}
}
