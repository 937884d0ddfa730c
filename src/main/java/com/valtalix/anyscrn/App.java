package com.valtalix.anyscrn;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.valtalix.anyscrn.utils.AudioOutputHandler;
import com.valtalix.anyscrn.utils.Constant;

import org.webrtc.EglBase;

/**
 * Holds the process-wide context, preferences and the shared EGL context. rootEglBase stays null
 * here: its users create it on first need and release it when they are done.
 */
public class App extends Application {
    public static Context context;
    public static SharedPreferences sharedPreferences;
    public static EglBase rootEglBase;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        sharedPreferences = getSharedPreferences(Constant.MySharedPref, MODE_PRIVATE);
        AudioOutputHandler.init(this);
    }
}
