/*
 * Writes a two-node frame to a temporary file, reads it into a topology and starts the bundles
 * named by the "bundles" property on it through the launcher. It then checks what that launcher's
 * lookup holds.
 */
package com.gv.card.service.topology.ui.internal.starter.osgi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gv.card.service.commons.service.attribute.ServiceAttribute;
import com.gv.card.service.commons.service.attribute.ServiceAttributeType;
import com.gv.card.service.jini.provider.api.utils.JiniHandler;
import com.gv.card.service.topology.mvvm.viewmodel.TopologyManagerViewModel;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import stubs.host.FrameFile;
import stubs.host.Launcher;

/**
 * The built bundle in Felix with the real iPOJO bundle, started by the stand-in host on a frame file.
 */
public class TopologyManagerUiStarterIT {

	private final Launcher launcher = new Launcher();
	private boolean running;

	private void start() throws Exception {
		Path frame = Files.createTempFile("frame", ".txt");
		// Only n1 has a card, in slot 17; the n2 line is what makes two services.
		Files.write(frame, Arrays.asList("n1.name=Studio A", "n1.slot17.name=IFM-2T", "n2.name=Studio B"),
				StandardCharsets.UTF_8);
		TopologyManagerViewModel nodes = new TopologyManagerViewModel();
		FrameFile.read(nodes, frame);
		List<File> bundles = new ArrayList<>();
		// The property is a comma-separated list of bundle file paths; without it getProperty
		// gives null and split throws before anything starts.
		for (String bundle : System.getProperty("bundles").split(",")) {
			bundles.add(new File(bundle));
		}
		launcher.start(nodes, bundles);
		running = true;
	}

	@After
	public void stop() throws Exception {
		if (running) {
			launcher.stop();
		}
	}

	/**
	 * Takes the first attribute of the type; get(0) throws IndexOutOfBoundsException when the
	 * service has none.
	 */
	private static Object first(JiniHandler service, ServiceAttributeType type) {
		return service.getAttributes().getAttributes(type).get(0).getValue();
	}

	@Test
	public void publishesEachNodeOfTheFrame() throws Exception {
		start();
		List<JiniHandler> services = launcher.getLookup().getServices();
		assertEquals(2, services.size());
		// The checks assume that services are published in the frame file's node order, so index 0
		// is n1.
		JiniHandler service = services.get(0);
		// NAME joins a fixed prefix, the local host name and the node name with slashes.
		assertEquals("GV Node Manager/" + InetAddress.getLocalHost().getHostName() + "/Studio A",
				first(service, ServiceAttributeType.NAME));
		assertEquals("n1_GV-Node-manager", first(service, ServiceAttributeType.LONG_ID));
		assertEquals("n1_GV-Node-manager", first(service, ServiceAttributeType.SHORT_ID));
		List<Object> panels = new ArrayList<>();
		for (ServiceAttribute ui : service.getAttributes().getAttributes(ServiceAttributeType.UI)) {
			panels.add(ui.getValue());
		}
		// Both UI attributes are expected in this order, with the manager panel first.
		assertEquals(Arrays.asList("com.gv.card.service.topology.ui.internal.GvNodeManagerPanel",
				"com.gv.card.service.topology.ui.internal.GvNodePanel"), panels);
		// The proxy reads the value from the service's tracker, where slot 17's card name sits
		// under "cardNameSlot17".
		assertEquals("IFM-2T", service.getProxy().getParameter("cardNameSlot17"));
	}

	@Test
	public void stoppingTheFrameworkWithdrawsTheServices() throws Exception {
		start();
		assertEquals(2, launcher.getLookup().getServices().size());
		// Cleared first, so @After does not stop the launcher a second time.
		running = false;
		launcher.stop();
		assertTrue(launcher.getLookup().getServices().isEmpty());
	}
}
