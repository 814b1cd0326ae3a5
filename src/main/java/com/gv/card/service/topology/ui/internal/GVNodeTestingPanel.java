/*
 * Builds a small testing panel with two rows in a grid: a "Force Agg RX Format" label beside a
 * checkbox and a "Format" label beside a combo box. Each control sits inside a visibility panel,
 * and both are created through the owning generic panel from router-slot keys rather than
 * constructed here.
 */
package com.gv.card.service.topology.ui.internal;

import com.miranda.icontrol.beans.MTCheckBox;
import com.miranda.icontrol.beans.MTComboBox;
import com.miranda.icontrol.beans.MTGridLayout;
import com.miranda.icontrol.beans.MTGridLayoutConstraint;
import com.miranda.icontrol.beans.MTVisibilityPanel;
import com.miranda.icontrol.panel.MTGenericPanelInterface;

import java.beans.PropertyVetoException;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

public class GVNodeTestingPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(GVNodeTestingPanel.class);
	private static final String FORCE_AGG_RX_FORMAT_TITLE =  "Force Agg RX Format"; 	
	private static final String FORMAT_TITLE = "Format"; 		

	/**
	 * Grid units for mainPanel: it is 3 rows by 9 columns, where labels take five columns, the
	 * checkbox one and the combo box four.
	 */
	private int ROW_HEIGHT = 1;
	private int COLUMN_LABEL_WIDTH = 5;
	private int COLUMN_COMBOBOX_WIDTH = 4;
	private int COLUMN_CHECKBOX_WIDTH = 1;
	
	MTGenericPanelInterface owner;
	
	public GVNodeTestingPanel(final MTGenericPanelInterface owner) {

		this.owner = owner;
		
		initPanel();
	}
	
	private void initPanel() {
		
		setLayout(new MTGridLayout(100,  100));
		JPanel mainPanel = new JPanel();
		// ROW_HEIGHT * 3 gives three rows so row 1 can stay empty between the two filled rows.
		mainPanel.setLayout(new MTGridLayout(ROW_HEIGHT * 3, COLUMN_LABEL_WIDTH + COLUMN_COMBOBOX_WIDTH));
		// Places the inner grid inside the 100 by 100 outer grid.
		add(mainPanel, new MTGridLayoutConstraint(10, 40, 15, 20));
		
		int row = 0;
		int column = 0; 
		
	    JPanel tableBorderPanel = GVNodeTools.createBorderedPanelForCell(1, 1, 1, 0);
		tableBorderPanel.add(GVNodeTools.createLabel(FORCE_AGG_RX_FORMAT_TITLE, SwingConstants.CENTER), GVNodeTools.getSingleGrid());
		mainPanel.add(tableBorderPanel, new MTGridLayoutConstraint(row, column, ROW_HEIGHT, COLUMN_LABEL_WIDTH));
		
		// Moves past the label so the control cell starts at column 5.
		column += COLUMN_LABEL_WIDTH;
		tableBorderPanel = GVNodeTools.createBorderedPanelForCell(1, 1, 1, 1);
		mainPanel.add(tableBorderPanel, new MTGridLayoutConstraint(row,  column, ROW_HEIGHT, COLUMN_CHECKBOX_WIDTH));

		String key = GvNodeCardKeys.getGlobalRxStreamFormatModeVisibleKey(GvNodeView.ROUTER_SLOT);
		// The visibility panel is inserted first under its visible key; the checkbox is then
		// inserted into it, filling its single grid cell.
		MTVisibilityPanel visibilityPanel = (MTVisibilityPanel) owner.insertItem(tableBorderPanel, key, null, 0, 0, 1, 1, 28);
		visibilityPanel.setLayout(new MTGridLayout(1, 1));
		
		key = GvNodeCardKeys.getGlobalRxStreamFormatModeKey(GvNodeView.ROUTER_SLOT);
		MTCheckBox checkBox = (MTCheckBox) owner.insertItem(visibilityPanel, key, GVNodeTools.getInfoKey(key), 0, 0, 1, 1, 2);
		// A vetoed property change is logged and construction carries on with the checkbox as
		// inserted, still set to send strings.
		try {
			checkBox.setFramed(false);
			checkBox.setTextVisible(false);
		} catch (PropertyVetoException e) {
			log.error("[initPanel]", e);
		}
		checkBox.setSendString(true); 
		
		column = 0;
		// Skips one row, putting the Format row at row 2.
		row = row+ ROW_HEIGHT * 2;
		
	    tableBorderPanel = GVNodeTools.createBorderedPanelForCell(1, 1, 1, 0);
		tableBorderPanel.add(GVNodeTools.createLabel(FORMAT_TITLE, SwingConstants.CENTER), GVNodeTools.getSingleGrid());
		mainPanel.add(tableBorderPanel, new MTGridLayoutConstraint(row, column, ROW_HEIGHT, COLUMN_LABEL_WIDTH));

		column += COLUMN_LABEL_WIDTH;
		tableBorderPanel = GVNodeTools.createBorderedPanelForCell(1, 1, 1, 1);
		mainPanel.add(tableBorderPanel, new MTGridLayoutConstraint(row,  column, ROW_HEIGHT, COLUMN_COMBOBOX_WIDTH));
		
		key = GvNodeCardKeys.getGlobalRxStreamFormatVisibleKey(GvNodeView.ROUTER_SLOT);
		visibilityPanel = (MTVisibilityPanel) owner.insertItem(tableBorderPanel, key, null, 0, 0, 1, 1, 28);
		visibilityPanel.setLayout(new MTGridLayout(1, 1));
		
		key = GvNodeCardKeys.getGlobalRxStreamFormatKey(GvNodeView.ROUTER_SLOT);
		MTComboBox comboBox = (MTComboBox) owner.insertItem(visibilityPanel, key, GVNodeTools.getInfoKey(key), 0, 0, 1, 1, 7);
		// Options are filled in by GVNodeTools after the owner has created the combo box.
		GVNodeTools.setMTComboBoxOptions(comboBox);
	}
}
