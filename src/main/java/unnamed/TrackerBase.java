/*
 * Base for event trackers. track assembles a map of fixed keys describing an event and passes it,
 * with a fixed string, to the subclass's send. Subclasses supply the tracker name used in the key
 * and may add entries through addExtras before sending.
 */
package unnamed;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

abstract class TrackerBase implements EventTracker {

    private TrackerHost host;

    protected TrackerBase(TrackerHost host) {
        this.host = host;
    }

    private String buildKey(TrackedEvent action, boolean isError) {
        // With tracker name "mpl" and page name "p", the key is KEY_PREFIX followed by ":mpl:p",
        // with "|error" appended for errors.
        String key = TrackingInfo.KEY_PREFIX +":" + getTrackerName() + ":" + action.getPageName();
        if (isError) {
            key += "|error";
        }

        return key;
    }

    /**
     * Does nothing by default; it is called after the standard keys are set, so overrides can add
     * or replace entries.
     */
    protected void addExtras(Map data, TrackedEvent action, String referenceToken, String buyerToken) {}

    abstract void send(String s, Map data);

    protected final TrackerHost getHost() {
        return this.host;
    }

    protected abstract String getTrackerName();

    @Override
    public final void track(TrackedEvent action, boolean isForeground, String errorMessage, String referenceToken, String buyerToken) {
        DefaultLocaleProvider.getInstance();
        String locale = Locale.getDefault().toString();
        Map data = new HashMap();
        // Only a non-empty message counts as an error; a null or empty one does not.
        boolean isError = !StreamUtils.isEmpty((CharSequence) errorMessage);
        data.put("gn", buildKey(action, isError));
        data.put("v31", buildKey(action, isError));

        // buildKey already ends with "|error" for errors, so after the prefix an error event
        // yields ":mpl:p|error:" followed by the event name and another "|error".
        String c25value = this.buildKey(action, isError) + ":" + action.getEventName(this.host.getEnvironment(), isForeground);
        if (isError) {
            c25value = c25value + "|error";
        }

        data.put("c25", c25value);
        data.put("v25", "D=c25");

        data.put("c37", (new StringBuilder()).append(TrackingInfo.NAME).append("::").toString());
        data.put("c50", locale);
        data.put("c35", "out");
        this.addExtras(data, action, referenceToken, buyerToken);
        // Checked against null rather than emptiness, so an empty message is still stored under
        // c29 even though it is not an error.
        if (errorMessage != null) {
            data.put("c29", errorMessage);
        }

        // Each call builds a fresh map, so send can add entries without affecting other events.
        this.send("2.7.1", data);
    }

}
