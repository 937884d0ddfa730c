/*
 * Records the current WebRTC video track to a file through RecordVideo while running as a
 * foreground service, and stops on a "STOP" intent. A static observer, registered once when the
 * class loads, copies each track posted to recordTrack into the static videoTrack field, so a
 * track must be posted before a start intent arrives or no recording begins. A start intent with a
 * nonzero "width" extra builds a RecordVideo at the requested size, starts it, and only then
 * enters the foreground with a notification whose tap sends "STOP" back here. Stopping waits for
 * the muxer callback before leaving the foreground, and onRecordingFinished clears the recorder
 * and posts false to the shared LiveDataUtil value.
 */
package com.valtalix.anyscrn.server.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.valtalix.anyscrn.R;
import com.valtalix.anyscrn.ui.MainActivity;
import com.valtalix.anyscrn.utils.Constant;
import com.valtalix.anyscrn.utils.LiveDataUtil;
import com.valtalix.anyscrn.utils.RecordVideo;

import java.io.IOException;

import org.webrtc.VideoTrack;

public class RecordService extends Service implements RecordVideo.OnRecordFinishCallback {

    private final int NOTIFICATION_ID = 12;
    /**
     * Serves as both the channel id and its visible name in createChannel.
     */
    private final String CHANNEL_ID = "RECORDING";
    public static VideoTrack videoTrack;
    public static MutableLiveData<VideoTrack> recordTrack = new MutableLiveData<>();
    RecordVideo recordVideo;
    NotificationManager manager;

    private boolean isRecording = false;

    /**
     * The lambda parameter shadows the static field, so the assignment is qualified with the class
     * name.
     */
    private static Observer<VideoTrack> observer = videoTrack -> {
        RecordService.videoTrack = videoTrack;
    };

    static {
        // Registered without a lifecycle owner, so it stays active for the life of the process; no
        // code here removes it.
        recordTrack.observeForever(observer);
    }

    public RecordService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Fetched on every start command, because createChannel relies on manager being set before
        // getNotification runs.
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // With START_STICKY the system may restart the service with a null intent; that case does
        // nothing and asks not to be restarted again.
        if (intent == null)
            return START_NOT_STICKY;

        if ("STOP".equalsIgnoreCase(intent.getAction())) {
            if (recordVideo != null) {
                // Teardown waits until the muxer reports it has finished; the success flag is not
                // checked, so the service stops either way.
                recordVideo.stopRecording(new RecordVideo.OnMuxerFinishCallback() {
                    @Override
                    public void onMuxerFinished(boolean success) {
                        stopForeground(true);
                        stopSelf();
                        isRecording = false;
                    }
                });
            } else {
                stopForeground(true);
                stopSelf();
                isRecording = false;
            }
        } else {
            isRecording = true;

            // Missing extras default to 0, and a width of 0 skips recording entirely.
            int width = intent.getIntExtra("width", 0);
            int height = intent.getIntExtra("height", 0);

            if (width != 0) {
                if (videoTrack != null) {

                    int[] sizes = Constant.resizeWithAspectRatio(MainActivity.videoWidth,MainActivity.videoHeight,480, 852);
                    
                    Log.e("callBacks", MainActivity.videoWidth + " <<got data>> " + MainActivity.videoHeight + "Oldddddd" + sizes[0] + "<>" + sizes[1] +"\n"+width + "<>" + height);
                    recordVideo = new RecordVideo(videoTrack , width, height);

                    // Lets this service receive onRecordingFinished when the recorder ends.
                    recordVideo.setCallback(this);


                    try {
                        recordVideo.startRecording();
                        // The foreground call comes only after startRecording returns; on
                        // IOException the service never enters the foreground, and the error goes
                        // to Crashlytics and a toast instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            startForeground(NOTIFICATION_ID, getNotification(this), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
                        } else {
                            startForeground(NOTIFICATION_ID, getNotification(this));
                        }
                    } catch (IOException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                        Toast.makeText(RecordService.this,"Something went wrong please try again later", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }

        // Asks the system to recreate the service after it is killed; that restart arrives with
        // the null intent handled above.
        return START_STICKY;
    }


    /**
     * Builds a chronometer notification whose content intent is a service PendingIntent (request
     * code 0, immutable) carrying the "STOP" action, so tapping it reaches the stop branch of
     * onStartCommand.
     */
    private Notification getNotification(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }


        Intent intent = new Intent(this,RecordService.class);
        intent.setAction("STOP");
        PendingIntent pendingIntent = PendingIntent.getService(this,0,intent,
                PendingIntent.FLAG_IMMUTABLE);

        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle("Recording Video")
                .setSmallIcon(R.drawable.logo)
                .setContentIntent(pendingIntent)
                .setContentText("Click here to stop video recording.")
                .setUsesChronometer(true)
                .build();
    }

    /**
     * Depends on manager having been assigned in onStartCommand.
     */
    private void createChannel() {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
        manager.createNotificationChannel(channel);
    }

    @Override
    public void onRecordingFinished(String path) {
        recordVideo = null;

        // postValue lets this run from any thread; the value is delivered later on the main
        // thread.
        LiveDataUtil.getInstance().getMutableLiveData().postValue(false);

        if (path != null) {
            Toast.makeText(RecordService.this,"Recording saved!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(RecordService.this,"Something went wrong, Please try again later.", Toast.LENGTH_SHORT).show();
            stopForeground(true);
            stopSelf();
            isRecording = false;
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
