package com.valtalix.anyscrn.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.view.Window;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Preference keys, the server address and small helpers shared by the screens and services.
 */
public class Constant {
    // Server origin for both the REST calls and the Socket.IO signalling.
    public static final String BASE_URL = "http://127.0.0.1:3000/";

    public static final String MySharedPref = "AnyScreenPref";
    // boolean: microphone on by default
    public static final String AUDIO = "audio";
    // int: pointer colour
    public static final String COLOR = "color";
    // float: pointer radius in dp
    public static final String SIZE = "size";
    // boolean: the help pages were seen
    public static final String HELP = "help";
    // Intent extra carrying a session key
    public static final String INTENT_CODE = "code";

    /**
     * A session key is exactly nine digits.
     */
    public static boolean isCodeSatisfied(String code) {
        return code != null && code.matches("[0-9]{9}");
    }

    /**
     * The largest width x height with the aspect ratio of width:height that fits in
     * maxWidth x maxHeight, as {width, height}.
     */
    public static int[] resizeWithAspectRatio(int width, int height, int maxWidth, int maxHeight) {
        if (width <= 0 || height <= 0) {
            return new int[]{maxWidth, maxHeight};
        }
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        return new int[]{Math.round(width * scale), Math.round(height * scale)};
    }

    /**
     * A duration in ms as clock text: "01:05", or "1:02:03" from one hour on.
     */
    public static String getStringTime(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds / 60) % 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * A byte count as text, e.g. "512 B", "1.5 MB".
     */
    public static String getFileSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("#.#").format(value) + " " + units[unit];
    }

    @SuppressWarnings("deprecation")
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static int navigationBarHeightPx(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Hides the navigation bar (sticky immersive) and lays the content out behind the system bars;
     * the status bar stays, drawn over the layout's StatusBarView.
     */
    public static void setFullScreen(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static ByteBuffer stringToByteBuffer(String message, Charset charset) {
        return ByteBuffer.wrap(message.getBytes(charset));
    }
}
