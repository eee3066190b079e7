/*
 * Launch screen that starts the SDK. For a live app it first compares the installed version code
 * with the server's active version; otherwise it starts after the configured splash delay. A newer
 * version brings up an inline dialog. Its Yes button opens the store URL, and its No button either
 * continues or, for a forced upgrade, exits. scheduleStart posts the PIO.start call. If the
 * activity is paused when that fires, startPending makes onResume schedule it again.
 */
package print.io;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;

import print.io.beans.response.VersionResponse;
import print.io.network.RestClient;

import unnamed.AppUtils;
import unnamed.DebugLog;
import unnamed.DialogUtils;
import unnamed.InformationDialog;
import unnamed.ResultHandler;

public class ActivitySplash extends FragmentActivity {

    private Animation fadeInAnimation;
    private ImageView logoView;
    private ImageView splashImageView;
    private boolean isPaused;
    /**
     * Set when the delayed start fires while paused. onResume then calls scheduleStart again,
     * which repeats the delay and the logo animation.
     */
    private boolean startPending;
    private InformationDialog.Listener dialogCallback;

    private VersionResponse latestVersion;
    /**
     * Stays 0 if the package lookup fails; the server version check runs only for a non-zero code.
     */
    private int currentVersionCode = 0;


    private void scheduleStart() {
        // With the splash screen off, the delay stays 0, so the start is posted at once with no
        // animation.
        int timeout = 0;
        if (PIO.getConfig().isSplashScreenEnabled()) {
            timeout = PIO.getConfig().getSplashScreenTimeout();
            logoView.clearAnimation();
            logoView.startAnimation(fadeInAnimation);
            splashImageView.setVisibility(View.VISIBLE);
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isPaused) {
                    try {
                        PIO.start(ActivitySplash.this);
                        finish();
                    } catch (PIOException e) {
                        e.printStackTrace();
                        Toast.makeText(ActivitySplash.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    startPending = true;
                }
            }
        }, timeout);
    }

    // ------------------------------------------------------------------------
    // Button actions
    // ------------------------------------------------------------------------

    public void onClickNo(View view) {
        // Does nothing until a version answer has been stored. For a forced upgrade, No closes the
        // splash instead of starting.
        if (latestVersion != null) {
            if (!latestVersion.isForceUpgrade()) {
                scheduleStart();
            } else {
                finish();
            }
        }
    }

    public void onClickYes(View view) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PIO.getConfig().getGooglePlayAppUrl()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    // ------------------------------------------------------------------------
    // LIFECYCLE
    // ------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PIO.getConfig().getBugSenseKey() != null) {
            BugSenseHandler.initAndStartSession(this, PIO.getConfig().getBugSenseKey());
        }
        setContentView(R.layout.activity_intro);

        // Every retry dialog gets this listener, so dismissing it closes the splash whatever ok
        // holds.
        dialogCallback = new InformationDialog.Listener() {
            @Override
            public void onResult(boolean ok) {
                finish();
            }
        };

        logoView = (ImageView) findViewById(R.id.imageview_splash_screen_logo);
        splashImageView = (ImageView) findViewById(R.id.imageview_splash_screen);
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeInAnimation.reset();

        if (PIO.getConfig().isLiveApplication()) {
            try {
                currentVersionCode = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
            if (currentVersionCode != 0) {
                AppUtils.startThread(RestClient.getActiveVersion(this, new ResultHandler<VersionResponse>() {
                    @Override
                    public void onResult(final boolean success, final boolean cached, final int code, final VersionResponse result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (success) {
                                    // "cached" means the payload was parsed (see RestClient), so
                                    // every fresh answer is compared; a success without a
                                    // payload shows the retry dialog.
                                    if (cached) {
                                        latestVersion = result;
                                        // An upgrade is offered only when the installed code is
                                        // lower than the server's. For example, installed 12
                                        // against server 13 shows the dialog, while installed 13
                                        // goes straight to scheduleStart.
                                        if (currentVersionCode < latestVersion.getNumberOfVersion()) {
                                            String upgradeMessage;
                                            TextView updateVersionText = (TextView) findViewById(R.id.textview_upgrade_to);
                                            if (latestVersion.isForceUpgrade()) {
                                               upgradeMessage = getString(R.string.upgrade_to_force_upgrade, latestVersion.getVersion());
                                            } else {
                                                upgradeMessage = getString(R.string.upgrade_to, latestVersion.getVersion());
                                            }
                                            updateVersionText.setText(upgradeMessage);
                                            Button buttonNo = (Button) findViewById(R.id.button_no);
                                            // A forced upgrade labels the No button "exit",
                                            // matching onClickNo, which finishes in that case.
                                            buttonNo.setText(latestVersion.isForceUpgrade() ? getString(R.string.exit) : getString(R.string.later));
                                            findViewById(R.id.layout_dialog).setVisibility(View.VISIBLE);
                                        } else {
                                            scheduleStart();
                                        }
                                    } else {
                                        DialogUtils.showRetryDialog(ActivitySplash.this).setListener(dialogCallback);
                                    }
                                } else {
                                    DialogUtils.showRetryDialog(ActivitySplash.this).setListener(dialogCallback);
                                    DebugLog.debug("Internet connection error: " + ActivitySplash.class.getSimpleName());
                                }
                            }
                        });
                    }
                }));
            }
        } else {
            scheduleStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        if (startPending) {
            scheduleStart();
        }
    }

}
