/*
 * Opens the Agg Format tab and checks that it is enabled only while the router reports the
 * IFM-2T-OPT-40G-6 option. It checks that the Rx and Tx format panels show the router's formats
 * and channel groups, and when the Rx drop-downs can open. Whether a drop-down opens is read from
 * the enabled state of the arrow button inside its combo box.
 */
package com.gv.card.service.topology.ui.internal;

import static com.gv.card.service.topology.ui.internal.NodeFixture.comboWith;
import static com.gv.card.service.topology.ui.internal.NodeFixture.edt;
import static com.gv.card.service.topology.ui.internal.NodeFixture.field;
import static com.gv.card.service.topology.ui.internal.NodeFixture.find;
import static com.gv.card.service.topology.ui.internal.NodeFixture.inner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miranda.icontrol.beans.MTComboBox;
import com.miranda.icontrol.beans.MTLabel;

import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.junit.Test;

/**
 * The Agg Format tab of the manager panel, opened on a published node.
 */
public class GvNodeAggregationFormatPanelTest {

	private static boolean dropDownOpens(MTComboBox comboBox) {
		return find(inner(comboBox), JButton.class).get(0).isEnabled();
	}

	/**
	 * Lets the two-second delayed update of the Rx drop-downs run.
	 */
	private static void afterDelay() throws InterruptedException {
		// Waits half a second beyond the two-second delay, then flushes the event thread so the
		// delayed update has been applied.
		Thread.sleep(2500);
		edt(() -> {
		});
	}

	@Test
	public void enabledByTheRouterOptionWithRxAndTxFormats() throws Exception {
		NodeFixture fixture = NodeFixture.published();
		GvNodeManagerPanel panel = fixture.open(new GvNodeManagerPanel());
		JTabbedPane tabs = (JTabbedPane) field(panel, "tabs");
		int aggFormat = tabs.indexOfTab("Agg Format");
		assertTrue(tabs.isEnabledAt(aggFormat));

		RxFormatPanel rx = find(panel, RxFormatPanel.class).get(0);
		TxFormatPanel tx = find(panel, TxFormatPanel.class).get(0);
		// The Rx combo is the one offering 2160p, and the frame selects 720p for it; the Tx panel
		// shows its 1080p as a label.
		assertEquals("720p", inner(comboWith(rx, "2160p")).getSelectedItem());
		assertTrue(find(tx, MTLabel.class).stream()
				.anyMatch(label -> find(label, JLabel.class).stream().anyMatch(l -> "1080p".equals(l.getText()))));
		Map<?, ?> rxGroups = (Map<?, ?>) field(rx, "channelGroupMap");
		Map<?, ?> txGroups = (Map<?, ?>) field(tx, "channelGroupMap");
		assertTrue(((JPanel) rxGroups.get(3)).isVisible());
		assertEquals("145", ((JLabel) ((Map<?, ?>) field(rx, "channelPairMap")).get(1)).getText());

		// In 2022-7 redundancy, Rx groups 2 and 3 and Tx group 3 hide. Each channel label then
		// names both paths, so "145" becomes "145 A / B".
		fixture.report("n1.slot17.redundacyMode=2022-7 Low Latency");
		assertFalse(((JPanel) rxGroups.get(2)).isVisible());
		assertFalse(((JPanel) rxGroups.get(3)).isVisible());
		assertFalse(((JPanel) txGroups.get(3)).isVisible());
		assertTrue(((JPanel) txGroups.get(1)).isVisible());
		assertEquals("145 A / B", ((JLabel) ((Map<?, ?>) field(rx, "channelPairMap")).get(1)).getText());
		assertEquals("146 A / B", ((JLabel) ((Map<?, ?>) field(tx, "channelPairMap")).get(2)).getText());

		// Any option other than IFM-2T-OPT-40G-6 disables the tab.
		fixture.report("n1.slot17.enabledOptions=IFM-2T-OPT-10G");
		assertFalse(tabs.isEnabledAt(aggFormat));
	}

	@Test
	public void rxDropDownsOpenOnlyWithTr03AndManualSelection() throws Exception {
		NodeFixture fixture = NodeFixture.published();
		GvNodeManagerPanel panel = fixture.open(new GvNodeManagerPanel());
		RxFormatPanel rx = find(panel, RxFormatPanel.class).get(0);
		MTComboBox format = comboWith(rx, "2160p");
		MTComboBox selection = comboWith(rx, "Manual");
		afterDelay();
		assertFalse(dropDownOpens(format));
		assertFalse(dropDownOpens(selection));

		// The Video+Audio+Data format opens the selection drop-down at once, but the format
		// drop-down stays closed while the selection is Auto.
		fixture.report("n1.slot17.streamFormat=Video+Audio+Data");
		assertTrue(dropDownOpens(selection));
		afterDelay();
		assertFalse(dropDownOpens(format));

		// A Manual selection reaches the card and, after the delay, opens the format drop-down.
		edt(() -> inner(selection).setSelectedItem("Manual"));
		assertEquals("Manual", fixture.card(17).rxStreamFormatSelectionProperty().get().valueProperty().get());
		afterDelay();
		assertTrue(dropDownOpens(format));

		// Leaving Video+Audio+Data closes the selection drop-down at once and the format drop-down
		// after the delay.
		fixture.report("n1.slot17.streamFormat=Video");
		assertFalse(dropDownOpens(selection));
		afterDelay();
		assertFalse(dropDownOpens(format));
	}
}
