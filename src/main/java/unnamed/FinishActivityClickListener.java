package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishActivityClickListener
  implements DialogInterface.OnClickListener
{
  private Activity activity;
  private int dialogId;
  
  FinishActivityClickListener(Activity paramActivity, int paramInt)
  {
    this.activity = paramActivity;
    this.dialogId = paramInt;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Every button first removes the managed dialog with this id, then finishes the activity.
    this.activity.removeDialog(this.dialogId);
    this.activity.finish();
  }
}
