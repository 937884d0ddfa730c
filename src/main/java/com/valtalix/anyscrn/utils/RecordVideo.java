/*
 * Records a WebRTC video track and separately captured audio into one MP4. startRecording attaches
 * a FileEncoder sink that writes video to a temporary file, and starts the shared audio recorder
 * in SignalingReceiver. stopRecording detaches the sink, stops the audio, and waits for the
 * encoder to finish. Two seconds after that, it uses mp4parser to add the AAC audio and write the
 * final file, and reports the outcome through the callback set with setCallback.
 */
package com.valtalix.anyscrn.utils;

import android.os.Handler;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.valtalix.anyscrn.App;
import com.valtalix.anyscrn.server.receiver.SignalingReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.mp4parser.Container;
import org.mp4parser.muxer.FileDataSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AACTrackImpl;
import org.webrtc.VideoTrack;

public class RecordVideo {
    String tempVideo;
    /**
     * Subfolder name passed to AppUtil.getPackageStorageDir; the temporary and final files are
     * both written there.
     */
    public static String FOLDER_NAME = "AnyScreen";
    String saveRecording;
    VideoTrack videoTrack;
    FileEncoder recording;
    int width, height;
    String parentDirectory = "";

    OnRecordFinishCallback callback;
    boolean isRecording;

    public RecordVideo(VideoTrack videoTrack, int width, int height) {
        parentDirectory = AppUtil.getPackageStorageDir(App.context, FOLDER_NAME).getAbsolutePath();
        Log.e("parentDirectory", "RecordVideo-----:"+parentDirectory);
        this.videoTrack = videoTrack;
        this.width = width;
        this.height = height;
        // Each name comes from its own clock read, so the numeric parts can differ; neither name
        // includes the directory, which is joined on with a slash.
        saveRecording = System.currentTimeMillis() + ".mp4";
        tempVideo = System.currentTimeMillis() + "_temp.mp4";
    }

    public void startRecording() throws NullPointerException, IOException {
        Log.e("start", "hello " + (videoTrack == null));

        // Set before the encoder is built, so it stays true even if the constructor or addSink
        // throws.
        isRecording = true;
        recording = new FileEncoder(
                parentDirectory + "/" + tempVideo,
                App.rootEglBase.getEglBaseContext(),
                width,
                height);
        // Attaching the encoder as a sink makes the track push each frame to it; a null track
        // throws NullPointerException here.
        videoTrack.addSink(recording);
        SignalingReceiver.recordAudio.start();
    }

    public void stopRecording(OnMuxerFinishCallback callbacks) {
        Log.e("stopRecording", "recording stop called");
        if (recording!=null) {
            // Read before the recorder is stopped, and captured by the callback below for both
            // muxing and deletion.
            String audioPath = SignalingReceiver.recordAudio.getRecordedPath();
            // Detaching before release keeps new frames from reaching an encoder that is being
            // finalized.
            videoTrack.removeSink(recording);
            SignalingReceiver.recordAudio.stop();
            // release finishes the temporary video asynchronously and reports through this
            // callback; muxing is attempted only when it reports success.
            recording.release(new OnMuxerFinishCallback() {
                @Override
                public void onMuxerFinished(boolean success) {
                    Log.e("muxerFinished", "here" + success);
                    if (success) {
                        // The no-argument Handler binds to the looper of the thread running this
                        // callback, and the task runs two seconds later.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    // mux the recorded audio track into the temporary video file
                                    Movie movie = MovieCreator.build(parentDirectory + "/" + tempVideo);

                                    AACTrackImpl aacTrack = new AACTrackImpl(new FileDataSourceImpl(audioPath));
                                    movie.addTrack(aacTrack);

                                    Container out = new DefaultMp4Builder().build(movie);
                                    try (FileChannel fc = new FileOutputStream(
                                            new File(parentDirectory + "/" + saveRecording)).getChannel()) {
                                        out.writeContainer(fc);
                                    }
                                    aacTrack.close();

                                    // Reports only the file name, not the full path, then notifies
                                    // the caller's muxer callback. The state resets that follow
                                    // happen only on this path: failure branches leave recording
                                    // and isRecording set and never call callbacks.
                                    callback.onRecordingFinished(saveRecording);
                                    callbacks.onMuxerFinished(true);
                                    recording = null;
                                    isRecording = false;

                                    //close movie
                                    for (Track track : movie.getTracks()) {
                                        track.close();
                                    }

                                    try {
                                        // The temporary video and raw audio are removed only after
                                        // the final MP4 is written, and the boolean results of
                                        // delete are ignored.
                                        new File(parentDirectory + "/" + tempVideo).delete();
                                        new File(audioPath).delete();
                                    } catch (SecurityException e) {
                                        e.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                } catch (IOException e) {
                                    // Failures are reported with a null path; the temporary
                                    // files remain.
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    e.printStackTrace();
                                    callback.onRecordingFinished(null);
                                } catch (NullPointerException e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    e.printStackTrace();
                                    callback.onRecordingFinished(null);
                                } catch (Exception e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    e.printStackTrace();
                                    callback.onRecordingFinished(null);
                                }
                            }
                        }, 2000);
                    } else {
                        // The encoder did not finish, so nothing is muxed and the temporary files
                        // are left in place.
                        callback.onRecordingFinished(null);
                    }
                }
            });
        }
        else {
            // No encoder exists, for example when startRecording was never called or a previous
            // stop succeeded.
            callback.onRecordingFinished(null);
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    public interface OnMuxerFinishCallback {
        void onMuxerFinished(boolean success);
    }

    public interface OnRecordFinishCallback {
        void onRecordingFinished(String path);
    }

    public void setCallback(OnRecordFinishCallback callback) {
        this.callback = callback;
    }
}
