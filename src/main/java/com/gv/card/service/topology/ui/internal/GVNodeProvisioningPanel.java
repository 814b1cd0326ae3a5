/*
 * Builds a Swing panel for a router card. It has a per-slot module table, tabbed tables of module
 * input and output streams with capacity summaries, and a router settings form. The settings form
 * sends edited values to the device and then reboots it. Widgets for device keys are created
 * through the owner; ProxyHandler then receives bound values (newVal) and choice lists (newInfo),
 * which update the capacity labels and the seven settings combo boxes. Apply and the confirmation
 * dialog lead to sendStreamSettingsToDevice, which marks each changed setting as waiting and
 * starts resetTimer. Each confirming update clears its flag and calls rebootRouter, which reboots
 * only once no flag is left, while the timer's timeout clears every flag and reports an error.
 * Construction order matters: the timer is created when the modules table is built, the listeners
 * exist before the combos and buttons that use them, and key binding happens last, once every
 * widget exists.
 */
package com.gv.card.service.topology.ui.internal;

import com.miranda.icontrol.beans.GenericProxyProcessor;
import com.miranda.icontrol.beans.MTBeanConstants;
import com.miranda.icontrol.beans.MTComboBox;
import com.miranda.icontrol.beans.MTGridLayout;
import com.miranda.icontrol.beans.MTGridLayoutConstraint;
import com.miranda.icontrol.beans.MTLabel;
import com.miranda.icontrol.beans.MTVisibilityPanel;
import com.miranda.icontrol.beans.ProxyProcessorListener;
import com.miranda.icontrol.panel.MTGenericPanelInterface;
import com.miranda.icontrol.service.MTChoiceInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.log4j.Logger;

/**
 * Provisioning panel of the IFM card. The panel displays following tables:
 * <ol>
 * <li>Information on what cards are inserted in each of the 16 slots (main module, rear panel and
 * enabled options)</li>
 * <li>Information on what streams are sent and received to / from each of the 16 slots, together
 * with the aggregation capacities</li>
 * <li>The settings of the IFM router card (redundancy mode, stream bitrate and format, audio
 * aggregation format and RTP payload types)</li>
 * </ol>
 * <p>
 * Table cells are inserted using {@link MTGenericPanelInterface} insertItem.
 * </p>
 */
public class GVNodeProvisioningPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(GVNodeProvisioningPanel.class);

	/**
	 * Source of the bound widgets (insertItem), of the key bindings (bindItem) and of the proxy
	 * used for every setParameter call. It must be set before init runs, because every builder
	 * reads it.
	 */
	MTGenericPanelInterface owner;

	/**
	 * Grid spans in MTGridLayout units. The same constants are also passed to
	 * GVNodeTools.createBorderedPanelForCell as edge thicknesses (2 for a heavy table edge, 1 for
	 * an inner line, 0 for none), and in initCapacityPanel they serve as plain column indexes.
	 * Changing one therefore moves cells or changes border weights elsewhere.
	 */
	private static final int GAP_ROW_HEIGHT = 1;
	private static final int TITLE_ROW_HEIGHT = 2;
	private static final int ROW_HEIGHT = 1;
	private static final int COLUMN_GAP = 0;
	private static final int COLUMN_SLOT_WIDTH = 2;
	private static final int COLUMN_MAIN_MODULE_WIDTH = 5;
	private static final int COLUMN_REAR_PANEL_WIDTH = 7;
	private static final int COLUMN_ENABLED_OPTIONS_WIDTH = 7;
	private static final int COLUMN_INPUT_WIDTH = 28;
	private static final int COLUMN_OUTPUT_WIDTH = 28;

	private static final int COLUMN_ROUTER_SETTINGS_WIDTH = 12;
	private static final int COLUMN_ROUTER_WIDTH = 19;

	/**
	 * 0 + 2 + 5 + 7 + 7 = 21 columns: the slot, main module, rear panel and enabled options
	 * columns of the modules table.
	 */
	private static final int COLUMN_MODULES_WIDTH_SUM = COLUMN_GAP + COLUMN_SLOT_WIDTH + COLUMN_MAIN_MODULE_WIDTH
			+ COLUMN_REAR_PANEL_WIDTH + COLUMN_ENABLED_OPTIONS_WIDTH;
	/**
	 * Equals the main grid's 49 columns: the 21-column modules table plus the 28-column stream
	 * tabs. It is exposed through getColumnSum.
	 */
	private static final int COLUMN_WIDTH_SUM_SIDE_BY_SIDE = 49;
	/**
	 * Fixed row span exposed through getRowSum.
	 */
	private static final int ROW_HEIGHT_SUM_SIDE_BY_SIDE = 28;
	private static final String MODULE_INPUTS_TITLE = "Module Inputs (Mod-In) to Internal Fabric Module (IFM)";
	private static final String MODULE_OUTPUTS_TITLE = "Module Outputs (Mod-Out) from Internal Fabric Module (IFM)";
	private static final String ENABLED_OPTIONS_TITLE = "Enabled Options";
	private static final String REAR_PANEL_TITLE = "Rear panel";
	private static final String MAIN_MODULE_TITLE = "Main Module";
	private static final String SLOT_TITLE = "Slot#";
	private static final String REDUNDANCY_MODE_TITLE = "Redundancy Mode:";
	private static final String MAXIMUM_STREAM_BITRATE_TITLE = "Maximum Stream Bitrate:";
	private static final String STREAM_FORMAT_TITLE = "Stream Format:";
	private static final String AUDIO_AGG_FORMAT = "Rx/Tx Audio Aggregation Format:";
	private static final String RTP_PAYLOAD_TYPE_VIDEO = "RTP Payload Type for Video (ST2110-20):";
	private static final String RTP_PAYLOAD_TYPE_AUDIO = "RTP Payload Type for Audio (ST2110-30):";
	private static final String RTP_PAYLOAD_TYPE_METADATA = "RTP Payload Type for Metadata (ST2110-40):";
	/**
	 * HTML label texts shown under the settings form. The <br> tags break the lines inside the
	 * narrow panel.
	 */
	private static final String WARNING_REBOOT_MESSAGE = "<html>Changing the \"Maximum Stream Bitrate\" or \"Stream Format\"  <br>or \"Redundancy Mode\""
			+ " will require a reboot of the IFM.<br> Select Apply to reboot.</font></html>";
	private static final String WARNING_REDUNDANCY_MODE_MESSAGE = "<html>Redundancy mode \"None\" , is not supported in <br>Video+Audio+Data mode stream format. <br>If selected, the redundancy mode will be reset to <br> \"2022-7 Low Latency\" after reboot.</font></html>";
	private static final String MODULE_INPUTS_TX_STREAMS_TITLE = "Module Inputs -Tx Streams";
	private static final String MODULE_OUTPUTS_RX_STREAMS_TITLE = "Module Outputs -Rx Streams";
	private static final String MODULE_INPUTS_CAPACITY_TITLE = "Module Inputs (Mod-In) to Aggregation Ports (Agg-Tx)";
	private static final String MODULE_OUTPUTS_CAPACITY_TITLE = "Module Outputs (Mod-Out) from Aggregation Ports (Agg-Rx)";
	private static final String VIDEO_STREAMS = "Video Streams";
	private static final String ANCILLARY_DATA_STREAMS = "Ancillary Data Streams";
	private static final String AUDIO_STREAMS = "Audio Streams";
	private static final String MOD_IN = "Mod-In";
	private static final String MOD_OUT = "Mod-Out";
	private static final String AGG_TX = "Agg-Tx";
	private static final String AGG_RX = "Agg-Rx";

	private static final String BLOCKING_CONFIGURATION = "Blocking Configuration";

	/**
	 * Text of the OK/Cancel confirmation shown when Apply is pressed; only OK leads to sending the
	 * settings.
	 */
	private static final String WARNING_DIALOG_MESSAGE = "<html><font size=3>Warning, this function will reboot the IFM-2T.<br>Video will be lost during the reboot. <br>Select OK to continue and Reboot or Cancel to revert.</font></html>";

	/**
	 * Shown when the reboot command throws RemoteException and when resetTimer fires before every
	 * sent setting is confirmed.
	 */
	private static final String EXECUTION_ERROR_MESSAGE = "<html>The command failed to execute.<br>Please try again.</html>";

	/**
	 * Internal enum to identify the capacity labels and the overall capacity legends.
	 */
	private enum Capacities {
		/**
		 * IN_* and OUT_* name the Mod-In and Mod-Out value cells. RX_* labels are created in the
		 * inputs capacity table (under the Agg-Tx headers), and TX_* labels in the outputs table
		 * (under the Agg-Rx headers).
		 */
		IN_VIDEO,
		IN_AUDIO,
		IN_ANC,
		OUT_VIDEO,
		OUT_AUDIO,
		OUT_ANC,
		RX_VIDEO,
		RX_AUDIO,
		RX_ANC,
		TX_VIDEO,
		TX_AUDIO,
		TX_ANC,
		/**
		 * The two *_OVERALL constants key legendMap, not capacityLabelsMap; they stand for the
		 * whole inputs or outputs direction.
		 */
		IN_OVERALL,
		OUT_OVERALL

	}

	/**
	 * Storage of all labels that are present in the GUI providing the capacity feedback.
	 */
	private Map<Capacities, JLabel> capacityLabelsMap = new HashMap<Capacities, JLabel>(12);
	/**
	 * One hidden "Blocking Configuration" legend per direction, filled by initCapacityPanel and
	 * shown or hidden by updateOverallCapacityStatus.
	 */
	private Map<Capacities, JPanel> legendMap = new HashMap<Capacities, JPanel>(2);
	// Timeout for the device to confirm the applied settings
	private Timer resetTimer;
	/**
	 * Last values confirmed by the device for each setting. Every combo selection is compared with
	 * these to colour it red and to enable Apply and Cancel, and Cancel restores them. They start
	 * as "" so they match the single "" item each combo is created with.
	 */
	private String currentRedundancyModeValue = "";
	private String currentStreamBitrateValue = "";
	private String currentStreamFormatValue = "";

	private String currentAudioProfileValue = "";

	private String currentRtpPayloadTypeVideoValue = "";
	private String currentRtpPayloadTypeAudioValue = "";
	private String currentRtpPayloadTypeMetadataValue = "";

	/**
	 * Plain (unbound) combo boxes built by createCombobox. Their items come only from newInfo, and
	 * their selections only from the user or the update methods.
	 */
	private JComboBox<String> redundancyMode;
	private JComboBox<String> streamBitrate;
	private JComboBox<String> streamFormat;
	private JComboBox<String> audioProfile;

	private JComboBox<String> rtpPayloadTypeVideo;
	private JComboBox<String> rtpPayloadTypeAudio;
	private JComboBox<String> rtpPayloadTypeMetadata;

	private JButton applyButton;
	private JButton cancelButton;

	/**
	 * Attached by reference in createCombobox and initRouterBoardPanel, so initListeners must
	 * assign them before those widgets are built.
	 */
	private ItemListener selectionListener;
	private ActionListener applyListener;
	private ActionListener cancelListener;

	/**
	 * One flag per setting. It is set true just before that setting is sent and set false when the
	 * device reports it (or when resetTimer fires). rebootRouter proceeds only when all seven are
	 * false.
	 */
	private boolean waitingRedundancyMode;
	private boolean waitingStreamFormat;
	private boolean waitingStreamBitrate;
	private boolean waitingAudioProfile;

	private boolean waitingRtpPayloadTypeVideo;
	private boolean waitingRtpPayloadTypeAudio;
	private boolean waitingRtpPayloadTypeMetadata;

	/**
	 * 20 000 ms: how long the device has to confirm every sent setting before the timeout error.
	 */
	private static final int DEFAULT_DELAY_MILLISECONDS = 20000;

	/**
	 * The owner is stored first because init and every panel builder call insertItem on it.
	 */
	public GVNodeProvisioningPanel(MTGenericPanelInterface owner) {
		this.owner = owner;
		init();
	}

	/**
	 * Builds the 40 x 49 grid, places the three sub-panels and then binds the device keys. The
	 * return value is the inner grid panel, which is also added to this panel.
	 */
	private JPanel init() {

		// All waiting flags start false, so rebootRouter cannot be held back by a stale flag.
		waitingRedundancyMode = false;
		waitingStreamFormat = false;
		waitingStreamBitrate = false;
		waitingAudioProfile = false;

		waitingRtpPayloadTypeVideo = false;
		waitingRtpPayloadTypeAudio = false;
		waitingRtpPayloadTypeMetadata = false;

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new MTGridLayout(40, 49));

		// A 1 x 1 grid on this panel makes the 40 x 49 inner grid fill all of it.
		setLayout(new MTGridLayout(1, 1));

		add(mainPanel, GVNodeTools.getSingleGrid());

		int row = 0;
		int column = 0;

		// Modules panel [Slot, MainModule, RearPanel, EnabledOptions]
		Component panel = initModulesPanel(owner);
		// The modules table takes rows 0 to 18 and columns 0 to 20. Building it also creates
		// resetTimer.
		mainPanel.add(panel, new MTGridLayoutConstraint(row, column, 19, COLUMN_MODULES_WIDTH_SUM));

		// initialization of Tabbed Pane
		JTabbedPane tabs = new JTabbedPane();
		// Table with Module Inputs
		tabs.add(MODULE_INPUTS_TX_STREAMS_TITLE, initModuleInputsPanel(owner));
		// Table with Module Outputs
		tabs.add(MODULE_OUTPUTS_RX_STREAMS_TITLE, initModuleOutputsPanel(owner));

		// column becomes 0 + 21 + 0 = 21, so the 28-column tabs fill columns 21 to 48, the last
		// column of the 49-column grid, across all 40 rows.
		mainPanel.add(tabs, new MTGridLayoutConstraint(row, column += COLUMN_MODULES_WIDTH_SUM + COLUMN_GAP, 40,
				COLUMN_INPUT_WIDTH));

		panel = initRouterBoardPanel(owner);
		row = 19;
		column = COLUMN_SLOT_WIDTH;
		// Row 19 is directly below the 19-row modules table, and column 2 aligns the router rows
		// with the main module column, skipping the slot-number column. The panel spans rows 19 to
		// 34 and columns 2 to 20.
		mainPanel.add(panel, new MTGridLayoutConstraint(row, column, 16, COLUMN_ROUTER_WIDTH));

		column++;
		// Binding comes last because ProxyHandler callbacks write into the combos, buttons and
		// capacity label maps built above. A failure is only logged, so construction still
		// completes.
		try {
			registerProxyHandlerInterests();
		} catch (Exception ex) {
			log.error("[initPanel] - failed to registerProxyHandlerInterests", ex);
		}

		return mainPanel;
	}

	/**
	 * The four int arguments after the title are the cell's top, left, bottom and right border
	 * thicknesses; the last four give the cell's row, column, row span and column span in the
	 * parent grid.
	 */
	private void createColumnTitle(JPanel parentPanel, String title, int top, int left, int bottom, int right, int row,
			int column, int rowHeight, int columnWidth) {
		JPanel tableBorderPanel = GVNodeTools.createBorderedPanelForCell(top, left, bottom, right);
		tableBorderPanel.add(new JLabel(title, SwingConstants.CENTER), GVNodeTools.getSingleGrid());
		parentPanel.add(tableBorderPanel, new MTGridLayoutConstraint(row, column, rowHeight, columnWidth));
	}

	/**
	 * Fills a 19 x 21 grid: row 0 stays empty, rows 1 to 2 hold the column titles, and each slot
	 * from MIN_SLOT to MAX_SLOT takes one row from row 3 on. The reset timer is created here,
	 * before any update method can run, because those methods call resetTimer.isRunning().
	 */
	private Component initModulesPanel(MTGenericPanelInterface owner) {

		initResetTimer();

		JPanel modulesPanel = new JPanel(new MTGridLayout(19, COLUMN_MODULES_WIDTH_SUM));
		modulesPanel.setBorder(BorderFactory.createEmptyBorder(6, 0, 0, 0));

		// Starting at row 1 leaves row 0 as a spacer above the titles.
		int row = 1;
		int column = 0;

		// Column titles

		// Slot
		createColumnTitle(modulesPanel, SLOT_TITLE, TITLE_ROW_HEIGHT, TITLE_ROW_HEIGHT, COLUMN_GAP, COLUMN_GAP, row,
				column, TITLE_ROW_HEIGHT, COLUMN_SLOT_WIDTH);

		column += COLUMN_SLOT_WIDTH;

		// Main module
		createColumnTitle(modulesPanel, MAIN_MODULE_TITLE, TITLE_ROW_HEIGHT, TITLE_ROW_HEIGHT, COLUMN_GAP, COLUMN_GAP,
				row, column, TITLE_ROW_HEIGHT, COLUMN_MAIN_MODULE_WIDTH);

		column += COLUMN_MAIN_MODULE_WIDTH;

		// Rear Panel
		createColumnTitle(modulesPanel, REAR_PANEL_TITLE, TITLE_ROW_HEIGHT, GAP_ROW_HEIGHT, COLUMN_GAP, COLUMN_GAP, row,
				column, TITLE_ROW_HEIGHT, COLUMN_REAR_PANEL_WIDTH);

		column += COLUMN_REAR_PANEL_WIDTH;

		// Enabled Options
		createColumnTitle(modulesPanel, ENABLED_OPTIONS_TITLE, TITLE_ROW_HEIGHT, TITLE_ROW_HEIGHT, COLUMN_GAP,
				COLUMN_GAP, row, column, TITLE_ROW_HEIGHT, COLUMN_ENABLED_OPTIONS_WIDTH);

		column += COLUMN_ENABLED_OPTIONS_WIDTH;

		row += TITLE_ROW_HEIGHT;

		String key;
		// The borders depend on the slot's position. The first slot gets a 2-unit top edge to
		// close the table under the titles, and the last gets a 2-unit bottom edge. The slots in
		// between use a 1-unit top line and no bottom, so neighbouring rows share one line instead
		// of doubling it.
		for (int slotNumber = GvNodeView.MIN_SLOT; slotNumber <= GvNodeView.MAX_SLOT; slotNumber++) {
			column = 0;
			// Slot
			createColumnTitle(modulesPanel, Integer.toString(slotNumber),
					slotNumber == GvNodeView.MIN_SLOT ? TITLE_ROW_HEIGHT : GAP_ROW_HEIGHT, TITLE_ROW_HEIGHT,
					slotNumber == GvNodeView.MAX_SLOT ? TITLE_ROW_HEIGHT : COLUMN_GAP, COLUMN_GAP, row, column, ROW_HEIGHT,
					COLUMN_SLOT_WIDTH);
			column += COLUMN_SLOT_WIDTH;

			// Main Module
			JPanel tableBorderPanel = GVNodeTools.createBorderedPanelForCell(
					slotNumber == GvNodeView.MIN_SLOT ? TITLE_ROW_HEIGHT : GAP_ROW_HEIGHT, TITLE_ROW_HEIGHT,
					slotNumber == GvNodeView.MAX_SLOT ? TITLE_ROW_HEIGHT : COLUMN_GAP, COLUMN_GAP);

			key = GvNodeCardKeys.getCardNameKey(slotNumber);
			// The owner creates the widget bound to the slot's card-name key and its info key; the
			// result is cast to MTLabel, so this key must produce a label.
			MTLabel label = (MTLabel) owner.insertItem(tableBorderPanel, key, GVNodeTools.getInfoKey(key), 0,
					0, 1, 1, 10);

			label.setCellsForComponents(0, 1);
			label.setBorderForValueLabel(BorderFactory.createEmptyBorder());
			label.setHPosition(0);
			modulesPanel.add(tableBorderPanel,
					new MTGridLayoutConstraint(row, column, ROW_HEIGHT, COLUMN_MAIN_MODULE_WIDTH));

			column += COLUMN_MAIN_MODULE_WIDTH;

			// Rear Panel
			tableBorderPanel = GVNodeTools.createBorderedPanelForCell(
					slotNumber == GvNodeView.MIN_SLOT ? TITLE_ROW_HEIGHT : GAP_ROW_HEIGHT, GAP_ROW_HEIGHT,
					slotNumber == GvNodeView.MAX_SLOT ? TITLE_ROW_HEIGHT : COLUMN_GAP, COLUMN_GAP);
			key = GvNodeCardKeys.getRearNameKey(slotNumber);
			label = (MTLabel) owner.insertItem(tableBorderPanel, key, GVNodeTools.getInfoKey(key), 0, 0, 1, 1,
					10);
			label.setCellsForComponents(0, 1);
			label.setBorderForValueLabel(BorderFactory.createEmptyBorder());
			label.setHPosition(0);

			modulesPanel.add(tableBorderPanel,
					new MTGridLayoutConstraint(row, column, ROW_HEIGHT, COLUMN_REAR_PANEL_WIDTH));

			column += COLUMN_REAR_PANEL_WIDTH;

			// Enabled Options
			tableBorderPanel = GVNodeTools.createBorderedPanelForCell(
					slotNumber == GvNodeView.MIN_SLOT ? TITLE_ROW_HEIGHT : GAP_ROW_HEIGHT, TITLE_ROW_HEIGHT,
					slotNumber == GvNodeView.MAX_SLOT ? TITLE_ROW_HEIGHT : COLUMN_GAP, COLUMN_GAP);

			// The enabled-options cell nests two bound items: a visibility panel bound to the
			// visible key, and inside it a combo bound to the options key. The combo is therefore
			// shown or hidden with that panel.
			key = GvNodeCardKeys.getEnabledOptionsVisibleKey(slotNumber);

			MTVisibilityPanel visibilityPanel = (MTVisibilityPanel) owner.insertItem(tableBorderPanel, key, null, 0, 0,
					1, 1, 28);

			modulesPanel.add(tableBorderPanel,
					new MTGridLayoutConstraint(row, column, ROW_HEIGHT, COLUMN_ENABLED_OPTIONS_WIDTH));

			column += COLUMN_ENABLED_OPTIONS_WIDTH;

			// A 1 x 1 layout on the visibility panel lets the combo inserted next fill it.
			visibilityPanel.setLayout(new MTGridLayout(1, 1));

			key = GvNodeCardKeys.getEnabledOptionsKey(slotNumber);
			MTComboBox comboBox = (MTComboBox) owner.insertItem(visibilityPanel, key,
					GVNodeTools.getInfoKey(key), 0, 0, 1, 1, 7);

			GVNodeTools.setMTComboBoxOptions(comboBox);

			// Each slot takes exactly one row, so slot n lands on row 3 + (n - MIN_SLOT).
			row++;

		}

		return modulesPanel;
	}

	/**
	 * Builds a 16 x 19 grid. Row 0 holds the router slot's main module, rear panel and options
	 * cells, rows 1 to 7 hold the seven settings (a 12-column label plus a 7-column combo, 12 + 7
	 * = 19), row 8 holds the buttons, and the rows after it hold the warnings. initListeners runs
	 * first because the combos and buttons created here attach the listener fields.
	 */
	private Component initRouterBoardPanel(MTGenericPanelInterface parent) {

		initListeners();

		JPanel routerBoardPanel = new JPanel(new MTGridLayout(16, COLUMN_ROUTER_WIDTH));

		int row = 0;
		int column = 0;

		// Main Module
		JPanel tableBorderPanel = GVNodeTools.createBorderedPanelForCell(COLUMN_GAP, TITLE_ROW_HEIGHT);
		String mainModuleCardkey = GvNodeCardKeys.getCardNameKey(GvNodeView.ROUTER_SLOT);
		MTLabel label = (MTLabel) parent.insertItem(tableBorderPanel, mainModuleCardkey,
				GVNodeTools.getInfoKey(mainModuleCardkey), 0, 0, 1, 1, 10);
		label.setCellsForComponents(0, 1);
		label.setBorderForValueLabel(BorderFactory.createEmptyBorder());
		label.setHPosition(0);
		routerBoardPanel.add(tableBorderPanel,
				new MTGridLayoutConstraint(row, column, ROW_HEIGHT, COLUMN_MAIN_MODULE_WIDTH));

		column += COLUMN_MAIN_MODULE_WIDTH;

		// Rear Panel
		tableBorderPanel = GVNodeTools.createBorderedPanelForCell(COLUMN_GAP, GAP_ROW_HEIGHT);
		String routerCardRearPanelKey = GvNodeCardKeys.getRearNameKey(GvNodeView.ROUTER_SLOT);
		label = (MTLabel) parent.insertItem(tableBorderPanel, routerCardRearPanelKey,
				GVNodeTools.getInfoKey(routerCardRearPanelKey), 0, 0, 1, 1, 10);
		label.setCellsForComponents(0, 1);
		label.setBorderForValueLabel(BorderFactory.createEmptyBorder());
		label.setHPosition(0);
		routerBoardPanel.add(tableBorderPanel,
				new MTGridLayoutConstraint(row, column, ROW_HEIGHT, COLUMN_REAR_PANEL_WIDTH));

		column += COLUMN_REAR_PANEL_WIDTH;

		// Enabled Options
		tableBorderPanel = GVNodeTools.createBorderedPanelForCell(COLUMN_GAP, TITLE_ROW_HEIGHT - GAP_ROW_HEIGHT,
				COLUMN_GAP, GAP_ROW_HEIGHT);
		String enabledOptionsVisibleKey = GvNodeCardKeys.getEnabledOptionsVisibleKey(GvNodeView.ROUTER_SLOT);
		MTVisibilityPanel visibilityPanel = (MTVisibilityPanel) parent.insertItem(tableBorderPanel,
				enabledOptionsVisibleKey, null, 0, 0, 1, 1, 28);

		routerBoardPanel.add(tableBorderPanel,
				new MTGridLayoutConstraint(row, column, ROW_HEIGHT, COLUMN_ENABLED_OPTIONS_WIDTH));

		column += COLUMN_ENABLED_OPTIONS_WIDTH;

		visibilityPanel.setLayout(new MTGridLayout(1, 1));

		String enabledOptionsKey = GvNodeCardKeys.getEnabledOptionsKey(GvNodeView.ROUTER_SLOT);
		MTComboBox comboBox = (MTComboBox) parent.insertItem(visibilityPanel, enabledOptionsKey,
				GVNodeTools.getInfoKey(enabledOptionsKey), 0, 0, 1, 1, 7);

		GVNodeTools.setMTComboBoxOptions(comboBox);

		// Row 1 opens the settings block, so its label and combo get a 2-unit top edge; the
		// following rows use 1-unit lines.
		row++;
		createLabel(REDUNDANCY_MODE_TITLE, routerBoardPanel, TITLE_ROW_HEIGHT, TITLE_ROW_HEIGHT, row, 0);

		String redundancyModeVisibleKey = GvNodeCardKeys.getRedundacyModeVisibleKey(GvNodeView.ROUTER_SLOT);
		// Each combo sits at column 12, right of its 12-column label, inside a visibility panel
		// bound to the setting's visible key.
		redundancyMode = createCombobox(redundancyModeVisibleKey, routerBoardPanel, TITLE_ROW_HEIGHT, GAP_ROW_HEIGHT,
				COLUMN_GAP, GAP_ROW_HEIGHT, row, COLUMN_ROUTER_SETTINGS_WIDTH);

		row++;
		createLabel(MAXIMUM_STREAM_BITRATE_TITLE, routerBoardPanel, GAP_ROW_HEIGHT, TITLE_ROW_HEIGHT, row, 0);

		String maxStreamBitrateModeVisibleKey = GvNodeCardKeys.getMaxStreamBitrateModeVisibleKey(GvNodeView.ROUTER_SLOT);

		streamBitrate = createCombobox(maxStreamBitrateModeVisibleKey, routerBoardPanel, GAP_ROW_HEIGHT,
				GAP_ROW_HEIGHT, COLUMN_GAP, GAP_ROW_HEIGHT, row, COLUMN_ROUTER_SETTINGS_WIDTH);

		row++;
		createLabel(STREAM_FORMAT_TITLE, routerBoardPanel, GAP_ROW_HEIGHT, TITLE_ROW_HEIGHT, row, 0);

		String streamFormatVisibleKey = GvNodeCardKeys.getStreamFormatVisibleKey(GvNodeView.ROUTER_SLOT);

		streamFormat = createCombobox(streamFormatVisibleKey, routerBoardPanel, GAP_ROW_HEIGHT, GAP_ROW_HEIGHT,
				COLUMN_GAP, GAP_ROW_HEIGHT, row, COLUMN_ROUTER_SETTINGS_WIDTH);

		row++;
		createLabel(AUDIO_AGG_FORMAT, routerBoardPanel, GAP_ROW_HEIGHT, TITLE_ROW_HEIGHT, row, 0);

		String audioFormatVisibleKey = GvNodeCardKeys.getAudioProfileVisibleKey(GvNodeView.ROUTER_SLOT);

		audioProfile = createCombobox(audioFormatVisibleKey, routerBoardPanel, GAP_ROW_HEIGHT, GAP_ROW_HEIGHT,
				COLUMN_GAP, GAP_ROW_HEIGHT, row, COLUMN_ROUTER_SETTINGS_WIDTH);

		row++;
		createLabel(RTP_PAYLOAD_TYPE_VIDEO, routerBoardPanel, GAP_ROW_HEIGHT, TITLE_ROW_HEIGHT, row, 0);

		String rtpPayloadTypeVideoVisibleKey = GvNodeCardKeys.getRtpPayloadTypeVideoVisibleKey(GvNodeView.ROUTER_SLOT);

		rtpPayloadTypeVideo = createCombobox(rtpPayloadTypeVideoVisibleKey, routerBoardPanel, GAP_ROW_HEIGHT,
				GAP_ROW_HEIGHT, COLUMN_GAP, GAP_ROW_HEIGHT, row, COLUMN_ROUTER_SETTINGS_WIDTH);

		row++;
		createLabel(RTP_PAYLOAD_TYPE_AUDIO, routerBoardPanel, GAP_ROW_HEIGHT, TITLE_ROW_HEIGHT, row, 0);

		String rtpPayloadTypeAudioVisibleKey = GvNodeCardKeys.getRtpPayloadTypeAudioVisibleKey(GvNodeView.ROUTER_SLOT);

		rtpPayloadTypeAudio = createCombobox(rtpPayloadTypeAudioVisibleKey, routerBoardPanel, GAP_ROW_HEIGHT,
				GAP_ROW_HEIGHT, COLUMN_GAP, GAP_ROW_HEIGHT, row, COLUMN_ROUTER_SETTINGS_WIDTH);

		row++;
		createLabel(RTP_PAYLOAD_TYPE_METADATA, routerBoardPanel, GAP_ROW_HEIGHT, TITLE_ROW_HEIGHT, row, 0);

		String rtpPayloadTypeMetadataVisibleKey = GvNodeCardKeys.getRtpPayloadTypeMetadataVisibleKey(GvNodeView.ROUTER_SLOT);

		rtpPayloadTypeMetadata = createCombobox(rtpPayloadTypeMetadataVisibleKey, routerBoardPanel, GAP_ROW_HEIGHT,
				GAP_ROW_HEIGHT, COLUMN_GAP, GAP_ROW_HEIGHT, row, COLUMN_ROUTER_SETTINGS_WIDTH);

		row++;
		// Row 8: a 1 x 19 sub-grid whose button pair is placed at column 19 - 7 = 12, so the
		// buttons line up under the combo column.
		tableBorderPanel = GVNodeTools.createBorderedPanelForCell(GAP_ROW_HEIGHT, TITLE_ROW_HEIGHT, TITLE_ROW_HEIGHT,
				GAP_ROW_HEIGHT);

		tableBorderPanel.setLayout(new MTGridLayout(1, COLUMN_ROUTER_WIDTH));
		routerBoardPanel.add(tableBorderPanel, new MTGridLayoutConstraint(row, 0, ROW_HEIGHT, COLUMN_ROUTER_WIDTH));
		JPanel buttonsPanel = new JPanel(new MTGridLayout(1, 2));
		tableBorderPanel.add(buttonsPanel, new MTGridLayoutConstraint(0, COLUMN_ROUTER_WIDTH - 7, 1, 7));

		applyButton = new JButton("Apply");
		applyButton.setFont(MTBeanConstants.fnt10);
		applyButton.addActionListener(applyListener);
		// Both buttons start disabled; only the selection listener enables them, once some combo
		// differs from its confirmed value.
		applyButton.setEnabled(false);
		buttonsPanel.add(applyButton, new MTGridLayoutConstraint(0, 0, 1, 1));

		cancelButton = new JButton("Cancel");
		cancelButton.setMargin(new Insets(0, 0, 0, 0));
		cancelButton.setFont(MTBeanConstants.fnt10);
		cancelButton.addActionListener(cancelListener);
		cancelButton.setEnabled(false);
		buttonsPanel.add(cancelButton, new MTGridLayoutConstraint(0, 1, 1, 1));

		row++;

		ImageIcon icon = new ImageIcon(getClass().getResource("/warning.png"));
		JLabel warningLabel = new JLabel(WARNING_REBOOT_MESSAGE, icon, SwingConstants.LEFT);
		warningLabel.setFont(MTBeanConstants.fnt10);
		// The reboot warning spans rows 9 to 11 and 20 columns. The redundancy warning below
		// starts at row 9 + 4 = 13 and spans rows 13 to 15, the last rows of the 16-row grid.
		routerBoardPanel.add(warningLabel, new MTGridLayoutConstraint(row, 0, 3, COLUMN_ROUTER_WIDTH + 1));
		
		JLabel warningRedundancyLabel = new JLabel(WARNING_REDUNDANCY_MODE_MESSAGE, icon, SwingConstants.LEFT);
		warningRedundancyLabel.setFont(MTBeanConstants.fnt10);
		routerBoardPanel.add(warningRedundancyLabel, new MTGridLayoutConstraint(row+4, 0, 3, COLUMN_ROUTER_WIDTH + 1));

		return routerBoardPanel;

	}

	/**
	 * Adds a right-aligned caption in a bordered cell that always spans one row and 12 columns.
	 * topWidth and leftWidth are the cell's top and left border thicknesses.
	 */
	private void createLabel(String labelTitle, JPanel parentPanel, int topWidth, int leftWidth, int insertRow,
			int insertColumn) {

		JPanel tableBorderPanel = GVNodeTools.createBorderedPanelForCell(topWidth, leftWidth);

		JLabel label = new JLabel(labelTitle, SwingConstants.RIGHT);
		label.setFont(MTLabel.DEFAULT_FONT);
		tableBorderPanel.add(label, GVNodeTools.getSingleGrid());

		parentPanel.add(tableBorderPanel, new MTGridLayoutConstraint(insertRow, insertColumn, ROW_HEIGHT,
				COLUMN_ROUTER_SETTINGS_WIDTH));
	}

	/**
	 * Places a bordered, 7-column cell at the given position. Inside it goes a visibility panel
	 * that the owner binds to visibilityKey, and inside that a plain JComboBox wired to
	 * selectionListener. top, left, bottom and right are border thicknesses.
	 */
	private JComboBox<String> createCombobox(String visibilityKey, JPanel parentPanel, int top, int left, int bottom,
			int right, int insertRow, int insertColumn) {
		JPanel tableBorderPanel = GVNodeTools.createBorderedPanelForCell(top, left, bottom, right);

		parentPanel.add(tableBorderPanel,
				new MTGridLayoutConstraint(insertRow, insertColumn, ROW_HEIGHT, COLUMN_ENABLED_OPTIONS_WIDTH));

		MTVisibilityPanel visibilityPanel = (MTVisibilityPanel) owner.insertItem(tableBorderPanel, visibilityKey,
				null, 0, 0, 1, 1, 28);

		visibilityPanel.setLayout(new MTGridLayout(1, 1));

		// The single "" item equals the initial confirmed values, so the combo does not count as
		// changed before the device sends its choices and value.
		JComboBox<String> comboBox = new JComboBox<String>(new String[] { "" });
		comboBox.setFont(MTBeanConstants.fnt10);
		comboBox.setForeground(Color.BLACK);
		comboBox.addItemListener(selectionListener);
		visibilityPanel.add(comboBox, new MTGridLayoutConstraint(0, 0, 1, 1));

		return comboBox;
	}

	/**
	 * Creates the three listeners shared by the settings form. They read and write the confirmed
	 * values, the combos and the buttons, all of which belong to this panel.
	 */
	private void initListeners() {

		selectionListener = new ItemListener() {

			// Change flags kept inside the listener and lasting across events. Each flag is
			// recomputed only when its own combo fires, so Apply stays enabled while any combo
			// still differs from its confirmed value.
			boolean redundancyModeChanged = false;
			boolean streamBitrateChanged = false;
			boolean streamFormatChanged = false;
			boolean audioProfileChanged = false;

			boolean rtpPayloadTypeVideoChanged = false;
			boolean rtpPayloadTypeAudioChanged = false;
			boolean rtpPayloadTypeMetadataChanged = false;

			@Override
			public void itemStateChanged(ItemEvent e) {
				// Only SELECTED events are handled. The DESELECTED event that accompanies each
				// change is ignored, so every change is evaluated once.
				if (e.getStateChange() == ItemEvent.SELECTED) {

					if (e.getSource().equals(redundancyMode)) {
						// Example: if the confirmed value is "A" and the user picks "B", the flag
						// becomes true and the text turns red. Picking "A" again, or code
						// reselecting it, sets the flag false and the text black.
						redundancyModeChanged = !e.getItem().equals(currentRedundancyModeValue);
						redundancyMode.setForeground(redundancyModeChanged ? Color.red : Color.black);
					} else if (e.getSource().equals(streamBitrate)) {
						streamBitrateChanged = !e.getItem().equals(currentStreamBitrateValue);
						streamBitrate.setForeground(streamBitrateChanged ? Color.red : Color.black);
					} else if (e.getSource().equals(streamFormat)) {
						streamFormatChanged = !e.getItem().equals(currentStreamFormatValue);
						streamFormat.setForeground(streamFormatChanged ? Color.red : Color.black);
					} else if (e.getSource().equals(audioProfile)) {
						audioProfileChanged = !e.getItem().equals(currentAudioProfileValue);
						audioProfile.setForeground(audioProfileChanged ? Color.red : Color.black);
					} else if (e.getSource().equals(rtpPayloadTypeVideo)) {
						rtpPayloadTypeVideoChanged = !e.getItem().equals(currentRtpPayloadTypeVideoValue);
						rtpPayloadTypeVideo.setForeground(rtpPayloadTypeVideoChanged ? Color.red : Color.black);
					} else if (e.getSource().equals(rtpPayloadTypeAudio)) {
						rtpPayloadTypeAudioChanged = !e.getItem().equals(currentRtpPayloadTypeAudioValue);
						rtpPayloadTypeAudio.setForeground(rtpPayloadTypeAudioChanged ? Color.red : Color.black);
					} else if (e.getSource().equals(rtpPayloadTypeMetadata)) {
						rtpPayloadTypeMetadataChanged = !e.getItem().equals(currentRtpPayloadTypeMetadataValue);
						rtpPayloadTypeMetadata.setForeground(rtpPayloadTypeMetadataChanged ? Color.red : Color.black);
					}

					// The buttons follow the combined state, so reverting the last differing combo
					// disables both buttons again.
					boolean anyItemChanged = redundancyModeChanged || streamBitrateChanged || streamFormatChanged
							|| audioProfileChanged || rtpPayloadTypeVideoChanged
							|| rtpPayloadTypeAudioChanged || rtpPayloadTypeMetadataChanged;
					applyButton.setEnabled(anyItemChanged);
					cancelButton.setEnabled(anyItemChanged);

				}
			}

		};

		applyListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The dialog is modal. Closing it without a choice returns a value matching
				// neither case, which leaves the selections and buttons unchanged.
				int choice = JOptionPane.showConfirmDialog(GVNodeProvisioningPanel.this, WARNING_DIALOG_MESSAGE,
						"Warning", JOptionPane.OK_CANCEL_OPTION);
				switch (choice) {
				case JOptionPane.OK_OPTION:
					sendStreamSettingsToDevice();
					break;
				case JOptionPane.CANCEL_OPTION:
					applyButton.setEnabled(false);
					cancelButton.setEnabled(false);

					// Reselecting the confirmed values fires the selection listener, which clears
					// each change flag and turns the text black.
					redundancyMode.setSelectedItem(currentRedundancyModeValue);
					streamBitrate.setSelectedItem(currentStreamBitrateValue);
					streamFormat.setSelectedItem(currentStreamFormatValue);
					audioProfile.setSelectedItem(currentAudioProfileValue);

					rtpPayloadTypeVideo.setSelectedItem(currentRtpPayloadTypeVideoValue);
					rtpPayloadTypeAudio.setSelectedItem(currentRtpPayloadTypeAudioValue);
					rtpPayloadTypeMetadata.setSelectedItem(currentRtpPayloadTypeMetadataValue);
					break;
				}
			}
		};

		// Reverts every combo to its confirmed value without contacting the device; no setting is
		// sent.
		cancelListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				applyButton.setEnabled(false);
				cancelButton.setEnabled(false);

				redundancyMode.setSelectedItem(currentRedundancyModeValue);
				streamBitrate.setSelectedItem(currentStreamBitrateValue);
				streamFormat.setSelectedItem(currentStreamFormatValue);
				audioProfile.setSelectedItem(currentAudioProfileValue);

				rtpPayloadTypeVideo.setSelectedItem(currentRtpPayloadTypeVideoValue);
				rtpPayloadTypeAudio.setSelectedItem(currentRtpPayloadTypeAudioValue);
				rtpPayloadTypeMetadata.setSelectedItem(currentRtpPayloadTypeMetadataValue);
			}
		};
	}

	/**
	 * Sends each setting whose selection differs from its confirmed value as a "SET" command. It
	 * runs on OK in the Apply dialog, and the reboot happens later, once the device has confirmed
	 * each sent value.
	 */
	private void sendStreamSettingsToDevice() {

		String selectedRedundancyMode = (String) redundancyMode.getSelectedItem();
		String selectedStreamFormat = (String) streamFormat.getSelectedItem();
		String selectedStreamBitrate = (String) streamBitrate.getSelectedItem();
		String selectedAudioProfile = (String) audioProfile.getSelectedItem();
		String selectedRtpPayloadTypeVideo = (String) rtpPayloadTypeVideo.getSelectedItem();
		String selectedRtpPayloadTypeAudio = (String) rtpPayloadTypeAudio.getSelectedItem();
		String selectedRtpPayloadTypeMetadata = (String) rtpPayloadTypeMetadata.getSelectedItem();

		// The timer is restarted only when at least one setting will be sent; restart() puts the
		// full 20-second countdown back, even if an earlier apply was still pending.
		if (!selectedStreamFormat.equals(currentStreamFormatValue)
				|| !selectedStreamBitrate.equals(currentStreamBitrateValue)
				|| !selectedRedundancyMode.equals(currentRedundancyModeValue)
				|| !selectedAudioProfile.equals(currentAudioProfileValue)
				|| !selectedRtpPayloadTypeVideo.equals(currentRtpPayloadTypeVideoValue)
				|| !selectedRtpPayloadTypeAudio.equals(currentRtpPayloadTypeAudioValue)
				|| !selectedRtpPayloadTypeMetadata.equals(currentRtpPayloadTypeMetadataValue)) {
			if (resetTimer != null) {
				resetTimer.restart();// restart the timer when at least one of elements is going to
				// be changed
			}
		}

		if (!selectedRedundancyMode.equals(currentRedundancyModeValue)) {
			try {
				// The flag is raised before the call, so a confirmation arriving at any later
				// point finds it set and clears it. On RemoteException the error is only logged
				// and the flag stays raised, so that apply ends through the timer's timeout
				// dialog.
				waitingRedundancyMode = true;
				owner.getProxy().setParameter(GvNodeCardKeys.getRedundacyModeKey(GvNodeView.ROUTER_SLOT), "SET",
						selectedRedundancyMode);
			} catch (RemoteException e) {
				log.error("[sendStreamSettingsToDevice]", e);
			}
		}

		// Same sequence for the maximum stream bitrate. Example: if only the bitrate changed, this
		// flag is the only one raised, and updateStreamBitrate's matching reply lets rebootRouter
		// proceed.
		if (!selectedStreamBitrate.equals(currentStreamBitrateValue)) {
			try {
				waitingStreamBitrate = true;
				owner.getProxy().setParameter(GvNodeCardKeys.getMaxStreamBitrateModeKey(GvNodeView.ROUTER_SLOT),
						"SET", selectedStreamBitrate);
			} catch (RemoteException e) {
				log.error("[sendStreamSettingsToDevice]", e);
			}
		}

		// Same sequence for the stream format; updateStreamFormat clears this flag.
		if (!selectedStreamFormat.equals(currentStreamFormatValue)) {
			try {
				waitingStreamFormat = true;
				owner.getProxy().setParameter(GvNodeCardKeys.getStreamFormatKey(GvNodeView.ROUTER_SLOT), "SET",
						selectedStreamFormat);
			} catch (RemoteException e) {
				log.error("[sendStreamSettingsToDevice]", e);
			}
		}

		// Same sequence for the audio aggregation format; updateAudioProfile clears this flag.
		if (!selectedAudioProfile.equals(currentAudioProfileValue)) {
			try {
				waitingAudioProfile = true;
				owner.getProxy().setParameter(GvNodeCardKeys.getAudioProfileKey(GvNodeView.ROUTER_SLOT), "SET",
						selectedAudioProfile);
			} catch (RemoteException e) {
				log.error("[sendStreamSettingsToDevice]", e);
			}
		}

		// The three RTP payload types follow the same sequence, each cleared by its own update
		// method.
		if (!selectedRtpPayloadTypeVideo.equals(currentRtpPayloadTypeVideoValue)) {
			try {
				waitingRtpPayloadTypeVideo = true;
				owner.getProxy().setParameter(GvNodeCardKeys.getRtpPayloadTypeVideoKey(GvNodeView.ROUTER_SLOT), "SET",
						selectedRtpPayloadTypeVideo);
			} catch (RemoteException e) {
				log.error("[sendStreamSettingsToDevice]", e);
			}
		}

		if (!selectedRtpPayloadTypeAudio.equals(currentRtpPayloadTypeAudioValue)) {
			try {
				waitingRtpPayloadTypeAudio = true;
				owner.getProxy().setParameter(GvNodeCardKeys.getRtpPayloadTypeAudioKey(GvNodeView.ROUTER_SLOT), "SET",
						selectedRtpPayloadTypeAudio);
			} catch (RemoteException e) {
				log.error("[sendStreamSettingsToDevice]", e);
			}
		}

		if (!selectedRtpPayloadTypeMetadata.equals(currentRtpPayloadTypeMetadataValue)) {
			try {
				waitingRtpPayloadTypeMetadata = true;
				owner.getProxy().setParameter(GvNodeCardKeys.getRtpPayloadTypeMetadataKey(GvNodeView.ROUTER_SLOT), "SET",
						selectedRtpPayloadTypeMetadata);
			} catch (RemoteException e) {
				log.error("[sendStreamSettingsToDevice]", e);
			}
		}

	}

	/**
	 * Fills a 39 x 28 grid. Row 0 holds the title, row 1 holds input numbers 1 to 9, and each slot
	 * gets one row below them holding a 1 x 9 sub-grid, so the nine cells share the 28 columns.
	 * The Mod-In/Agg-Tx capacity table is added at row 18.
	 */
	private Component initModuleInputsPanel(MTGenericPanelInterface parent) {

		JPanel moduleInputsPanel = new JPanel();
		int rowSpan = 39;
		int colSpan = COLUMN_INPUT_WIDTH;
		moduleInputsPanel.setLayout(new MTGridLayout(rowSpan, colSpan));
		moduleInputsPanel.setBorder(BorderFactory.createEmptyBorder(COLUMN_GAP, COLUMN_GAP, 3, COLUMN_GAP));
		int row = 0;
		int column = 0;

		JPanel titlePanel = new JPanel(new MTGridLayout(1, 1));
		titlePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 1));
		JPanel borderPanel = GVNodeTools.createBorderedPanelForCell(TITLE_ROW_HEIGHT, TITLE_ROW_HEIGHT, COLUMN_GAP,
				TITLE_ROW_HEIGHT);
		titlePanel.add(borderPanel, new MTGridLayoutConstraint(0, 0, 1, 1));
		borderPanel.add(new JLabel(MODULE_INPUTS_TITLE, SwingConstants.CENTER), GVNodeTools.getSingleGrid());
		moduleInputsPanel.add(titlePanel, new MTGridLayoutConstraint(row, column, 1, COLUMN_INPUT_WIDTH));

		row++;

		// Column titles
		JPanel inputNumberTitlePanel = new JPanel();

		inputNumberTitlePanel.setLayout(new MTGridLayout(1, 9));
		moduleInputsPanel.add(inputNumberTitlePanel, new MTGridLayoutConstraint(row, column, 1, COLUMN_INPUT_WIDTH));

		// In the column-number row, input 1 gets a 2-unit left edge and input 9 a 2-unit right
		// edge, closing the table at both sides.
		for (int inputNumber = 1; inputNumber <= 9; inputNumber++) {

			JPanel tableBorderPanel = GVNodeTools.createBorderedPanelForCell(TITLE_ROW_HEIGHT,
					inputNumber == 1 ? TITLE_ROW_HEIGHT : GAP_ROW_HEIGHT, GAP_ROW_HEIGHT,
					inputNumber == 9 ? TITLE_ROW_HEIGHT : COLUMN_GAP);
			tableBorderPanel.add(new JLabel(Integer.toString(inputNumber), SwingConstants.CENTER),
					GVNodeTools.getSingleGrid());

			inputNumberTitlePanel.add(tableBorderPanel,
					new MTGridLayoutConstraint(0, inputNumber - 1, ROW_HEIGHT, 1));
		}

		String key;
		for (int slotNumber = GvNodeView.MIN_SLOT; slotNumber <= GvNodeView.MAX_SLOT; slotNumber++) {

			row++;

			JPanel inputsPanel = new JPanel();

			inputsPanel.setLayout(new MTGridLayout(1, 9));
			moduleInputsPanel.add(inputsPanel, new MTGridLayoutConstraint(row, column, 1, COLUMN_INPUT_WIDTH));

			// Every cell has a 1-unit top line. The first and last inputs get 2-unit outer edges,
			// and only the last slot's row gets a 2-unit bottom edge.
			for (int inputNumber = 1; inputNumber <= 9; inputNumber++) {
				int top = GAP_ROW_HEIGHT;
				int left = inputNumber == 1 ? TITLE_ROW_HEIGHT : GAP_ROW_HEIGHT;
				int bottom = slotNumber == GvNodeView.MAX_SLOT ? TITLE_ROW_HEIGHT : COLUMN_GAP;
				int right = inputNumber == 9 ? TITLE_ROW_HEIGHT : COLUMN_GAP;
				JPanel tableBorderPanel = GVNodeTools.createBorderedPanelForCell(top, left, bottom, right);

				// Each cell nests a visibility panel bound to the slot/input visible key, and
				// inside it a combo bound to the slot/input key and its info key.
				key = GvNodeCardKeys.getInputVisibleKey(slotNumber, inputNumber);

				MTVisibilityPanel visibilityPanel = (MTVisibilityPanel) parent.insertItem(tableBorderPanel, key,
						null, 0, 0, 1, 1, 28);

				visibilityPanel.setLayout(new MTGridLayout(1, 1));

				inputsPanel.add(tableBorderPanel,
						new MTGridLayoutConstraint(0, inputNumber - 1, 1, 1));

				key = GvNodeCardKeys.getInputKey(slotNumber, inputNumber);
				MTComboBox comboBox = (MTComboBox) parent.insertItem(visibilityPanel, key,
						GVNodeTools.getInfoKey(key), 0, 0, 1, 1, 7);

				GVNodeTools.setMTComboBoxOptions(comboBox);
			}

		}

		// Row 17 + 1 = 18; the capacity table spans rows 18 to 24 and the full 28 columns.
		moduleInputsPanel.add(initCapacityPanel(true),
				new MTGridLayoutConstraint(17 + GAP_ROW_HEIGHT, 0, 7, COLUMN_INPUT_WIDTH));
		return moduleInputsPanel;
	}

	/**
	 * Same layout as initModuleInputsPanel, but with output keys and the Mod-Out/Agg-Rx capacity
	 * table. The literal 28 below equals COLUMN_OUTPUT_WIDTH.
	 */
	private Component initModuleOutputsPanel(MTGenericPanelInterface parent) {

		JPanel moduleOutputsPanel = new JPanel();
		int rowSpan = 39;
		int colSpan = COLUMN_OUTPUT_WIDTH;
		moduleOutputsPanel.setLayout(new MTGridLayout(rowSpan, colSpan));
		moduleOutputsPanel.setBorder(BorderFactory.createEmptyBorder(COLUMN_GAP, COLUMN_GAP, 3, COLUMN_GAP));
		int row = 0;
		int column = 0;

		JPanel titlePanel = new JPanel(new MTGridLayout(1, 1));
		titlePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 1));
		JPanel borderPanel = GVNodeTools.createBorderedPanelForCell(TITLE_ROW_HEIGHT, TITLE_ROW_HEIGHT, COLUMN_GAP,
				TITLE_ROW_HEIGHT);
		titlePanel.add(borderPanel, new MTGridLayoutConstraint(0, 0, 1, 1));
		borderPanel.add(new JLabel(MODULE_OUTPUTS_TITLE, SwingConstants.CENTER), GVNodeTools.getSingleGrid());
		moduleOutputsPanel.add(titlePanel, new MTGridLayoutConstraint(row, column, 1, COLUMN_OUTPUT_WIDTH));

		row++;

		// Column titles
		JPanel outputNumberTitlePanel = new JPanel();

		outputNumberTitlePanel.setLayout(new MTGridLayout(1, 9));
		moduleOutputsPanel.add(outputNumberTitlePanel, new MTGridLayoutConstraint(row, column, 1, COLUMN_OUTPUT_WIDTH));

		for (int outputNumber = 1; outputNumber <= 9; outputNumber++) {

			JPanel tableBorderPanel = GVNodeTools.createBorderedPanelForCell(TITLE_ROW_HEIGHT,
					outputNumber == 1 ? TITLE_ROW_HEIGHT : GAP_ROW_HEIGHT, GAP_ROW_HEIGHT,
					outputNumber == 9 ? TITLE_ROW_HEIGHT : COLUMN_GAP);
			tableBorderPanel.add(new JLabel(Integer.toString(outputNumber), SwingConstants.CENTER),
					GVNodeTools.getSingleGrid());

			outputNumberTitlePanel.add(tableBorderPanel,
					new MTGridLayoutConstraint(0, outputNumber - 1, ROW_HEIGHT, 1));
		}

		String key;
		for (int slotNumber = GvNodeView.MIN_SLOT; slotNumber <= GvNodeView.MAX_SLOT; slotNumber++) {

			row++;

			JPanel outputsPanel = new JPanel();

			outputsPanel.setLayout(new MTGridLayout(1, 9));
			moduleOutputsPanel.add(outputsPanel, new MTGridLayoutConstraint(row, column, 1, COLUMN_OUTPUT_WIDTH));

			for (int outputNumber = 1; outputNumber <= 9; outputNumber++) {

				int top = GAP_ROW_HEIGHT;
				int left = outputNumber == 1 ? TITLE_ROW_HEIGHT : GAP_ROW_HEIGHT;
				int bottom = slotNumber == GvNodeView.MAX_SLOT ? TITLE_ROW_HEIGHT : COLUMN_GAP;
				int right = outputNumber == 9 ? TITLE_ROW_HEIGHT : COLUMN_GAP;
				JPanel tableBorderPanel = GVNodeTools.createBorderedPanelForCell(top, left, bottom, right);

				key = GvNodeCardKeys.getOutputVisibleKey(slotNumber, outputNumber);

				MTVisibilityPanel visibilityPanel = (MTVisibilityPanel) parent.insertItem(tableBorderPanel, key,
						null, 0, 0, 1, 1, 28);

				visibilityPanel.setLayout(new MTGridLayout(1, 1));

				outputsPanel.add(tableBorderPanel,
						new MTGridLayoutConstraint(0, outputNumber - 1, ROW_HEIGHT, 1));

				key = GvNodeCardKeys.getOutputKey(slotNumber, outputNumber);
				MTComboBox comboBox = (MTComboBox) parent.insertItem(visibilityPanel, key,
						GVNodeTools.getInfoKey(key), 0, 0, 1, 1, 7);

				GVNodeTools.setMTComboBoxOptions(comboBox);
			}

		}
		moduleOutputsPanel.add(initCapacityPanel(false), new MTGridLayoutConstraint(17 + GAP_ROW_HEIGHT, 0, 7, 28));

		return moduleOutputsPanel;
	}

	/**
	 * Builds a 7 x 6 grid. Row 0 holds the title, rows 1 to 2 hold three 2-column headers (video
	 * at columns 0 to 1, ancillary at 2 to 3, audio at 4 to 5), row 3 holds alternating Mod and
	 * Agg headers, row 4 holds the six value labels, and row 6 holds the legend. It is called once
	 * per direction, so the maps end up with 12 labels and 2 legends.
	 */
	private Component initCapacityPanel(boolean isModuleInputs) {

		JPanel capacityPanel = new JPanel(new MTGridLayout(7, 6));
		JPanel titlePanel = new JPanel(new MTGridLayout(1, 1));
		titlePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 1));
		JPanel borderPanel = GVNodeTools.createBorderedPanelForCell(COLUMN_GAP, TITLE_ROW_HEIGHT, COLUMN_GAP,
				TITLE_ROW_HEIGHT);
		titlePanel.add(borderPanel, new MTGridLayoutConstraint(0, 0, 1, 1));
		borderPanel.add(new JLabel(isModuleInputs ? MODULE_INPUTS_CAPACITY_TITLE : MODULE_OUTPUTS_CAPACITY_TITLE,
				SwingConstants.CENTER), GVNodeTools.getSingleGrid());
		capacityPanel.add(titlePanel, new MTGridLayoutConstraint(0, 0, 1, 6));

		// stream type titles
		borderPanel = GVNodeTools.createBorderedPanelForCell(TITLE_ROW_HEIGHT, TITLE_ROW_HEIGHT, COLUMN_GAP,
				COLUMN_GAP);
		borderPanel.add(new JLabel(VIDEO_STREAMS, SwingConstants.CENTER), GVNodeTools.getSingleGrid());
		// Here the constants act as plain column numbers: COLUMN_GAP is column 0, GAP_ROW_HEIGHT
		// is column 1 and TITLE_ROW_HEIGHT is column 2.
		capacityPanel.add(borderPanel, new MTGridLayoutConstraint(1, COLUMN_GAP, 2, 2));

		borderPanel = GVNodeTools.createBorderedPanelForCell(TITLE_ROW_HEIGHT, TITLE_ROW_HEIGHT, COLUMN_GAP,
				COLUMN_GAP);
		borderPanel.add(new JLabel(ANCILLARY_DATA_STREAMS, SwingConstants.CENTER), GVNodeTools.getSingleGrid());
		capacityPanel.add(borderPanel, new MTGridLayoutConstraint(1, TITLE_ROW_HEIGHT, 2, 2));

		borderPanel = GVNodeTools.createBorderedPanelForCell(TITLE_ROW_HEIGHT, TITLE_ROW_HEIGHT, COLUMN_GAP,
				TITLE_ROW_HEIGHT);
		borderPanel.add(new JLabel(AUDIO_STREAMS, SwingConstants.CENTER), GVNodeTools.getSingleGrid());
		capacityPanel.add(borderPanel, new MTGridLayoutConstraint(1, 4, 2, 2));

		String moduleTitle = isModuleInputs ? MOD_IN : MOD_OUT;
		String aggregationTitle = isModuleInputs ? AGG_TX : AGG_RX;

		// For i = 0, 1, 2 the Mod header goes to column 2i and the Agg header to column 2i + 1.
		// Only the last Agg header (column 5) gets a 2-unit right edge.
		for (int i = 0; i < 3; i++) {
			JLabel title = new JLabel(moduleTitle, SwingConstants.CENTER);
			title.setBorder(BorderFactory.createMatteBorder(TITLE_ROW_HEIGHT, TITLE_ROW_HEIGHT, COLUMN_GAP,
					COLUMN_GAP, Color.BLACK));
			capacityPanel.add(title, new MTGridLayoutConstraint(3, i * 2, 1, 1));

			title = new JLabel(aggregationTitle, SwingConstants.CENTER);
			title.setBorder(BorderFactory.createMatteBorder(TITLE_ROW_HEIGHT, GAP_ROW_HEIGHT, COLUMN_GAP,
					i < 2 ? COLUMN_GAP : TITLE_ROW_HEIGHT, Color.BLACK));
			capacityPanel.add(title, new MTGridLayoutConstraint(3, i * 2 + 1, 1, 1));
		}

		// Row 4 order: column 0 Mod video, 1 Agg video, 2 Mod ancillary, 3 Agg ancillary, 4 Mod
		// audio, 5 Agg audio.
		borderPanel = GVNodeTools.createBorderedPanelForCell(TITLE_ROW_HEIGHT, TITLE_ROW_HEIGHT, TITLE_ROW_HEIGHT,
				COLUMN_GAP);
		capacityPanel.add(borderPanel, new MTGridLayoutConstraint(4, COLUMN_GAP, 1, 1));
		JLabel capacityLabel = GVNodeTools.createLabel("", SwingConstants.CENTER);
		// JLabels are transparent by default; opaque labels let the yellow overcapacity background
		// from updateCapacityStatus show.
		capacityLabel.setOpaque(true);

		// In the inputs table this is IN_VIDEO; in the outputs table the same cell is OUT_VIDEO.
		capacityLabelsMap.put(isModuleInputs ? Capacities.IN_VIDEO : Capacities.OUT_VIDEO, capacityLabel);

		borderPanel.add(capacityLabel, new MTGridLayoutConstraint(0, 0, 1, 1));

		borderPanel = GVNodeTools.createBorderedPanelForCell(TITLE_ROW_HEIGHT, GAP_ROW_HEIGHT, TITLE_ROW_HEIGHT,
				COLUMN_GAP);
		capacityPanel.add(borderPanel, new MTGridLayoutConstraint(4, GAP_ROW_HEIGHT, 1, 1));
		capacityLabel = GVNodeTools.createLabel("", SwingConstants.CENTER);
		capacityLabel.setOpaque(true);

		// The aggregation label of the inputs table is registered under RX_VIDEO and that of the
		// outputs table under TX_VIDEO; the same cross-pairing holds for ancillary and audio
		// below.
		capacityLabelsMap.put(isModuleInputs ? Capacities.RX_VIDEO : Capacities.TX_VIDEO, capacityLabel);
		borderPanel.add(capacityLabel, new MTGridLayoutConstraint(0, 0, 1, 1));

		borderPanel = GVNodeTools.createBorderedPanelForCell(TITLE_ROW_HEIGHT, TITLE_ROW_HEIGHT, TITLE_ROW_HEIGHT,
				COLUMN_GAP);
		capacityPanel.add(borderPanel, new MTGridLayoutConstraint(4, TITLE_ROW_HEIGHT, 1, 1));
		capacityLabel = GVNodeTools.createLabel("", SwingConstants.CENTER);
		capacityLabel.setOpaque(true);

		capacityLabelsMap.put(isModuleInputs ? Capacities.IN_ANC : Capacities.OUT_ANC, capacityLabel);
		borderPanel.add(capacityLabel, new MTGridLayoutConstraint(0, 0, 1, 1));

		borderPanel = GVNodeTools.createBorderedPanelForCell(TITLE_ROW_HEIGHT, GAP_ROW_HEIGHT, TITLE_ROW_HEIGHT,
				COLUMN_GAP);
		capacityPanel.add(borderPanel, new MTGridLayoutConstraint(4, 3, 1, 1));

		capacityLabel = GVNodeTools.createLabel("", SwingConstants.CENTER);
		capacityLabel.setOpaque(true);

		capacityLabelsMap.put(isModuleInputs ? Capacities.RX_ANC : Capacities.TX_ANC, capacityLabel);

		borderPanel.add(capacityLabel, new MTGridLayoutConstraint(0, 0, 1, 1));

		borderPanel = GVNodeTools.createBorderedPanelForCell(TITLE_ROW_HEIGHT, TITLE_ROW_HEIGHT, TITLE_ROW_HEIGHT,
				COLUMN_GAP);
		capacityPanel.add(borderPanel, new MTGridLayoutConstraint(4, 4, 1, 1));
		capacityLabel = GVNodeTools.createLabel("", SwingConstants.CENTER);
		capacityLabel.setOpaque(true);

		capacityLabelsMap.put(isModuleInputs ? Capacities.IN_AUDIO : Capacities.OUT_AUDIO, capacityLabel);

		borderPanel.add(capacityLabel, new MTGridLayoutConstraint(0, 0, 1, 1));

		borderPanel = GVNodeTools.createBorderedPanelForCell(TITLE_ROW_HEIGHT, GAP_ROW_HEIGHT, TITLE_ROW_HEIGHT,
				TITLE_ROW_HEIGHT);
		capacityPanel.add(borderPanel, new MTGridLayoutConstraint(4, 5, 1, 1));

		capacityLabel = GVNodeTools.createLabel("", SwingConstants.CENTER);
		capacityLabel.setOpaque(true);

		capacityLabelsMap.put(isModuleInputs ? Capacities.RX_AUDIO : Capacities.TX_AUDIO, capacityLabel);

		borderPanel.add(capacityLabel, new MTGridLayoutConstraint(0, 0, 1, 1));
		
		// The legend occupies row 6, columns 4 to 5. In its own 5 x 5 grid, a yellow swatch takes
		// rows 1 to 3 of column 0 and the caption takes columns 1 to 4. The yellow matches the
		// overcapacity highlight.
		JPanel legendPanel = new JPanel(new MTGridLayout(5, 5));
		
		capacityPanel.add(legendPanel, new MTGridLayoutConstraint(6, 4, 1, 2));
		
		JLabel legendColor = new JLabel();
		legendColor.setOpaque(true);
		legendColor.setBackground(Color.YELLOW);
		legendMap.put(isModuleInputs ? Capacities.IN_OVERALL: Capacities.OUT_OVERALL, legendPanel);
		legendPanel.add(legendColor,new MTGridLayoutConstraint(1, 0, 3, 1));
		JLabel legendText = GVNodeTools.createLabel(BLOCKING_CONFIGURATION, SwingConstants.CENTER);
		legendPanel.add(legendText,new MTGridLayoutConstraint(0, 1, 5, 4));
		// The legend starts hidden and appears only when the direction's overall overcapacity
		// value arrives as true.
		legendPanel.setVisible(false);
		

		return capacityPanel;
	}

	/**
	 * Returns the fixed 49-column span, the same as the main grid's column count.
	 */
	protected static final int getColumnSum() {
		return COLUMN_WIDTH_SUM_SIDE_BY_SIDE;

	}

	protected static final int getRowSum() {
		return ROW_HEIGHT_SUM_SIDE_BY_SIDE;

	}

	/**
	 * All keys share one ProxyHandler, while each key gets its own GenericProxyProcessor. Capacity
	 * keys are bound without info keys; the settings keys are bound with their info keys, so
	 * newInfo receives their choice lists.
	 */
	private void registerProxyHandlerInterests() {
		ProxyHandler proxyHandler = new ProxyHandler();

		bindCapacityKeys(proxyHandler, "inputVideoCapacity", "inputVideoOvercapacity");
		bindCapacityKeys(proxyHandler, "inputAudioCapacity", "inputAudioOvercapacity");
		bindCapacityKeys(proxyHandler, "inputAncCapacity", "inputAncOvercapacity");
		bindCapacityKeys(proxyHandler, "outputVideoCapacity", "outputVideoOvercapacity");
		bindCapacityKeys(proxyHandler, "outputAudioCapacity", "outputAudioOvercapacity");
		bindCapacityKeys(proxyHandler, "outputAncCapacity", "outputAncOvercapacity");
		// bindCapacityKeys just binds two keys; this call pairs the two overall overcapacity keys
		// rather than a capacity with its overcapacity.
		bindCapacityKeys(proxyHandler, "inputOverallOvercapacity", "outputOverallOvercapacity");

		bindKey(proxyHandler, GvNodeCardKeys.getAggregationPortTxCapacityKey(GvNodeView.ROUTER_SLOT), null);
		bindKey(proxyHandler, GvNodeCardKeys.getAggregationPortRxCapacityKey(GvNodeView.ROUTER_SLOT), null);
		bindKey(proxyHandler, "aggregationPortRxVideoCapacity", null);
		bindKey(proxyHandler, "aggregationPortRxAudioCapacity", null);
		bindKey(proxyHandler, "aggregationPortRxAncCapacity", null);
		bindKey(proxyHandler, "aggregationPortTxVideoCapacity", null);
		bindKey(proxyHandler, "aggregationPortTxAudioCapacity", null);
		bindKey(proxyHandler, "aggregationPortTxAncCapacity", null);

		bindKey(proxyHandler, GvNodeCardKeys.getStreamFormatKey(GvNodeView.ROUTER_SLOT),
				GVNodeTools.getInfoKey(GvNodeCardKeys.getStreamFormatKey(GvNodeView.ROUTER_SLOT)));
		bindKey(proxyHandler, GvNodeCardKeys.getMaxStreamBitrateModeKey(GvNodeView.ROUTER_SLOT),
				GVNodeTools.getInfoKey(GvNodeCardKeys.getMaxStreamBitrateModeKey(GvNodeView.ROUTER_SLOT)));
		bindKey(proxyHandler, GvNodeCardKeys.getRedundacyModeKey(GvNodeView.ROUTER_SLOT),
				GVNodeTools.getInfoKey(GvNodeCardKeys.getRedundacyModeKey(GvNodeView.ROUTER_SLOT)));
		bindKey(proxyHandler, GvNodeCardKeys.getAudioProfileKey(GvNodeView.ROUTER_SLOT),
				GVNodeTools.getInfoKey(GvNodeCardKeys.getAudioProfileKey(GvNodeView.ROUTER_SLOT)));

		bindKey(proxyHandler, GvNodeCardKeys.getRtpPayloadTypeVideoKey(GvNodeView.ROUTER_SLOT),
				GVNodeTools.getInfoKey(GvNodeCardKeys.getRtpPayloadTypeVideoKey(GvNodeView.ROUTER_SLOT)));
		bindKey(proxyHandler, GvNodeCardKeys.getRtpPayloadTypeAudioKey(GvNodeView.ROUTER_SLOT),
				GVNodeTools.getInfoKey(GvNodeCardKeys.getRtpPayloadTypeAudioKey(GvNodeView.ROUTER_SLOT)));
		bindKey(proxyHandler, GvNodeCardKeys.getRtpPayloadTypeMetadataKey(GvNodeView.ROUTER_SLOT),
				GVNodeTools.getInfoKey(GvNodeCardKeys.getRtpPayloadTypeMetadataKey(GvNodeView.ROUTER_SLOT)));

	}

	/**
	 * Binds both given keys to the shared handler, each without an info key.
	 */
	private void bindCapacityKeys(ProxyHandler proxyHandler, String capacityKey, String overCapacityKey) {
		GenericProxyProcessor processor = new GenericProxyProcessor(capacityKey, proxyHandler);
		owner.bindItem(processor, capacityKey, null, false);

		processor = new GenericProxyProcessor(overCapacityKey, proxyHandler);
		owner.bindItem(processor, overCapacityKey, null, false);
	}

	/**
	 * Binds one key, and its info key when one is given, to the shared handler.
	 */
	private void bindKey(ProxyHandler proxyHandler, String key, String infoKey) {
		GenericProxyProcessor processor = new GenericProxyProcessor(key, proxyHandler);
		owner.bindItem(processor, key, infoKey, false);
	}

	/**
	 * Routes device values and choice lists from the bound keys to the panel's update methods.
	 */
	private final class ProxyHandler implements ProxyProcessorListener {

		@Override
		public void newVal(String key, Object val) {
			// The switch covers the keys written as string literals; the settings keys are
			// computed by GvNodeCardKeys and are not constants, so they cannot be case labels and
			// are matched by the if-chain below. Both parts run for every key.
			switch (key) {
			case "inputVideoCapacity":
				updateCapacityValue(Capacities.IN_VIDEO, val);
				break;
			case "inputVideoOvercapacity":
				// An overcapacity value colours the module cell and its paired aggregation cell;
				// for example, input video pairs IN_VIDEO with RX_VIDEO.
				updateCapacityStatus(Capacities.IN_VIDEO, Capacities.RX_VIDEO, val);
				break;
			case "inputAudioCapacity":
				updateCapacityValue(Capacities.IN_AUDIO, val);
				break;
			case "inputAudioOvercapacity":
				updateCapacityStatus(Capacities.IN_AUDIO, Capacities.RX_AUDIO, val);
				break;
			case "inputAncCapacity":
				updateCapacityValue(Capacities.IN_ANC, val);
				break;
			case "inputAncOvercapacity":
				updateCapacityStatus(Capacities.IN_ANC, Capacities.RX_ANC, val);
				break;
			case "outputVideoCapacity":
				updateCapacityValue(Capacities.OUT_VIDEO, val);
				break;
			case "outputVideoOvercapacity":
				updateCapacityStatus(Capacities.OUT_VIDEO, Capacities.TX_VIDEO, val);
				break;
			case "outputAudioCapacity":
				updateCapacityValue(Capacities.OUT_AUDIO, val);
				break;
			case "outputAudioOvercapacity":
				updateCapacityStatus(Capacities.OUT_AUDIO, Capacities.TX_AUDIO, val);
				break;
			case "outputAncCapacity":
				updateCapacityValue(Capacities.OUT_ANC, val);
				break;
			case "outputAncOvercapacity":
				updateCapacityStatus(Capacities.OUT_ANC, Capacities.TX_ANC, val);
				break;
			// Overall overcapacity only shows or hides the direction's legend; it colours no cell.
			case "inputOverallOvercapacity":
				updateOverallCapacityStatus(Capacities.IN_OVERALL, val);
				break;
			case "outputOverallOvercapacity":
				updateOverallCapacityStatus(Capacities.OUT_OVERALL, val);
				break;
			case "aggregationPortRxVideoCapacity":
				updateRouterCapacity(val, Capacities.RX_VIDEO);
				break;
			case "aggregationPortRxAudioCapacity":
				updateRouterCapacity(val, Capacities.RX_AUDIO);
				break;
			case "aggregationPortRxAncCapacity":
				updateRouterCapacity(val, Capacities.RX_ANC);
				break;
			case "aggregationPortTxVideoCapacity":
				updateRouterCapacity(val, Capacities.TX_VIDEO);
				break;
			case "aggregationPortTxAudioCapacity":
				updateRouterCapacity(val, Capacities.TX_AUDIO);
				break;
			case "aggregationPortTxAncCapacity":
				updateRouterCapacity(val, Capacities.TX_ANC);
				break;

			}

			if (GvNodeCardKeys.getMaxStreamBitrateModeKey(GvNodeView.ROUTER_SLOT).equals(key)) {
				updateStreamBitrate(val);
			} else if (GvNodeCardKeys.getStreamFormatKey(GvNodeView.ROUTER_SLOT).equals(key)) {
				updateStreamFormat(val);
			} else if (GvNodeCardKeys.getRedundacyModeKey(GvNodeView.ROUTER_SLOT).equals(key)) {
				updateRedundancyMode(val);
			} else if (GvNodeCardKeys.getAudioProfileKey(GvNodeView.ROUTER_SLOT).equals(key)) {
				updateAudioProfile(val);
			} else if (GvNodeCardKeys.getRtpPayloadTypeVideoKey(GvNodeView.ROUTER_SLOT).equals(key)) {
				updateRtpPayloadTypeVideo(val);
			} else if (GvNodeCardKeys.getRtpPayloadTypeAudioKey(GvNodeView.ROUTER_SLOT).equals(key)) {
				updateRtpPayloadTypeAudio(val);
			} else if (GvNodeCardKeys.getRtpPayloadTypeMetadataKey(GvNodeView.ROUTER_SLOT).equals(key)) {
				updateRtpPayloadTypeMetadata(val);
			}

		}

		@Override
		public void newInfo(String key, Object val) {
			if (GvNodeCardKeys.getMaxStreamBitrateModeKey(GvNodeView.ROUTER_SLOT).equals(key)) {
				updateDropDownListItems(streamBitrate, currentStreamBitrateValue, val);
			} else if (GvNodeCardKeys.getStreamFormatKey(GvNodeView.ROUTER_SLOT).equals(key)) {
				updateDropDownListItems(streamFormat, currentStreamFormatValue, val);
			} else if (GvNodeCardKeys.getRedundacyModeKey(GvNodeView.ROUTER_SLOT).equals(key)) {
				updateDropDownListItems(redundancyMode, currentRedundancyModeValue, val);
			} else if (GvNodeCardKeys.getAudioProfileKey(GvNodeView.ROUTER_SLOT).equals(key)) {
				updateDropDownListItems(audioProfile, currentAudioProfileValue, val);
			} else if (GvNodeCardKeys.getRtpPayloadTypeVideoKey(GvNodeView.ROUTER_SLOT).equals(key)) {
				updateDropDownListItems(rtpPayloadTypeVideo, currentRtpPayloadTypeVideoValue, val);
			} else if (GvNodeCardKeys.getRtpPayloadTypeAudioKey(GvNodeView.ROUTER_SLOT).equals(key)) {
				updateDropDownListItems(rtpPayloadTypeAudio, currentRtpPayloadTypeAudioValue, val);
			} else if (GvNodeCardKeys.getRtpPayloadTypeMetadataKey(GvNodeView.ROUTER_SLOT).equals(key)) {
				updateDropDownListItems(rtpPayloadTypeMetadata, currentRtpPayloadTypeMetadataValue, val);
			}
		}

	}

	/**
	 * Called by the update methods when a confirmation arrives while the timer runs. With any flag
	 * still raised it does nothing. Example: if bitrate and format were both sent, the first
	 * confirmation leaves one flag raised, and the second clears it and sends the reboot.
	 */
	private void rebootRouter() {

		// reboot only once every pending setting has been confirmed by the device
		if (!waitingRedundancyMode && !waitingStreamFormat && !waitingStreamBitrate && !waitingAudioProfile
				&& !waitingRtpPayloadTypeVideo && !waitingRtpPayloadTypeAudio && !waitingRtpPayloadTypeMetadata) {
			// Stopping the timer first keeps the timeout dialog from appearing after the reboot
			// has been requested.
			resetTimer.stop();
			applyButton.setEnabled(false);
			cancelButton.setEnabled(false);
			try {
				// The reboot is requested by sending "SET" with "0" to the router slot's reboot
				// key; a RemoteException is logged and reported in a dialog.
				owner.getProxy().setParameter(GvNodeCardKeys.getRebootCardKey(GvNodeView.ROUTER_SLOT), "SET", "0");
			} catch (RemoteException e) {
				log.error("[rebootRouter]", e);
				JOptionPane.showMessageDialog(this, EXECUTION_ERROR_MESSAGE, "Execution Error", JOptionPane.ERROR_MESSAGE);
			}
		}

	}

	/**
	 * A non-Boolean value is ignored; true shows the legend and false hides it.
	 */
	private void updateOverallCapacityStatus(Capacities overallType, Object value) {
		if (value != null && value instanceof Boolean) {
			JPanel legendPanel = legendMap.get(overallType);
			legendPanel.setVisible((Boolean) value);			
		}
	}

	/**
	 * Only String values are shown; any other type leaves the label text unchanged.
	 */
	private void updateRouterCapacity(Object val, Capacities streamType) {
		if (val != null && val instanceof String) {
			String routerCapacity = (String) val;
			capacityLabelsMap.get(streamType).setText(routerCapacity);
		}
	}

	/**
	 * Shows a String value in the Mod-In or Mod-Out cell; other types are ignored.
	 */
	private void updateCapacityValue(Capacities capacityType, Object val) {
		if (val != null && val instanceof String) {
			JLabel capacityLabel = capacityLabelsMap.get(capacityType);
			capacityLabel.setText((String) val);
		}
	}

	/**
	 * Both cells of a pair change together: true gives black text on yellow, and false restores
	 * the platform's text-field colours. Non-Boolean values are ignored.
	 */
	private void updateCapacityStatus(Capacities nodeType, Capacities routerType, Object val) {
		if (val != null && val instanceof Boolean) {
			boolean isOvercapacity = (Boolean) val;
			JLabel nodeLabel = capacityLabelsMap.get(nodeType);
			JLabel routerLabel = capacityLabelsMap.get(routerType);

			if (isOvercapacity) {
				nodeLabel.setForeground(Color.BLACK);
				nodeLabel.setBackground(Color.YELLOW);
				routerLabel.setForeground(Color.BLACK);
				routerLabel.setBackground(Color.YELLOW);
			} else {
				nodeLabel.setForeground(MTBeanConstants.TEXTFIELD_FORECOLOR);
				nodeLabel.setBackground(MTBeanConstants.TEXTFIELD_BACKCOLOR);
				routerLabel.setForeground(MTBeanConstants.TEXTFIELD_FORECOLOR);
				routerLabel.setBackground(MTBeanConstants.TEXTFIELD_BACKCOLOR);
			}

		}
	}

	/**
	 * While the timer runs, a reported value counts only if it equals the user's selection; a
	 * different value is ignored and the flag stays raised until a match or the timeout. When no
	 * apply is pending, the value is simply adopted and both buttons are disabled, whatever the
	 * other combos show.
	 */
	private void updateRedundancyMode(Object value) {

		if (value != null && value instanceof String) {
			String newValue = value.toString();

			if (resetTimer.isRunning()) {

				if (redundancyMode.getSelectedItem().equals(newValue)) {

					currentRedundancyModeValue = newValue;
					// Reselecting the confirmed value lets the selection listener clear this
					// combo's change flag before the reboot check.
					redundancyMode.setSelectedItem(currentRedundancyModeValue);
					redundancyMode.setForeground(Color.black);
					waitingRedundancyMode = false;
					rebootRouter();

				}
			} else {
				currentRedundancyModeValue = newValue;
				redundancyMode.setSelectedItem(currentRedundancyModeValue);
				redundancyMode.setForeground(Color.black);
				waitingRedundancyMode = false;
				applyButton.setEnabled(false);
				cancelButton.setEnabled(false);
			}
		}

	}

	/**
	 * Like updateRedundancyMode, except that a value differing from the selection while the timer
	 * runs is still adopted and clears the flag, without calling rebootRouter. A reboot then
	 * depends on another setting's later confirmation. A null or non-String value is logged as an
	 * error.
	 */
	private void updateStreamFormat(Object value) {
		if (value != null && value instanceof String) {

			String newValue = value.toString();

			if (resetTimer.isRunning()) {

				if (streamFormat.getSelectedItem().equals(newValue)) {

					currentStreamFormatValue = newValue;
					streamFormat.setSelectedItem(currentStreamFormatValue);
					streamFormat.setForeground(Color.black);
					waitingStreamFormat = false;
					rebootRouter();

				} else {
					currentStreamFormatValue = newValue;
					streamFormat.setSelectedItem(currentStreamFormatValue);
					streamFormat.setForeground(Color.black);
					waitingStreamFormat = false;
				}

			} else {
				currentStreamFormatValue = newValue;
				streamFormat.setSelectedItem(currentStreamFormatValue);
				streamFormat.setForeground(Color.black);
				waitingStreamFormat = false;
				applyButton.setEnabled(false);
				cancelButton.setEnabled(false);
			}
		} else {
			log.error("updateStreamFormat] value is null or not a string");
		}
	}

	/**
	 * The value is adopted and the flag cleared before the timer is checked, so any reply,
	 * matching or not, ends the wait for this setting. Only a value equal to the selection
	 * triggers the reboot check, and with no apply pending the selection follows the device value.
	 */
	private void updateStreamBitrate(Object value) {
		if (value != null && value instanceof String) {

			String newValue = value.toString();
			currentStreamBitrateValue = newValue;
			streamBitrate.setForeground(Color.black);
			waitingStreamBitrate = false;

			if (resetTimer.isRunning()) {

				if (streamBitrate.getSelectedItem().equals(newValue)) {
					rebootRouter();
				}
			} else {
				streamBitrate.setSelectedItem(newValue);
				applyButton.setEnabled(false);
				cancelButton.setEnabled(false);
			}
		}
	}

	/**
	 * An empty string is ignored completely, so it neither updates the confirmed value nor clears
	 * the flag. Otherwise the value is adopted and the flag cleared. While the timer runs, a match
	 * triggers the reboot check and a mismatch replaces the user's selection.
	 */
	private void updateAudioProfile(Object value) {
		if (value != null && value instanceof String) {
			String newValue = value.toString();

			if (newValue.isEmpty()) {
				log.info("updateAudioProfile] ignoring empty string value");
				return;
			}
			currentAudioProfileValue = newValue;
			waitingAudioProfile = false;

			if (resetTimer.isRunning()) {

				if (audioProfile.getSelectedItem().equals(newValue)) {
					rebootRouter();
				} else {
					audioProfile.setSelectedItem(newValue);
				}
			} else {
				audioProfile.setSelectedItem(newValue);
				applyButton.setEnabled(false);
				cancelButton.setEnabled(false);
			}
			// The text is reset to black on every path, since the selection now follows the device
			// value or matches it.
			audioProfile.setForeground(Color.black);
		} else {
			log.error("updateAudioProfile] value is null or not a string");
		}
	}
	
	/**
	 * Same rules as updateAudioProfile for the video payload type: an empty value is ignored, any
	 * other value is adopted and clears the flag, and a reboot is attempted only when it matches
	 * the selection while the timer runs.
	 */
	private void updateRtpPayloadTypeVideo(Object value) {
		if (value != null && value instanceof String) {
			String newValue = value.toString();			
			
			if (newValue.isEmpty()) {
				log.info("[updateRtpPayloadTypeVideo] ignoring empty string value");
				return;
			}
			currentRtpPayloadTypeVideoValue = newValue;
			waitingRtpPayloadTypeVideo = false;

			if (resetTimer.isRunning()) {

				if (rtpPayloadTypeVideo.getSelectedItem().equals(newValue)) {
					rebootRouter();
				} else {
					rtpPayloadTypeVideo.setSelectedItem(newValue);
				}
			} else {
				rtpPayloadTypeVideo.setSelectedItem(newValue);
				applyButton.setEnabled(false);
				cancelButton.setEnabled(false);
			}

			rtpPayloadTypeVideo.setForeground(Color.black);
		} else {
			log.error("[updateRtpPayloadTypeVideo] value is null or not a string");
		}
	}
	
	/**
	 * Same rules for the audio payload type. For example, if the user selected "B" and the device
	 * reports "B" during an apply, the flag is cleared and rebootRouter is called; if it reports
	 * "A", the selection becomes "A".
	 */
	private void updateRtpPayloadTypeAudio(Object value) {
		if (value != null && value instanceof String) {
			String newValue = value.toString();			
			
			if (newValue.isEmpty()) {
				log.info("[updateRtpPayloadTypeAudio] ignoring empty string value");
				return;
			}
			currentRtpPayloadTypeAudioValue = newValue;
			waitingRtpPayloadTypeAudio = false;

			if (resetTimer.isRunning()) {

				if (rtpPayloadTypeAudio.getSelectedItem().equals(newValue)) {
					rebootRouter();
				} else {
					rtpPayloadTypeAudio.setSelectedItem(newValue);
				}
			} else {
				rtpPayloadTypeAudio.setSelectedItem(newValue);
				applyButton.setEnabled(false);
				cancelButton.setEnabled(false);
			}

			rtpPayloadTypeAudio.setForeground(Color.black);
		} else {
			log.error("updateRtpPayloadTypeAudio] value is null or not a string");
		}
	}

	/**
	 * Same rules for the metadata payload type; only a non-empty String value counts as the
	 * device's answer.
	 */
	private void updateRtpPayloadTypeMetadata(Object value) {
		if (value != null && value instanceof String) {
			String newValue = value.toString();			
			
			if (newValue.isEmpty()) {
				log.info("[updateRtpPayloadTypeMetadata] ignoring empty string value");
				return;
			}
			currentRtpPayloadTypeMetadataValue = newValue;
			waitingRtpPayloadTypeMetadata = false;

			if (resetTimer.isRunning()) {

				if (rtpPayloadTypeMetadata.getSelectedItem().equals(newValue)) {
					rebootRouter();
				} else {
					rtpPayloadTypeMetadata.setSelectedItem(newValue);
				}
			} else {
				rtpPayloadTypeMetadata.setSelectedItem(newValue);
				applyButton.setEnabled(false);
				cancelButton.setEnabled(false);
			}

			rtpPayloadTypeMetadata.setForeground(Color.black);
		} else {
			log.error("updateRtpPayloadTypeMetadata] value is null or not a string");
		}
	}

	/**
	 * Rebuilds the items from the friendly labels of the MTChoiceInfo choices. When the choices
	 * are null or empty the old items are kept, but the confirmed value is still reselected.
	 * Non-MTChoiceInfo input changes nothing.
	 */
	private void updateDropDownListItems(JComboBox<String> comboBox, String currentValue, Object listItems) {
		if (log.isDebugEnabled()) {
			log.debug("[updateDropDownListItems] currentValue:" + currentValue + " listItems:" + listItems);
		}
		if (listItems != null && listItems instanceof MTChoiceInfo) {

			MTChoiceInfo info = (MTChoiceInfo) listItems;

			if (info.choices != null && info.choices.length > 0) {

				// Removing and adding items changes the selection and fires the selection
				// listener; the final setSelectedItem puts the confirmed value back in place.
				comboBox.removeAllItems();

				for (int idx = 0; idx < info.choices.length; idx++) {
					comboBox.addItem(info.choices[idx].getFriendlyLabel());
				}
			}
			comboBox.setSelectedItem(currentValue);
		}

	}

	/**
	 * A Swing timer runs its action on the event dispatch thread, so the dialog can be shown
	 * directly. The flags are cleared so the next apply starts clean, and since the timer is then
	 * stopped, late confirmations take the no-apply path and never reach rebootRouter.
	 */
	private void initResetTimer() {
		resetTimer = new Timer(DEFAULT_DELAY_MILLISECONDS, new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				waitingRedundancyMode = false;
				waitingStreamBitrate = false;
				waitingStreamFormat = false;
				waitingAudioProfile = false;

				waitingRtpPayloadTypeVideo = false;
				waitingRtpPayloadTypeAudio = false;
				waitingRtpPayloadTypeMetadata = false;

				resetTimer.stop();// timer is stopped on timeout
				log.warn("[resetTimer.actionPerformed] timeout, Execution Error");
				JOptionPane.showMessageDialog(GVNodeProvisioningPanel.this, EXECUTION_ERROR_MESSAGE, "Execution Error",
						JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	/**
	 * Enables or disables the tab that holds this panel's nearest JPanel ancestor, based on
	 * GVNodeTools.isIFM2TOPT40G6Active for the given String, and then selects the first tab.
	 * Non-String values are ignored.
	 */
	private void enableAggregationTab(Object val) {
		if (val instanceof String) {
			boolean isAggregationTabEnabled = GVNodeTools.isIFM2TOPT40G6Active((String) val);
			JTabbedPane tabbedPane = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, this);
			JPanel ancestorPanel = (JPanel) SwingUtilities.getAncestorOfClass(JPanel.class, this);
			tabbedPane.setEnabledAt(tabbedPane.indexOfComponent(ancestorPanel), isAggregationTabEnabled);
			tabbedPane.setSelectedIndex(0);
		}
	}

}
