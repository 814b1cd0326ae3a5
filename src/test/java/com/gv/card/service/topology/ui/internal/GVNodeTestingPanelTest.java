/*
 * Opens the Testing tab, found at index 1, and checks that its checkbox and format combo write the
 * router's global Rx format mode and format. It also checks that both follow the card's own
 * reports.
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

import com.miranda.icontrol.beans.MTVisibilityPanel;

import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;

import org.junit.Test;

/**
 * The Testing tab of the manager panel, opened on a published node.
 */
public class GVNodeTestingPanelTest {

	@Test
	public void forcesTheAggRxFormatOfTheRouter() throws Exception {
		NodeFixture fixture = NodeFixture.published();
		GvNodeManagerPanel panel = fixture.open(new GvNodeManagerPanel());
		JTabbedPane tabs = (JTabbedPane) field(panel, "tabs");
		assertEquals(1, tabs.indexOfTab("Testing"));
		GVNodeTestingPanel testing = find(panel, GVNodeTestingPanel.class).get(0);
		JCheckBox force = find(testing, JCheckBox.class).get(0);
		// The frame reports mode Auto and format 1080i, so the box starts clear.
		assertFalse(force.isSelected());
		assertEquals("1080i", inner(comboWith(testing, "1080p")).getSelectedItem());

		// Checking the box writes Manual to the card, and a pick in the combo then writes the
		// chosen format.
		edt(force::doClick);
		assertEquals("Manual", fixture.card(17).globalRxstreamFormatModeProperty().get().valueProperty().get());
		assertTrue(force.isSelected());
		edt(() -> inner(comboWith(testing, "1080p")).setSelectedItem("1080p"));
		assertEquals("1080p", fixture.card(17).globalRxstreamFormatProperty().get().valueProperty().get());

		// A reported Auto clears the box without any click.
		fixture.report("n1.slot17.globalRxstreamFormatMode=Auto");
		assertFalse(force.isSelected());
		// Once no format choices are left, the tab's second visibility panel hides.
		edt(() -> fixture.card(17).globalRxstreamFormatProperty().get().choicesProperty().clear());
		assertFalse(find(testing, MTVisibilityPanel.class).get(1).isVisible());
	}
}
