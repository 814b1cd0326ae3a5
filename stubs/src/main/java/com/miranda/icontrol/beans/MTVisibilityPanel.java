/*
 * Stand-in for the host's panel library (beans), written for this project: only the members it calls.
 */
package com.miranda.icontrol.beans;

/**
 * Shows its content while its key is true and hides it on false; shown until a value arrives.
 */
public class MTVisibilityPanel extends MTBean {

	private static final long serialVersionUID = 1L;

	@Override
	public void newVal(String key, Object val) {
		if (val instanceof Boolean) {
			setVisible((Boolean) val);
		}
	}
}
