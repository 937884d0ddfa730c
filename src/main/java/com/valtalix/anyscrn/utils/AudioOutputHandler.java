/*
 * Chooses the audio route for a call and keeps one process-wide instance. With no headset-type
 * output present the loudspeaker is used. Otherwise communication mode is set, and Bluetooth SCO
 * is started when a Bluetooth output exists. init must run before getInstance, and initCall and
 * endCall bracket a call: initCall observes the speaker state, registers a headset-plug receiver
 * and sets the first route, and endCall undoes both and returns to normal mode. Each route change
 * writes isSpeaker, and its observer forwards the value to the registered listeners.
 */
package com.valtalix.anyscrn.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.Arrays;

public class AudioOutputHandler {

    /**
     * Static and shared by every caller; used to register and unregister the headset receiver.
     */
    private static Context context;
    private static HeadSetReceiver headSetReceiver;
    private static AudioManager audioManager;
    /**
     * Current speaker state. LiveData.setValue has to run on the main thread, so every route
     * method must be called there.
     */
    private static MutableLiveData<Boolean> isSpeaker = new MutableLiveData<>();
    private static ArrayList<OnLoudSpeakerChangeListener> callbacks = new ArrayList<>();
    /**
     * Passes each new speaker value to every non-null listener, in the order they were added.
     */
    private Observer speakerObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean aBoolean) {
            for (int i = 0; i < callbacks.size(); i++) {
                if (callbacks.get(i) != null) {
                    callbacks.get(i).OnLoudSpeakerChanged(aBoolean);
                }
            }
        }
    };
    private static AudioOutputHandler instance;

    /**
     * Must run before getInstance. Calling it again replaces both the instance and the stored
     * context.
     */
    public static void init(Context context) {
        AudioOutputHandler.context = context;
        instance = new AudioOutputHandler();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private AudioOutputHandler() {
    }

    public static AudioOutputHandler getInstance() {
        if (instance != null) {
            return instance;
        } else {
            // Without init, this fails fast with an unchecked exception.
            throw new RuntimeException("Init AudioOutputHandler first!");
        }
    }

    public void initCall() {
        // observeForever has no lifecycle owner, so the observer stays attached until endCall
        // removes it.
        isSpeaker.observeForever(speakerObserver);

        headSetReceiver = new HeadSetReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the last plug state
        // at once; the receiver ignores that one and keeps the route chosen below.
        context.registerReceiver(headSetReceiver, filter);

        // Sets the route from the outputs present right now. Later changes come only from plug
        // broadcasts.
        if (shouldPlayWithSpeaker()) {
            forceSpeakerOn();
        } else {
            forceSpeakerOff();
        }
    }

    public interface OnLoudSpeakerChangeListener {
        void OnLoudSpeakerChanged(boolean isOn);
    }

    private void addListener(OnLoudSpeakerChangeListener listener) {
        callbacks.add(listener);
    }

    private void removeListener(OnLoudSpeakerChangeListener listener) {
        callbacks.remove(listener);
    }

    public void endCall() {
        isSpeaker.removeObserver(speakerObserver);
        if (headSetReceiver != null) {
            // The field is cleared after unregistering, so a second endCall skips this step.
            context.unregisterReceiver(headSetReceiver);
            headSetReceiver = null;
        }
        resetToNormal();
    }

    public void resetToNormal() {
        // Also reports false to listeners through the observer.
        isSpeaker.setValue(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
        audioManager.stopBluetoothSco();
    }

    /**
     * Speaker output keeps MODE_NORMAL, unlike the headset path, which switches to communication
     * mode.
     */
    public void forceSpeakerOn() {
        isSpeaker.setValue(true);
        audioManager.setSpeakerphoneOn(true);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    public void forceSpeakerOff() {
        isSpeaker.setValue(false);
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        // SCO is started only when a Bluetooth output is present, and is stopped otherwise.
        if (routeToBluetooth()) {
            audioManager.startBluetoothSco();
        } else {
            audioManager.stopBluetoothSco();
        }
    }

    public boolean isSpeakerOn() {
        // Unboxes the LiveData value. That value is null until a route method has run, and
        // unboxing it then throws a NullPointerException.
        return isSpeaker.getValue();
    }

    /**
     * Starts from true. On API 23 and later, any output of a listed Bluetooth, wired or USB type
     * turns it false. Older versions check the wired headset and Bluetooth flags instead.
     */
    private boolean shouldPlayWithSpeaker() {
        boolean response = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Integer[] nonSpeakerTypes = {AudioDeviceInfo.TYPE_BLUETOOTH_A2DP, AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
                    AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
                    AudioDeviceInfo.TYPE_USB_HEADSET, AudioDeviceInfo.TYPE_USB_DEVICE};
            for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                if (Arrays.asList(nonSpeakerTypes).contains(device.getType())) {
                    response = false;
                    break;
                }
            }
        } else {
            if (audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn()) {
                response = false;
            }
        }
        return response;
    }

    private class HeadSetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG) && !isInitialStickyBroadcast()) {
                // 0 means unplugged, which switches to the speaker, and 1 means plugged, which
                // switches away from it. Any other value, including -1 for a missing extra, leaves
                // the route unchanged.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        forceSpeakerOn();
                        break;
                    case 1:
                        forceSpeakerOff();
                        break;
                    default:
                }
            }
        }
    }

    /**
     * A2DP outputs count as Bluetooth here as well as SCO ones. A true result makes
     * forceSpeakerOff start SCO.
     */
    private boolean routeToBluetooth() {
        boolean response = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Integer[] bluetoothTypes = {AudioDeviceInfo.TYPE_BLUETOOTH_SCO, AudioDeviceInfo.TYPE_BLUETOOTH_A2DP};
            for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                Log.e("devices", device.getType() + "");
                if (Arrays.asList(bluetoothTypes).contains(device.getType())) {
                    response = true;
                    break;
                }
            }
        } else {
            if (audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn()) {
                response = true;
            }
        }
        return response;
    }
}
