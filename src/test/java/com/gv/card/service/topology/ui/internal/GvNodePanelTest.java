/*
 * Opens the node grid panel and checks that it labels the slot cards, the router's rear module and
 * the node's input and output totals. It also checks that a total refreshes when the node reports
 * a new one.
 */
package com.gv.card.service.topology.ui.internal;

import static com.gv.card.service.topology.ui.internal.NodeFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miranda.icontrol.beans.MTLabel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.junit.Test;

/**
 * The node grid panel, opened on a published node.
 */
public class GvNodePanelTest {

	/**
	 * Collects the text of every JLabel inside each MTLabel in depth-first component order, so a
	 * caption's value is the next entry in the list.
	 */
	private static List<String> texts(GvNodePanel panel) {
		List<String> texts = new ArrayList<>();
		for (MTLabel label : find(panel, MTLabel.class)) {
			for (JLabel part : find(label, JLabel.class)) {
				texts.add(part.getText());
			}
		}
		return texts;
	}

	@Test
	public void showsSlotsRouterAndTotalCapacities() {
		NodeFixture fixture = NodeFixture.published();
		GvNodePanel panel = fixture.open(new GvNodePanel());

		List<String> texts = texts(panel);
		assertTrue(texts.contains("XIO-3G"));
		assertTrue(texts.contains("IFM-2T-R"));
		// The frame's input capacity of 18 and output capacity of 14 follow their captions.
		int total = texts.indexOf("Total Inputs to Internal Fabric Module:");
		assertEquals("18", texts.get(total + 1));
		total = texts.indexOf("Total Outputs from Internal Fabric Module:");
		assertEquals("14", texts.get(total + 1));

		fixture.report("n1.inputCapacity=20");
		texts = texts(panel);
		assertEquals("20", texts.get(texts.indexOf("Total Inputs to Internal Fabric Module:") + 1));
	}
}
