/*
 * Plays a help video from the URL in the VIDEO_URL extra, and when playback ends it returns
 * RESULT_OK and closes with a fade.
 */
package print.io;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import print.io.superactivities.SuperActivity;

import unnamed.Analytics;

public class ActivityAnimatedHelp extends SuperActivity {
    private VideoView videoView;

    @Override
    protected void onResume() {
        super.onResume();

        Analytics.getInstance(this).trackScreen("Animated Help");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animated_help);

        videoView = (VideoView) findViewById(R.id.animated_help);
        videoView.setBackgroundColor(Color.TRANSPARENT);

        Intent intent = getIntent();
        // Without an intent, nothing is loaded or played.
        if (intent != null) {
            String videoUrl = intent.getStringExtra("VIDEO_URL");
            videoView.setVideoURI(Uri.parse(videoUrl));
            videoView.requestFocus();
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // RESULT_OK is set only here, so the caller receives it only when the video
                    // plays to its end.
                    setResult(Activity.RESULT_OK);
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            });
            videoView.start();
        }
    }
}
