/*
 * Checks that a TopologyManagerSystemView built over a fixture's topology publishes one lookup
 * service per node and keeps each card's keys in step as nodes and cards arrive, are replaced or
 * leave. The first test starts the view first, then drives changes through fixture reports and
 * direct edits of the view models, and expects dispose to withdraw everything. The second test
 * lists a node before init and expects it to get its view anyway.
 */
package com.gv.card.service.topology.ui.internal;

import static com.gv.card.service.topology.ui.internal.NodeFixture.edt;
import static org.junit.Assert.assertEquals;

import com.gv.card.service.commons.service.attribute.ServiceAttributeType;
import com.gv.card.service.topology.mvvm.viewmodel.GvNodeCardViewModel;
import com.gv.card.service.topology.mvvm.viewmodel.GvNodeViewModel;
import com.gv.card.service.topology.mvvm.viewmodel.ValueChoicesViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class TopologyManagerSystemViewTest {

	@Test
	public void followsNodesAndCardsAddedAndRemovedAtRunTime() {
		NodeFixture fixture = new NodeFixture();
		TopologyManagerSystemView systemView = new TopologyManagerSystemView(fixture.topology);
		// Init runs before any report, so the view is already following the topology when the
		// frame arrives.
		edt(systemView::init);

		fixture.report(NodeFixture.FRAME);
		assertEquals(1, fixture.lookup.getServices().size());
		// The service id is the node id "n1" followed by "_GV-Node-manager", the same id the
		// starter test reads as LONG_ID.
		assertEquals("n1_GV-Node-manager", fixture.service().getAttributes().getId());

		fixture.report("n1.slot5.name=AUD-MADI", "n1.slot5.enabledOptions=A|A,B");
		assertEquals("AUD-MADI", fixture.value(GvNodeCardKeys.getCardNameKey(5)));
		// Slot 5 was reported with enabledOptions "A|A,B", so "B" is requested from the card and
		// must be read back through the same key.
		fixture.set(GvNodeCardKeys.getEnabledOptionsKey(5), "B");
		assertEquals("B", fixture.value(GvNodeCardKeys.getEnabledOptionsKey(5)));

		// a card replaced in slot 1: the new one is published, the old one hears no more requests
		GvNodeCardViewModel old = fixture.card(1);
		GvNodeCardViewModel replacement = new GvNodeCardViewModel();
		replacement.slotNumberProperty().set(1);
		replacement.nameProperty().set("XIO-12G");
		// Setting index 0 replaces the slot-1 card in one list change rather than a removal
		// followed by an add.
		edt(() -> fixture.topology.getNodes().get(0).cardsProperty().set(0, replacement));
		assertEquals("XIO-12G", fixture.value(GvNodeCardKeys.getCardNameKey(1)));
		fixture.set(GvNodeCardKeys.getInputKey(1, 1), "Cam 2");
		// The request for input 1 must not reach the old card, whose first list entry keeps "Cam
		// 1".
		assertEquals("Cam 1", old.inputsToFabricProperty().get(0).valueProperty().get());

		// a card put on slot 1 before the one there leaves: that one leaving keeps the new one heard
		GvNodeCardViewModel second = new GvNodeCardViewModel();
		second.slotNumberProperty().set(1);
		second.enabledOptionsProperty().set(new ValueChoicesViewModel());
		second.enabledOptionsProperty().get().choicesProperty().add("XIO-OPT-HDR");
		edt(() -> fixture.topology.getNodes().get(0).cardsProperty().add(second));
		// Slot 1 briefly holds two cards; removing the earlier one must not drop the key routing
		// to the card that is still there.
		edt(() -> fixture.topology.getNodes().get(0).cardsProperty().remove(replacement));
		fixture.set(GvNodeCardKeys.getEnabledOptionsKey(1), "XIO-OPT-HDR");
		assertEquals("XIO-OPT-HDR", second.enabledOptionsProperty().get().valueProperty().get());

		GvNodeCardViewModel removed = fixture.card(5);
		fixture.report("remove n1.slot5");
		fixture.set(GvNodeCardKeys.getEnabledOptionsKey(5), "A");
		// Once slot 5 is reported removed, the request for "A" is not delivered to the old card,
		// which keeps "B".
		assertEquals("B", removed.enabledOptionsProperty().get().valueProperty().get());

		fixture.report("n2.name=Studio B");
		assertEquals(2, fixture.lookup.getServices().size());
		// The node is kept after its removal so that a card can still be added to it below.
		GvNodeViewModel gone = fixture.topology.getNodes().get(0);
		fixture.report("remove n1");
		assertEquals(1, fixture.lookup.getServices().size());
		// a removed node's view builds no card view for a card that comes to it later
		List<Throwable> thrown = new ArrayList<>();
		edt(() -> {
			Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
			// JavaFX hands exceptions thrown by list listeners to the current thread's uncaught
			// handler instead of the caller, so a temporary handler collects them and the finally
			// block puts the previous one back.
			Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> thrown.add(e));
			try {
				gone.cardsProperty().add(new GvNodeCardViewModel());
			} finally {
				Thread.currentThread().setUncaughtExceptionHandler(handler);
			}
		});
		assertEquals(Collections.emptyList(), thrown);
		// Only n2's service is left, and its NAME ends in the node name after the last slash, so
		// the host-name part does not matter.
		String name = (String) fixture.service().getAttributes().getAttributes(ServiceAttributeType.NAME).get(0)
				.getValue();
		assertEquals("Studio B", name.substring(name.lastIndexOf('/') + 1));

		edt(systemView::dispose);
		// Dispose withdraws every service that is still published.
		assertEquals(0, fixture.lookup.getServices().size());
	}

	@Test
	public void givesNodesListedBeforeInitTheirViews() {
		NodeFixture fixture = new NodeFixture();
		// The frame is reported before the view exists, so init must pick up nodes already in the
		// topology.
		fixture.report(NodeFixture.FRAME);
		TopologyManagerSystemView systemView = new TopologyManagerSystemView(fixture.topology);
		edt(systemView::init);

		assertEquals(1, fixture.lookup.getServices().size());
		assertEquals("XIO-3G", fixture.value(GvNodeCardKeys.getCardNameKey(1)));
		edt(systemView::dispose);
	}
}
