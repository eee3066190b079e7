package print.io.superactivities;

import android.app.Activity;
import android.os.Bundle;

import print.io.PIO;

/**
 * Base of the SDK's plain (non side menu) activities.
 */
public class SuperActivity extends Activity {

	/**
	 * Subclasses call super.onCreate first, so the config is in place before their own code runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A process restarted on this screen gets the saved config back before anything reads it.
		PIO.ensureConfig(this);
		super.onCreate(savedInstanceState);
	}
}
