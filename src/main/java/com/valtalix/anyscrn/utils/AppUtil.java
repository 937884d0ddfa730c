/*
 * Static helpers for SDK-level checks, app-specific media storage paths, the audio recording
 * permission, and two server calls made through the shared Retrofit client. Both server calls are
 * queued asynchronously and answer only through their callback interfaces. A failure becomes a
 * false or null result rather than an exception. The storage helpers catch exceptions and can
 * return null.
 */
package com.valtalix.anyscrn.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.valtalix.anyscrn.App;
import com.valtalix.anyscrn.interfaces.OnSessionCheck;
import com.valtalix.anyscrn.interfaces.OnUniqueID;
import com.valtalix.anyscrn.model.Session;
import com.valtalix.anyscrn.server.ApiCalls;
import com.valtalix.anyscrn.server.RetrofitClientInstance;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppUtil {

    /**
     * Both this list and permissionsR hold only RECORD_AUDIO, so the isR() choice below requests
     * the same permission on every version.
     */
    private static String[] permissions = {
            Manifest.permission.RECORD_AUDIO
    };

    private static String[] permissionsR = {
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * True on Android 11 (API 30) and later.
     */
    public static boolean isR() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * True on Android 13 (API 33) and later.
     */
    public static boolean isTIRAMISU() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * Builds a path only and creates no file. Its parent directory is created by
     * getPackageStorageDir, and any exception gives null.
     */
    public static File storeToPackageDirectory(Context context, String subDir, String fileName) {
        try {
            File storageDir = getPackageStorageDir(context, subDir);
            return new File(storageDir, fileName);
        } catch (Exception e) {
            Log.e("Exception", e.getMessage() + "");
            e.printStackTrace();
            return null;
        }
    }

    public static File getPackageStorageDir(Context context, String subDir) {
        File file = null;
        try {
            // Uses the first app-specific external media directory and creates the subdirectory
            // with any missing parents.
            file = new File(context.getExternalMediaDirs()[0], subDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
        }
        // Null when an exception happens before the assignment, for example when the
        // media-directory array is empty.
        return file;
    }


    public static void requestStreamPermissions(Context context, int code) {
        // The context is cast, so it has to be an Activity. The code comes back with the
        // activity's permission result.
        EasyPermissions.requestPermissions((Activity) context, "Please give permission to use audio", code,
                isR() ? permissionsR : permissions);
    }

    public static boolean hasStreamPermissions(Context context) {
        return EasyPermissions.hasPermissions(context, isR() ? permissionsR : permissions);
    }

    public static void checkSession(String sessionId, OnSessionCheck onSessionCheck) {
        try {
            RetrofitClientInstance.getRetrofitInstance()
                    .create(ApiCalls.class)
                    .getSessionAvailability(sessionId)
                    .enqueue(new Callback<Session>() {
                        @Override
                        public void onResponse(Call<Session> call, Response<Session> response) {
                            // Only a response with a body reports the session's active flag. An
                            // error response, a network failure, or an exception while building
                            // the call all report false.
                            if (response.body() != null) {
                                Session session = response.body();
                                onSessionCheck.OnSessionCheck(session.isSessionActive());
                            } else {
                                onSessionCheck.OnSessionCheck(false);
                            }
                        }

                        @Override
                        public void onFailure(Call<Session> call, Throwable t) {
                            onSessionCheck.OnSessionCheck(false);
                        }
                    });
        } catch (Exception e) {
            // Uses the application context from App because no context is passed in.
            Toast.makeText(App.context, "Something went wrong... please try again later", Toast.LENGTH_SHORT).show();
            onSessionCheck.OnSessionCheck(false);
        }
    }

    /**
     * Expects a JSON body with a numeric IDENTIFIER and reports it as a decimal string. On network
     * failure, an error response (no body) or a body without a numeric IDENTIFIER the callback
     * receives null.
     */
    public static void getUniqueId(OnUniqueID onUniqueID) {
        Call<String> call = RetrofitClientInstance.getRetrofitInstance()
                .create(ApiCalls.class)
                .getUniqueIndicator();
        // Logs the resolved request URL before the call is queued.
        Log.e("url", call.request().url().toString());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String uniqueId = response.body();
                // Error responses carry no body
                if (uniqueId == null) {
                    onUniqueID.uniqueId(null);
                    return;
                }
                try {
                    Log.e("value", uniqueId);
                    JSONObject jsonObject = new JSONObject(uniqueId);
                    // A body of {"IDENTIFIER": 42} yields "42". getLong also accepts a numeric
                    // string value.
                    onUniqueID.uniqueId(String.valueOf(jsonObject.getLong("IDENTIFIER")));
                } catch (JSONException e) {
                    // Parse failures are sent to Crashlytics as non-fatal errors before null is
                    // reported.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    onUniqueID.uniqueId(null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("error", t.getMessage() + "A");
                onUniqueID.uniqueId(null);
            }
        });
    }
}
