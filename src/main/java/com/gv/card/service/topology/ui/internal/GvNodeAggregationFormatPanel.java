package com.gv.card.service.topology.ui.internal;

import com.miranda.icontrol.beans.GenericProxyProcessor;
import com.miranda.icontrol.beans.MTGridLayout;
import com.miranda.icontrol.beans.ProxyProcessorListener;
import com.miranda.icontrol.panel.MTGenericPanelInterface;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * This panel shows the configuration panels for aggregation cards.
 */
public class GvNodeAggregationFormatPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(GvNodeAggregationFormatPanel.class);

	private static final String RX_FORMAT = "Rx Format";
	private static final String TX_FORMAT = "Tx Format";

	MTGenericPanelInterface owner;

	TxFormatPanel txFormatPanel;
	RxFormatPanel rxFormatPanel;

	public GvNodeAggregationFormatPanel(MTGenericPanelInterface owner) {
		super();
		this.owner = owner;

		initPanel();
	}

	private void initPanel() {
		setLayout(new MTGridLayout(1, 1));

		JTabbedPane tabs = new JTabbedPane();

		rxFormatPanel = initRxFormatPanel(owner);
		tabs.add(RX_FORMAT, rxFormatPanel);

		txFormatPanel = initTxFormatPanel(owner);
		tabs.add(TX_FORMAT, txFormatPanel);

		add(tabs, GVNodeTools.getSingleGrid());

		try {
			// Runs after both format panels exist. If binding fails, the error is logged and the
			// panel still shows, without live updates.
			registerProxyHandlerInterests();
		} catch (final Exception ex) {
			log.error("[initPanel] - failed to registerProxyHandlerInterests", ex);
		}
	}

	/**
	 * This method initializes rx stream format panel
	 * 
	 * @param _owner
	 */
	private RxFormatPanel initRxFormatPanel(MTGenericPanelInterface _owner) {
		return new RxFormatPanel(_owner, GvNodeCardView.MAX_RX_CHANNEL_INDEX);
	}

	/**
	 * This method initializes tx stream format panel
	 * 
	 * @param _owner
	 */
	private TxFormatPanel initTxFormatPanel(MTGenericPanelInterface _owner) {
		return new TxFormatPanel(_owner, GvNodeCardView.MAX_TX_CHANNEL_INDEX);
	}

	private void registerProxyHandlerInterests() {
		final ProxyHandler proxyHandler = new ProxyHandler();
		String keyName = GvNodeCardKeys.getEnabledOptionsKey(GvNodeView.ROUTER_SLOT);
		GenericProxyProcessor processor = new GenericProxyProcessor(keyName, proxyHandler);
		// Slot 17 key, e.g. "enabledOptionsSlot17". The same handler instance serves both bound
		// keys and dispatches on the key.
		owner.bindItem(processor, keyName, null, false);

		keyName = GvNodeCardKeys.getRedundacyModeKey(GvNodeView.ROUTER_SLOT);
		processor = new GenericProxyProcessor(keyName, proxyHandler);
		owner.bindItem(processor, keyName, null, false);
	}

	/**
	 * The ProxyHandler class checks key/value pair arriving, enables/disables
	 * aggregation panel and updates the tx format panel redundancy mode
	 */
	private final class ProxyHandler implements ProxyProcessorListener {

		@Override
		public void newVal(String key, Object val) {
			if (GvNodeCardKeys.getEnabledOptionsKey(GvNodeView.ROUTER_SLOT).equals(key)) {
				enableAggregationTab(val);
			} else if (GvNodeCardKeys.getRedundacyModeKey(GvNodeView.ROUTER_SLOT).equals(key)) {
				updateTxFormatPanel(val);
			}
		}

		/**
		 * Info updates are ignored.
		 */
		@Override
		public void newInfo(String key, Object val) {
		}

	}

	/**
	 * The aggregation tab is enabled when IFM-2T-OPT-40G-6 option is active
	 * 
	 * @param val
	 */
	private void enableAggregationTab(Object val) {
		// Values that are not Strings are ignored, leaving the tab state unchanged.
		if (val instanceof String) {
			boolean isAggregationTabEnabled = GVNodeTools.isIFM2TOPT40G6Active((String) val);

			// Expects this panel to sit inside a JPanel that is itself a tab of an outer
			// JTabbedPane. Both ancestors must exist when a value arrives. The nearest JPanel
			// ancestor is the wrapper tab, not this panel's own inner tabs.
			JTabbedPane tabbedPane = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, this);
			JPanel ancestorPanel = (JPanel) SwingUtilities.getAncestorOfClass(JPanel.class, this);
			tabbedPane.setEnabledAt(tabbedPane.indexOfComponent(ancestorPanel), isAggregationTabEnabled);

			// Selects the first outer tab on every options update, whether the tab was enabled or
			// disabled.
			tabbedPane.setSelectedIndex(0);
		}
	}

	/**
	 * Updates the tx format panel according to the redundancy mode
	 * 
	 * @param val
	 */
	private void updateTxFormatPanel(Object val) {
		if (val instanceof String) {
			boolean isRedundancyMode = GVNodeTools.isRedundancyMode((String) val);

			// the tx format panel may not have been created yet
			if (txFormatPanel != null) {
				txFormatPanel.setRedundancyMode(isRedundancyMode);
			}
		}
	}

}
