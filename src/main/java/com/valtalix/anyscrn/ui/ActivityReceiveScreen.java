/*
 * Screen where a viewer enters or receives a session code and joins a screen-sharing session as
 * the receiver. On creation it sets up the code field, loads a native ad and resolves a Firebase
 * dynamic link from the launching intent; a link's "key" parameter is stored in joinKey and put
 * into the field by receive(), once the device is online and stream permissions are held. The
 * connect handler checks the typed key with AppUtil.checkSession, then fetches a unique id and
 * opens ReceiverActivity with both values. Callbacks from AppUtil and the recorder are moved onto
 * the UI thread before any view or dialog is touched.
 */
package com.valtalix.anyscrn.ui;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.valtalix.anyscrn.AdsHelper;
import com.valtalix.anyscrn.R;
import com.valtalix.anyscrn.databinding.ActivityReceiveScreenBinding;
import com.valtalix.anyscrn.interfaces.OnSessionCheck;
import com.valtalix.anyscrn.interfaces.OnUniqueID;
import com.valtalix.anyscrn.utils.AppUtil;
import com.valtalix.anyscrn.utils.ConnectivityAndInternetAccess;
import com.valtalix.anyscrn.utils.Constant;
import com.valtalix.anyscrn.utils.RecordVideo;

/**
 * Implements RecordVideo.OnRecordFinishCallback only to report, by toast, whether a recording
 * produced a file.
 */
public class ActivityReceiveScreen extends AppCompatActivity implements RecordVideo.OnRecordFinishCallback {

    private ActivityReceiveScreenBinding binding;
    ClipboardManager clipboard;
    /**
     * Non-cancelable progress dialog shown for the whole session check; it is built in
     * initialization(), so it is null before onCreate finishes.
     */
    private ProgressDialog checkSessionDialog;

    /**
     * Starts empty so receive() fills nothing until a dynamic link supplies a key; it can become
     * null if the link has no "key" parameter, which TextUtils.isEmpty also treats as empty.
     */
    private String joinKey = "";

    /**
     * Placeholder text in the ad slot, hidden once a native ad loads.
     */
    TextView tvNavAds;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog only when the activity is destroyed without finishing, as on a
        // configuration change, so the showing dialog is not left attached to a window that no
        // longer exists.
        if (!isFinishing()) {
            if (checkSessionDialog != null && checkSessionDialog.isShowing()) {
                checkSessionDialog.dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //make full transparent statusBar
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Status-bar colour can only be set from API 21; the translucent flag is cleared first
        // because setStatusBarColor has no effect while it is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        //set binding
        binding = ActivityReceiveScreenBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        tvNavAds = findViewById(R.id.tv_navads);
        // The small native ad layout is inflated with no parent and passed in for the helper to
        // fill; the callback runs only on success, so on failure the placeholder text stays
        // visible.
        AdsHelper.loadNativeAd(this,this, (FrameLayout) findViewById(R.id.fl_adplaceholder), false, (NativeAdView) LayoutInflater.from(this).inflate(R.layout.small_native_ads, null, false), new AdsHelper.NativeAdCallback() {
            @Override
            public void onAdLoaded() {
                tvNavAds.setVisibility(View.GONE);
            }
        });

        //initialize the view
        initialization();
    }


    private void initialization() {
        checkSessionDialog = new ProgressDialog(this);
        checkSessionDialog.setMessage("Joining Session...");
        checkSessionDialog.setCanceledOnTouchOutside(false);
        checkSessionDialog.setCancelable(false);

        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        // Caps the code at 9 characters; text set from code, such as a pasted or deep-linked key,
        // also goes through this filter.
        binding.codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});

        binding.codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every change, including setText from pasteCode and receive(), so the
                // connect button follows whatever Constant.isCodeSatisfied reports for the current
                // text.
                binding.connect.setEnabled(Constant.isCodeSatisfied(charSequence.toString()));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //on focus changed for edittext: disable the text selection action mode
        binding.codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Returning false from onCreateActionMode cancels the selection toolbar, so
                    // the field offers no cut, copy or paste menu; pasting goes through pasteCode
                    // instead. The callback is installed again on each focus gain.
                    binding.codeInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                        @Override
                        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                            return false;
                        }

                        @Override
                        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                            return false;
                        }

                        @Override
                        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                            return false;
                        }

                        @Override
                        public void onDestroyActionMode(ActionMode actionMode) {

                        }
                    });
                }
            }
        });


        // Resolves asynchronously. For a link ending in "?key=ABC", joinKey becomes "ABC" and
        // receive() runs again, so the key reaches the field even though the synchronous call
        // below ran with an empty key.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnCompleteListener(new OnCompleteListener<PendingDynamicLinkData>() {
                    @Override
                    public void onComplete(@NonNull Task<PendingDynamicLinkData> task) {
                        // A failed lookup is only logged; joinKey stays as it was and the user can
                        // still type a code.
                        if (!task.isSuccessful()) {
                            Exception e = task.getException();
                            Log.e("error", e.getMessage() + " a");
                            return;
                        }
                        if (task.getResult() != null && task.getResult().getLink() != null) {
                            Uri deepLink = task.getResult().getLink();
                            Log.e("link", "" + deepLink.getQueryParameter("key"));
                            joinKey = task.getResult().getLink().getQueryParameter("key");
                            receive();
                        }
                    }
                });

        // Runs at once so connectivity and permissions are checked before any link arrives; with
        // joinKey still empty it only shows the offline toast or requests permissions.
        receive();

        addObserver();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus){
            // Full-screen flags are reapplied whenever the window regains focus or the activity
            // resumes, because dialogs, the keyboard or the system can bring the bars back in
            // between.
            Constant.setFullScreen(getWindow());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Constant.setFullScreen(getWindow());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Takes a View so it can serve as a click handler for a back button; it behaves the same as
     * the system back key.
     */
    public void back1(View v) {
        onBackPressed();
    }

    public void pasteCode(View view) {
        try {
            // Reads the text of the first clip item. An empty clipboard or a non-text item leads
            // to an exception at this line, which lands in the catch below.
            CharSequence charSequence = clipboard.getPrimaryClip().getItemAt(0).getText();
            // Text is put into the field only if it passes the code check; otherwise the field is
            // left unchanged and a toast is shown.
            if (Constant.isCodeSatisfied(charSequence.toString())) {
                binding.codeInput.setText(charSequence);
            }
            else Toast.makeText(this, "Copied text is not Anyscreen code!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Every failure here is recorded in Crashlytics and reported to the user as nothing
            // having been copied.
            FirebaseCrashlytics.getInstance().recordException(e);
            Toast.makeText(this, "No text is copied!", Toast.LENGTH_SHORT).show();
            Log.e("error", e.getMessage() + "f a");
        }

    }

    /**
     * Does not connect by itself: it only puts joinKey into the code field, and the user still has
     * to press connect.
     */
    public void receive() {
        if (ConnectivityAndInternetAccess.isConnected(this)) {
            // checking for the permissions
            if (AppUtil.hasStreamPermissions(this)) {

                //getting the value from the deep link..
                if (!TextUtils.isEmpty(joinKey)) {
                    binding.codeInput.setText(joinKey);
                }

            } else {
                // Permissions are requested with request code 2. The deep-link key is filled in
                // once they are granted, by onRequestPermissionsResult.
                AppUtil.requestStreamPermissions(this, 2);
            }
        } else {
            Toast.makeText(this, "Internet is not connected!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the permissions again rather than reading grantResults, so receive() runs only
        // when everything AppUtil.hasStreamPermissions requires is now held.
        if (requestCode == 2 && AppUtil.hasStreamPermissions(this)) {
            receive();
        }
    }

    // for the screenRecording..
    @Override
    public void onRecordingFinished(String videoPath) {
        Log.e("videoPath", "onRecordingFinished: " + videoPath);
        // Toasts must be shown on the UI thread, and this callback may arrive from the recorder on
        // another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty or null path means the recorder wrote no file, which is reported as
                // having no frames.
                if (TextUtils.isEmpty(videoPath)) {
                    Toast.makeText(ActivityReceiveScreen.this, "No frames found to record!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ActivityReceiveScreen.this, "Recording saved!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void addObserver() {
    }

    //connect button
    public void connect(View view) {
        // Only an empty field is rejected here. A non-empty key that fails isCodeSatisfied is
        // normally blocked because the button is disabled.
        if (!TextUtils.isEmpty(binding.codeInput.getText())) {
            // The key is copied before the asynchronous calls, so later edits to the field do not
            // change the key sent to ReceiverActivity.
            String key = String.valueOf(binding.codeInput.getText());
            checkSessionDialog.show();
            AppUtil.checkSession(key, new OnSessionCheck() {
                @Override
                public void OnSessionCheck(boolean isActive) {
                    // Session-check and unique-id callbacks may come back off the main thread, so
                    // each hop goes back through runOnUiThread before dialogs or intents are used.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isActive) {
                                // create intent for the receiver activity

                                AppUtil.getUniqueId(new OnUniqueID() {
                                    @Override
                                    public void uniqueId(String uniqueID) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // stop the dialog
                                                if (checkSessionDialog != null && checkSessionDialog.isShowing()) {
                                                    checkSessionDialog.dismiss();
                                                }

                                                // ReceiverActivity receives the fetched id as
                                                // "uniqueID" and the checked key as "number". This
                                                // screen stays on the back stack.
                                                Intent intent = new Intent(ActivityReceiveScreen.this, ReceiverActivity.class);
                                                intent.putExtra("uniqueID", uniqueID);
                                                intent.putExtra("number", key);
                                                startActivity(intent);
                                            }
                                        });
                                    }
                                });
                            } else {
                                //stop the dialog
                                if (checkSessionDialog != null && checkSessionDialog.isShowing()) {
                                    checkSessionDialog.dismiss();
                                }
                                //show the alert dialog
                                new AlertDialog.Builder(ActivityReceiveScreen.this, R.style.DialogStyle1)
                                        .setMessage("You have entered wrong Session Id or the session might have expired! Ask the Sender to recreate the session.")
                                        .setPositiveButton("Ok", null)
                                        .show();
                            }
                        }
                    });
                }
            });
        }
    }

}
