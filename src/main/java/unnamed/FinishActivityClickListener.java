/*
 * Dialog button handler: whichever button is pressed, it removes the managed dialog with the
 * stored id, then finishes the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishActivityClickListener
  implements DialogInterface.OnClickListener
{
  private Activity activity;
  private int dialogId;
  
  FinishActivityClickListener(Activity activity, int dialogId)
  {
    this.activity = activity;
    this.dialogId = dialogId;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.removeDialog(this.dialogId);
    this.activity.finish();
  }
}
