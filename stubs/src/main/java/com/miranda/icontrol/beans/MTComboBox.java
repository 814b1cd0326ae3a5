/*
 * Stand-in for the host's panel library (beans), written for this project: only the members it calls.
 */
package com.miranda.icontrol.beans;

import com.miranda.icontrol.service.MTChoice;
import com.miranda.icontrol.service.MTChoiceInfo;

import javax.swing.JComboBox;

/**
 * A real combo box: its items are the friendly labels of the key's choice info, its selection the
 * key's value; a user's pick is sent, a change made here is not.
 */
public class MTComboBox extends MTBean {

	private static final long serialVersionUID = 1L;

	private final JComboBox<String> comboBox = new JComboBox<String>();
	private Object value;
	private boolean updating;

	public MTComboBox() {
		add(comboBox, new MTGridLayoutConstraint(0, 0, 1, 1));
		comboBox.addActionListener(e -> {
			if (!updating && comboBox.getSelectedItem() != null) {
				send(comboBox.getSelectedItem());
			}
		});
	}

	/**
	 * The stand-in has no description cell, so only the combo is shown.
	 */
	public void setCellsForComponents(int descriptionCells, int valueCells) {
	}

	/**
	 * The stand-in draws no inset.
	 */
	public void setMinimalInset(boolean minimal) {
	}

	/**
	 * The stand-in always sends the picked label.
	 */
	public void setSendString(boolean sendString) {
	}

	@Override
	public void newVal(String key, Object val) {
		value = val;
		select();
	}

	@Override
	public void newInfo(String key, Object val) {
		if (val instanceof MTChoiceInfo) {
			updating = true;
			comboBox.removeAllItems();
			for (MTChoice choice : ((MTChoiceInfo) val).choices) {
				comboBox.addItem(choice.getFriendlyLabel());
			}
			updating = false;
			select();
		}
	}

	private void select() {
		updating = true;
		comboBox.setSelectedItem(value == null ? null : value.toString());
		updating = false;
	}
}
