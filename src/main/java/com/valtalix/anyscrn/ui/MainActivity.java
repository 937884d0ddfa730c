/*
 * Entry screen: records the display size in portrait terms, sends a user who has not seen help to
 * the help pages, and otherwise wires the four menu buttons and asks for an app update. The static
 * fields live here so other screens can read and change them without holding this activity.
 */
package com.valtalix.anyscrn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;

import com.valtalix.anyscrn.App;
import com.valtalix.anyscrn.R;
import com.valtalix.anyscrn.utils.Constant;
import com.valtalix.anyscrn.utils.UpdateApp;

import org.webrtc.VideoTrack;

/**
 * Launcher. A first run (help not yet seen) goes to the help pages, which come back here when
 * done. Keeps the screen sizes and the capture permission result that the share flow reads.
 */
public class MainActivity extends AppCompatActivity {
    // Size of the shared video; ScreenService swaps them on rotation.
    public static int videoWidth, videoHeight;
    // The display's real size in portrait.
    public static int PORTRAIT_WIDTH, PORTRAIT_HEIGHT;
    public static int mMediaProjectionPermissionResultCode;
    public static Intent mMediaProjectionPermissionResultData;
    /**
     * LiveData lets screens observe the current local video track; it holds null until something
     * posts a track.
     */
    public static MutableLiveData<VideoTrack> localVideo = new MutableLiveData<>();

    UpdateApp updateApp;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include the system bars, so the size is the whole physical display.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // Min and max make the values portrait whatever the current orientation, e.g. 2400x1080 in
        // landscape gives PORTRAIT_WIDTH 1080 and PORTRAIT_HEIGHT 2400.
        PORTRAIT_WIDTH = Math.min(metrics.widthPixels, metrics.heightPixels);
        PORTRAIT_HEIGHT = Math.max(metrics.widthPixels, metrics.heightPixels);
        // Each launch resets the video size to the portrait size.
        videoWidth = PORTRAIT_WIDTH;
        videoHeight = PORTRAIT_HEIGHT;

        // A missing key reads false, so a fresh install sees help first; finish() and return skip
        // the layout, and the redirect carries showDone.
        if (!App.sharedPreferences.getBoolean(Constant.HELP, false)) {
            startActivity(new Intent(this, HelpActivity.class).putExtra("showDone", true));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        findViewById(R.id.share).setOnClickListener(v -> startActivity(new Intent(this, ActivityShareScreen.class)));
        findViewById(R.id.receive).setOnClickListener(v -> startActivity(new Intent(this, ActivityReceiveScreen.class)));
        findViewById(R.id.settings).setOnClickListener(v -> startActivity(new Intent(this, SettingActivity.class)));
        findViewById(R.id.help).setOnClickListener(v -> startActivity(new Intent(this, HelpActivity.class)));

        // Kept as a field because onActivityResult forwards results to it.
        updateApp = new UpdateApp(this);
        updateApp.requestUpdate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null when the help redirect returned before the update helper was created.
        if (updateApp != null) {
            updateApp.onActivityResult(requestCode, resultCode, data);
        }
    }
}
