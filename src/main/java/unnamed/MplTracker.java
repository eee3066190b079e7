/*
 * Tracker named "mpl" that adds session and build details to the data TrackerBase builds and sends
 * the result through the host's dispatcher.
 */
package unnamed;

import com.paypal.android.sdk.bB;
import com.paypal.android.sdk.payments.PayPalService;

import java.util.Map;

final class MplTracker extends TrackerBase{

    public MplTracker(PayPalService service) {
        super(new TrackerHost(service));
    }

    @Override
    protected final String getTrackerName() {
        return "mpl";
    }

    @Override
    protected final void send(String eventActionReference, Map data) {
        // When b() on the host state's tracking object is false, that object is replaced. The
        // event reference, session id, name with version, and build are then added under fixed
        // keys. Otherwise the data is sent as TrackerBase built it.
        if (!getHost().getState().tracking.b()) {
            getHost().getState().tracking = new bB();
            data.put("v49", eventActionReference);
            data.put("v51", SdkHolder.getInstance().getSession().getId());
            data.put("v52", new StringBuilder().append(TrackingInfo.NAME).append(" ").append(TrackingInfo.VERSION).toString());
            data.put("v53", TrackingInfo.BUILD);
        }

        // Runs on every call, after the optional replacement above, so it uses the new tracking
        // object when one was just created.
        getHost().getDispatcher().dispatch(new StreamUtils(getHost().getState().tracking.a(), data, TrackingInfo.CHANNEL, TrackingInfo.KEY_PREFIX, true), null);
    }

}
