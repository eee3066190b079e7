package unnamed;

import com.paypal.android.sdk.payments.PayPalProfileSharingActivity;

import java.util.TimerTask;

/**
 * Timer task that notifies the profile sharing activity when it fires.
 */
final class ProfileSharingTimerTask extends TimerTask {
  
  private ProfileSharingHost owner;
  
  ProfileSharingTimerTask(ProfileSharingHost owner) { this.owner = owner; }

  @Override
  public final void run() {
    // This runs on the Timer's background thread and reads owner.activity at the moment the task
    // fires.
    PayPalProfileSharingActivity.c(owner.activity);
  }
  
}
