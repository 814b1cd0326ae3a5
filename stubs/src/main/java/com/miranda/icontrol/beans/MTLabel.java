/*
 * Stand-in for the host's panel library (beans), written for this project: only the members it calls.
 */
package com.miranda.icontrol.beans;

import java.awt.Font;
import java.beans.PropertyVetoException;

import javax.swing.JLabel;
import javax.swing.border.Border;

/**
 * Shows its key's value, after an optional description.
 */
public class MTLabel extends MTBean {

	private static final long serialVersionUID = 1L;

	public static final Font DEFAULT_FONT = new Font(Font.DIALOG, Font.PLAIN, 11);

	private final JLabel description = new JLabel("", JLabel.RIGHT);
	private final JLabel value = new JLabel("", JLabel.LEFT);

	public MTLabel() {
		description.setFont(DEFAULT_FONT);
		value.setFont(DEFAULT_FONT);
		setCellsForComponents(1, 1);
	}

	/**
	 * Splits the bean into the description's cells and the value's; no cells hides the description.
	 */
	public void setCellsForComponents(int descriptionCells, int valueCells) {
		removeAll();
		setLayout(new MTGridLayout(1, descriptionCells + valueCells));
		if (descriptionCells > 0) {
			add(description, new MTGridLayoutConstraint(0, 0, 1, descriptionCells));
		}
		add(value, new MTGridLayoutConstraint(0, descriptionCells, 1, valueCells));
	}

	public void setBorderForValueLabel(Border border) {
		value.setBorder(border);
	}

	public void setHPosition(int position) {
		value.setHorizontalAlignment(position);
	}

	public void setLabelFont(Font font) {
		value.setFont(font);
	}

	public void setDescriptionFont(Font font) {
		description.setFont(font);
	}

	public void setDescription(String text) throws PropertyVetoException {
		description.setText(text);
	}

	@Override
	public void newVal(String key, Object val) {
		value.setText(val == null ? "" : val.toString());
	}
}
