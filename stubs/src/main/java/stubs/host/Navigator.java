/*
 * Stand-in for the monitoring host's service browser, part of the launcher that plays the host.
 */
package stubs.host;

import com.gv.card.service.commons.service.attribute.ServiceAttribute;
import com.gv.card.service.commons.service.attribute.ServiceAttributeType;
import com.gv.card.service.jini.provider.api.JiniServiceProvider;
import com.gv.card.service.jini.provider.api.utils.JiniHandler;
import com.miranda.icontrol.panel.MTGenericPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Lists each published service by name, once for each of its panel classes; a double click (or
 * "open TEXT" on stdin) opens the panel in its own window at the size the panel sets.
 */
final class Navigator {

	private static final Logger log = Logger.getLogger(Navigator.class);

	private static final class Entry {

		final JiniHandler service;
		final String uiClass;

		Entry(JiniHandler service, String uiClass) {
			this.service = service;
			this.uiClass = uiClass;
		}

		@Override
		public String toString() {
			return Launcher.nameOf(service) + "  [" + uiClass + "]";
		}
	}

	private final DefaultListModel<Entry> entries = new DefaultListModel<>();

	Navigator(JiniServiceProvider lookup) {
		JList<Entry> list = new JList<>(entries);
		list.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && list.getSelectedValue() != null) {
					open(list.getSelectedValue());
				}
			}
		});
		JFrame frame = new JFrame("Services");
		frame.getContentPane().add(new JScrollPane(list));
		frame.setSize(600, 300);
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.setVisible(true);
		lookup.addServiceListener(new JiniServiceProvider.ServiceListener() {

			@Override
			public void serviceAdded(JiniHandler service) {
				SwingUtilities.invokeLater(() -> {
					for (ServiceAttribute ui : service.getAttributes().getAttributes(ServiceAttributeType.UI)) {
						entries.addElement(new Entry(service, (String) ui.getValue()));
					}
				});
			}

			@Override
			public void serviceRemoved(JiniHandler service) {
				SwingUtilities.invokeLater(() -> {
					for (int i = entries.size() - 1; i >= 0; i--) {
						if (entries.get(i).service == service) {
							entries.remove(i);
						}
					}
				});
			}
		});
	}

	/**
	 * Opens every entry whose text contains the given text.
	 */
	void open(String text) {
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).toString().contains(text)) {
				open(entries.get(i));
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void open(Entry entry) {
		for (ServiceAttribute codebase : entry.service.getAttributes().getAttributes(ServiceAttributeType.CODEBASE)) {
			for (Class<?> type : (List<Class<?>>) codebase.getValue()) {
				try {
					MTGenericPanel panel = (MTGenericPanel) type.getClassLoader().loadClass(entry.uiClass).newInstance();
					panel.init(entry.service.getProxy());
					JFrame frame = new JFrame(entry.toString());
					panel.setPreferredSize(panel.getSize());
					frame.getContentPane().add(panel);
					frame.pack();
					frame.setVisible(true);
					System.out.println("Opened " + entry);
					return;
				} catch (ReflectiveOperationException e) {
					log.debug("[open] " + entry.uiClass + " not loaded through " + type.getName(), e);
				}
			}
		}
		log.error("[open] cannot load " + entry.uiClass);
	}
}
