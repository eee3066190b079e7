package print.io;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import unnamed.Logger;
import unnamed.StringUtils;

/**
 * Entry point for the host app: it hands the SDK its configuration and starts the SDK.
 */
public class PIO {

	private static final Logger LOG = new Logger(PIO.class);

	/** File in the app's private storage holding the config of the last start. */
	private static final String CONFIG_FILE = "pio_config";

	/**
	 * Static, so it is lost when the process dies; ensureConfig reads the saved copy back.
	 */
	private static PIOConfig config;

	/**
	 * Sets the configuration the SDK runs with; call it before {@link #start(Activity)}.
	 */
	public static void setConfig(PIOConfig config) {
		PIO.config = config;
	}

	/**
	 * @return the host's config, or a default one while the host has set none
	 */
	public static PIOConfig getConfig() {
		// Once the default is created and kept, ensureConfig sees a non-null config and no longer
		// reads the saved file.
		if (config == null)
			config = new PIOConfig();
		return config;
	}

	/**
	 * Android may restart the process on an SDK screen without the host app running first; the
	 * config saved by the last start is then read back.
	 */
	public static PIOConfig ensureConfig(Context context) {
		if (config == null) {
			try {
				// With no saved file this throws, which the catch below turns into the defaults.
				ObjectInputStream in = new ObjectInputStream(context.openFileInput(CONFIG_FILE));
				try {
					config = (PIOConfig) in.readObject();
				} finally {
					in.close();
				}
			} catch (Exception e) {
				// No saved config (or an unreadable one): the defaults are used.
				LOG.debug("No saved config: " + e);
			}
		}
		return getConfig();
	}

	/**
	 * Checks the config and opens the first screen: the cart when the host asks to jump to it
	 * (jump-to-screen 1), the host's product when it set one, otherwise the product catalogue.
	 */
	public static void start(Activity activity) throws PIOException {
		PIOConfig config = getConfig();
		// Both checks run before saving, so a config without an API URL or recipe id is never
		// written.
		if (StringUtils.isEmpty(config.getApiUrl()))
			throw new PIOException("API URL not set. Set it using config.setApiUrl() before starting the SDK.");
		if (StringUtils.isEmpty(config.getRecipeID()))
			throw new PIOException("Recipe ID not set. Set it using config.setRecipeID() before starting the SDK.");
		// Saved on every start, replacing the config of the previous start.
		saveConfig(activity, config);

		// Jump-to-screen 1 takes precedence over a product id set by the host. -1 means the host
		// set no product.
		if (config.getJumpToScreen() == 1) {
			activity.startActivity(new Intent(activity, ActivityShoppingCart.class));
		} else if (config.getProductIdFromApp() != -1) {
			PIOActivity.launch(activity);
		} else {
			activity.startActivity(new Intent(activity, ActivityFeaturedProducts.class));
		}
	}

	private static void saveConfig(Context context, PIOConfig config) {
		try {
			// MODE_PRIVATE replaces any earlier file, which only this app can read.
			ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(CONFIG_FILE, Context.MODE_PRIVATE));
			try {
				out.writeObject(config);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// e.g. a photo source that is not serializable: nothing is kept, so a restarted
			// process falls back to the defaults.
			context.deleteFile(CONFIG_FILE);
			LOG.warn("Config not saved: " + e);
		}
	}
}
