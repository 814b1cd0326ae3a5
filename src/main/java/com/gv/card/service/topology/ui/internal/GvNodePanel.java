/*
 * Builds a fixed table for one node: a title row, a header bar, one row for each slot from
 * GvNodeView.MIN_SLOT to MAX_SLOT, and a final router row, all on one MTGridLayout whose size is
 * the sum of the row and column constants below. initComponents hands off to initPanelSideBySide,
 * which moves a row and column cursor across the grid, adding each cell at the cursor and then
 * advancing the cursor by that column's width. Every value cell is created through the inherited
 * insertItem with a key from GvNodeCardKeys and an info key from getInfoKey. Each slot's combo
 * boxes sit inside visibility panels that have their own keys. init defers notifyAllDataArrived to
 * the Swing event thread.
 */
package com.gv.card.service.topology.ui.internal;

import com.miranda.icontrol.beans.MTComboBox;
import com.miranda.icontrol.beans.MTGridLayout;
import com.miranda.icontrol.beans.MTGridLayoutConstraint;
import com.miranda.icontrol.beans.MTLabel;
import com.miranda.icontrol.beans.MTVisibilityPanel;
import com.miranda.icontrol.panel.MTGenericPanel;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyVetoException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * The proxy field and the insertItem and notifyAllDataArrived methods used below are not declared
 * here; they come from MTGenericPanel.
 */
public class GvNodePanel extends MTGenericPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Used only to report a vetoed description on the router row's two capacity labels.
     */
    private static final Logger log = Logger.getLogger(GvNodePanel.class);

    /**
     * Heights and widths here are counts of cells in the main panel's MTGridLayout, not pixels.
     */
    private static final int TITLE_ROW_HEIGHT = 1;

    private static final int ROW_HEIGHT_SIDE_BY_SIDE = 1;

    /**
     * The cursor in each row advances by exactly these widths, so changing one moves every cell to
     * its right in every row.
     */
    private static final int COLUMN_SLOT_WIDTH = 1;
    private static final int COLUMN_MAIN_MODULE_WIDTH = 3;
    private static final int COLUMN_REAR_PANEL_WIDTH = 6;
    private static final int COLUMN_ENABLED_OPTIONS_WIDTH = 4;
    /**
     * The input and output spans each hold a nested 1x9 grid of stream cells instead of single
     * cells.
     */
    private static final int COLUMN_INPUT_WIDTH = 27;
    private static final int COLUMN_OUTPUT_WIDTH = 27;

    /**
     * 1 + 3 + 6 + 4 + 27 + 27 = 68 columns, so the input block starts at column 14 and the output
     * block at column 41.
     */
    private static final int COLUMN_WIDTH_SUM_SIDE_BY_SIDE =
            COLUMN_SLOT_WIDTH + COLUMN_MAIN_MODULE_WIDTH + COLUMN_REAR_PANEL_WIDTH + COLUMN_ENABLED_OPTIONS_WIDTH
                    + COLUMN_INPUT_WIDTH + COLUMN_OUTPUT_WIDTH;

    // title row, header bar, 16 slots and the router row
    private static final int ROW_HEIGHT_SUM_SIDE_BY_SIDE = TITLE_ROW_HEIGHT + (16 + 2) * ROW_HEIGHT_SIDE_BY_SIDE;

    /**
     * This one constraint instance is reused for every child placed in a 1x1 grid.
     */
    private static final MTGridLayoutConstraint SINGLE_GRID = new MTGridLayoutConstraint(0, 0, 1, 1);

    @Override
    public void init(final Object param) {
        super.init(param);

        // Queued on the event thread, so the proxy check and notification run after init has
        // returned. With a null proxy, nothing is notified.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                if (GvNodePanel.this.proxy != null) {
                    notifyAllDataArrived();
                }
            }
        });
    }

    /**
     * Only the side-by-side layout is built.
     */
    protected void initComponents() {
        initPanelSideBySide();
    }

    /**
     * Cursor rule: each cell goes at (row, column), and column then grows by that cell's width.
     * Every row restarts at column 0, and row grows once per finished row.
     */
    private void initPanelSideBySide() {
        setSize(1247, 399);
        setLayout(new MTGridLayout(1, 1));

        JPanel mainPanel = new JPanel();
        // 19 rows by 68 columns, taken from the two sums above.
        mainPanel.setLayout(new MTGridLayout(ROW_HEIGHT_SUM_SIDE_BY_SIDE, COLUMN_WIDTH_SUM_SIDE_BY_SIDE));
        add(mainPanel, SINGLE_GRID);

        int row = 0;
        int column = 0;

        // Title bar
        // Slot
        column += COLUMN_SLOT_WIDTH;
        // Main module
        column += COLUMN_MAIN_MODULE_WIDTH;
        // Rear panel
        column += COLUMN_REAR_PANEL_WIDTH;
        // Enabled option
        column += COLUMN_ENABLED_OPTIONS_WIDTH;

        // Input title
        JPanel inputTitlePanel = createBorderedPanelForCell(0, 2);
        // The title row's first four columns stay empty, because the cursor only skipped them.
        // createBorderedPanelForCell(0, 2) gives this title a 2-pixel left edge and no top edge.
        inputTitlePanel.add(new JLabel("Inputs to Internal Fabric Module", JLabel.CENTER), SINGLE_GRID);
        // Row 0, column 14, spanning 27 columns, which is columns 14 to 40.
        mainPanel.add(inputTitlePanel, new MTGridLayoutConstraint(row, column, 1, COLUMN_INPUT_WIDTH));
        column += COLUMN_INPUT_WIDTH;

        // Output title
        JPanel outputTitlePanel = createBorderedPanelForCell(0, 2);
        outputTitlePanel.setLayout(new MTGridLayout(1, 1));
        outputTitlePanel.add(new JLabel("Outputs from Internal Fabric Module", JLabel.CENTER), SINGLE_GRID);
        // Placed at column 14 + 27 = 41, spanning to column 67, the last of the 68.
        mainPanel.add(outputTitlePanel, new MTGridLayoutConstraint(row, column, 1, COLUMN_OUTPUT_WIDTH));
        column += COLUMN_OUTPUT_WIDTH;

        // Bar
        row++;
        // The header bar restarts the cursor at column 0 on row 1.
        column = 0;

        // Slot
        JPanel tableBorderPanel = createBorderedPanelForCell(2, 0);
        // Every header cell gets a 2-pixel top edge. Left edges are 0, 2, 1 and 2 pixels for the
        // number, card, rear panel and options columns.
        tableBorderPanel.add(new JLabel("#", JLabel.CENTER), SINGLE_GRID);
        mainPanel.add(tableBorderPanel, new MTGridLayoutConstraint(row, column, 1, COLUMN_SLOT_WIDTH));
        column += COLUMN_SLOT_WIDTH;
        // Main module
        tableBorderPanel = createBorderedPanelForCell(2, 2);
        tableBorderPanel.add(new JLabel("Card", JLabel.CENTER), SINGLE_GRID);
        mainPanel.add(tableBorderPanel, new MTGridLayoutConstraint(row, column, 1, COLUMN_MAIN_MODULE_WIDTH));
        column += COLUMN_MAIN_MODULE_WIDTH;
        // Rear panel
        tableBorderPanel = createBorderedPanelForCell(2, 1);
        tableBorderPanel.add(new JLabel("Rear panel", JLabel.CENTER), SINGLE_GRID);
        mainPanel.add(tableBorderPanel, new MTGridLayoutConstraint(row, column, 1, COLUMN_REAR_PANEL_WIDTH));
        column += COLUMN_REAR_PANEL_WIDTH;
        // Enabled option
        tableBorderPanel = createBorderedPanelForCell(2, 2);
        tableBorderPanel.add(new JLabel("Options", JLabel.CENTER), SINGLE_GRID);
        mainPanel.add(tableBorderPanel, new MTGridLayoutConstraint(row, column, 1, COLUMN_ENABLED_OPTIONS_WIDTH));
        column += COLUMN_ENABLED_OPTIONS_WIDTH;

        // Input stream numbers
        JPanel inputNumberTitlePanel = new JPanel();
        // A nested grid lets the nine numbered stream headers share the single 27-column span
        // given to mainPanel.
        inputNumberTitlePanel.setLayout(new MTGridLayout(1, 9));
        mainPanel.add(inputNumberTitlePanel, new MTGridLayoutConstraint(row, column, 1, COLUMN_INPUT_WIDTH));
        column += COLUMN_INPUT_WIDTH;
        for (int i = 1; i <= 9; i++) {
            // Stream 1 gets a 2-pixel left edge and streams 2 to 9 a 1-pixel one. The stream rows
            // below use the same rule.
            tableBorderPanel = createBorderedPanelForCell(2, i == 1 ? 2 : 1);
            tableBorderPanel.add(new JLabel(Integer.toString(i), JLabel.CENTER), SINGLE_GRID);
            // Nested column i - 1, so streams 1 to 9 land in columns 0 to 8 of the inner grid.
            inputNumberTitlePanel.add(tableBorderPanel, new MTGridLayoutConstraint(0, i - 1, 1, 1));
        }

        // Output stream numbers
        JPanel outputNumberTitlePanel = new JPanel();
        outputNumberTitlePanel.setLayout(new MTGridLayout(1, 9));
        mainPanel.add(outputNumberTitlePanel, new MTGridLayoutConstraint(row, column, 1, COLUMN_OUTPUT_WIDTH));
        column += COLUMN_OUTPUT_WIDTH;
        for (int i = 1; i <= 9; i++) {
            tableBorderPanel = createBorderedPanelForCell(2, i == 1 ? 2 : 1);
            tableBorderPanel.add(new JLabel(Integer.toString(i), JLabel.CENTER), SINGLE_GRID);
            outputNumberTitlePanel.add(tableBorderPanel, new MTGridLayoutConstraint(0, i - 1, 1, 1));
        }

        // Slots
        row++;
        // Runs 16 times, for slots 1 to 16, filling main-grid rows 2 to 17.
        // ROW_HEIGHT_SUM_SIDE_BY_SIDE counts exactly these 16 rows, so it must change with
        // MIN_SLOT or MAX_SLOT.
        for (int slot = GvNodeView.MIN_SLOT; slot <= GvNodeView.MAX_SLOT; slot++) {
            column = 0;

            // Slot
            tableBorderPanel = createBorderedPanelForCell(slot == GvNodeView.MIN_SLOT ? 2 : 1, 0);
            tableBorderPanel.add(new JLabel(Integer.toString(slot), JLabel.CENTER), SINGLE_GRID);
            mainPanel.add(tableBorderPanel, new MTGridLayoutConstraint(row, column, 1, COLUMN_SLOT_WIDTH));
            column += COLUMN_SLOT_WIDTH;

            // Main module
            tableBorderPanel = createBorderedPanelForCell(slot == GvNodeView.MIN_SLOT ? 2 : 1, 2);
            // Card name key for this slot. Its info key is the same string with _INFO appended.
            String key = GvNodeCardKeys.getCardNameKey(slot);
            // The cast throws ClassCastException if insertItem, called with 10 as its last
            // argument, returns anything but an MTLabel.
            MTLabel label =
                    MTLabel.class.cast(insertItem(tableBorderPanel, key, getInfoKey(key), 0, 0, 1, 1,
                            10));
            // The card and rear panel labels in every slot row and in the router row get these
            // same three settings.
            label.setCellsForComponents(0, 1);
            label.setBorderForValueLabel(BorderFactory.createEmptyBorder());
            label.setHPosition(0);
            mainPanel.add(tableBorderPanel, new MTGridLayoutConstraint(row, column, 1, COLUMN_MAIN_MODULE_WIDTH));
            column += COLUMN_MAIN_MODULE_WIDTH;

            // Rear panel
            tableBorderPanel = createBorderedPanelForCell(slot == GvNodeView.MIN_SLOT ? 2 : 1, 1);
            key = GvNodeCardKeys.getRearNameKey(slot);
            label =
                    MTLabel.class.cast(insertItem(tableBorderPanel, key, getInfoKey(key), 0, 0, 1, 1,
                            10));
            label.setCellsForComponents(0, 1);
            label.setBorderForValueLabel(BorderFactory.createEmptyBorder());
            label.setHPosition(0);
            mainPanel.add(tableBorderPanel, new MTGridLayoutConstraint(row, column, 1, COLUMN_REAR_PANEL_WIDTH));
            column += COLUMN_REAR_PANEL_WIDTH;

            // Enabled options
            tableBorderPanel = createBorderedPanelForCell(slot == GvNodeView.MIN_SLOT ? 2 : 1, 2);
            key = GvNodeCardKeys.getEnabledOptionsVisibleKey(slot);
            // Visibility panels are inserted with a null info key, unlike the value components
            // they wrap.
            MTVisibilityPanel visibilityPanel =
                    MTVisibilityPanel.class.cast(insertItem(tableBorderPanel, key, null, 0, 0, 1, 1,
                            28));
            mainPanel.add(tableBorderPanel, new MTGridLayoutConstraint(row, column, 1, COLUMN_ENABLED_OPTIONS_WIDTH));
            column += COLUMN_ENABLED_OPTIONS_WIDTH;
            // The visibility panel gets its 1x1 grid before the combo box is inserted into it at
            // (0, 0).
            visibilityPanel.setLayout(new MTGridLayout(1, 1));
            key = GvNodeCardKeys.getEnabledOptionsKey(slot);
            // The combo box goes inside the visibility panel, not the bordered cell, so it sits
            // under that panel's key.
            MTComboBox comboBox =
                    MTComboBox.class.cast(insertItem(visibilityPanel, key, getInfoKey(key), 0, 0, 1, 1,
                            7));
            setMTComboBoxOptions(comboBox);

            // Inputs
            JPanel inputsPanel = new JPanel();
            inputsPanel.setLayout(new MTGridLayout(1, 9));
            mainPanel.add(inputsPanel, new MTGridLayoutConstraint(row, column, 1, COLUMN_INPUT_WIDTH));
            column += COLUMN_INPUT_WIDTH;
            for (int i = 1; i <= 9; i++) {
                // Borders combine both rules: top is 2 pixels only on slot 1, and left is 2 pixels
                // only on stream 1.
                tableBorderPanel = createBorderedPanelForCell(slot == GvNodeView.MIN_SLOT ? 2 : 1, i == 1 ? 2 : 1);
                // Each stream has its own visibility key and value key, both built from slot and
                // stream number.
                key = GvNodeCardKeys.getInputVisibleKey(slot, i);
                visibilityPanel =
                        MTVisibilityPanel.class.cast(insertItem(tableBorderPanel, key, null, 0, 0, 1, 1,
                                28));
                visibilityPanel.setLayout(new MTGridLayout(1, 1));
                inputsPanel.add(tableBorderPanel, new MTGridLayoutConstraint(0, i - 1, 1, 1));
                key = GvNodeCardKeys.getInputKey(slot, i);
                comboBox =
                        MTComboBox.class.cast(insertItem(visibilityPanel, key, getInfoKey(key), 0, 0, 1, 1,
                                7));
                setMTComboBoxOptions(comboBox);
            }

            // Outputs
            JPanel outputsPanel = new JPanel();
            outputsPanel.setLayout(new MTGridLayout(1, 9));
            mainPanel.add(outputsPanel, new MTGridLayoutConstraint(row, column, 1, COLUMN_OUTPUT_WIDTH));
            column += COLUMN_OUTPUT_WIDTH;
            for (int i = 1; i <= 9; i++) {
                tableBorderPanel = createBorderedPanelForCell(slot == GvNodeView.MIN_SLOT ? 2 : 1, i == 1 ? 2 : 1);
                key = GvNodeCardKeys.getOutputVisibleKey(slot, i);
                visibilityPanel =
                        MTVisibilityPanel.class.cast(insertItem(tableBorderPanel, key, null, 0, 0, 1, 1,
                                28));
                visibilityPanel.setLayout(new MTGridLayout(1, 1));
                outputsPanel.add(tableBorderPanel, new MTGridLayoutConstraint(0, i - 1, 1, 1));
                key = GvNodeCardKeys.getOutputKey(slot, i);
                comboBox =
                        MTComboBox.class.cast(insertItem(visibilityPanel, key, getInfoKey(key), 0, 0, 1, 1,
                                7));
                setMTComboBoxOptions(comboBox);
            }

            // After slot 16 the cursor rests on row 18, the router row and the last of the 19
            // rows.
            row++;
        }

        // Router
        column = 0;

        // Slot
        tableBorderPanel = createBorderedPanelForCell(2, 0);
        // The router's number cell holds no label, only a 2-pixel top edge with no left edge.
        mainPanel.add(tableBorderPanel, new MTGridLayoutConstraint(row, column, 1, COLUMN_SLOT_WIDTH));
        column += COLUMN_SLOT_WIDTH;

        // Main module
        tableBorderPanel = createBorderedPanelForCell(2, 2);
        // Same card, rear panel and options cells as a slot row, keyed by GvNodeView.ROUTER_SLOT,
        // except that every cell has a 2-pixel top edge.
        String key = GvNodeCardKeys.getCardNameKey(GvNodeView.ROUTER_SLOT);
        MTLabel label =
                MTLabel.class.cast(insertItem(tableBorderPanel, key, getInfoKey(key), 0, 0, 1, 1,
                        10));
        label.setCellsForComponents(0, 1);
        label.setBorderForValueLabel(BorderFactory.createEmptyBorder());
        label.setHPosition(0);
        mainPanel.add(tableBorderPanel, new MTGridLayoutConstraint(row, column, 1, COLUMN_MAIN_MODULE_WIDTH));
        column += COLUMN_MAIN_MODULE_WIDTH;

        // Rear panel
        tableBorderPanel = createBorderedPanelForCell(2, 1);
        key = GvNodeCardKeys.getRearNameKey(GvNodeView.ROUTER_SLOT);
        label =
                MTLabel.class.cast(insertItem(tableBorderPanel, key, getInfoKey(key), 0, 0, 1, 1,
                        10));
        label.setCellsForComponents(0, 1);
        label.setBorderForValueLabel(BorderFactory.createEmptyBorder());
        label.setHPosition(0);
        mainPanel.add(tableBorderPanel, new MTGridLayoutConstraint(row, column, 1, COLUMN_REAR_PANEL_WIDTH));
        column += COLUMN_REAR_PANEL_WIDTH;

        // Enabled options
        tableBorderPanel = createBorderedPanelForCell(2, 2);
        key = GvNodeCardKeys.getEnabledOptionsVisibleKey(GvNodeView.ROUTER_SLOT);
        MTVisibilityPanel visibilityPanel =
                MTVisibilityPanel.class.cast(insertItem(tableBorderPanel, key, null, 0, 0, 1, 1,
                        28));
        mainPanel.add(tableBorderPanel, new MTGridLayoutConstraint(row, column, 1, COLUMN_ENABLED_OPTIONS_WIDTH));
        column += COLUMN_ENABLED_OPTIONS_WIDTH;
        visibilityPanel.setLayout(new MTGridLayout(1, 1));
        key = GvNodeCardKeys.getEnabledOptionsKey(GvNodeView.ROUTER_SLOT);
        MTComboBox comboBox =
                MTComboBox.class.cast(insertItem(visibilityPanel, key, getInfoKey(key), 0, 0, 1, 1,
                        7));
        setMTComboBoxOptions(comboBox);

        // Input capacity
        tableBorderPanel = createBorderedPanelForCell(2, 2);
        // The capacity cells use fixed keys, not slot keys, and each fills the whole 27-column
        // input or output span instead of nine stream cells.
        key = "inputCapacity";
        label =
                MTLabel.class.cast(insertItem(tableBorderPanel, key, getInfoKey(key), 0, 0, 1, 1,
                        10));
        // Bold for both label and description, unlike the slot labels above.
        label.setLabelFont(MTLabel.DEFAULT_FONT.deriveFont(Font.BOLD));
        label.setDescriptionFont(MTLabel.DEFAULT_FONT.deriveFont(Font.BOLD));
        // Unlike the slot labels, which use 0 here, one cell is given to the description set
        // below.
        label.setCellsForComponents(1, 1);
        label.setBorderForValueLabel(BorderFactory.createEmptyBorder());
        // A vetoed description is only logged. The label is still added and the layout continues.
        try {
            label.setDescription("Total Inputs to Internal Fabric Module:");
        } catch (final PropertyVetoException pve) {
            GvNodePanel.log.error("Cannot set the description of the total input capacity", pve);
        }
        mainPanel.add(tableBorderPanel, new MTGridLayoutConstraint(row, column, 1, COLUMN_INPUT_WIDTH));
        column += COLUMN_INPUT_WIDTH;

        // Output capacity
        tableBorderPanel = createBorderedPanelForCell(2, 2);
        key = "outputCapacity";
        label =
                MTLabel.class.cast(insertItem(tableBorderPanel, key, getInfoKey(key), 0, 0, 1, 1,
                        10));
        label.setLabelFont(MTLabel.DEFAULT_FONT.deriveFont(Font.BOLD));
        label.setDescriptionFont(MTLabel.DEFAULT_FONT.deriveFont(Font.BOLD));
        label.setCellsForComponents(1, 1);
        label.setBorderForValueLabel(BorderFactory.createEmptyBorder());
        try {
            label.setDescription("Total Outputs from Internal Fabric Module:");
        } catch (final PropertyVetoException pve) {
            GvNodePanel.log.error("Cannot set the description of the total output capacity", pve);
        }
        mainPanel.add(tableBorderPanel, new MTGridLayoutConstraint(row, column, 1, COLUMN_OUTPUT_WIDTH));
        column += COLUMN_OUTPUT_WIDTH;
    }

    /**
     * Applied to every combo box in the table: per slot 1 options box plus 9 inputs plus 9 outputs
     * is 19, and 16 slots give 304, plus the router's options box for 305 in all.
     */
    private void setMTComboBoxOptions(final MTComboBox comboBox) {
        comboBox.setCellsForComponents(0, 1);
        comboBox.setFramed(false);
        comboBox.setMinimalInset(true);
        comboBox.setSendString(true);
    }

    /**
     * Draws only top and left edges, in pixels, with 0 meaning no edge. Bottom and right are never
     * drawn, so neighbouring cells show one line between them instead of two. The 1x1 grid lets
     * one child be added at SINGLE_GRID.
     */
    private JPanel createBorderedPanelForCell(final int top, final int left) {
        JPanel panel = new JPanel();
        panel.setLayout(new MTGridLayout(1, 1));
        panel.setBorder(BorderFactory.createMatteBorder(top, left, 0, 0, Color.BLACK));

        return panel;
    }

    /**
     * For example, "inputCapacity" becomes "inputCapacity_INFO".
     */
    private String getInfoKey(final String key) {
        return key + "_INFO";
    }
}
