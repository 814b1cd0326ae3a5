/*
 * Stand-in for the host's panel library (beans), written for this project: only the members it calls.
 */
package com.miranda.icontrol.beans;

import com.miranda.icontrol.panel.MTGenericPanelInterface;

import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * A bean that a panel inserts for a key: it shows what arrives for the key and sends a user's
 * choice back as a SET on it.
 */
public abstract class MTBean extends JPanel implements ProxyProcessorListener {

	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(MTBean.class);

	private MTGenericPanelInterface owner;
	private String key;

	protected MTBean() {
		super(new MTGridLayout(1, 1));
	}

	public void bind(MTGenericPanelInterface owner, String key) {
		this.owner = owner;
		this.key = key;
	}

	protected void send(Object value) {
		try {
			owner.getProxy().setParameter(key, "SET", value);
		} catch (RemoteException e) {
			log.error("[send] " + key, e);
		}
	}

	public void setFramed(boolean framed) {
		setBorder(framed ? BorderFactory.createEtchedBorder() : null);
	}

	@Override
	public void newInfo(String key, Object val) {
	}
}
