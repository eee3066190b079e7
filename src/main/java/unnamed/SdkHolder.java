/*
 * Lazily created, process-wide holder of a Context and an SdkSession; getInstance uses
 * double-checked locking on the volatile INSTANCE so that only one holder is ever built. Both
 * getters return null until init has run.
 */
package unnamed;

import android.content.Context;

public class SdkHolder {

    private Context context;
    private SdkSession session;
    private static volatile SdkHolder INSTANCE;

    private SdkHolder() {

    }

    public static SdkHolder getInstance() {
        if (INSTANCE == null) {
            synchronized (SdkHolder.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SdkHolder();
                }
            }
        }
        return INSTANCE;
    }

    public final void init(Context context, String appName) {
        this.context = context;
        this.session = new SdkSession(context, appName);
    }

    public final Context getContext() {
        return context;
    }

    public final SdkSession getSession() {
        return session;
    }
}
