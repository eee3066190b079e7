/*
 * Formats a list of Camera.Size values into bracketed text kept in a static field. For example,
 * sizes 640x480 and 320x240 give "[[640, 480], [320, 240], ]". A null list leaves the text from
 * the previous call, or null.
 */
package unnamed;

import android.hardware.Camera;

import java.util.Iterator;
import java.util.List;

public final class CameraPreviewSizeLogger {
  private static String supportedSizesLog = null;
  
  public static void logSupportedPreviewSizes(List sizes)
  {
    if (sizes != null)
    {
      supportedSizesLog = "[";
      Iterator iterator = sizes.iterator();
      while (iterator.hasNext())
      {
        Camera.Size size = (Camera.Size)iterator.next();
        supportedSizesLog = supportedSizesLog + "[" + size.width + ", " + size.height + "], ";
      }
      supportedSizesLog = (supportedSizesLog + "]");
    }
    // The message is built but never written anywhere
    StringBuilder message = new StringBuilder("- supported preview sizes: ").append(supportedSizesLog);
  }
}
