/*
 * Stand-in for the host's panel library (panels), written for this project: only the members it calls.
 */
package com.miranda.icontrol.panel;

import com.miranda.icontrol.beans.GenericProxyProcessor;
import com.miranda.icontrol.service.MTServiceProxy;

import java.awt.Container;

import javax.swing.JComponent;

public interface MTGenericPanelInterface {

	/**
	 * Creates the bean of the type code (2 check box, 7 combo box, 10 label, 28 visibility panel),
	 * adds it to parent at the given cells and binds it to key and infoKey (may be null).
	 */
	JComponent insertItem(Container parent, String key, String infoKey, int row, int column, int height, int width,
			int type);

	void bindItem(GenericProxyProcessor processor, String key, String infoKey, boolean sendOnly);

	MTServiceProxy getProxy();
}
