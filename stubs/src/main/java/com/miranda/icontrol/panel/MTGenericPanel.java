/*
 * Stand-in for the host's panel library (panels), written for this project: only the members it calls.
 */
package com.miranda.icontrol.panel;

import com.miranda.icontrol.beans.GenericProxyProcessor;
import com.miranda.icontrol.beans.MTBean;
import com.miranda.icontrol.beans.MTCheckBox;
import com.miranda.icontrol.beans.MTComboBox;
import com.miranda.icontrol.beans.MTGridLayoutConstraint;
import com.miranda.icontrol.beans.MTLabel;
import com.miranda.icontrol.beans.MTVisibilityPanel;
import com.miranda.icontrol.beans.ProxyProcessorListener;
import com.miranda.icontrol.service.MTParameter;
import com.miranda.icontrol.service.MTServiceProxy;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A panel the host opens on a service: init(proxy) keeps the proxy and builds the components; from
 * notifyAllDataArrived on, its beans and processors get the values of their keys and the infos of
 * their info keys, live, on the Swing event thread.
 */
public abstract class MTGenericPanel extends JPanel implements MTGenericPanelInterface {

	private static final long serialVersionUID = 1L;

	protected MTServiceProxy proxy;

	private final Map<String, List<ProxyProcessorListener>> valueListeners = new HashMap<>();
	private final Map<String, List<ProxyProcessorListener>> infoListeners = new HashMap<>();
	private BiConsumer<String, Object> changeListener;

	public void init(Object obj) {
		proxy = (MTServiceProxy) obj;
		initComponents();
	}

	protected abstract void initComponents();

	@Override
	public MTServiceProxy getProxy() {
		return proxy;
	}

	@Override
	public JComponent insertItem(Container parent, String key, String infoKey, int row, int column, int height,
			int width, int type) {
		MTBean bean;
		switch (type) {
		case 2:
			bean = new MTCheckBox();
			break;
		case 7:
			bean = new MTComboBox();
			break;
		case 10:
			bean = new MTLabel();
			break;
		case 28:
			bean = new MTVisibilityPanel();
			break;
		default:
			throw new IllegalArgumentException("No bean of type " + type);
		}
		bean.bind(this, key);
		parent.add(bean, new MTGridLayoutConstraint(row, column, height, width));
		bind(bean, key, infoKey);
		return bean;
	}

	@Override
	public void bindItem(GenericProxyProcessor processor, String key, String infoKey, boolean sendOnly) {
		bind(processor, key, infoKey);
	}

	private void bind(ProxyProcessorListener listener, String key, String infoKey) {
		valueListeners.computeIfAbsent(key, k -> new ArrayList<>()).add(listener);
		if (infoKey != null) {
			infoListeners.computeIfAbsent(infoKey, k -> new ArrayList<>()).add(listener);
		}
	}

	public void notifyAllDataArrived() {
		if (changeListener == null) {
			changeListener = (key, value) -> SwingUtilities.invokeLater(() -> deliver(key, value));
			proxy.addChangeListener(changeListener);
		}
		for (String key : new ArrayList<>(valueListeners.keySet())) {
			deliver(key, proxy.getParameter(key));
		}
		for (String key : new ArrayList<>(infoListeners.keySet())) {
			deliver(key, proxy.getParameter(key));
		}
	}

	private void deliver(String key, Object value) {
		if (value == null) {
			return;
		}
		for (ProxyProcessorListener listener : infoListeners.getOrDefault(key, Collections.<ProxyProcessorListener> emptyList())) {
			listener.newInfo(key, value instanceof MTParameter ? ((MTParameter) value).getInfo() : value);
		}
		for (ProxyProcessorListener listener : valueListeners.getOrDefault(key, Collections.<ProxyProcessorListener> emptyList())) {
			listener.newVal(key, value);
		}
	}
}
