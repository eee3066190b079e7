package unnamed;

import android.hardware.Camera;

import java.util.Iterator;
import java.util.List;

public final class CameraPreviewSizeLogger {
  /**
   * Keeps the text for the last non-null list; a null list leaves the previous value in place.
   */
  private static String supportedSizesLog = null;
  
  public static void logSupportedPreviewSizes(List paramList)
  {
    if (paramList != null)
    {
      supportedSizesLog = "[";
      Iterator localIterator = paramList.iterator();
      while (localIterator.hasNext())
      {
        Camera.Size localSize = (Camera.Size)localIterator.next();
        // Elements must be Camera.Size. Sizes 640x480 and 320x240 give "[[640, 480], [320, 240],
        // ]".
        supportedSizesLog = supportedSizesLog + "[" + localSize.width + ", " + localSize.height + "], ";
      }
      supportedSizesLog = (supportedSizesLog + "]");
    }
    // The message is built but never written anywhere
    StringBuilder localStringBuilder = new StringBuilder("- supported preview sizes: ").append(supportedSizesLog);
  }
}
