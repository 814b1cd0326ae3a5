/*
 * Builds a node from frame lines and publishes it through GvNodeView. Tests then read and write
 * its parameters through the proxy of the first service in the lookup and open panels on that
 * proxy. Every view-model change and panel call goes through edt, which also drains the work it
 * queues, so assertions run after the view has caught up. Static helpers search the component
 * tree, read private fields by reflection and answer dialogs from a background thread.
 */
package com.gv.card.service.topology.ui.internal;

import com.gv.card.service.commons.ipojo.IPojoHelper;
import com.gv.card.service.jini.provider.api.JiniServiceProvider;
import com.gv.card.service.jini.provider.api.utils.JiniHandler;
import com.gv.card.service.topology.mvvm.viewmodel.GvNodeCardViewModel;
import com.gv.card.service.topology.mvvm.viewmodel.TopologyManagerViewModel;
import com.gv.card.service.tracker.api.TrackerProvider;
import com.miranda.icontrol.beans.MTComboBox;
import com.miranda.icontrol.panel.MTGenericPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

import stubs.host.FrameFile;

/**
 * A frame published the way the host does it: GvNodeView over view models filled from frame lines,
 * with the stand-in tracker and lookup provided through IPojoHelper. View-model changes run on the
 * Swing event thread, as in the host.
 */
final class NodeFixture {

	/**
	 * Each line sets a key of node n1 or one of its slots to a value; after a '|', a comma list
	 * gives that value's choices. Slot 1 holds an XIO card and slot 17 the IFM-2T router.
	 */
	static final String[] FRAME = { "n1.name=Studio A", "n1.inputCapacity=18", "n1.outputCapacity=14",
			"n1.nodeInputVideoCapacity=12", "n1.nodeInputAudioCapacity=4", "n1.nodeInputAncCapacity=2",
			"n1.nodeOutputVideoCapacity=8", "n1.nodeOutputAudioCapacity=4", "n1.nodeOutputAncCapacity=2",
			"n1.slot1.name=XIO-3G", "n1.slot1.rearName=XIO-3G-R",
			"n1.slot1.enabledOptions=XIO-OPT-4K|XIO-OPT-4K,XIO-OPT-HDR",
			"n1.slot1.inputsToFabric.1=Cam 1|Cam 1,Cam 2,None", "n1.slot1.outputsFromFabric.1=PGM|PGM,PVW,None",
			"n1.slot17.name=IFM-2T", "n1.slot17.rearName=IFM-2T-R",
			"n1.slot17.enabledOptions=IFM-2T-OPT-40G-6|IFM-2T-OPT-40G-6,IFM-2T-OPT-10G",
			"n1.slot17.redundacyMode=None|None,2022-7 Low Latency", "n1.slot17.maxStreamBitrateMode=3G|1.5G,3G,12G",
			"n1.slot17.streamFormat=Video+Audio|Video,Video+Audio,Video+Audio+Data",
			"n1.slot17.audioProfile=AES67|AES67,ST2110-30", "n1.slot17.rtpPayloadTypeVideo=96|96,98",
			"n1.slot17.rtpPayloadTypeAudio=97|97,99", "n1.slot17.rtpPayloadTypeMetadata=100|100,101",
			"n1.slot17.globalRxstreamFormatMode=Auto|Auto,Manual",
			"n1.slot17.globalRxstreamFormat=1080i|1080i,1080p", "n1.slot17.rxStreamFormatSelection=Auto|Auto,Manual",
			"n1.slot17.aggregationPortRxCapacity=10", "n1.slot17.aggregationPortTxCapacity=10",
			"n1.slot17.rxStreamVideoFormat.1=720p|720p,2160p", "n1.slot17.txStreamVideoFormat.1=1080p" };

	/**
	 * Lets the lambdas passed to edt throw checked exceptions such as reflection errors.
	 */
	interface Action {
		void run() throws Exception;
	}

	final TopologyManagerViewModel topology = new TopologyManagerViewModel();
	final JiniServiceProvider lookup = new JiniServiceProvider();
	/**
	 * What the simulated cards log: the values they take or refuse, and their reboots.
	 */
	final List<String> deviceLog = new CopyOnWriteArrayList<>();
	GvNodeView view;

	NodeFixture() {
		IPojoHelper.provide(TrackerProvider.class, new TrackerProvider());
		IPojoHelper.provide(JiniServiceProvider.class, lookup);
		Logger device = Logger.getLogger(GvNodeCardViewModel.class);
		// Removing older appenders stops lines from also going into the deviceLog of an earlier
		// fixture.
		device.removeAllAppenders();
		// Fixes the level at INFO, whatever level an earlier configuration left on this logger.
		device.setLevel(Level.INFO);
		device.addAppender(new AppenderSkeleton() {

			@Override
			protected void append(LoggingEvent event) {
				deviceLog.add(event.getRenderedMessage());
			}

			@Override
			public boolean requiresLayout() {
				return false;
			}

			@Override
			public void close() {
			}
		});
	}

	/**
	 * The standard frame, changed by the given lines, published by a GvNodeView.
	 */
	static NodeFixture published(String... lines) {
		// The frame is applied first, so the given lines override it before the view is built.
		NodeFixture fixture = new NodeFixture();
		fixture.report(FRAME);
		fixture.report(lines);
		fixture.publish();
		return fixture;
	}

	void publish() {
		edt(() -> {
			// Publishes only the first node of the topology; report must have created that node,
			// or get(0) throws.
			view = new GvNodeView(topology.getNodes().get(0));
			view.init();
		});
	}

	void report(String... lines) {
		edt(() -> {
			for (String line : lines) {
				// Lines are applied in order, so a later line for the same key wins.
				FrameFile.apply(topology, line);
			}
		});
	}

	GvNodeCardViewModel card(int slot) {
		for (GvNodeCardViewModel card : topology.getNodes().get(0).cardsProperty()) {
			if (card.slotNumberProperty().get() == slot) {
				return card;
			}
		}
		// Returns null when no card has that slot number.
		return null;
	}

	JiniHandler service() {
		// Takes the first service in the lookup; value, set and open all go through its proxy.
		return lookup.getServices().get(0);
	}

	Object value(String key) {
		return service().getProxy().getParameter(key);
	}

	void set(String key, Object value) {
		// The write runs on the event thread, where view-model changes are made.
		edt(() -> service().getProxy().setParameter(key, "SET", value));
	}

	<T extends MTGenericPanel> T open(T panel) {
		edt(() -> panel.init(service().getProxy()));
		return panel;
	}

	/**
	 * Runs the action on the Swing event thread, then lets what it queued there run too.
	 */
	static void edt(Action action) {
		try {
			// Checked exceptions are wrapped here because a Runnable cannot throw them;
			// invokeAndWait then reports the failure wrapped again.
			SwingUtilities.invokeAndWait(() -> {
				try {
					action.run();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			// Three empty round trips let work that the action queued with invokeLater run before
			// returning, including work that this queued work queues, up to three levels deep.
			for (int i = 0; i < 3; i++) {
				SwingUtilities.invokeAndWait(() -> {
				});
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Walks the children depth-first and adds matches at any depth; the root itself is never
	 * checked.
	 */
	static <T> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component component : root.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(find((Container) component, type));
			}
		}
		return found;
	}

	static JComboBox<?> inner(MTComboBox comboBox) {
		// Takes the first JComboBox found inside the bean, which the tests use as the combo box
		// the bean wraps.
		return find(comboBox, JComboBox.class).get(0);
	}

	/**
	 * The combo box bean whose items hold the given label.
	 */
	static MTComboBox comboWith(Container root, String item) {
		// Returns the first bean in depth-first order that has an item equal to the label, so a
		// label used here must be unique within the root.
		for (MTComboBox comboBox : find(root, MTComboBox.class)) {
			JComboBox<?> inner = inner(comboBox);
			for (int i = 0; i < inner.getItemCount(); i++) {
				if (item.equals(inner.getItemAt(i))) {
					return comboBox;
				}
			}
		}
		throw new AssertionError("No combo box with " + item);
	}

	static Object field(Object target, String name) throws ReflectiveOperationException {
		// Finds only fields declared on the runtime class itself; a field declared on a superclass
		// throws NoSuchFieldException.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	/**
	 * Clicks a button of the next dialog with that title, as a user would; completes with the
	 * dialog's buttons clicked or false after ten seconds.
	 */
	static CompletableFuture<Boolean> answer(String title, String button) {
		return CompletableFuture.supplyAsync(() -> {
			// Polls up to 200 times with 50 ms sleeps, about ten seconds, on the common pool.
			for (int i = 0; i < 200; i++) {
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
						for (JButton candidate : find(window, JButton.class)) {
							if (button.equals(candidate.getText())) {
								// Queues the click on the event thread and returns true at once,
								// before the click has run; callers flush with edt to see its
								// effect.
								SwingUtilities.invokeLater(candidate::doClick);
								return true;
							}
						}
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					// An interrupted wait ends the poll and completes with false.
					return false;
				}
			}
			return false;
		});
	}
}
