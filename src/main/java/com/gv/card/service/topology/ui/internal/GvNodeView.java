/*
 * Connects a node's view model to one card view per slot and to a Jini service published under
 * this node's identity. init gets a StateTracker and the Jini provider through IPojoHelper, starts
 * a CapacityView, and builds a GvNodeCardView for each card already in the view model. A list
 * listener then keeps the cardViews map in step with later changes. init next describes the
 * service with attributes naming the host, the node and the two panel classes, and runs the
 * JiniHandler's three init stages. dispose removes the listener, tracker observers and Jini
 * handler; init also calls it when Jini startup fails.
 */
package com.gv.card.service.topology.ui.internal;

import com.gv.card.service.commons.ipojo.IPojoHelper;
import com.gv.card.service.commons.service.attribute.ServiceAttribute;
import com.gv.card.service.commons.service.attribute.ServiceAttributeType;
import com.gv.card.service.commons.service.attribute.ServiceAttributes;
import com.gv.card.service.commons.service.attribute.ServiceCodebase;
import com.gv.card.service.commons.service.attribute.ServiceId;
import com.gv.card.service.commons.service.attribute.ServiceInfoAttribute;
import com.gv.card.service.commons.service.attribute.ServiceName;
import com.gv.card.service.commons.service.attribute.ServiceStatus;
import com.gv.card.service.commons.service.attribute.ServiceType;
import com.gv.card.service.commons.service.attribute.ServiceUIAttribute;
import com.gv.card.service.jini.provider.api.JiniServiceProvider;
import com.gv.card.service.jini.provider.api.utils.JiniHandler;
import com.gv.card.service.topology.mvvm.viewmodel.GvNodeCardViewModel;
import com.gv.card.service.topology.mvvm.viewmodel.GvNodeViewModel;
import com.gv.card.service.tracker.api.TrackerProvider;
import com.gv.card.service.tracker.api.state.StateTracker;
import com.gv.card.service.tracker.api.state.StateTrackerDispatcherInterceptor;

import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javafx.collections.ListChangeListener;

import org.apache.log4j.Logger;

public class GvNodeView {

    private static Logger log = Logger.getLogger(GvNodeView.class);

    /**
     * These bounds set GvNodePanel's rows: slots 1 to 16 get full rows and slot 17 is the router
     * row.
     */
    public final static int MIN_SLOT = 1;
    public final static int MAX_SLOT = 16;
    public final static int ROUTER_SLOT = 17;

    /**
     * Created in init and nulled by dispose. The capacity view and every card view receive this
     * same tracker.
     */
    private StateTracker stateTracker;
    private JiniServiceProvider jiniProvider;

    private final GvNodeViewModel viewModel;

    private CapacityView capacityView;

    private JiniHandler jini;

    /**
     * Keyed by slot number. add removes any older view for a slot first, so each slot has at most
     * one view.
     */
    private final Map<Integer, GvNodeCardView> cardViews = new HashMap<>();

    private ListChangeListener<GvNodeCardViewModel> listener;

    public GvNodeView(final GvNodeViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * For example, a view model id of "7" gives "7_GV-Node-manager".
     */
    private String getViewId() {
        return viewModel.idProperty().get() + "_GV-Node-manager";
    }

    public void init() {
        // Both services must be active when init runs. This view gets a tracker of its own,
        // created here.
        stateTracker = IPojoHelper.getActiveInstance(TrackerProvider.class).createStateTracker();
        jiniProvider = IPojoHelper.getActiveInstance(JiniServiceProvider.class);

        // Kept in a field so dispose can remove this exact instance. Within each change, removals
        // run before additions.
        listener = (final ListChangeListener.Change<? extends GvNodeCardViewModel> change) -> {
            while (change.next()) {
                for (final GvNodeCardViewModel removedViewModel : change.getRemoved()) {
                    remove(removedViewModel);
                }
                for (final GvNodeCardViewModel addedViewModel : change.getAddedSubList()) {
                    add(addedViewModel);
                }
            }
        };

        // The capacity view is built and started before any card view.
        capacityView = new CapacityView(stateTracker, viewModel);
        capacityView.init();
        // initialize and attach the card view models
        for (final GvNodeCardViewModel current : viewModel.cardsProperty()) {
            // Cards present now are added directly. The listener registered next only reports
            // later changes.
            add(current);
        }
        viewModel.cardsProperty().addListener(listener);

        // The attributes are built before the try block, so an IllegalStateException from the
        // local-host lookups leaves init without reaching dispose.
        jini =
                new JiniHandler(
                        jiniProvider,
                        stateTracker,
                        new StateTrackerDispatcherInterceptor(stateTracker.getStateRequester()),
                        generateCompleteServiceAttributes(new ServiceAttributes(),
                                URI.create("constant:10")));
        try {
            // The three stages run in this order. Any exception from them is logged, and this view
            // is disposed.
            jini.preInit();
            jini.init();
            jini.postInit();
        } catch (final Exception e) {
            log.error("Failed to initialize jini", e);
            dispose();
        }

    }

    private void remove(final GvNodeCardViewModel oldViewModel) {
        // Views are looked up by slot number. Only the view built for this view model is disposed
        // and dropped from the map, so a newer card on that slot keeps its view.
        final GvNodeCardView view = cardViews.get(oldViewModel.slotNumberProperty().get());
        if (view != null && view.getViewModel() == oldViewModel) {
            cardViews.remove(oldViewModel.slotNumberProperty().get());
            view.dispose();
        }
    }

    private void add(final GvNodeCardViewModel newViewModel) {

        // If another view model already holds this slot, its view is disposed and dropped first.
        final GvNodeCardView oldView = cardViews.get(newViewModel.slotNumberProperty().get());
        if (oldView != null) {
            remove(oldView.getViewModel());
        }
        final GvNodeCardView newView = new GvNodeCardView(newViewModel, stateTracker);
        // The view is put into the map before its init, so the slot already maps to it while it
        // starts up.
        cardViews.put(newViewModel.slotNumberProperty().get(), newView);
        newView.init();

    }

    /**
     * Fills the passed set in place and returns it. The id and both the long and short ids all use
     * getViewId. Path values join segments with "!@#$", and each segment ends with it.
     */
    private ServiceAttributes generateCompleteServiceAttributes(final ServiceAttributes atts, final URI overallAlarmUri) {

        atts.setId(getViewId());
        atts.addAttribute(new ServiceName("GV Node Manager/" + getAppServerName() + "/"
                + viewModel.nameProperty().get()));
        atts.addAttribute(new ServiceId(ServiceAttributeType.LONG_ID, getViewId()));
        atts.addAttribute(new ServiceId(ServiceAttributeType.SHORT_ID, getViewId()));
        atts.addAttribute(new ServiceType("GVNodeManager"));
        atts.addAttribute(new ServiceStatus("OK"));
        atts.addAttribute(new ServiceAttribute(ServiceAttributeType.LOGICAL_PATH, "Logical sorting!@#$Managers!@#$"
                + "GV Node Manager!@#$"));
        atts.addAttribute(new ServiceAttribute(ServiceAttributeType.NETWORK_PATH, getHostNameAndIPAddress(getAppServerIp())
                + "!@#$" + viewModel.nameProperty().get() + "!@#$"));
        atts.addAttribute(new ServiceAttribute(ServiceAttributeType.COMMENT, "Located at " + getAppServerName() + "/"
                + getAppServerIp() + "/" + viewModel.nameProperty().get()));
        atts.addAttribute(new ServiceInfoAttribute("GV Node Manager", "1.20", "GV Node Manager", "0000"));

        // Both panel classes are listed as UI attributes and again together as the codebase.
        atts.addAttribute(new ServiceUIAttribute(GvNodeManagerPanel.class.getName(), null, false, true));
        atts.addAttribute(new ServiceUIAttribute(GvNodePanel.class.getName(), null, false, true));

        atts.addAttribute(new ServiceCodebase(Arrays.<Class<?>> asList(GvNodeManagerPanel.class, GvNodePanel.class)));

        // init passes the URI "constant:10" here.
        atts.addAttribute(new ServiceAttribute(ServiceAttributeType.OVERALL_ALARM, overallAlarmUri));

        return atts;
    }

    public void dispose() {

        // The cards listener is removed first, so no card view is built after the tracker is gone.
        // Fields are nulled so a second call does nothing.
        viewModel.cardsProperty().removeListener(listener);
        if (stateTracker != null) {
            stateTracker.unregisterAllStateObservers();
            stateTracker = null;
        }
        if (jini != null) {
            // The three termination stages run in the same order as the init stages.
            jini.preTerminate();
            jini.terminate();
            jini.postTerminate();
            jini = null;
        }

    }

    /**
     * Returns the address alone when getHostName equals it, meaning no name was found. Otherwise
     * it returns "name (address)". An unknown host is logged at info level, and the input is
     * returned unchanged.
     */
    private static final String getHostNameAndIPAddress(final String host) {
        try {
            final InetAddress address = InetAddress.getByName(host);

            return address.getHostName().equals(address.getHostAddress()) ? address.getHostAddress() : address
                    .getHostName()
                    + " (" + address.getHostAddress() + ")";
        } catch (final UnknownHostException e) {
            log.info("getHostNameAndIPAddress - IP could not be determined for host: " + host);
            return host;
        }
    }

    /**
     * If the local host cannot be resolved, the exception is rethrown unchecked. getAppServerIp
     * does the same.
     */
    private static String getAppServerName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (final UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String getAppServerIp() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (final UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }

}
