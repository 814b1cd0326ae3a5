/*
 * Checks the static helpers of GVNodeTools: string tests on option, redundancy, selection and
 * format values, and the info-key suffix. It also checks the removal and return of a combo box's
 * arrow-button mouse listeners.
 */
package com.gv.card.service.topology.ui.internal;

import static com.gv.card.service.topology.ui.internal.NodeFixture.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miranda.icontrol.beans.MTComboBox;

import java.awt.event.MouseListener;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.junit.Test;

public class GVNodeToolsTest {

	@Test
	public void checksOptionRedundancySelectionAndFormat() {
		assertTrue(GVNodeTools.isIFM2TOPT40G6Active("IFM-2T-OPT-40G-6"));
		// The option test is case-sensitive and false for null, while a null redundancy value
		// counts as a redundancy mode.
		assertFalse(GVNodeTools.isIFM2TOPT40G6Active("ifm-2t-opt-40g-6"));
		assertFalse(GVNodeTools.isIFM2TOPT40G6Active(null));
		assertFalse(GVNodeTools.isRedundancyMode("None"));
		assertTrue(GVNodeTools.isRedundancyMode(null));
		assertTrue(GVNodeTools.isFormatSelectionManual("Manual"));
		assertFalse(GVNodeTools.isFormatSelectionManual("Auto"));
		assertTrue(GVNodeTools.isStreamFormatTr03("Video+Audio+Data"));
		assertFalse(GVNodeTools.isStreamFormatTr03("Video+Audio"));
		assertEquals("abc_INFO", GVNodeTools.getInfoKey("abc"));
	}

	@Test
	public void disablesAndRestoresComboDropDowns() {
		JPanel parent = new JPanel();
		MTComboBox comboBox = new MTComboBox();
		parent.add(comboBox);
		JButton arrow = find(comboBox, JButton.class).get(0);
		MouseListener[] before = arrow.getMouseListeners();
		assertTrue(before.length > 0);

		// The search starts from the parent and finds the combo box inside it. The arrow is
		// disabled, and its listeners are returned in their original order.
		MouseListener[] removed = GVNodeTools.disableComboBoxDropDown(parent);
		assertFalse(arrow.isEnabled());
		assertEquals(0, arrow.getMouseListeners().length);
		assertEquals(Arrays.asList(before), Arrays.asList(removed));
		assertEquals(0, GVNodeTools.disableComboBoxDropDown(new JPanel()).length);

		// Handing the returned listeners back re-enables the arrow with the same listeners in the
		// same order.
		GVNodeTools.enableComboBoxDropDown(comboBox, removed);
		assertTrue(arrow.isEnabled());
		assertArrayEquals(before, arrow.getMouseListeners());
	}
}
