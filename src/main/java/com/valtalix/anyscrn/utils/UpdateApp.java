/*
 * Checks through the Play in-app update API whether an immediate update is available and, if so,
 * starts the update flow on the given activity. The activity must pass its onActivityResult calls
 * on to this class. There, any result other than RESULT_OK finishes the activity's task affinity,
 * so an immediate update cannot be skipped.
 */
package com.valtalix.anyscrn.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.widget.Toast;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class UpdateApp {

    /**
     * Request code that onActivityResult matches to tell the update flow's result apart from other
     * results the activity receives.
     */
    public static final int APP_UPDATE_REQUEST_CODE = 49;
    Context context;
    Activity activity;
    AppUpdateManager appUpdateManager;

    public UpdateApp(Activity activity) {
        this.context = activity;
        this.activity = activity;
        appUpdateManager = AppUpdateManagerFactory.create(activity);
    }

    public void requestUpdate() {
        // The update info arrives asynchronously; nothing happens on failure or when no immediate
        // update is allowed.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.IMMEDIATE,
                            activity,
                            APP_UPDATE_REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == APP_UPDATE_REQUEST_CODE) {
            // Cancelling or failing the update closes the app.
            if (resultCode != Activity.RESULT_OK) {
                Toast.makeText(context, "Something went wrong!", Toast.LENGTH_SHORT).show();
                activity.finishAffinity();
            }
        }
    }
}
