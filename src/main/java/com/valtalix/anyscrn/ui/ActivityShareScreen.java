/*
 * Runs the sender side of a screen-sharing session. On creation it checks the network, the
 * RECORD_AUDIO permission and, on API 23+, the overlay permission, then asks the system for
 * screen-capture consent. Once consent is granted, it stores the projection result in
 * MainActivity's static fields, fetches a numeric session key from the server, shows that key, and
 * starts ScreenService. Session changes arrive as "STOP", "DISCONNECTED" and "Connected"
 * broadcasts, and LiveData observers keep the key, the audio switch and the record button in step.
 * Leaving the screen requires a confirmation dialog, and onDestroy cleans up differently depending
 * on whether a viewer had connected.
 */
package com.valtalix.anyscrn.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.valtalix.anyscrn.AdsHelper;
import com.valtalix.anyscrn.App;
import com.valtalix.anyscrn.R;
import com.valtalix.anyscrn.databinding.ActivityShareScreen1Binding;
import com.valtalix.anyscrn.interfaces.OnUniqueID;
import com.valtalix.anyscrn.server.ApiCalls;
import com.valtalix.anyscrn.server.RetrofitClientInstance;
import com.valtalix.anyscrn.server.receiver.SignalingReceiver;
import com.valtalix.anyscrn.server.service.RecordService;
import com.valtalix.anyscrn.server.service.ScreenService;
import com.valtalix.anyscrn.utils.AppUtil;
import com.valtalix.anyscrn.utils.ConnectivityAndInternetAccess;
import com.valtalix.anyscrn.utils.Constant;
import com.valtalix.anyscrn.utils.LiveDataUtil;
import com.valtalix.anyscrn.utils.RecordVideo;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements RecordVideo.OnRecordFinishCallback so the recorder can report a saved or empty
 * recording. The result is posted to the UI thread before any view is touched.
 */
public class ActivityShareScreen extends AppCompatActivity
        implements
        RecordVideo.OnRecordFinishCallback {
    private ActivityShareScreen1Binding binding;

    /**
     * Session key that is shown, copied and shared. It comes from the INTENT_CODE extra and is
     * replaced by the server-issued id once capture consent is granted; it stays null if neither
     * has happened.
     */
    private String uniqueId;
    /**
     * Both arrays hold only RECORD_AUDIO, so the AppUtil.isR() choice in the permission helpers
     * yields the same list either way.
     */
    private String[] permissions = {Manifest.permission.RECORD_AUDIO};
    private String[] permissionsR = {Manifest.permission.RECORD_AUDIO};

    /**
     * Request code for the capture-consent dialog; 34 is used separately for the overlay settings
     * screen.
     */
    private final int CAPTURE_PERMISSION_REQUEST_CODE = 21;
    /**
     * Static so that components outside this activity can post a session key; addObserver shows
     * posted values only while this device is the sender.
     */
    public static MutableLiveData<String> send_code_liv = new MutableLiveData<>();
    /**
     * Local mirror of the recorder state. The LiveData observers set it, and record() flips it
     * right after sending its command.
     */
    private boolean recording;

    /**
     * manager and reviewInfo are filled by loadRateDialog and read by showRateDialog. inFG is true
     * between onResume and onPause.
     */
    ReviewManager manager;
    ReviewInfo reviewInfo;
    boolean inFG;

    TextView tvNavAds;

    /**
     * Fetches review info asynchronously during setup. If the request fails, reviewInfo stays null
     * and showRateDialog does nothing.
     */
    public void loadRateDialog() {
        manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                reviewInfo = task.getResult();
            }
        });
    }

    public void showRateDialog() {
        // The review flow launches only if review info has loaded and the activity is in the
        // foreground; otherwise the prompt is skipped without notice.
        if (inFG && reviewInfo != null) {
            Task<Void> flow = manager.launchReviewFlow(ActivityShareScreen.this, reviewInfo);
            flow.addOnCompleteListener(task -> {
                // The flow has finished. The API does not indicate whether the user
                // reviewed or not, or even whether the review dialog was shown. Thus, no
                // matter the result, we continue our app flow.
                Log.e("flow", "finished");
            });
        }
    }

    /**
     * Non-null only between a successful load and the moment the ad is shown. It is loaded once in
     * onCreate and shown when the user confirms ending the session.
     */
    private InterstitialAd mInterstitialAd;

    void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit id comes from the interstitial_stop string resource. Loading is
        // asynchronous, so mInterstitialAd is set only inside the callback.
        InterstitialAd.load(this, getString(R.string.interstitial_stop), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                mInterstitialAd = interstitialAd;
                Log.i(TAG, "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error
                Log.i(TAG, loadAdError.getMessage());
                mInterstitialAd = null;
            }
        });
    }

    void showInterstitialAd() {
        // With no loaded ad, nothing is shown and the session still ends, because the confirm
        // handler calls finish() right after this.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(ActivityShareScreen.this);

            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d("TAG", "The ad was dismissed.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    Log.d("TAG", "The ad failed to show.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    mInterstitialAd = null;
                    Log.d("TAG", "The ad was shown.");
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }
            });

        } else {
            Log.d(TAG, "The interstitial ad wasn't ready yet.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets content draw behind the status bar. On Lollipop and later, the translucent flag is
        // cleared and the bar is made transparent so the layout shows through.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        binding = ActivityShareScreen1Binding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        tvNavAds = findViewById(R.id.tv_navads);
        // The native ad is placed into fl_adplaceholder. The tv_navads text is hidden only in
        // onAdLoaded, so it stays visible until an ad actually loads.
        AdsHelper.loadNativeAd(this, this, (FrameLayout) findViewById(R.id.fl_adplaceholder), false, (NativeAdView) LayoutInflater.from(this).inflate(R.layout.native_small_ads1, null, false), new AdsHelper.NativeAdCallback() {
            @Override
            public void onAdLoaded() {
                tvNavAds.setVisibility(View.GONE);
            }
        });

        // The order matters here. initialization reads the intent key and registers the receiver
        // and observers before send() starts the permission and capture flow, whose results come
        // back in onRequestPermissionsResult and onActivityResult.
        loadInterstitialAd();
        initialization();
        send();
    }

    private void initialization() {
        // copyCode needs this clipboard reference; it is null-checked there.
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The audio switch starts from the stored Constant.AUDIO preference and defaults to off
        // when nothing is stored.
        binding.audioSwitch.setChecked(App.sharedPreferences.getBoolean(Constant.AUDIO, false));
        binding.shareCodeBtn.setSelected(true);
        binding.shareLinkBtn.setSelected(true);
        // The receiver handles the session lifecycle actions. On API 33+ it is registered with the
        // not-exported flag, so only broadcasts from this app reach it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("STOP");
        intentFilter.addAction("DISCONNECTED");
        intentFilter.addAction("Connected");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }

        // loading rate dialog
        loadRateDialog();
        // initIntentData must run before initViews so that the code view starts with the key from
        // the intent.
        initIntentData();
        initViews();
        observeLiveData();
        listeners();
        addObserver();
    }

    /**
     * Builds a share link that carries the session key and the package name as query parameters.
     * The '=' of the inner key parameter is written as %3D so that it stays inside the nested link
     * value.
     */
    public void shareLink(View view) {
        String link = "https://sharelink.example/?link=https://sharehost.example/content?key%3D" + uniqueId + "&apn=" +
                getPackageName();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
        startActivity(Intent.createChooser(sendIntent, "Share Session Key"));
    }

    private void addObserver() {
        send_code_liv.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // The code view follows this LiveData only while SignalingReceiver.isSender is
                // true.
                if (SignalingReceiver.isSender) {
                    binding.code.setText(s);
                }
            }
        });
        // Keeps the audio switch in sync with audio state reported through
        // SignalingReceiver.audioEvents, again only for the sender.
        SignalingReceiver.audioEvents.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (SignalingReceiver.isSender) {
                    binding.audioSwitch.setChecked(aBoolean);
                }
            }
        });
        // This is the same LiveData that observeLiveData observes. Both observers update the flag
        // and the button text.
        LiveDataUtil.getInstance().getMutableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isRecording) {
                recording = isRecording;
                binding.recordButton.setText(!recording ? "Start Recording" : "Stop Recording");
            }
        });
    }

    private void listeners() {
        // A tap only broadcasts AUDIO_SWITCH. The switch's checked state is also set from
        // SignalingReceiver.audioEvents in addObserver.
        binding.audioSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("here", "hello");
                sendBroadcast(new Intent("AUDIO_SWITCH"));
            }
        });
    }

    private void observeLiveData() {
        // Unlike the observer in addObserver, this one also re-enables the record button, which
        // record() disables while a stop is pending.
        LiveDataUtil.getInstance().getMutableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isRecording) {
                recording = isRecording;
                binding.recordButton.setText(!recording ? "Start Recording" : "Stop Recording");
                binding.recordButton.setEnabled(true);
            }
        });
    }

    private void initViews() {
        binding.code.setText(uniqueId);
    }

    /**
     * Leaves uniqueId unchanged (null at this point) when the launching intent has no INTENT_CODE
     * extra.
     */
    private void initIntentData() {
        if (getIntent().hasExtra(Constant.INTENT_CODE)) {
            uniqueId = getIntent().getStringExtra(Constant.INTENT_CODE);
        }
    }

    /**
     * With no network, this shows a toast and stops. A missing audio permission triggers a request
     * with code 1, which re-enters here through onRequestPermissionsResult. On API 23+, a missing
     * overlay permission opens system settings with code 34, which re-enters through
     * onActivityResult. Otherwise the device is marked as sender and capture consent is requested.
     */
    public void send() {
        boolean connected = ConnectivityAndInternetAccess.isConnected(this);
        Log.e("here", "hello");
        if (connected) {
            //send stream
            if (hasStreamPermissions()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(this)) {
                        // isSender is set before capture starts, so the observers in addObserver
                        // begin reflecting sender state.
                        SignalingReceiver.isSender = true;
                        startScreenCapture();
                    } else {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getApplicationContext().getPackageName()));
                        startActivityForResult(intent, 34);
                    }
                } else {
                    SignalingReceiver.isSender = true;
                    startScreenCapture();
                }
            } else {
                requestStreamPermissions(1);
            }
        } else {
            Toast.makeText(this, "Internet is not connected!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-checks the permission instead of reading grantResults. A denial leaves the screen
        // idle and does not start capture.
        if (requestCode == 1 && hasStreamPermissions()) {
            send();
        }
    }

    private void requestStreamPermissions(int requestCode) {
        // The rationale text is what EasyPermissions shows when the system asks for an
        // explanation.
        EasyPermissions.requestPermissions(
                ActivityShareScreen.this,
                "Please give permission to use audio",
                requestCode,
                AppUtil.isR() ? permissionsR : permissions);
    }

    private boolean hasStreamPermissions() {
        return EasyPermissions.hasPermissions(
                ActivityShareScreen.this,
                AppUtil.isR() ? permissionsR : permissions);
    }

    @Override
    public void onRecordingFinished(String videoPath) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                binding.recordButton.setEnabled(true);
                // A null or empty path means the recorder produced no file.
                if (TextUtils.isEmpty(videoPath)) {
                    Toast.makeText(ActivityShareScreen.this, "No frames found to record!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ActivityShareScreen.this, "Recording saved!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void startScreenCapture() {
        MediaProjectionManager mediaProjectionManager =
                (MediaProjectionManager) getApplication().getSystemService(
                        Context.MEDIA_PROJECTION_SERVICE);
        // The result arrives in onActivityResult under CAPTURE_PERMISSION_REQUEST_CODE. If the
        // user cancels, resultCode is not RESULT_OK and no session starts.
        startActivityForResult(
                mediaProjectionManager.createScreenCaptureIntent(), CAPTURE_PERMISSION_REQUEST_CODE);
    }

    /**
     * Copies the current key as plain text, using the label "label". Nothing happens if the
     * clipboard service was unavailable.
     */
    public void copyCode(View view) {
        ClipData clip;
        clip = ClipData.newPlainText("label", uniqueId);

        if (clipboard != null) {
            if (clip != null) {
                clipboard.setPrimaryClip(clip);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only granted consent continues. The result code and Intent are kept in MainActivity's
        // static fields so they can be used outside this activity.
        if (requestCode == CAPTURE_PERMISSION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            MainActivity.mMediaProjectionPermissionResultCode = resultCode;
            MainActivity.mMediaProjectionPermissionResultData = data;

            //Init streaming stuff
            getUniqueId(new OnUniqueID() {
                @Override
                public void uniqueId(String id) {
                    if (!TextUtils.isEmpty(id)) {
                        // The server id becomes both this screen's key and SignalingReceiver's
                        // static key. The UI then switches to the waiting and sharing views and
                        // hides the record button.
                        uniqueId = SignalingReceiver.uniqueId = id;
                        binding.code.setText(uniqueId);
                        binding.waitLayout.setVisibility(View.VISIBLE);
                        binding.sharingView.setVisibility(View.VISIBLE);
                        binding.recordButton.setVisibility(View.GONE);
                        invalidateOptionsMenu();
                        // On API 26+ the service is started as a foreground service. Start
                        // failures are caught and only printed, so the UI stays in the sharing
                        // state even if the service did not start.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            try {
                                getApplication().startForegroundService(new Intent(getApplication(), ScreenService.class));
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                getApplication().startService(new Intent(getApplication(), ScreenService.class));
                            } catch (SecurityException | IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // An empty or null id covers failed calls, bodiless error responses and
                        // unparseable JSON from getUniqueId.
                        Toast.makeText(ActivityShareScreen.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (requestCode == 34) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
                send();
            }
        }
    }

    /**
     * Expects a JSON body with a numeric "IDENTIFIER"; {"IDENTIFIER": 4821} yields "4821".
     * Malformed JSON is reported to Crashlytics and the listener gets null, as for a failed call.
     */
    private void getUniqueId(OnUniqueID listener) {
        // The Retrofit call runs asynchronously through enqueue. Both callbacks hop to the UI
        // thread because the listener updates views.
        ApiCalls service = RetrofitClientInstance.getRetrofitInstance().create(ApiCalls.class);
        Call<String> objectCall = service.getUniqueIndicator();
        Log.e("url", objectCall.request().url().toString());
        objectCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String string = response.body();
                        // Error responses carry no body
                        if (string == null) {
                            listener.uniqueId(null);
                            return;
                        }
                        try {
                            Log.e("value", string);
                            JSONObject jsonObject = new JSONObject(string);
                            // A body without an IDENTIFIER key throws JSONException and takes the
                            // catch path.
                            long id = jsonObject.getLong("IDENTIFIER");
                            listener.uniqueId(String.valueOf(id));
                        } catch (JSONException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                            listener.uniqueId(null);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Network errors and conversion failures land here. The listener gets
                        // null, just as it does for a bad body.
                        Log.e("error", t.getMessage() + "A");
                        listener.uniqueId(null);
                    }
                });
            }
        });
    }

    /**
     * back and stop both go through onBackPressed, so every exit from this screen asks for
     * confirmation.
     */
    public void back(View view) {
        stop(view);
    }

    public void stop(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Confirming broadcasts STOP, tries to show the interstitial ad, and finishes the
        // activity. Choosing No only dismisses the dialog and leaves the session running.
        new AlertDialog.Builder(this)
                .setMessage("Do you want to end this session?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendBroadcast(new Intent("STOP"));
                        showInterstitialAd();
                        finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Re-applies full screen whenever the window regains focus, for example after a dialog
            // or the share chooser closes.
            Constant.setFullScreen(getWindow());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        inFG = true;
        Constant.setFullScreen(getWindow());
    }

    @Override
    protected void onPause() {
        super.onPause();
        inFG = false;
    }

    /**
     * Shares the key as a sentence that names the app. It uses the same chooser title as
     * shareLink.
     */
    public void shareCode(View view) {
        String passCode = "Enter this session key " + uniqueId + " in " + getString(R.string.app_name) + " to access my mobile screen.";
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, passCode);
        startActivity(Intent.createChooser(sendIntent, "Share Session Key"));
    }

    /**
     * Picks STOP or START from the current flag and then flips the flag locally. For example, with
     * recording false it sends START, keeps the button enabled, shows "Stop Recording", and sets
     * recording to true. When stopping, the button is disabled until observeLiveData or
     * onRecordingFinished re-enables it.
     */
    public void record(View view) {
        Intent intent = new Intent(this, RecordService.class);
        intent.setAction(recording ? "STOP" : "START");
        binding.recordButton.setEnabled(!recording);
        binding.recordButton.setText(recording ? "Start Recording" : "Stop Recording");
        // The capture dimensions come from MainActivity's static fields.
        intent.putExtra("width", MainActivity.videoWidth);
        intent.putExtra("height", MainActivity.videoHeight);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        recording = !recording;
    }

    /**
     * Releases the shared EGL context and, only if that context was still present, disposes
     * SignalingReceiver's texture helper. Nulling both fields makes a second call do nothing.
     */
    private void releaseResources() {
        if (App.rootEglBase != null) {
            App.rootEglBase.release();
            App.rootEglBase = null;

            if (SignalingReceiver.surfaceTextureHelper != null) {
                SignalingReceiver.surfaceTextureHelper.dispose();
                SignalingReceiver.surfaceTextureHelper = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        // With no viewer connected, the capture service is stopped and the shared video resources
        // are freed here. With a viewer connected, STOP is broadcast and any recording is stopped
        // instead.
        if (!isConnected) {
            if (Constant.isMyServiceRunning(this, ScreenService.class)) {
                stopService(new Intent(this, ScreenService.class));
            }
            releaseResources();
        } else {
            sendBroadcast(new Intent("STOP"));
            Intent intent = new Intent(this, RecordService.class);
            intent.setAction("STOP");
            startService(intent);
        }
        super.onDestroy();
    }

    /**
     * Obtained in initialization and used only by copyCode.
     */
    ClipboardManager clipboard;

    /**
     * Set to true on "Connected" and to false on "STOP" or "DISCONNECTED". onDestroy reads it to
     * choose its cleanup path.
     */
    boolean isConnected = false;

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "DISCONNECTED":
                // Both end actions stop any recording, show a toast, offer the review prompt if
                // the activity is in the foreground, and then close this screen.
                case "STOP":
                    isConnected = false;
                    // onReceive runs on the main thread here, so runOnUiThread runs this block
                    // immediately, before finish() below.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Intent intent = new Intent(ActivityShareScreen.this, RecordService.class);
                                intent.setAction("STOP");
                                startService(intent);
                            } catch (SecurityException | IllegalStateException e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(context, "Session ended!", Toast.LENGTH_SHORT).show();
                            if (inFG) {
                                showRateDialog();
                            }
                        }
                    });
                    invalidateOptionsMenu();
                    finish();
                    break;
                // Records that a viewer has joined, which changes what onDestroy does later.
                case "Connected":
                    isConnected = true;
                    Toast.makeText(context, "You are now connected!", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Log tag for the interstitial ad load and show messages.
     */
    String TAG = "adsLog";

}
