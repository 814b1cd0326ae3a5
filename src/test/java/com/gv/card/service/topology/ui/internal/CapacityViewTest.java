/*
 * Checks the capacity keys a published node exposes. Plain counts come from the node lines. "N/A"
 * replaces a count for a stream kind that the router's stream format does not carry. The
 * overcapacity flags compare node counts with the router's aggregation-port capacity. Each test
 * drives the view through NodeFixture reports and reads the published values back.
 */
package com.gv.card.service.topology.ui.internal;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CapacityViewTest {

	@Test
	public void publishesNodeCapacitiesAndOvercapacityWarnings() {
		NodeFixture fixture = NodeFixture.published();

		assertEquals("18", fixture.value(CapacityView.INPUT_CAPACITY_KEY));
		assertEquals("14", fixture.value(CapacityView.OUTPUT_CAPACITY_KEY));
		assertEquals("12", fixture.value(CapacityView.INPUT_VIDEO_CAPACITY_KEY));
		assertEquals("4", fixture.value(CapacityView.INPUT_AUDIO_CAPACITY_KEY));
		// Video+Audio carries no ancillary streams
		assertEquals("N/A", fixture.value(CapacityView.INPUT_ANC_CAPACITY_KEY));
		assertEquals("8", fixture.value(CapacityView.OUTPUT_VIDEO_CAPACITY_KEY));
		// 12 video inputs against an Rx capacity of 10
		assertEquals(true, fixture.value(CapacityView.INPUT_VIDEO_OVERCAPACITY_KEY));
		assertEquals(false, fixture.value(CapacityView.INPUT_AUDIO_OVERCAPACITY_KEY));
		assertEquals(true, fixture.value(CapacityView.INPUT_OVERALL_OVERCAPACITY_KEY));
		// Outputs stay within capacity: 8 video and 4 audio against a Tx capacity of 10.
		assertEquals(false, fixture.value(CapacityView.OUTPUT_OVERALL_OVERCAPACITY_KEY));

		// Video inputs dropped to 10 equal the Rx capacity of 10 without exceeding it, so both
		// input flags clear.
		fixture.report("n1.nodeInputVideoCapacity=10", "n1.inputCapacity=16");
		assertEquals("16", fixture.value(CapacityView.INPUT_CAPACITY_KEY));
		assertEquals(false, fixture.value(CapacityView.INPUT_VIDEO_OVERCAPACITY_KEY));
		assertEquals(false, fixture.value(CapacityView.INPUT_OVERALL_OVERCAPACITY_KEY));

		// A Tx capacity of 3 is below both the 8 video and 4 audio outputs, so each output flag
		// and the overall one turn on.
		fixture.report("n1.slot17.aggregationPortTxCapacity=3");
		assertEquals(true, fixture.value(CapacityView.OUTPUT_VIDEO_OVERCAPACITY_KEY));
		assertEquals(true, fixture.value(CapacityView.OUTPUT_AUDIO_OVERCAPACITY_KEY));
		assertEquals(true, fixture.value(CapacityView.OUTPUT_OVERALL_OVERCAPACITY_KEY));

		// A video-only format hides audio and clears its warning, while video still shows the 10
		// reported earlier.
		fixture.report("n1.slot17.streamFormat=Video");
		assertEquals("N/A", fixture.value(CapacityView.OUTPUT_AUDIO_CAPACITY_KEY));
		assertEquals(false, fixture.value(CapacityView.OUTPUT_AUDIO_OVERCAPACITY_KEY));
		assertEquals("10", fixture.value(CapacityView.INPUT_VIDEO_CAPACITY_KEY));
	}

	@Test
	public void keepsTheFormatOnAnEmptyOne() {
		NodeFixture fixture = NodeFixture.published("n1.slot17.streamFormat=Video");
		assertEquals("N/A", fixture.value(CapacityView.INPUT_AUDIO_CAPACITY_KEY));

		// The empty format report leaves Video in force, so a later audio count is still shown as
		// N/A.
		fixture.report("n1.slot17.streamFormat=");
		fixture.report("n1.nodeInputAudioCapacity=5");
		assertEquals("N/A", fixture.value(CapacityView.INPUT_AUDIO_CAPACITY_KEY));
	}

	@Test
	public void warnsOfNothingWithoutRouterCapacityAndHidesAncWithoutFormat() {
		// Drops every router line, so the node has no slot 17 card and no aggregation-port
		// capacities.
		List<String> withoutRouter = new ArrayList<>();
		for (String line : NodeFixture.FRAME) {
			if (!line.startsWith("n1.slot17.")) {
				withoutRouter.add(line);
			}
		}
		NodeFixture fixture = new NodeFixture();
		fixture.report(withoutRouter.toArray(new String[0]));
		fixture.publish();

		// With no router capacity to compare against, even 40 video inputs raise no warning.
		fixture.report("n1.nodeInputVideoCapacity=40", "n1.nodeInputAncCapacity=3");
		assertEquals("40", fixture.value(CapacityView.INPUT_VIDEO_CAPACITY_KEY));
		assertEquals(false, fixture.value(CapacityView.INPUT_VIDEO_OVERCAPACITY_KEY));
		assertEquals(false, fixture.value(CapacityView.INPUT_OVERALL_OVERCAPACITY_KEY));
		// until the router reports a format, it is N/A, which carries no ancillary streams
		assertEquals("N/A", fixture.value(CapacityView.INPUT_ANC_CAPACITY_KEY));
	}
}
