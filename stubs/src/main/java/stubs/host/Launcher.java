/*
 * Stand-in for the monitoring host process: an embedded Apache Felix with the real iPOJO bundle and
 * this project's bundle, the host's services, the service browser and device reports on stdin.
 */
package stubs.host;

import com.gv.card.service.commons.ipojo.IPojoHelper;
import com.gv.card.service.commons.service.attribute.ServiceAttributeType;
import com.gv.card.service.jini.provider.api.JiniServiceProvider;
import com.gv.card.service.jini.provider.api.utils.JiniHandler;
import com.gv.card.service.topology.mvvm.viewmodel.GvNodeViewModel;
import com.gv.card.service.topology.mvvm.viewmodel.TopologyManagerViewModel;
import com.gv.card.service.topology.mvvm.viewmodel.TopologyManagerViewModelFactory;
import com.gv.card.service.tracker.api.TrackerProvider;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.felix.framework.FrameworkFactory;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

/**
 * Usage: Launcher FRAME_FILE BUNDLE_JAR... (the iPOJO runtime bundle first, then this project's).
 */
public final class Launcher {

	private static final Logger log = Logger.getLogger(Launcher.class);

	/**
	 * What the system bundle exports besides the JRE: JavaFX, log4j and the stand-ins.
	 */
	private static final String SYSTEM_PACKAGES = "javafx.beans,javafx.beans.property,javafx.beans.value,"
			+ "javafx.collections,org.apache.log4j;version=1.2.17,com.miranda.icontrol.beans,"
			+ "com.miranda.icontrol.panel,com.miranda.icontrol.service,com.gv.card.service.commons.ipojo,"
			+ "com.gv.card.service.commons.key,com.gv.card.service.commons.message,"
			+ "com.gv.card.service.commons.service.attribute,com.gv.card.service.tracker.api,"
			+ "com.gv.card.service.tracker.api.state,com.gv.card.service.tracker.api.state.client,"
			+ "com.gv.card.service.jini.provider.api,com.gv.card.service.jini.provider.api.utils,"
			+ "com.gv.card.service.topology.mvvm.viewmodel";

	private static final String STARTER_INSTANCE = "GlobalTopologyManagerUIStarter";

	private final TopologyManagerViewModel topology = new TopologyManagerViewModel();
	private final JiniServiceProvider lookup = new JiniServiceProvider();
	private Framework framework;

	public TopologyManagerViewModel getTopology() {
		return topology;
	}

	public JiniServiceProvider getLookup() {
		return lookup;
	}

	/**
	 * Starts the framework and the bundles, then, once iPOJO reports the starter valid, adds the
	 * frame's nodes on the Swing event thread, as a discovery would.
	 */
	public void start(TopologyManagerViewModel frame, List<File> bundles) throws Exception {
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix-cache").toString());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, SYSTEM_PACKAGES);
		config.put("ipojo.processing.synchronous", "true");
		framework = new FrameworkFactory().newFramework(config);
		framework.start();
		IPojoHelper.provide(TrackerProvider.class, new TrackerProvider());
		IPojoHelper.provide(JiniServiceProvider.class, lookup);
		BundleContext context = framework.getBundleContext();
		context.registerService(TopologyManagerViewModelFactory.class, new TopologyManagerViewModelFactory(topology),
				null);
		List<Bundle> installed = new ArrayList<>();
		for (File bundle : bundles) {
			installed.add(context.installBundle(bundle.toURI().toString()));
		}
		for (Bundle bundle : installed) {
			bundle.start();
		}
		waitForStarter(context);
		List<GvNodeViewModel> nodes = new ArrayList<>(frame.getNodes());
		frame.getNodes().clear();
		SwingUtilities.invokeAndWait(() -> topology.getNodes().addAll(nodes));
	}

	/**
	 * Waits until the starter's iPOJO architecture reports the instance VALID (2).
	 */
	private static void waitForStarter(BundleContext context) throws Exception {
		for (int attempt = 0; attempt < 300; attempt++) {
			ServiceReference<?>[] references = context.getServiceReferences(
					"org.apache.felix.ipojo.architecture.Architecture", "(architecture.instance=" + STARTER_INSTANCE + ")");
			if (references != null) {
				Object architecture = context.getService(references[0]);
				ClassLoader loader = architecture.getClass().getClassLoader();
				Object description = loader.loadClass("org.apache.felix.ipojo.architecture.Architecture")
						.getMethod("getInstanceDescription").invoke(architecture);
				Object state = loader.loadClass("org.apache.felix.ipojo.architecture.InstanceDescription")
						.getMethod("getState").invoke(description);
				if (Integer.valueOf(2).equals(state)) {
					return;
				}
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("iPOJO never reported " + STARTER_INSTANCE + " valid");
	}

	/**
	 * Stops the framework: iPOJO invalidates the starter, which withdraws the services.
	 */
	public void stop() throws Exception {
		framework.stop();
		framework.waitForStop(30000);
		IPojoHelper.withdraw(TrackerProvider.class);
		IPojoHelper.withdraw(JiniServiceProvider.class);
	}

	static String nameOf(JiniHandler service) {
		return (String) service.getAttributes().getAttributes(ServiceAttributeType.NAME).get(0).getValue();
	}

	public static void main(String[] args) throws Exception {
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.INFO);
		Launcher launcher = new Launcher();
		launcher.lookup.addServiceListener(new JiniServiceProvider.ServiceListener() {

			@Override
			public void serviceAdded(JiniHandler service) {
				System.out.println("Published service " + nameOf(service));
			}

			@Override
			public void serviceRemoved(JiniHandler service) {
				System.out.println("Withdrawn service " + nameOf(service));
			}
		});
		Navigator navigator = GraphicsEnvironment.isHeadless() ? null : new Navigator(launcher.lookup);
		TopologyManagerViewModel frame = new TopologyManagerViewModel();
		FrameFile.read(frame, Paths.get(args[0]));
		List<File> bundles = new ArrayList<>();
		for (int i = 1; i < args.length; i++) {
			bundles.add(new File(args[i]));
		}
		launcher.start(frame, bundles);

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
			final String report = line.trim();
			try {
				if (report.startsWith("open ")) {
					if (navigator == null) {
						System.out.println("No display: nothing to open");
					} else {
						SwingUtilities.invokeAndWait(() -> navigator.open(report.substring(5).trim()));
					}
				} else {
					SwingUtilities.invokeAndWait(() -> FrameFile.apply(launcher.topology, report));
				}
			} catch (Exception e) {
				System.out.println("Refused: " + report + " (" + (e.getCause() != null ? e.getCause() : e) + ")");
			}
		}
		launcher.stop();
		System.exit(0);
	}
}
