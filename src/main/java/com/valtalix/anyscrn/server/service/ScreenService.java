/*
 * Keeps a screen-sharing session alive as a foreground service and draws remote pointers in an
 * overlay window above other apps. On creation it watches display rotation through the system
 * window binder, posts a notification with Stop and microphone actions, registers a
 * SignalingReceiver for every action in SignalingReceiver.actions, and starts the session by
 * broadcasting "SIGNALING_CONNECT" and then "START_SENDING". Each rotation rewrites MainActivity's
 * static video size, broadcasts "SEND_SIZES" and shifts the overlay. Its own receiver handles
 * "STOP", "AUDIO_SWITCH" and "DISCONNECTED", and LiveData observers rebuild the notification on
 * microphone changes and hand each PointerModel to the overlay. onDestroy undoes the overlay,
 * receivers, observers and rotation watcher.
 */
package com.valtalix.anyscrn.server.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.IRotationWatcher;
import android.view.IWindowManager;
import android.view.Surface;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.valtalix.anyscrn.R;
import com.valtalix.anyscrn.model.PointerModel;
import com.valtalix.anyscrn.server.receiver.SignalingReceiver;
import com.valtalix.anyscrn.ui.MainActivity;
import com.valtalix.anyscrn.utils.AudioOutputHandler;
import com.valtalix.anyscrn.utils.Constant;
import com.valtalix.anyscrn.utils.WindowManagerHelper;
import com.valtalix.anyscrn.views.CustomPointersView;

import java.lang.reflect.InvocationTargetException;

public class ScreenService extends Service {

    private static final String CHANNEL_ID = "SCREEN_CHANNEL";
    /**
     * Copied from SignalingReceiver.uniqueId right after "START_SENDING" is sent; because
     * sendBroadcast is asynchronous, it holds whatever uniqueId was at that moment.
     */
    public static String uniqueCode;
    /**
     * Each posted value is forwarded to customPointersView by the observer set up in onCreate.
     */
    public static MutableLiveData<PointerModel> pointerData = new MutableLiveData<>();
    WindowManager wm;
    IWindowManager windowManager;
    /**
     * Binder callbacks arrive on a binder thread, so onRotationChanged posts the overlay update
     * through handler instead of touching the view directly.
     */
    final IRotationWatcher watcher = new IRotationWatcher.Stub() {
        @Override
        public void onRotationChanged(int rotation) throws RemoteException {
            Log.e("onRotationChanged", "" + rotation);
            ScreenService.this.onRotationChanged(rotation);
        }
    };
    /**
     * Built without a Looper argument, so it binds to the thread that constructs the service,
     * which is the main thread for services.
     */
    Handler handler = new Handler();
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the three actions added in onCreate are registered, so no other case can arrive
            // here.
            switch (intent.getAction()) {
                case "STOP":
                    // "STOP" sends "HANG_UP" and calls receiver.deleteSelf before stopping.
                    sendBroadcast(new Intent("HANG_UP"));
                    receiver.deleteSelf();
                    stopForeground(true);
                    stopSelf();
                    break;
                case "AUDIO_SWITCH":
                    // Flips the shared microphone flag; audioEventObserver then rebuilds the
                    // notification so its action label matches.
                    SignalingReceiver.audioEvents.setValue(!SignalingReceiver.audioEvents.getValue());
                    break;
                case "DISCONNECTED":
                    // Unlike "STOP", "DISCONNECTED" clears the static signaling fields directly
                    // instead of calling deleteSelf.
                    sendBroadcast(new Intent("HANG_UP"));
                    SignalingReceiver.surfaceTextureHelper = null;
                    SignalingReceiver.uniqueId = null;
                    SignalingReceiver.otherPeerId = null;
                    stopForeground(true);
                    stopSelf();
                    break;
            }
        }
    };
    SignalingReceiver receiver;
    Observer<Boolean> audioEventObserver;
    Observer<PointerModel> pointerModelObserver;
    CustomPointersView customPointersView;

    public ScreenService(){

    }

    /**
     * Called from the rotation watcher; it updates the shared size fields first, so anything
     * reacting to "SEND_SIZES" reads the new values.
     */
    public void onRotationChanged(int rotation) {

        // ROTATION_90 and ROTATION_270 are the landscape ones, and only these swap the portrait
        // dimensions.
        // For example, a portrait size of 720x1280 becomes a width of 1280 and a height of 720.
        if (rotation != Surface.ROTATION_90 && rotation != Surface.ROTATION_270) {
            MainActivity.videoWidth = MainActivity.PORTRAIT_WIDTH;
            MainActivity.videoHeight = MainActivity.PORTRAIT_HEIGHT;
        } else {
            MainActivity.videoWidth = MainActivity.PORTRAIT_HEIGHT;
            MainActivity.videoHeight = MainActivity.PORTRAIT_WIDTH;
        }

        // The broadcast carries no extras, so receivers must read MainActivity's static size
        // fields set just above.
        Intent intent = new Intent("SEND_SIZES");
        sendBroadcast(intent);

        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i("Anyscreen", "update layout");
                try {
                    // wm and customPointersView are assigned at the end of onCreate, so a rotation
                    // reported before then only updates the sizes.
                    if (wm!=null) {
                        if(customPointersView!=null){
                            WindowManager.LayoutParams params = (WindowManager.LayoutParams) customPointersView.getLayoutParams();
                            // At ROTATION_270 the overlay is shifted left by the navigation bar
                            // height in pixels. Every other rotation puts it back at x = 0.
                            params.x = rotation == Surface.ROTATION_270 ? -Constant.navigationBarHeightPx(ScreenService.this) : 0;
                            wm.updateViewLayout(customPointersView, params);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Watch display rotation through the hidden ServiceManager window binder
        try {
            // The raw window binder from ServiceManager.getService(WINDOW_SERVICE) is wrapped as
            // IWindowManager. If any reflection step fails, windowManager stays null: rotations
            // are not reported, and onDestroy skips removing the watcher.
            windowManager = IWindowManager.Stub.asInterface(
                    ((IBinder) Class.forName("android.os.ServiceManager").getDeclaredMethod("getService", String.class)
                            .invoke(null, Context.WINDOW_SERVICE)));
            WindowManagerHelper.watchRotation(windowManager, watcher);
        } catch (IllegalAccessException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // The channel must exist before startForeground posts its notification on Android O and
        // later; the description argument is passed through unchanged.
        createNotificationChannel(this, "SCREEN_SHARE", "123456", CHANNEL_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1, buildNotification(this), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(1, buildNotification(this));
        }

        // Created before init so that init can register it.
        receiver = new SignalingReceiver();
        // init registers the receiver before "START_SENDING" is broadcast on the next lines.
        init();
        Intent intent = new Intent("START_SENDING");
        sendBroadcast(intent);
        uniqueCode = SignalingReceiver.uniqueId;

        // On Android 13 and later, RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out; the
        // notification's PendingIntents name this package so their broadcasts still arrive.
        IntentFilter filter = new IntentFilter();
        filter.addAction("STOP");
        filter.addAction("AUDIO_SWITCH");
        filter.addAction("DISCONNECTED");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver,filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filter);
        }

        // Calling startForeground again with the same id 1 replaces the posted notification. The
        // new Boolean is ignored, because buildNotification reads audioEvents itself.
        audioEventObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(1, buildNotification(ScreenService.this), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
                } else {
                    startForeground(1, buildNotification(ScreenService.this));
                }
            }
        };

        pointerModelObserver = new Observer<PointerModel>() {
            @Override
            public void onChanged(PointerModel pointerModel) {
               if(customPointersView!=null){
                   customPointersView.setPointer(pointerModel);
               }
            }
        };

        // A LiveData observer added after a value is set receives that value at once, so this may
        // rebuild the notification immediately.
        SignalingReceiver.audioEvents.observeForever(audioEventObserver);

        AudioOutputHandler.getInstance().initCall();

        // Both observers are removed in onDestroy, because observeForever would otherwise keep
        // them and this service referenced.
        pointerData.observeForever(pointerModelObserver);

        wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        customPointersView = new CustomPointersView(this);
        // The overlay is a square whose side is MainActivity.videoHeight. NOT_FOCUSABLE and
        // NOT_TOUCHABLE let input pass through to the apps below, while LAYOUT_IN_SCREEN and
        // LAYOUT_NO_LIMITS allow it to extend past the screen's decor bounds.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(MainActivity.videoHeight,MainActivity.videoHeight,
                getOverlayType(),WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);

        // Anchoring to the top left makes params.x in onRotationChanged an offset from the left
        // edge.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.horizontalMargin = 0;
        params.verticalMargin = 0;
        wm.addView(customPointersView,params);
    }

    /**
     * TYPE_APPLICATION_OVERLAY is used from Android O on, and TYPE_SYSTEM_OVERLAY before that.
     */
    private static int getOverlayType() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
    }

    /**
     * The receiver's filter holds every entry of SignalingReceiver.actions, and it is registered
     * before "SIGNALING_CONNECT" is sent, so that broadcast can reach it if that action is in the
     * list.
     */
    private void init() {

        IntentFilter filter = new IntentFilter();
        for (int i = 0; i < SignalingReceiver.actions.size(); i++) {
            Log.e("action", SignalingReceiver.actions.get(i));
            filter.addAction(SignalingReceiver.actions.get(i));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        connectToServer();
    }

    private void connectToServer() {
        Intent intent = new Intent("SIGNALING_CONNECT");
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // The overlay is removed first, while wm still holds it.
        wm.removeView(customPointersView);
        AudioOutputHandler.getInstance().endCall();
        Log.e("onDestroy", "Destroy Service");
        // Each receiver is unregistered in its own try block, so a failure with one does not skip
        // the other.
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        pointerData.removeObserver(pointerModelObserver);
        SignalingReceiver.audioEvents.removeObserver(audioEventObserver);
        // Rotation changes must no longer reach this destroyed service.
        try {
            if (windowManager != null) {
                windowManager.removeRotationWatcher(watcher);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
    private Notification buildNotification(Context context) {
        // Both PendingIntents use request code 0, but their actions differ, so the system keeps
        // them as separate intents. Naming the package lets the broadcasts reach the not-exported
        // receiver.
        PendingIntent pStop = PendingIntent.getBroadcast(this, 0, new Intent("STOP").setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent pAudio = PendingIntent.getBroadcast(this, 0, new Intent("AUDIO_SWITCH").setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);

        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle("Any Screen")
                .setContentText("Your screen is now being shared")
                .addAction(0, "Stop", pStop)
                .addAction(0, SignalingReceiver.audioEvents.getValue() != null && SignalingReceiver.audioEvents.getValue() ? "Disable Microphone" : "Enable Microphone", pAudio)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .build();
    }

    /**
     * Does nothing below Android O, which has no notification channels. On O and later it creates
     * a low-importance channel that shows a badge and is visible on the lock screen.
     */
    private void createNotificationChannel(Context context, String name, String description, String channel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(channel, name, importance);
            notificationChannel.setDescription(description);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

}
