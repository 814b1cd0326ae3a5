/*
 * Top-level configuration panel that places three tabs, Provisioning, Testing and Agg Format,
 * inside a single-cell grid. Each tab wraps its own child panel, and each child panel receives
 * this panel as its owner. After the base init runs, init queues a call to notifyAllDataArrived on
 * the Swing event thread, but only when the inherited proxy is set. Any exception from that call
 * is logged and not rethrown.
 */
package com.gv.card.service.topology.ui.internal;

import com.miranda.icontrol.beans.MTGridLayout;
import com.miranda.icontrol.beans.MTGridLayoutConstraint;
import com.miranda.icontrol.panel.MTGenericPanel;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Main configuration panel
 * 
 */
public class GvNodeManagerPanel extends MTGenericPanel {

    private static final long serialVersionUID = 1L;
    private static final Logger log = Logger.getLogger(GvNodeManagerPanel.class);
    private static final String PROVISIONING_TITLE = "Provisioning";
    private static final String TEST_TITLE = "Testing";
    private static final String AGGREGATION_FORMAT_TITLE = "Agg Format";


    private JTabbedPane tabs;

    @Override
    public void init(final Object obj) {
        super.init(obj);

        // Defers the notification until init has returned, so it runs later on the event dispatch
        // thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The proxy field is inherited; when it is null, no data-arrived notification is
                // sent at all.
                if (proxy != null) {
                    try {
                        notifyAllDataArrived();
                    } catch (final Exception e) {
                        log.error("[init error]", e);
                    }
                }
            }
        });
    }

    protected void initComponents() {
        initTabbedPanel();
    }

    /**
     * Initialize the tabbed panel
     */
    private void initTabbedPanel() {
        // The width scales with the provisioning grid's column count: for example, a column sum of
        // 40 gives (40 + 2) * 19 = 798 pixels. The height is fixed at 820.
        setSize((GVNodeProvisioningPanel.getColumnSum() + 2) * 19, 820);
        setLayout(new MTGridLayout(1, 1));

        tabs = new JTabbedPane();
        add(tabs, GVNodeTools.getSingleGrid());

        // provisioning view
        final JPanel provisioningPanel = new JPanel(new MTGridLayout(1, 1));
        provisioningPanel.add(initProvisioningPanel(), new MTGridLayoutConstraint(0, 0, 1, 1));
        tabs.add(PROVISIONING_TITLE, provisioningPanel);

        // testing view
        final JPanel testingPanel = new JPanel(new MTGridLayout(1, 1));
        testingPanel.add(initTestingPanel(), new MTGridLayoutConstraint(0, 0, 1, 1));
        tabs.add(TEST_TITLE, testingPanel);

        // aggregation format view
        final JPanel aggFormatPanel = new JPanel(new MTGridLayout(1, 100));
        aggFormatPanel.add(initAggFormatPanel(), new MTGridLayoutConstraint(0, 0, 1, 100));
        tabs.add(AGGREGATION_FORMAT_TITLE, aggFormatPanel);
    }

    /**
     * Returns null until initTabbedPanel has built the tabs.
     */
    protected JTabbedPane getOwnerTabPanel() {
        return tabs;
    }

    /**
     * This method initializes aggregation format panel
     * 
     * @return the aggregation format panel
     */
    private Component initAggFormatPanel() {
        // This child finds this tabbed pane and its wrapper panel as ancestors, so that it can
        // enable or disable the Agg Format tab when an enabled-options value arrives.
        return new GvNodeAggregationFormatPanel(this);
    }

    /**
     * This method initializes testing panel
     * 
     * @return the testing panel
     */
    private JPanel initTestingPanel() {
        return new GVNodeTestingPanel(this);
    }

    /**
     * This method initializes provisioning panel
     * 
     * @return the provisioning panel
     */
    private JPanel initProvisioningPanel() {
        return new GVNodeProvisioningPanel(this);
    }


}
