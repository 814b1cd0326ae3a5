package com.gv.card.service.topology.ui.internal;

import com.miranda.icontrol.beans.GenericProxyProcessor;
import com.miranda.icontrol.beans.MTComboBox;
import com.miranda.icontrol.beans.MTGridLayout;
import com.miranda.icontrol.beans.MTGridLayoutConstraint;
import com.miranda.icontrol.beans.MTLabel;
import com.miranda.icontrol.beans.MTVisibilityPanel;
import com.miranda.icontrol.beans.ProxyProcessorListener;
import com.miranda.icontrol.panel.MTGenericPanelInterface;

import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

/**
 * Builds the widgets for the section 'RxFormat': a format selection combo box
 * and, for each group of 36 streams, a Channel and a Format column.
 * 
 * With redundancy mode enabled, groups 2 and 3 are hidden and Channel columns
 * show names like '145 A / B'.
 * 
 * Handles toggling of visibility and label texts on redundancy mode change.
 *
 */
public class RxFormatPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(RxFormatPanel.class);

	MTGenericPanelInterface owner;

	int streamCapacity;

	// String texts
	private static final String FORMAT_SELECTION_TITLE = "Format Selection";
	private static final String CHANNEL_TITLE = "Channel";
	private static final String FORMAT_TITLE = "Format";

	// Grid settings
	private static final int TITLE_ROW_HEIGHT = 1;
	private static final int ROW_HEIGHT = 1;
	private static final int ROW_SUM = 39;
	private static final int COLUMN_START_GAP = 6;
	private static final int COLUMN_SELECTION_WIDTH = 48;
	private static final int COLUMN_CHANNEL_WIDTH = 17;
	private static final int COLUMN_FORMAT_WIDTH = 32;
	private static final int COLUMN_GAP = 2;

	private final int streamOffset = 144;

	/**
	 * Maximum of a group's stream amount is 36
	 */
	private static final int streamsPerColumn = 36;

	/**
	 * Associate widget processors with their widgets, for adding/removing their
	 * listeners later.
	 */
	private Map<MTComboBox, MouseListener[]> comboboxToListeners = new HashMap<>();

	/**
	 * Contains all the format combo boxes, for easy finding and modifying, e.g.
	 * when the control access changes.
	 */
	private List<MTComboBox> comboboxList = new ArrayList<>();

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
	 * Format selection combo box, its drop-down is toggled by adding/removing its
	 * mouse listeners.
	 */
	private MTComboBox formatSelectionComboBox;

	/**
	 * Mouse listeners, which we will remove, to 'disable' the format selection
	 * combo box drop-down.
	 */
	private MouseListener[] formatSelectionMouseListeners = new MouseListener[] {};

	/**
	 * Only container
	 */
	private JPanel mainPanel;

	/**
	 * Is the card in manual format selection mode? Null until the first update.
	 */
	private Boolean isFormatManual;

	/**
	 * Is the stream format set to Tr-03? Null until the first update.
	 */
	private Boolean isTr03Mode;

	/**
	 * @param streamCapacity must be a multiple of 36.
	 */
	public RxFormatPanel(MTGenericPanelInterface owner, int streamCapacity) {

		this.owner = owner;
		this.streamCapacity = streamCapacity;

		// The widgets and maps are built before the handler is registered, since its updates use
		// them.
		initPanel();

		// If registering fails, the panel is still shown but receives no updates.
		try {
			registerProxyHandlerInterests();
		} catch (Exception ex) {
			log.error("[RxFormatPanelwww] - failed to registerProxyHandlerInterests", ex);
		}

	}

	// -- Getter --

	private String getChannelPairName(int streamIndex) {
		// An index of 1 gives '145 A / B'.
		return (streamIndex + streamOffset) + " A / B";
	}

	private String getChannelName(int streamIndex) {
		// Stream 1 is shown as '145'.
		return String.valueOf(streamIndex + streamOffset);
	}

	// -- Implementation --

	private void addFormatSelectionPanel(JPanel parentPanel, int row, int column) {

		JPanel selectionBorderPanel = GVNodeTools.createBorderedPanelForCell(2, 2, 2, 2);
		selectionBorderPanel.setLayout(new MTGridLayout(TITLE_ROW_HEIGHT, 2));

		JLabel selectionLabel = new JLabel(FORMAT_SELECTION_TITLE, SwingConstants.CENTER);
		selectionLabel.setFont(MTLabel.DEFAULT_FONT);
		selectionBorderPanel.add(selectionLabel, new MTGridLayoutConstraint(0, 0, 1, 1));
		parentPanel.add(selectionBorderPanel, new MTGridLayoutConstraint(row, column, TITLE_ROW_HEIGHT,
		        COLUMN_SELECTION_WIDTH));

		String key = GvNodeCardKeys.getRxStreamVideoFormatSelectionVisibleKey(GvNodeView.ROUTER_SLOT);
		MTVisibilityPanel visibilityPanel = (MTVisibilityPanel) this.owner.insertItem(selectionBorderPanel, key,
		        null, 0, 1, 1, 1, 28);
		visibilityPanel.setLayout(new MTGridLayout(1, 1));

		key = GvNodeCardKeys.getRxStreamVideoFormatSelectionKey(GvNodeView.ROUTER_SLOT);
		formatSelectionComboBox = (MTComboBox) this.owner.insertItem(visibilityPanel, key,
		        GVNodeTools.getInfoKey(key), 0, 0, 1, 1, 7);

		GVNodeTools.setMTComboBoxOptions(formatSelectionComboBox);

		// The combo box stays disabled; only its drop-down is toggled, through its mouse
		// listeners.
		formatSelectionComboBox.setEnabled(false);
	}

	/**
	 * Enables the format selection drop-down in Tr-03 mode by re-adding its mouse
	 * listeners, otherwise disables it by removing them.
	 */
	private void updateFormatSelectionDropDown(boolean isTr03) {
		if (formatSelectionComboBox == null) {
			return;
		}
		if (isTr03) {
			// Re-adds the listeners removed by the last disable; before any disable the array is
			// empty, so nothing is added.
			GVNodeTools.enableComboBoxDropDown(formatSelectionComboBox, formatSelectionMouseListeners);
		} else {
			formatSelectionMouseListeners = GVNodeTools.disableComboBoxDropDown(formatSelectionComboBox);
		}
	}

	private void addChannelNames(JPanel parentPanel, int row, int column, int minStreamIndex, int maxStreamIndex) {

		JPanel titlePanel = GVNodeTools.createBorderedPanelForCell(2, 2, 2, 0);
		titlePanel.add(new JLabel(CHANNEL_TITLE, SwingConstants.CENTER), GVNodeTools.getSingleGrid());
		parentPanel.add(titlePanel, new MTGridLayoutConstraint(row, column, TITLE_ROW_HEIGHT, COLUMN_CHANNEL_WIDTH));

		row += TITLE_ROW_HEIGHT;
		for (int streamIndex = minStreamIndex; streamIndex <= maxStreamIndex; streamIndex++) {
			// The last row gets a wider bottom edge to close the group's border.
			int bottomGap = streamIndex == maxStreamIndex ? 2 : 1;
			JPanel tableBorderPanel = GVNodeTools.createBorderedPanelForCell(0, 2, bottomGap, 0);
			JLabel streamLabel = new JLabel(getChannelName(streamIndex), SwingConstants.CENTER);
			streamLabel.setFont(MTLabel.DEFAULT_FONT);
			tableBorderPanel.add(streamLabel, GVNodeTools.getSingleGrid());
			parentPanel.add(tableBorderPanel, new MTGridLayoutConstraint(row, column, ROW_HEIGHT, COLUMN_CHANNEL_WIDTH));

			// Only groups lying fully in the first half of the streams get renamed labels. With a
			// capacity of 144, groups 0 and 1 store streams 1 to 72, which matches the map's
			// initial capacity of 72.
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

			String key = GvNodeCardKeys.getRxStreamVideoFormatVisibleKey(GvNodeView.ROUTER_SLOT, streamIndex);
			MTVisibilityPanel visibilityPanel = (MTVisibilityPanel) this.owner.insertItem(tableBorderPanel, key,
			        null, 0, 0, 1, 1, 28);
			visibilityPanel.setLayout(new MTGridLayout(1, 1));

			key = GvNodeCardKeys.getRxStreamVideoFormatKey(GvNodeView.ROUTER_SLOT, streamIndex);
			MTComboBox comboBox = (MTComboBox) this.owner.insertItem(visibilityPanel, key,
			        GVNodeTools.getInfoKey(key), 0, 0, 1, 1, 7);

			GVNodeTools.setMTComboBoxOptions(comboBox);
			comboboxList.add(comboBox);

			row += ROW_HEIGHT;
		}
	}

	private JPanel addChannelGroup(int minStreamIndex, int maxStreamIndex) {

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

		mainPanel = new JPanel();
		mainPanel.setLayout(new MTGridLayout(nrOfRows, nrOfColumns));

		setLayout(new MTGridLayout(1, 1));
		add(mainPanel, GVNodeTools.getSingleGrid());

		int row = 0;
		int column = COLUMN_START_GAP;

		// selection panel
		addFormatSelectionPanel(mainPanel, row, column);

		for (int groupIndex = 0; groupIndex < nrOfGroups; groupIndex++) {

			// Row 0 holds the format selection and row 1 stays empty; the 37-row groups span rows
			// 2 to 38, giving the 39 rows of getRowSum.
			row = TITLE_ROW_HEIGHT + ROW_HEIGHT;
			// Each group is 49 columns wide plus a gap of 2: groups 0 to 3 start at columns 6, 57,
			// 108 and 159, and the fourth ends at 208, within the fixed width of 214.
			column = COLUMN_START_GAP + (getColumnGroupSum() + COLUMN_GAP) * groupIndex;

			// Group 0 holds streams 1 to 36, group 1 streams 37 to 72, and so on.
			int minStreamIndex = groupIndex * streamsPerColumn + 1;
			int maxStreamIndex = (groupIndex + 1) * streamsPerColumn;

			JPanel channelGroup = addChannelGroup(minStreamIndex, maxStreamIndex);

			mainPanel.add(channelGroup,
			        new MTGridLayoutConstraint(row, column, getRowGroupSum(), getColumnGroupSum()));

			channelGroupMap.put(groupIndex, channelGroup);
		}

	}

	// -- Proxy handling for update mechanism --

	private void registerProxyHandlerInterests() {
		ProxyHandler proxyHandler = new ProxyHandler();

		/////////////////////////////////
		// With rxStreamVideoFormatSelection = Manual in Tr-03 mode, the drop
		// downs are enabled.
		/////////////////////////////////
		String keyName = GvNodeCardKeys.getRxStreamVideoFormatSelectionKey(GvNodeView.ROUTER_SLOT);
		GenericProxyProcessor processor = new GenericProxyProcessor(keyName, proxyHandler);
		this.owner.bindItem(processor, keyName, null, false);

		/////////////////////////////////
		// Set the text of groups, change of redundancy mode
		/////////////////////////////////
		keyName = GvNodeCardKeys.getRedundacyModeKey(GvNodeView.ROUTER_SLOT);
		processor = new GenericProxyProcessor(keyName, proxyHandler);
		this.owner.bindItem(processor, keyName, null, false);

		/////////////////////////////////
		// Is Tr-2012/Tr-1 or Tr-03 mode
		/////////////////////////////////
		keyName = GvNodeCardKeys.getStreamFormatKey(GvNodeView.ROUTER_SLOT);
		processor = new GenericProxyProcessor(keyName, proxyHandler);
		this.owner.bindItem(processor, keyName, null, false);
	}

	/**
	 * Update mechanism for listening on the format selection, redundancy mode
	 * and stream format keys of {@link GvNodeCardKeys}.
	 */
	private final class ProxyHandler implements ProxyProcessorListener {

		@Override
		public void newVal(String key, Object val) {

			// first handle format selection
			if (GvNodeCardKeys.getRxStreamVideoFormatSelectionKey(GvNodeView.ROUTER_SLOT).equals(key)) {
				updateFormatSelection(val);
			}
			// second redundancy mode, groups are hidden and channel labels renamed
			else if (GvNodeCardKeys.getRedundacyModeKey(GvNodeView.ROUTER_SLOT).equals(key)) {
				setRedundancyMode(val);
			}
			// third stream format, only to determine, if tr03 format
			else if (GvNodeCardKeys.getStreamFormatKey(GvNodeView.ROUTER_SLOT).equals(key)) {
				updateStreamFormat(val);
			}
		}

		private void updateFormatSelection(Object val) {
			if (val instanceof String) {
				String formatSelection = (String) val;
				Boolean newValue = GVNodeTools.isFormatSelectionManual(formatSelection);
				// Runs only on the first value or on a change, so repeated identical values start
				// no delayed update.
				if (isFormatManual == null || newValue != isFormatManual) {
					isFormatManual = newValue;
					updateRxControlAccess(isFormatManual, isTr03Mode);
				}
			}
		}

		private void updateStreamFormat(Object val) {
			if (val instanceof String) {
				String streamFormat = (String) val;
				boolean newValue = GVNodeTools.isStreamFormatTr03(streamFormat);
				// The selection drop-down depends on Tr-03 alone and switches at once; the
				// per-stream drop-downs also need manual selection and go through the delayed
				// update.
				if (isTr03Mode == null || newValue != isTr03Mode) {
					isTr03Mode = newValue;
					updateRxControlAccess(isFormatManual, isTr03Mode);
					updateFormatSelectionDropDown(isTr03Mode);
				}
			}
		}

		@Override
		public void newInfo(String key, Object val) {

		}

	}

	/**
	 * Updates access to all rx combo boxes.
	 * 
	 * As soon as the control is needed, we need to 'reenable' the black drop down,
	 * by readding the mouse listeners. The newly drawn widgets have default
	 * listener.
	 * 
	 * The update is applied after a delay of two seconds.
	 * 
	 * @param formatManual will the format set to manual
	 * @param tr03Mode is it tr03 mode, others are tr01/tr2012
	 */
	private void updateRxControlAccess(Boolean formatManual, Boolean tr03Mode) {
		// The per-stream combo boxes are switched two seconds after the change, in done(), which
		// SwingWorker runs on the event dispatch thread. The states are captured at call time, so
		// each worker applies the values it was given.
		SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {

			@Override
			protected Boolean doInBackground() throws Exception {
				Thread.sleep(2000);
				return true;
			}

			@Override
			protected void done() {
				try {
					// do not execute, if states are unavailable
					if (formatManual == null || tr03Mode == null) {
						return;
					}

					// Drop-downs open only when Tr-03 and manual selection hold together;
					// otherwise their listeners are removed and stored per combo box.
					if (tr03Mode && formatManual) {

						comboboxList.forEach(combo -> {
							MouseListener[] listeners = comboboxToListeners.get(combo);

							// Only combo boxes disabled before have stored listeners; the others
							// still keep the default listeners of newly drawn widgets.
							if (listeners != null && listeners.length > 0) {
								GVNodeTools.enableComboBoxDropDown(combo, listeners);
							}
						});
					} else {
						comboboxList.forEach(combo -> {
							MouseListener[] listeners = GVNodeTools.disableComboBoxDropDown(combo);

							// An empty or null result does not overwrite listeners stored by an
							// earlier disable, so they can still be restored after repeated
							// disabling.
							if (listeners != null && listeners.length > 0) {
								comboboxToListeners.put(combo, listeners);
							}
						});
					}
				} catch (Exception e) {
					log.error("[updateRxControlAccess]", e);
				}

			}
		};
		worker.execute();
	}

	// -- Getter --

	protected int getRowSum() {

		// 1 + 1 + 37 = 39 rows.
		return TITLE_ROW_HEIGHT + ROW_HEIGHT + getRowGroupSum();
	}

	private int getColumnSum() {

		// fixed grid width, independent of the number of groups
		return 214;
	}

	private int getNumberOfGroups() {
		// A capacity of 144 gives four groups.
		return this.streamCapacity / streamsPerColumn;
	}

	private int getRowGroupSum() {
		// 1 title row plus 36 stream rows gives 37.
		return TITLE_ROW_HEIGHT + streamsPerColumn * ROW_HEIGHT;
	}

	private int getColumnGroupSum() {
		return COLUMN_CHANNEL_WIDTH + COLUMN_FORMAT_WIDTH;
	}

	/**
	 * Hides groups 2 and 3 in redundancy mode and switches the channel label
	 * texts.
	 */
	private void setRedundancyMode(Object val) {

		// Runs on the event dispatch thread; values other than a String leave the panel unchanged.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (val instanceof String) {
					boolean isRedundancyMode = GVNodeTools.isRedundancyMode((String) val);

					// Hiding groups 2 and 3 leaves the first half of the streams, which are then
					// labelled as A / B pairs.
					channelGroupMap.get(2).setVisible(!isRedundancyMode);
					channelGroupMap.get(3).setVisible(!isRedundancyMode);

					for (int streamIndex = 1; streamIndex <= streamCapacity / 2; streamIndex++) {
						channelPairMap.get(streamIndex).setText(isRedundancyMode ? getChannelPairName(streamIndex)
						        : getChannelName(streamIndex));
					}
				}
			}
		});

	}

}
