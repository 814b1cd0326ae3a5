/*
 * Builds a read-only Swing grid for transmit stream formats, with one group per 36 streams placed
 * side by side. Each group pairs a column of channel-number labels with a column of format labels
 * that the owner binds to card keys through insertItem. The constructor runs initPanel, which
 * fills the group and label maps. setRedundancyMode later reads those maps to hide groups 2 and 3
 * and to relabel the first half of the streams as A / B pairs.
 */
package com.gv.card.service.topology.ui.internal;

import com.miranda.icontrol.beans.MTGridLayout;
import com.miranda.icontrol.beans.MTGridLayoutConstraint;
import com.miranda.icontrol.beans.MTLabel;
import com.miranda.icontrol.beans.MTVisibilityPanel;
import com.miranda.icontrol.panel.MTGenericPanelInterface;

import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * Builds the widgets for the section 'TxFormat': for each group of 36 streams a Channel and a Format column.
 * 
 * With redundancy mode, groups 2 and 3 are hidden, and Channel column shows names like '145 A / B'
 * 
 * Handles toggling of visibility and label texts on redundancy mode change.
 *
 */
public class TxFormatPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(TxFormatPanel.class);

	MTGenericPanelInterface owner;

	int streamCapacity;

	// String texts
	private static final String CHANNEL_TITLE = "Channel";
	private static final String FORMAT_TITLE = "Format";

	// Grid settings
	private static final int TITLE_ROW_HEIGHT = 1;
	private static final int ROW_HEIGHT = 1;
	/**
	 * Row count of the main grid: each group is placed at row 1 and spans 1 title row plus 36
	 * stream rows, so it fills rows 1 to 37 of these 39.
	 */
	private static final int ROW_SUM = 39;
	/**
	 * Group g starts at column 6 + (17 + 32 + 2) * g; for the fourth group (g = 3) that is column
	 * 159, ending at 208, inside the 214-column grid.
	 */
	private static final int COLUMN_START_GAP = 6;
	private static final int COLUMN_CHANNEL_WIDTH = 17;
	private static final int COLUMN_FORMAT_WIDTH = 32;
	private static final int COLUMN_GAP = 2;

	/**
	 * Shifts displayed channel numbers, so stream index 1 is shown as 145 and index 36 as 180.
	 */
	private final int streamOffset = 144;

	/**
	 * Maximum of a group's stream amount is 36
	 */
	private static final int streamsPerColumn = 36;

	/**
	 * Map with the groups by index; groups 2 and 3 are hidden in redundancy mode.
	 */
	private Map<Integer, JPanel> channelGroupMap;

	/**
	 * Map with the channel labels, keyed by stream index from 1 to 'stream
	 * capacity' / 2; their texts change in redundancy mode.
	 */
	private Map<Integer, JLabel> channelPairMap;

	/**
	 * @param streamCapacity
	 *            must be a multiple of 36.
	 */
	public TxFormatPanel(MTGenericPanelInterface owner, int streamCapacity) {

		this.owner = owner;

		// Only checked when assertions are enabled with -ea; otherwise a capacity that is not a
		// multiple of 36 silently drops the remainder in getNumberOfGroups.
		assert streamCapacity > 0 && streamCapacity % streamsPerColumn == 0;
		this.streamCapacity = streamCapacity;

		initPanel();
	}

	// -- Getter --

	private String getChannelName(int streamIndex) {
		return String.valueOf(streamIndex + streamOffset);
	}

	private String getChannelPairName(int streamIndex) {
		return (streamIndex + streamOffset) + " A / B";
	}

	// -- Implementation --

	private void addChannelNames(JPanel parentPanel, int row, int column, int minStreamIndex, int maxStreamIndex) {

		JPanel titlePanel = GVNodeTools.createBorderedPanelForCell(2, 2, 2, 0);
		titlePanel.add(new JLabel(CHANNEL_TITLE, SwingConstants.CENTER), GVNodeTools.getSingleGrid());
		parentPanel.add(titlePanel, new MTGridLayoutConstraint(row, column, TITLE_ROW_HEIGHT, COLUMN_CHANNEL_WIDTH));

		row += TITLE_ROW_HEIGHT;
		for (int streamIndex = minStreamIndex; streamIndex <= maxStreamIndex; streamIndex++) {
			// The last row of the group gets a thicker bottom border so the column's table outline
			// is closed.
			int bottomGap = streamIndex == maxStreamIndex ? 2 : 1;
			JPanel tableBorderPanel = GVNodeTools.createBorderedPanelForCell(0, 2, bottomGap, 0);
			JLabel streamLabel = new JLabel(getChannelName(streamIndex), SwingConstants.CENTER);
			streamLabel.setFont(MTLabel.DEFAULT_FONT);
			tableBorderPanel.add(streamLabel, GVNodeTools.getSingleGrid());
			parentPanel.add(tableBorderPanel, new MTGridLayoutConstraint(row, column, ROW_HEIGHT, COLUMN_CHANNEL_WIDTH));

			// Tests the group's upper bound, not the stream itself, so only whole groups inside
			// the first half are stored; with capacity 144 (half 72), groups 1..36 and 37..72 are
			// kept and 73..144 are not, matching the 1 to capacity/2 loop in setRedundancyMode.
			if (maxStreamIndex <= streamCapacity / 2) {
				channelPairMap.put(streamIndex, streamLabel);
			}

			row += ROW_HEIGHT;
		}

	}

	private void addChannelFormats(JPanel parentPanel, int row, int column, int minStreamIndex, int maxStreamIndex) {

		JPanel titlePanel = GVNodeTools.createBorderedPanelForCell(2, 2, 2, 2);
		titlePanel.add(new JLabel(FORMAT_TITLE, SwingConstants.CENTER), GVNodeTools.getSingleGrid());
		parentPanel.add(titlePanel, new MTGridLayoutConstraint(row, column, TITLE_ROW_HEIGHT, COLUMN_FORMAT_WIDTH));

		row += TITLE_ROW_HEIGHT;
		for (int streamIndex = minStreamIndex; streamIndex <= maxStreamIndex; streamIndex++) {
			int bottomGap = streamIndex == maxStreamIndex ? 2 : 1;
			JPanel tableBorderPanel = GVNodeTools.createBorderedPanelForCell(0, 1, bottomGap, 2);
			tableBorderPanel.setLayout(new MTGridLayout(1, 1));
			parentPanel.add(tableBorderPanel, new MTGridLayoutConstraint(row, column, ROW_HEIGHT, COLUMN_FORMAT_WIDTH));

			// The visible key takes the stream index first and the slot second, while the format
			// key below takes the slot first.
			String key = GvNodeCardKeys.getTxStreamVideoFormatVisibleKey(streamIndex, GvNodeView.ROUTER_SLOT);
			MTVisibilityPanel visibilityPanel = (MTVisibilityPanel) this.owner.insertItem(tableBorderPanel, key, null, 0, 0, 1, 1, 28);
			visibilityPanel.setLayout(new MTGridLayout(1, 1));

			key = GvNodeCardKeys.getTxStreamVideoFormatKey(GvNodeView.ROUTER_SLOT, streamIndex);
			// The format cell is an MTLabel bound to the stream's format key, so this panel only
			// displays the value and offers no selection.
			MTLabel label = (MTLabel) this.owner.insertItem(visibilityPanel, key, null, 0, 0, 1, 1, 10);
			label.setLabelFont(MTLabel.DEFAULT_FONT);
			label.setCellsForComponents(0, 1);
			label.setBorderForValueLabel(BorderFactory.createEmptyBorder());

			row += ROW_HEIGHT;
		}
	}

	private JPanel addChannelGroup(int minStreamIndex, int maxStreamIndex) {

		// Each group has its own 37 x 49 grid: channel names at column 0 and formats starting at
		// column 17.
		JPanel channelGroupPanel = new JPanel(new MTGridLayout(getRowGroupSum(), getColumnGroupSum()));

		int row = 0;
		int column = 0;

		addChannelNames(channelGroupPanel, row, column, minStreamIndex, maxStreamIndex);

		column += COLUMN_CHANNEL_WIDTH;
		addChannelFormats(channelGroupPanel, row, column, minStreamIndex, maxStreamIndex);

		return channelGroupPanel;
	}

	private void initPanel() {

		channelGroupMap = new HashMap<>(4);
		channelPairMap = new HashMap<>(72);

		int nrOfGroups = getNumberOfGroups();
		int nrOfRows = getRowSum();
		int nrOfColumns = getColumnSum();

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new MTGridLayout(nrOfRows, nrOfColumns));

		setLayout(new MTGridLayout(1, 1));
		this.add(mainPanel, GVNodeTools.getSingleGrid());

		for (int groupIndex = 0; groupIndex < nrOfGroups; groupIndex++) {
			// Row 0 of the main grid stays empty above every group.
			int row = TITLE_ROW_HEIGHT;
			int column = COLUMN_START_GAP + (getColumnGroupSum() + COLUMN_GAP) * groupIndex;

			int minStreamIndex = groupIndex * streamsPerColumn + 1;
			int maxStreamIndex = (groupIndex + 1) * streamsPerColumn;

			JPanel channelGroup = addChannelGroup(minStreamIndex, maxStreamIndex);
			mainPanel.add(channelGroup, new MTGridLayoutConstraint(row, column, getRowGroupSum(), getColumnGroupSum()));

			channelGroupMap.put(groupIndex, channelGroup);
		}

	}

	// -- Getter --

	private int getNumberOfGroups() {
		// Integer division; a capacity of 144 gives 4 groups and 72 gives 2.
		return this.streamCapacity / streamsPerColumn;
	}

	private int getRowSum() {

		return ROW_SUM;
	}

	private int getColumnSum() {

		// fixed grid width, independent of the number of groups
		return 214;
	}

	private int getColumnGroupSum() {
		return COLUMN_CHANNEL_WIDTH + COLUMN_FORMAT_WIDTH;
	}

	private int getRowGroupSum() {
		return TITLE_ROW_HEIGHT + streamsPerColumn * ROW_HEIGHT;
	}

	// -- Setter --

	/**
	 * Hides groups 2 and 3 in redundancy mode and switches the channel label texts.
	 */
	public void setRedundancyMode(boolean isRedundacyMode) {

		// Runs on the calling thread, so it should be called on the Swing event thread; the maps
		// must already be filled by the constructor.
		channelGroupMap.get(2).setVisible(!isRedundacyMode);
		channelGroupMap.get(3).setVisible(!isRedundacyMode);

		for (int streamIndex = 1; streamIndex <= streamCapacity / 2; streamIndex++) {
			// Stream index 1 becomes "145 A / B" in redundancy mode and "145" otherwise.
			channelPairMap.get(streamIndex).setText(isRedundacyMode ? getChannelPairName(streamIndex) : getChannelName(streamIndex));
		}

	}

}
