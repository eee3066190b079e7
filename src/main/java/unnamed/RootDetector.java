package unnamed;

import android.os.Build;

import java.io.File;
import java.io.IOException;

public final class RootDetector {
	private static StringStore strings = new StringStore();

	/** the rooted phone has either the test key tag or a super user file placed to their path */
	public static boolean isRooted() throws IOException {
		// Each later check runs only if the earlier ones found nothing, and any one signal makes
		// the result true.
		boolean hasTestKeys = Build.TAGS != null && Build.TAGS.contains("test-keys");
		// File paths are looked up by key in the StringStore.
		boolean hasSuFile = !hasTestKeys && new File(strings.get("suFileName")).exists();
		boolean hasSuperUserApk = !hasTestKeys && !hasSuFile && new File(strings.get("superUserApk")).exists();
		return hasTestKeys || hasSuFile || hasSuperUserApk;
	}
}
