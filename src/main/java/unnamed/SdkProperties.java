/*
 * Reads typed settings from one static Properties set that is loaded from the raw pio_sdk
 * resource. ensureLoaded loads it only while it is empty, and load clears it and reads it again.
 * Each getter falls back to a default, 0 unless one is given, when a key is missing, has a null
 * value or can't be parsed, and it logs an error when the key is missing or can't be parsed.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.util.Properties;

import print.io.R;

public class SdkProperties {

    private static final Logger LOG = new Logger(SdkProperties.class);

    /**
     * Shared by all callers and empty until load runs, so any getter called before then logs an
     * error and returns its default.
     */
    private static final Properties properties = new Properties();

    public static int getInt(final String name) {
        return getInt(name, 0);
    }

    public static int getInt(final String name, final int defaultValue) {
        if (!properties.containsKey(name)) {
            LOG.error("Property \"" + name + "\" is not defined.");
            return defaultValue;
        }

        var value = properties.getProperty(name);
        if (value == null) {
            return defaultValue;
        }

        try {
            // Integer.valueOf takes only plain decimal text; for example "12" gives 12, while "
            // 12" or "1.5" falls back to the default.
            return Integer.valueOf(value);
        } catch (Exception e) {
            LOG.error("Property \"" + name + "\" is not type of int.");
            return defaultValue;
        }
    }

    public static long getLong(final String name) {
        return getLong(name, 0L);
    }

    public static long getLong(final String name, final long defaultValue) {
        if (!properties.containsKey(name)) {
            LOG.error("Property \"" + name + "\" is not defined.");
            return defaultValue;
        }

        var value = properties.getProperty(name);
        if (value == null) {
            return defaultValue;

        }

        try {
            return Long.valueOf(value);
        } catch (Exception e) {
            LOG.error("Property \"" + name + "\" is not type of long.");
            return defaultValue;
        }
    }

    public static void ensureLoaded(final Context context) {
        if (properties.isEmpty()) {
            try {
                load(context);
            } catch (IOException e) {
                LOG.error("Failed to reload PIO SDK properties.");
            }
        }
    }

    public static void load(final Context context) throws IOException {
        // Clearing first means a failed read leaves only the keys read before the error, and
        // ensureLoaded retries only if none were read.
        properties.clear();
        properties.load(context.getResources().openRawResource(R.raw.pio_sdk));
        LOG.debug("Properties loaded.");
    }
}
