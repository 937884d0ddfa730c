/*
 * Shows the remote screen of a WebRTC session and sends touches, mic state, recording and hang-up
 * back through broadcasts and shared LiveData. onCreate sets up the renderer on the shared EGL
 * context, registers the signaling receiver, then sends SIGNALING_CONNECT and START_RECEIVING. The
 * remote track arrives through remoteVideo, is drawn by the renderer and is handed to
 * RecordService. REMOTE_VIDEO_SIZE broadcasts and layout callbacks both feed calculateSize, and
 * sendData uses its result to scale touches. A disconnect or a confirmed back press finishes the
 * activity, and onDestroy releases the renderer and EGL context and unregisters both receivers.
 */
package com.valtalix.anyscrn.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.valtalix.anyscrn.App;
import com.valtalix.anyscrn.R;
import com.valtalix.anyscrn.server.receiver.SignalingReceiver;
import com.valtalix.anyscrn.server.service.RecordService;
import com.valtalix.anyscrn.utils.AudioOutputHandler;
import com.valtalix.anyscrn.utils.Constant;
import com.valtalix.anyscrn.utils.LiveDataUtil;
import com.valtalix.anyscrn.utils.RandomStringBuilder;
import com.valtalix.anyscrn.utils.RecordVideo;
import com.valtalix.anyscrn.views.CustomTouchView;
import com.valtalix.anyscrn.views.TouchCallback;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

/**
 * TouchCallback delivers touches to sendData, RendererEvents reports frame events from the
 * renderer, and OnRecordFinishCallback reports the saved recording path.
 */
public class ReceiverActivity extends AppCompatActivity implements TouchCallback, RendererCommon.RendererEvents, RecordVideo.OnRecordFinishCallback {
    /**
     * Static so the signaling side can publish the remote track; the observer in onCreate attaches
     * each published track to the renderer. onCreate starts it afresh, so a track of an earlier
     * session is not attached again.
     */
    public static MutableLiveData<VideoTrack> remoteVideo = new MutableLiveData<>();
    CustomTouchView touchView;
    SurfaceViewRenderer videoRenderer;
    SignalingReceiver receiver;
    View resize_view;
    String uniqueID;
    String number;
    Handler handler = new Handler();
    /**
     * Space available for the video, read after layout. Both stay zero until the first layout
     * pass, so size broadcasts arriving earlier only store the remote size.
     */
    int width, height;
    VideoTrack videoTrack;
    View view;
    View mic;
    boolean audioEnabled = false;
    File parentDirectory;
    ProgressDialog progressDialog;
    /**
     * Set on disconnect so that a recording which finishes afterwards also closes the activity in
     * onRecordingFinished.
     */
    boolean shouldExit = false;

    /**
     * Remote video size from the last REMOTE_VIDEO_SIZE broadcast; zero until one arrives.
     */
    int remoteVideoWidth;
    int remoteVideoHeight;
    /**
     * Renderer size chosen by calculateSize; zero means no fit has been computed yet, and sendData
     * drops touches in that state.
     */
    int resizedWidth;
    int resizedHeight;
    /**
     * Mirrors LiveDataUtil's recording state and is also flipped locally when the popup starts or
     * stops recording.
     */
    boolean isRecording = false;

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "REMOTE_VIDEO_SIZE":
                    remoteVideoWidth = intent.getIntExtra("width", 0);
                    remoteVideoHeight = intent.getIntExtra("height", 0);
                    // The remote size is already stored above, so the global layout listener can
                    // still run calculateSize once the view has been measured.
                    if (width == 0 || height == 0)
                        return;
                    // Orientation follows the remote aspect: 1920x1080 gives landscape, while
                    // 1080x1920 or a square frame gives portrait.
                    if (remoteVideoWidth > remoteVideoHeight)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    else
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    calculateSize();
                    break;
                case "DISCONNECTED":
                    // Clears the static signaling state so that a later session does not reuse
                    // this session's ids or texture helper.
                    SignalingReceiver.surfaceTextureHelper = null;
                    SignalingReceiver.uniqueId = null;
                    SignalingReceiver.otherPeerId = null;
                    shouldExit = true;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(context, "Session ended!", Toast.LENGTH_SHORT).show();
                            // An active recording is stopped before the activity closes;
                            // onRecordingFinished then finishes because shouldExit is set.
                            if (isRecording) {
                                Intent intent = new Intent(ReceiverActivity.this, RecordService.class);
                                intent.setAction("STOP");
                                startService(intent);
                            }
                            // Both branches of showRateDialog end in finish, so a disconnect
                            // always closes the screen.
                            showRateDialog();
                        }
                    });
            }
        }
    };
    ReviewInfo reviewInfo;
    ReviewManager manager;

    /**
     * Requests review info in the background. reviewInfo stays null if the request fails or has
     * not completed, and showRateDialog then simply finishes.
     */
    public void loadRateDialog() {
        manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                reviewInfo = task.getResult();
            }
        });
    }

    public void showRateDialog() {
        if (reviewInfo != null) {
            Task<Void> flow = manager.launchReviewFlow(ReceiverActivity.this, reviewInfo);
            flow.addOnCompleteListener(task -> {
                Log.e("flow", "finished");
                // The activity finishes only after the review flow completes, so the flow is not
                // cut short.
                finish();
            });
        } else {
            finish();
        }
    }

    private InterstitialAd mInterstitialAd;
    String TAG = "adsLog";

    /**
     * Loads one interstitial into mInterstitialAd. If loading fails, the field is null and
     * showInterstitialAd only logs.
     */
    void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getString(R.string.interstitial_stop), adRequest,
                new InterstitialAdLoadCallback() {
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

    /**
     * Shows the cached ad at most once, because the reference is cleared when the ad is shown.
     * Nothing is reloaded afterwards.
     */
    void showInterstitialAd() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(ReceiverActivity.this);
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
                    // Called when an impression is recorded for an ad.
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
        setContentView(R.layout.activity_receiver);
        Log.e("create", "called");
        // The recording observer is attached first, so isRecording follows the shared state before
        // the popup can read it.
        observeLiveData();
        loadInterstitialAd();
        touchView = findViewById(R.id.touchView);
        videoRenderer = findViewById(R.id.videoRenderer);
        resize_view = findViewById(R.id.resize_view);
        view = findViewById(R.id.view);
        mic = findViewById(R.id.mic);
        // Paired with endCall in onDestroy.
        AudioOutputHandler.getInstance().initCall();
        // The EGL context is shared through App and created only when absent. releaseResources
        // releases it and sets it back to null.
        if (App.rootEglBase == null)
            App.rootEglBase = EglBase.create();

        // Passing this as the events listener routes first-frame and resolution changes to the
        // callbacks below.
        videoRenderer.init(App.rootEglBase.getEglBaseContext(), this);
        videoRenderer.setEnableHardwareScaler(false);
        videoRenderer.setMirror(false);
        videoRenderer.disableFpsReduction();
        videoRenderer.setZOrderMediaOverlay(true);
        touchView.attachCallback(this);
        receiver = new SignalingReceiver();
        // Audio state travels both ways: the signaling side posts here, and the mic click posts
        // back on the same LiveData.
        SignalingReceiver.audioEvents.observe(this, b -> {
            audioEnabled = b;
            invalidateOptionsMenu();
        });
        registerCallback();
        remoteVideo = new MutableLiveData<>();
        remoteVideo.observe(this, videoTrack -> {
            Log.e("value", "hello got video");
            ReceiverActivity.this.videoTrack = videoTrack;
            // The same track feeds both the on-screen renderer and RecordService, so a recording
            // captures what is displayed.
            ReceiverActivity.this.videoTrack.addSink(videoRenderer);
            RecordService.recordTrack.postValue(ReceiverActivity.this.videoTrack);
        });
        // Marks the shared signaling state as the receiving side of the session.
        SignalingReceiver.isSender = false;
        uniqueID = getIntent().getStringExtra("uniqueID");
        number = getIntent().getStringExtra("number");
        SignalingReceiver.uniqueId = uniqueID;
        Log.e("value", uniqueID + "," + number);
        // The signaling receiver is registered and the connect broadcast sent before
        // START_RECEIVING, so it is in place when that broadcast goes out.
        init();
        Intent intent = new Intent("START_RECEIVING");
        // Each session gets a random 8-character room, and the number from the launching intent is
        // sent as the offer.
        intent.putExtra("room", RandomStringBuilder.randomString(8));
        intent.putExtra("offer", number);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        // One-shot listener: it reads the renderer's first measured size, fits the video if the
        // remote size is already known, then removes itself.
        videoRenderer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.e("inGlobal", "here");
                width = videoRenderer.getWidth();
                height = videoRenderer.getHeight();
                if (remoteVideoHeight != 0 && remoteVideoWidth != 0) {
                    calculateSize();
                }
                videoRenderer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        mic.setSelected(audioEnabled);
        mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's selected state and audioEnabled flip together, and the new value is
                // posted to the signaling side.
                mic.setSelected(!mic.isSelected());
                audioEnabled = !audioEnabled;
                SignalingReceiver.audioEvents.postValue(audioEnabled);
            }
        });
        loadRateDialog();
    }

    private void observeLiveData() {
        LiveDataUtil.getInstance().getMutableLiveData().observe(this, isRecording -> {
            this.isRecording = isRecording;
        });
    }

    private void registerCallback() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("REMOTE_VIDEO_SIZE");
        filter.addAction("DISCONNECTED");
        ContextCompat.registerReceiver(this, broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Passes the remote and available sizes to Constant.resizeWithAspectRatio and applies the two
     * values it returns as the renderer's layout width and height. sendData keeps these values for
     * touch scaling.
     */
    private void calculateSize() {
        int[] values = Constant.resizeWithAspectRatio(remoteVideoWidth, remoteVideoHeight, width, height);
        resizedWidth = values[0];
        resizedHeight = values[1];
        videoRenderer.getLayoutParams().width = resizedWidth;
        videoRenderer.getLayoutParams().height = resizedHeight;
        videoRenderer.requestLayout();
    }

    /**
     * Listens for every action in SignalingReceiver.actions, registered as not exported so only
     * this app's broadcasts reach it, then asks the signaling side to connect.
     */
    private void init() {
        IntentFilter filter = new IntentFilter();
        for (int i = 0; i < SignalingReceiver.actions.size(); i++) {
            Log.e("action", SignalingReceiver.actions.get(i));
            filter.addAction(SignalingReceiver.actions.get(i));
        }

        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        connectToServer();

    }

    private void connectToServer() {
        Intent intent = new Intent("SIGNALING_CONNECT");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public void sendData(float x, float y) {
        // Map touch coordinates from the resized view back to the remote video size, which is
        // known only once the fit has been calculated.
        if (resizedWidth == 0 || resizedHeight == 0)
            return;
        // Example: a renderer 540 wide showing a 1080-wide remote video gives a factor of 0.5, so
        // a touch at x=100 maps to 200.
        float scaledX = x / ((float) resizedWidth / remoteVideoWidth);
        float scaledY = y / ((float) resizedHeight / remoteVideoHeight);
        try {
            JSONObject object = new JSONObject();
            // Coordinates are truncated to whole numbers, so 200.7 is sent as 200.
            object.put("x", (long) scaledX);
            object.put("y", (long) scaledY);
            SignalingReceiver.touchEvents.postValue(object.toString());
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().
                    recordException(e);
            e.printStackTrace();
            Log.e("error", "Hello " + e.getMessage());
        }
    }

    /**
     * After a configuration change, the container resize_view is measured instead of the renderer,
     * whose size calculateSize has already set explicitly. The fit is then recomputed for the new
     * space.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("configchange", "hello");
        resize_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.e("inGlobal", "here");
                width = resize_view.getWidth();
                height = resize_view.getHeight();
                if (remoteVideoHeight != 0 && remoteVideoWidth != 0) {
                    calculateSize();
                }
                resize_view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * The sink is removed before the renderer is released. Renderer, EGL context and texture
     * helper are released only while the shared context still exists, which prevents a second
     * release.
     */
    private void releaseResources() {
        if (videoTrack != null)
            videoTrack.removeSink(videoRenderer);
        if (App.rootEglBase != null) {
            videoRenderer.release();
            App.rootEglBase.release();
            App.rootEglBase = null;
            if (SignalingReceiver.surfaceTextureHelper != null) {
                SignalingReceiver.surfaceTextureHelper.dispose();
                SignalingReceiver.surfaceTextureHelper = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Confirming sends HANG_UP to the signaling side, shows the interstitial if one is loaded,
        // and finishes. "No" only dismisses the dialog.
        new AlertDialog.Builder(this).setMessage("Do you want to end this session?").setPositiveButton("Yes", (dialog, which) -> {
            Intent intent = new Intent("HANG_UP");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            showInterstitialAd();
            finish();

        }).setNegativeButton("No", null).show();
    }

    @Override
    protected void onDestroy() {
        // Releases video resources first, then ends the audio call and unregisters both receivers.
        releaseResources();
        AudioOutputHandler.getInstance().endCall();
        // Each receiver is set to null after being unregistered, so this block cannot unregister
        // it twice.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onFirstFrameRendered() {
        Log.e("here", "first Frame Rendered");

    }

    @Override
    public void onFrameResolutionChanged(int frameWidth, int frameHeight, int rotation) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("here", "Frame changed:" + frameWidth + "," + frameHeight);
            }
        });
    }

    @Override
    public void onRecordingFinished(String videoPath) {
        Log.e("videoPath", "onRecordingFinished: "+videoPath );
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty path means no frames were captured and nothing was saved.
                if (TextUtils.isEmpty(videoPath))
                    Toast.makeText(ReceiverActivity.this, "No frames found to record!", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(ReceiverActivity.this, "Recording saved!", Toast.LENGTH_SHORT).show();
                // If the session ended while recording, the activity closes only now, after the
                // result has been reported.
                if (shouldExit)
                    finish();
            }
        });
    }

    /**
     * Click handler for a view that routes to the same end-session confirmation as the back key.
     */
    public void back(View view) {
        onBackPressed();
    }

    /**
     * Shows a dropdown under the clicked view with a single recording toggle. Its label follows
     * isRecording at the moment the popup opens.
     */
    public void more(View view) {
        View popupView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.receiver_dialog, null);
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //Find the view from popupWindow layout we inflated
        View recordingView = popupView.findViewById(R.id.recording);
        TextView recording_text = popupView.findViewById(R.id.recording_text);
        recording_text.setText(!isRecording ? "Start Recording" : "Stop Recording");
        recordingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReceiverActivity.this, RecordService.class);
                // The remote video size is sent so RecordService gets the size of the stream it
                // records. From Android O, the service is started as a foreground service.
                intent.setAction(isRecording ? "STOP" : "START");
                Log.e("callBacks_Height_Width", remoteVideoWidth + " <<got data>> " + remoteVideoHeight);
                intent.putExtra("width", remoteVideoWidth);
                intent.putExtra("height", remoteVideoHeight);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
                recording_text.setText(isRecording ? "Stop Recording" : "Start Recording");
                // The local flag flips at once and does not wait for LiveDataUtil; its observer
                // may overwrite the value later.
                isRecording = !isRecording;
                popupWindow.dismiss();
            }
        });

        popupWindow.setBackgroundDrawable(null);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        // Closes the popup window when touched outside of it
        popupWindow.setOutsideTouchable(true);
        // Show anchored to the clicked view
        popupWindow.showAsDropDown(view);

    }
}
