/*
 * Stand-in for the host's panel library (beans), written for this project: only the members it calls.
 */
package com.miranda.icontrol.beans;

import com.miranda.icontrol.service.MTChoiceInfo;

import java.beans.PropertyVetoException;

import javax.swing.JCheckBox;

/**
 * A check box over a key with two choices: unchecked is the first, checked the second. A click
 * sends the choice it now shows.
 */
public class MTCheckBox extends MTBean {

	private static final long serialVersionUID = 1L;

	private final JCheckBox checkBox = new JCheckBox();
	private String[] labels = new String[0];
	private Object value;

	public MTCheckBox() {
		add(checkBox, new MTGridLayoutConstraint(0, 0, 1, 1));
		checkBox.addActionListener(e -> {
			if (labels.length == 2) {
				send(labels[checkBox.isSelected() ? 1 : 0]);
			}
		});
	}

	/**
	 * The stand-in's check box has no text to show.
	 */
	public void setTextVisible(boolean visible) throws PropertyVetoException {
	}

	/**
	 * The stand-in always sends the choice's label.
	 */
	public void setSendString(boolean sendString) {
	}

	@Override
	public void newVal(String key, Object val) {
		value = val;
		checkBox.setSelected(labels.length == 2 && labels[1].equals(value));
	}

	@Override
	public void newInfo(String key, Object val) {
		if (val instanceof MTChoiceInfo) {
			MTChoiceInfo info = (MTChoiceInfo) val;
			labels = new String[info.choices.length];
			for (int i = 0; i < labels.length; i++) {
				labels[i] = info.choices[i].getFriendlyLabel();
			}
			newVal(key, value);
		}
	}
}
