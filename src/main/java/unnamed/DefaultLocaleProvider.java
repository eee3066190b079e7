/*
 * Singleton LocaleProvider that reports the JVM default Locale and its country, and returns the
 * app name it is given unchanged.
 */
package unnamed;

import com.paypal.android.sdk.k;

import java.util.Locale;

public final class DefaultLocaleProvider implements LocaleProvider {

    private static volatile DefaultLocaleProvider instance;

    private DefaultLocaleProvider() {
    }

    /**
     * Double-checked locking: the volatile field ensures other threads see a fully built instance
     * once it is set.
     */
    public static DefaultLocaleProvider getInstance() {
        if (instance == null) {
            synchronized (DefaultLocaleProvider.class) {
                if (instance == null) {
                    instance = new DefaultLocaleProvider();
                }
            }
        }
        return instance;
    }

    @Override
    public final String getAppName(String appName) {
        return appName;
    }

    @Override
    public final Locale getLocale() {
        return Locale.getDefault();
    }

    /**
     * Reads Locale.getDefault() on each call, so a changed default shows up at once.
     * getDefaultCountry returns the same value.
     */
    @Override
    public final k getCountry() {
        return new k(Locale.getDefault().getCountry());
    }

    @Override
    public final k getDefaultCountry() {
        return getCountry();
    }
}
