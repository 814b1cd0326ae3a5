/*
 * Drives the Provisioning tab through its combo boxes and its Apply and Cancel buttons. It then
 * checks what reached the router card in slot 17 and how the tab reacts to the card's echoes.
 * Private state is read by reflection through NodeFixture.field. Confirmation and error dialogs
 * are answered by a background poll that is started before the click that opens them. The reset
 * timer is stopped after each test so it cannot fire into the next one.
 */
package com.gv.card.service.topology.ui.internal;

import static com.gv.card.service.topology.ui.internal.NodeFixture.answer;
import static com.gv.card.service.topology.ui.internal.NodeFixture.edt;
import static com.gv.card.service.topology.ui.internal.NodeFixture.field;
import static com.gv.card.service.topology.ui.internal.NodeFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miranda.icontrol.beans.MTBeanConstants;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Test;

/**
 * The Provisioning tab of the manager panel, opened on a published node; its dialogs are answered
 * as a user would.
 */
public class GVNodeProvisioningPanelTest {

	private NodeFixture fixture;
	private GVNodeProvisioningPanel panel;

	/**
	 * Publishes the frame with the given changes and takes the first provisioning panel found
	 * inside a freshly opened manager panel.
	 */
	private void open(String... lines) {
		fixture = NodeFixture.published(lines);
		panel = find(fixture.open(new GvNodeManagerPanel()), GVNodeProvisioningPanel.class).get(0);
	}

	@After
	public void stopTimer() throws Exception {
		((Timer) field(panel, "resetTimer")).stop();
	}

	/**
	 * Looks up an enum-keyed map field of the panel by the constant's name, so the test needs no
	 * access to the enum type; a missing name fails with that name as the message.
	 */
	private Object named(String mapField, String name) throws Exception {
		for (Map.Entry<?, ?> entry : ((Map<?, ?>) field(panel, mapField)).entrySet()) {
			if (((Enum<?>) entry.getKey()).name().equals(name)) {
				return entry.getValue();
			}
		}
		throw new AssertionError(name);
	}

	private JLabel capacity(String name) throws Exception {
		return (JLabel) named("capacityLabelsMap", name);
	}

	@SuppressWarnings("unchecked")
	private JComboBox<String> setting(String name) throws Exception {
		return (JComboBox<String>) field(panel, name);
	}

	private JButton button(String name) throws Exception {
		return (JButton) field(panel, name);
	}

	/**
	 * Counts reboot lines in the device log; a reboot of slot 17 is logged as "Card in slot 17
	 * reboots (0)".
	 */
	private long reboots() {
		return fixture.deviceLog.stream().filter(line -> line.endsWith("reboots (0)")).count();
	}

	/**
	 * Clicks Apply and answers the confirmation with OK.
	 */
	private void apply() throws Exception {
		JButton apply = button("applyButton");
		assertTrue(apply.isEnabled());
		// The dialog watcher is started before the click so that it is already polling when the
		// confirmation opens.
		CompletableFuture<Boolean> confirmed = answer("Warning", "OK");
		// The click is queued rather than run with invokeAndWait, so the test thread is not held
		// while the confirmation dialog is showing.
		SwingUtilities.invokeLater(apply::doClick);
		assertTrue(confirmed.get(15, TimeUnit.SECONDS));
		// Lets the work queued after OK run before the caller asserts.
		edt(() -> {
		});
	}

	@Test
	public void showsModulesStreamsCapacitiesAndLegend() throws Exception {
		open();
		assertTrue(find(panel, JLabel.class).stream().anyMatch(label -> "XIO-3G-R".equals(label.getText())));
		assertEquals("Video+Audio", setting("streamFormat").getSelectedItem());
		assertEquals(3, setting("streamFormat").getItemCount());

		// 12 video inputs exceed the Rx capacity of 10, so both labels turn yellow and the input
		// legend shows; outputs stay within capacity, so their legend stays hidden.
		assertEquals("12", capacity("IN_VIDEO").getText());
		assertEquals("10", capacity("RX_VIDEO").getText());
		assertEquals("N/A", capacity("IN_ANC").getText());
		assertEquals(Color.YELLOW, capacity("IN_VIDEO").getBackground());
		assertEquals(Color.YELLOW, capacity("RX_VIDEO").getBackground());
		assertEquals(MTBeanConstants.TEXTFIELD_BACKCOLOR, capacity("IN_AUDIO").getBackground());
		assertTrue(((JPanel) named("legendMap", "IN_OVERALL")).isVisible());
		assertFalse(((JPanel) named("legendMap", "OUT_OVERALL")).isVisible());

		// At 9 video inputs the Rx label returns to the normal field colour and the input legend
		// hides again.
		fixture.report("n1.nodeInputVideoCapacity=9");
		assertEquals(MTBeanConstants.TEXTFIELD_BACKCOLOR, capacity("RX_VIDEO").getBackground());
		assertFalse(((JPanel) named("legendMap", "IN_OVERALL")).isVisible());
	}

	@Test
	public void applyConfirmsSendsWaitsForEveryEchoThenReboots() throws Exception {
		open();
		edt(() -> {
			setting("streamFormat").setSelectedItem("Video");
			setting("streamBitrate").setSelectedItem("12G");
		});
		// A red foreground marks a selection that differs from the device value.
		assertEquals(Color.red, setting("streamFormat").getForeground());

		// Both values reach the card, and the single reboot follows only once both are echoed; the
		// selection then turns black, Apply disables and the timer stops.
		apply();
		assertEquals("Video", fixture.card(17).streamFormatProperty().get().valueProperty().get());
		assertEquals("12G", fixture.card(17).maxStreamBitrateModeProperty().get().valueProperty().get());
		assertEquals(1, reboots());
		assertEquals(Color.black, setting("streamFormat").getForeground());
		assertFalse(button("applyButton").isEnabled());
		assertFalse(((Timer) field(panel, "resetTimer")).isRunning());
	}

	@Test
	public void cancelRevertsTheSelection() throws Exception {
		open();
		// Cancel restores the device value, and the empty device log shows that nothing was sent.
		edt(() -> setting("redundancyMode").setSelectedItem("2022-7 Low Latency"));
		assertTrue(button("cancelButton").isEnabled());

		edt(() -> button("cancelButton").doClick());
		assertEquals("None", setting("redundancyMode").getSelectedItem());
		assertFalse(button("applyButton").isEnabled());
		assertEquals(0, fixture.deviceLog.size());
	}

	@Test
	public void differingEchoTakesTheDeviceValueAndEmptyOnesAreIgnored() throws Exception {
		open();
		edt(() -> {
			// a format the card refuses, so it is never echoed
			setting("streamFormat").addItem("Tr-01");
			setting("streamFormat").setSelectedItem("Tr-01");
			setting("audioProfile").setSelectedItem("ST2110-30");
		});
		// Only the audio profile is echoed, so the panel keeps waiting on the format with its
		// timer running and sends no reboot.
		apply();
		assertEquals("ST2110-30", fixture.card(17).audioProfileProperty().get().valueProperty().get());
		// the audio echo matched, but the format is still pending
		assertEquals(0, reboots());
		assertTrue(((Timer) field(panel, "resetTimer")).isRunning());

		// The empty payload-type report leaves the current value at 96. The differing format echo
		// replaces the user's choice and ends the wait, still without a reboot.
		fixture.report("n1.slot17.rtpPayloadTypeVideo=", "n1.slot17.streamFormat=Video+Audio+Data");
		assertEquals("96", field(panel, "currentRtpPayloadTypeVideoValue"));
		assertEquals("Video+Audio+Data", setting("streamFormat").getSelectedItem());
		assertEquals(false, field(panel, "waitingStreamFormat"));
		assertEquals(0, reboots());
	}

	@Test
	public void unansweredApplyEndsInAnExecutionError() throws Exception {
		open();
		edt(() -> {
			((Timer) field(panel, "resetTimer")).setInitialDelay(200);
			setting("streamFormat").addItem("Tr-01");
			setting("streamFormat").setSelectedItem("Tr-01");
		});
		// The error watcher is started before Apply so that it is already polling when the expired
		// timer raises the dialog.
		CompletableFuture<Boolean> error = answer("Execution Error", "OK");
		apply();
		assertTrue(error.get(15, TimeUnit.SECONDS));
		edt(() -> {
		});
		// After the error the panel stops waiting and stops its timer, and it never reboots the
		// card.
		assertEquals(false, field(panel, "waitingStreamFormat"));
		assertFalse(((Timer) field(panel, "resetTimer")).isRunning());
		assertEquals(0, reboots());
	}
}
