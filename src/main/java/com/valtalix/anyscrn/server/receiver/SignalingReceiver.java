/*
 * Runs one WebRTC screen-sharing session in response to broadcast intents. A connect action opens
 * the signalling channel and starts the observers. A send or receive action then builds the peer
 * connection factory, the local media and a peer connection, and a hang-up action tears them down.
 * Signalling callbacks pass offers, answers and ICE candidates to the single currentPeer, and peer
 * connection callbacks report state back as broadcasts. The sharing side sends its video size over
 * a data channel, and the viewing side sends touch points the other way. Most state is held in
 * fields, some of them static and shared with activities and services, and isSender picks the
 * branch in many callbacks; SIGNALING_CONNECT must come before START_RECEIVING and HANG_UP, which
 * use the signalling object it creates.
 */
package com.valtalix.anyscrn.server.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.valtalix.anyscrn.App;
import com.valtalix.anyscrn.R;
import com.valtalix.anyscrn.model.PointerModel;
import com.valtalix.anyscrn.server.SignallingCallback;
import com.valtalix.anyscrn.server.SignallingConnectivity;
import com.valtalix.anyscrn.server.observers.CustomPeerConnectionObserver;
import com.valtalix.anyscrn.server.observers.CustomSdpObserver;
import com.valtalix.anyscrn.server.service.RecordService;
import com.valtalix.anyscrn.server.service.ScreenService;
import com.valtalix.anyscrn.ui.MainActivity;
import com.valtalix.anyscrn.ui.ReceiverActivity;
import com.valtalix.anyscrn.utils.AppUtil;
import com.valtalix.anyscrn.utils.Constant;
import com.valtalix.anyscrn.utils.RecordVideo;
import com.valtalix.anyscrn.utils.RecordedAudioToFileController;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;
import org.webrtc.voiceengine.WebRtcAudioUtils;

public class SignalingReceiver extends BroadcastReceiver {
    public static final String SIGNALING_CONNECT = "SIGNALING_CONNECT";
    public static final String START_SENDING = "START_SENDING";
    public static final String START_RECEIVING = "START_RECEIVING";
    public static final String HANG_UP = "HANG_UP";
    public static final String SEND_SIZES = "SEND_SIZES";
    public static final String REMOTE_VIDEO_SIZE = "REMOTE_VIDEO_SIZE";
    public static final String SWITCH_AUDIO = "SWITCH_AUDIO";
    public static final String DISCONNECTED = "DISCONNECTED";
    /**
     * Holds the same five actions that onReceive switches on; REMOTE_VIDEO_SIZE, SWITCH_AUDIO and
     * DISCONNECTED are only ever sent from here, never handled.
     */
    public static ArrayList<String> actions = new ArrayList<>();

    /**
     * Touch-point strings posted by other code; init() forwards each new value as a text message
     * on currentDataChannel.
     */
    public static MutableLiveData<String> touchEvents = new MutableLiveData<>();
    /**
     * Mute state for the local microphone track, seeded from the saved AUDIO preference (default
     * false, so muted) and applied by the observer in init().
     */
    public static MutableLiveData<Boolean> audioEvents = new MutableLiveData<>();
    AudioSource audioSource;
    VideoSource videoSource;
    AudioTrack localAudioTrack, audioTrack;
    /**
     * Static so that later intents and other classes see the ids; otherPeerId is the remote user
     * that HANG_UP closes signalling for.
     */
    public static String uniqueId, otherPeerId;
    VideoTrack localVideoTrack, videoTrack;
    VideoCapturer videoCapturer;
    /**
     * Replaced by each createPeerConnection call, so it always belongs to the most recently built
     * connection, not always to currentPeer.
     */
    DataChannel currentDataChannel;
    PeerConnectionFactory peerConnectionFactory;
    SignallingConnectivity connectivity;
    PeerConnection currentPeer;
    MediaStream localStream;
    private boolean isSpeakerOn;
    /**
     * Static and true by default, so a session counts as the sharing side until START_RECEIVING
     * clears it; START_SENDING sets it only after peerConnectivity has run.
     */
    public static boolean isSender=true;
    public static SurfaceTextureHelper surfaceTextureHelper=null;
    /**
     * Set on ICE CONNECTED and cleared when a connection is built, disconnects or closes; while
     * true, join requests get a busy reply and incoming offers are ignored.
     */
    boolean isConnected;
    /**
     * Single thread handed to the audio recording controller, so sample callbacks are handled one
     * at a time off the audio thread.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public static RecordedAudioToFileController recordAudio;
    static {
        actions.add(SIGNALING_CONNECT);
        actions.add(START_SENDING);
        actions.add(START_RECEIVING);
        actions.add(HANG_UP);
        actions.add(SEND_SIZES);

    }

    /**
     * LiveData.setValue must run on the main thread, so the receiver has to be built there.
     */
    public SignalingReceiver(){
        audioEvents.setValue(App.sharedPreferences.getBoolean(Constant.AUDIO,false));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action == null)
            return;
        switch (action) {
            // startConnection must run first because the callbacks registered in init() and every
            // later action use the signalling object it creates.
            case SIGNALING_CONNECT:
                Log.e("init","init");
                startConnection(context);
                init();
                break;
            case START_SENDING:
                // Builds the capturer, tracks and local stream but no peer connection; that comes
                // later through onRequestJoin on the signalling callback.
                peerConnectivity(context);
                isSender=true;
                break;
            case START_RECEIVING:

                // isSender must be false before setUpReceiverPeer runs. Otherwise
                // addStreamToLocalPeer would add localVideoTrack, which only the sender path creates.
                Log.e("init","rec");
                    createPeerConnectionFactory(context);
                isSender=false;

                // The room id comes from an extra keyed by a string resource, while the peer id
                // uses the literal key "offer".
                String roomId = intent.getStringExtra(context.getString(R.string.room));
                otherPeerId = intent.getStringExtra("offer");
                setUpReceiverPeer(context, otherPeerId);
                doCall(context, roomId,otherPeerId);
                break;
            case HANG_UP:
                Log.e("receive","hangup");
                // Only the sharing side created a capturer, so capture is stopped only there.
                if(isSender && videoCapturer!=null){
                    try {
                        videoCapturer.stopCapture();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.e("error",e.getMessage()+" a");
                    }
                }
                // Releases the shared EGL context first, so the next createPeerConnectionFactory
                // builds a fresh one.
                releaseResources();
                // Signalling is told to close before the peer connection is torn down;
                // connectivity is null here if SIGNALING_CONNECT never arrived.
                connectivity.close(otherPeerId);
                if(currentPeer!=null ) {
                    currentPeer.close();
                    // Disposing the connection also disposes its local tracks, so the audio
                    // observer from init() must no longer reach them.
                    currentPeer.dispose();
                    localAudioTrack = null;
                }
                // The capturer, the sources and then the factory are disposed last, after the
                // connection that used them.
                if(videoCapturer!=null) videoCapturer.dispose();
                if(videoSource!=null) videoSource.dispose();
                if(audioSource!=null) audioSource.dispose();
                if(peerConnectionFactory!=null) peerConnectionFactory.dispose();
                break;
            case SEND_SIZES:
                // Nothing is sent until a peer connection has created its data channel.
                if(currentDataChannel!=null)
                    sendSizes(currentDataChannel);
                break;
        }
    }

    private void init() {
        // observeForever needs no lifecycle owner, so both observers keep running for each later
        // value; calling init() again adds another pair.
        touchEvents.observeForever(new Observer<String>()  {
            @Override
            public void onChanged(String point) {
                if (currentDataChannel != null) {
                    // Sent with binary set to false, so the other end gets it as a text message
                    // and parses it as JSON in onMessage.
                    ByteBuffer buffer = Constant.stringToByteBuffer(point, Charset.defaultCharset());
                    currentDataChannel.send(new DataChannel.Buffer(buffer,false));

                }
            }
        });

        audioEvents.observeForever(new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isEnabled) {
                Log.e("changed",""+isEnabled);
                // The track is null before a send or receive action and after HANG_UP, so a toggle
                // then only updates the LiveData value.
                if(localAudioTrack!=null)
                    localAudioTrack.setEnabled(isEnabled);
            }
        });

    }

    private void releaseResources() {
        // The texture helper is disposed only when an EGL context existed, since it was created on
        // that context.
        if(App.rootEglBase!=null) {
            App.rootEglBase.release();
            App.rootEglBase=null;
            if(surfaceTextureHelper!=null){
                surfaceTextureHelper.dispose();
                surfaceTextureHelper=null;
            }
        }
    }

    private void setUpReceiverPeer(Context context, String otherUserID) {
        // Builds a fresh factory and audio-only local stream before the connection, because
        // createPeerConnection needs peerConnectionFactory.
        peerConnectivityReceiver(context);
        PeerConnection connection = createPeerConnection(context, otherUserID);
        addStreamToLocalPeer(connection);
        currentPeer = connection;
    }
    private void doCall(Context context, String roomId, String otherUserId) {
        // Unlike onRequestJoin, this path does not record the room in the room map.
        connectivity.createOrJoin(roomId, otherUserId,uniqueId);
    }
    private AudioDeviceModule createJavaAudioDevice(Context context) {
        Log.e("audio","recordAudio");

        // Stored statically so other code can reach the controller that receives every recorded
        // audio sample through the samples-ready callback below.
        recordAudio =
                    new RecordedAudioToFileController(
                            context,
                            executor);
        return JavaAudioDeviceModule.builder(context)
        .setSamplesReadyCallback(recordAudio)
        .setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION)
        .setAudioRecordErrorCallback(new JavaAudioDeviceModule.AudioRecordErrorCallback() {
            @Override
            public void onWebRtcAudioRecordInitError(String errorMessage) {
            }

            @Override
            public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
            }

            @Override
            public void onWebRtcAudioRecordError(String errorMessage) {
            }
        }).setAudioTrackErrorCallback(new JavaAudioDeviceModule.AudioTrackErrorCallback() {
            @Override
            public void onWebRtcAudioTrackInitError(String s) {
            }

            @Override
            public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode audioTrackStartErrorCode, String s) {
                 }

            @Override
            public void onWebRtcAudioTrackError(String s) {
                }
        }).createAudioDeviceModule();
          }

    private void startConnection(Context context) {
        connectivity = new SignallingConnectivity(new SignallingCallback() {
            @Override
            public void onRequestJoin(String room, String otherUserId) {
                Log.e("callback", "request join");
                // A busy device answers the requester that it is on another call and leaves the
                // current connection alone.
                if (isConnected){
                    connectivity.isOnAnotherCall(otherUserId);
                }
                else {
                    otherPeerId = otherUserId;
                    Log.e("here","helloo");
                    // A connection left by an earlier request that never connected is closed first.
                    if (currentPeer != null) currentPeer.close();
                    createConnection(context, otherUserId);
                    // The room is recorded before createOrJoin so the signalling side can map it
                    // to this peer.
                    SignallingConnectivity.setRoomMap(room, otherUserId);
                    connectivity.createOrJoin(room, otherUserId,uniqueId);
                }
            }
            @Override
            public void onConnectionAction(String action) {}

            @Override
            public void onRemoteHangUp() {
                Log.e("callback", "Remote hang up");
            }

            @Override
            public void onOfferReceived(JSONObject data, String fromUniqueId) {
                Log.e("callback", "offer");
                try {
                    // Offers that arrive once ICE is connected are dropped, so renegotiation from
                    // the other end is not answered.
                    if (!isConnected) {
                        // currentPeer must already exist, built by onRequestJoin or
                        // START_RECEIVING, or this throws.
                        currentPeer.setRemoteDescription(new CustomSdpObserver("remote peer"),
                                new SessionDescription(SessionDescription.Type.OFFER, data.getString("sdp")));
                        doAnswer(fromUniqueId);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                     FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("error",e.getMessage()+" err1");
                }
            }

            @Override
            public void onAnswerReceived(JSONObject data,String userId) {
                try {
                        // Applied to currentPeer whatever userId sent it, since this receiver
                        // holds one connection at a time.
                        currentPeer.setRemoteDescription(new CustomSdpObserver("remote"),
                                new SessionDescription(SessionDescription.Type.ANSWER, data.getString("sdp")));
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    Log.e("error",e.getMessage()+" err7");
                }
            }

            @Override
            public void onIceCandidateReceived(JSONObject data, String fromUniqueId) {
                Log.e("callback", "ice candidate");
                IceCandidate candidate = null;
                try {
                    // Expects the keys id, label and candidate; a missing key is logged and
                    // reported and the candidate is skipped.
                    candidate = new IceCandidate(data.getString("id"), data.getInt("label"), data.getString("candidate"));
                    currentPeer.addIceCandidate(candidate);
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    Log.e("callback", "error" + e.getMessage());
                    Log.e("error",e.getMessage()+" err8");
                }
            }

            @Override
            public void onReady(String otherUser) {
                // Only the sharing side starts negotiation when the room is ready; the viewing
                // side waits for an offer.
                if(isSender ) {
                    Log.e("callback", "onReady" + otherUser);
                    createOffer(otherUser);
                }
            }

            @Override
            public void isOnAnotherCall() {
                Log.e("callback", "isOnAnotherCall");
            }
        });
        connectivity.connect();
        if(!TextUtils.isEmpty(uniqueId)) {
            connectivity.verify(uniqueId);
        }
    }

    private void createOffer(String id) {
        // Now create Offer
        MediaConstraints sdpMediaConstraints = new MediaConstraints();
        // Both receive directions are required so the offer asks for remote audio and video even
        // when the local stream has no video track.
        sdpMediaConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        sdpMediaConstraints.mandatory.add( new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
        // Skipped while signalling is not set up, since the offer could not be delivered.
        if(connectivity != null) {
            createOffers(currentPeer, sdpMediaConstraints, id);
        }
    }

    private void createOffers(PeerConnection localPeer, MediaConstraints sdpMediaConstraints, String id) {
        localPeer.createOffer(new CustomSdpObserver("Local peer"){
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                super.onCreateSuccess(sessionDescription);
                // The local description is set before the SDP is sent, so the peer's answer finds
                // this side in have-local-offer state.
                localPeer.setLocalDescription(new CustomSdpObserver("Local peer"), sessionDescription);
                if(connectivity != null){
                    connectivity.sendSDP(sessionDescription, id);
                }
            }
        }, sdpMediaConstraints);
    }

    private void doAnswer(String userId) {
        // Logs the signaling state and the three ids to trace which peer is answering which.
        Log.e("callback", "answer "+currentPeer.signalingState() + uniqueId + "," +otherPeerId+","+ userId);

        currentPeer.createAnswer(new CustomSdpObserver("localCreateAns") {
                                     @Override
                                     public void onCreateSuccess(SessionDescription sessionDescription) {
                                         super.onCreateSuccess(sessionDescription);
                                         Log.e("answer","success");
                                         // Sets the answer locally, then sends it to the peer that
                                         // made the offer.
                                         currentPeer.setLocalDescription(new CustomSdpObserver("localSetLocal"), sessionDescription);
                                         if(connectivity != null) {
                                             connectivity.sendSDP(sessionDescription, userId);
                                         }

                                         // On the receiving side, a successful answer is followed
                                         // by a new offer from this end to the same peer.
                                         if(!isSender) {
                                             // Gives the viewing side its own offer toward the
                                             // same user once the answer has been produced.
                                             createOffer(userId);
                                         }
                                     }
                                     @Override
                                     public void onCreateFailure(String error) {
                                         super.onCreateFailure(error);
                                         Log.e("answer",error);
                                     }
                                 },
                new MediaConstraints());

    }

    private void createConnection(Context context, String otherUser) {
        // Used for incoming join requests, where the media was built earlier by a send or receive
        // action.
        PeerConnection connection = createPeerConnection(context, otherUser);
        addStreamToLocalPeer(connection);
        currentPeer = connection;
    }

    private void addStreamToLocalPeer(PeerConnection connection) {
        if(connection != null){
            // The first call gives a stream labelled "102"; later calls reuse the stream that
            // peerConnectivity or peerConnectivityReceiver built.
            if(localStream == null) {
                localStream = peerConnectionFactory.createLocalMediaStream("102");
            } else {
                // On the sharing side the video track is removed before being added back below, so
                // a second call, such as the one on ICE CONNECTED, does not add it twice.
                if(isSender)
                    localStream.removeTrack(localVideoTrack);
            }
            if(isSender) {
                localStream.addTrack(localVideoTrack);
                store();
            }
            // Needs localAudioTrack from an earlier send or receive action; the stream is attached
            // with the stream-based addStream call.
            localStream.addTrack(localAudioTrack);
            connection.addStream(localStream);
        }
    }

    private void store()  {
        // Makes sure the recording folder exists before sharing starts; the result of mkdirs is
        // not checked.
        File folder = AppUtil.getPackageStorageDir(App.context, RecordVideo.FOLDER_NAME);// your folder name

        if (!folder.exists()) {      // test if folder exist
            folder.mkdirs();           // make folder if necessary
        }
    }

    private void createPeerConnectionFactory(Context context) { AudioDeviceModule module;
        // A factory built by an earlier call on this receiver is disposed before it is replaced.
        if (peerConnectionFactory != null) peerConnectionFactory.dispose();
        // Global WebRTC initialization is repeated on each factory build.
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions
                .builder(context).createInitializationOptions());
        // The EGL context is shared through App, so the encoder, decoder and capture helper all
        // use one context until releaseResources clears it.
        if(App.rootEglBase == null)
            App.rootEglBase =  EglBase.create();
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        // The two true flags turn on the Intel VP8 encoder and H.264 High profile in the default
        // encoder factory.
        DefaultVideoEncoderFactory encoderFactory = new DefaultVideoEncoderFactory(App.rootEglBase.getEglBaseContext(),true,true);
        // The loops only log the codec names each factory reports, which helps check what hardware
        // supports on a device.
        for (int i = 0; i <encoderFactory.getSupportedCodecs().length ; i++) {
                 Log.e("ENC_Codecs","Supported codecs: "+encoderFactory.getSupportedCodecs()[i].name);
        }
        DefaultVideoDecoderFactory decoderFactory = new DefaultVideoDecoderFactory(App.rootEglBase.getEglBaseContext());

        for (int i = 0; i <decoderFactory.getSupportedCodecs().length ; i++) {
            Log.e("DEC_Codecs","Supported codecs: "+decoderFactory.getSupportedCodecs()[i].name);
            }
        // The audio module carries the recording callback, so local microphone samples reach
        // recordAudio.
        module = createJavaAudioDevice(context);
        PeerConnectionFactory.Builder builder = PeerConnectionFactory.builder()
                          .setOptions(options)
                .setAudioDeviceModule(module)
                .setVideoEncoderFactory(encoderFactory)
                .setVideoDecoderFactory(decoderFactory);
        peerConnectionFactory = builder
                    .createPeerConnectionFactory();
        module.release();
    }

    private void peerConnectivity(Context context) {
        // Order matters: the factory and EGL context must exist before the capturer, stream and
        // texture helper are made from them.
        createPeerConnectionFactory(context);
        videoCapturer = createScreenCapturer();
        localStream = peerConnectionFactory.createLocalMediaStream("data_101");
        // Needs App.rootEglBase, which createPeerConnectionFactory on the line above guarantees.
        surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", App.rootEglBase.getEglBaseContext());
        // Sized from the screen size before it is overwritten below, and used only on the
        // tall-screen branch.
        int[] resizedInfo =Constant.resizeWithAspectRatio(MainActivity.videoWidth,MainActivity.videoHeight,720, 1280);
                MediaConstraints constraints = new MediaConstraints();
                if (MainActivity.videoHeight >= 2000) {
                    constraints.mandatory.add(new MediaConstraints.KeyValuePair("maxHeight", Integer.toString(MainActivity.videoHeight)));
                    constraints.mandatory.add(new MediaConstraints.KeyValuePair("maxWidth", Integer.toString(MainActivity.videoWidth)));
                } else {
                    constraints.mandatory.add(new MediaConstraints.KeyValuePair("maxHeight", Integer.toString(MainActivity.videoHeight)));
                    constraints.mandatory.add(new MediaConstraints.KeyValuePair("maxWidth", Integer.toString(MainActivity.videoWidth)));
           }
                // Overwrites the shared size, so sendSizes later reports 600 by 800 and capture
                // below starts at 600 by 800, 40 frames per second.
                MainActivity.videoWidth=600;
                MainActivity.videoHeight=800;

        videoSource  = peerConnectionFactory.createVideoSource(videoCapturer.isScreencast());

        // The capturer must be initialized with the helper and the source's observer before
        // startCapture, or frames have nowhere to go.
        videoCapturer.initialize(surfaceTextureHelper,context,videoSource.getCapturerObserver());

        Log.e(" Called ",""+videoCapturer);

        if(MainActivity.videoHeight >=2000) {
                  videoCapturer.startCapture(resizedInfo[0], resizedInfo[1], 40);
                        }
        else{ videoCapturer.startCapture(MainActivity.videoWidth, MainActivity.videoHeight, 40);
                     }
        Log.e("callBacks_Height_Width", MainActivity.videoWidth +" <<got data>> "+MainActivity.videoHeight);
        MediaConstraints audioConstraints = new MediaConstraints();
        audioSource = peerConnectionFactory.createAudioSource(audioConstraints);
        localVideoTrack = peerConnectionFactory.createVideoTrack("ARDAMS", videoSource);
        localAudioTrack = peerConnectionFactory.createAudioTrack("101",audioSource);
        // postValue is used because these LiveData holders may be observed on the main thread
        // while this runs elsewhere.
        MainActivity.localVideo.postValue(localVideoTrack);
        RecordService.recordTrack.postValue(localVideoTrack);
        // Both the LiveData and the track take the saved preference, so the observer and the track
        // start in the same state.
        audioEvents.setValue(App.sharedPreferences.getBoolean(Constant.AUDIO,false));
        localAudioTrack.setEnabled(App.sharedPreferences.getBoolean(Constant.AUDIO,false));
                // The tracks go into localStream here; addStreamToLocalPeer attaches that stream
                // to the connection later.
                localStream.addTrack(localVideoTrack);
        localStream.addTrack(localAudioTrack);
    }

    private void peerConnectivityReceiver(Context context){
        createPeerConnectionFactory(context);
        // The viewing side sends only audio, so no capturer or video track is made.
        localStream = peerConnectionFactory.createLocalMediaStream("data_102");
        MediaConstraints audioConstraints = new MediaConstraints();
        audioSource = peerConnectionFactory.createAudioSource(audioConstraints);
        localAudioTrack = peerConnectionFactory.createAudioTrack("101",audioSource);
        audioEvents.setValue(App.sharedPreferences.getBoolean(Constant.AUDIO,false));
        localAudioTrack.setEnabled(App.sharedPreferences.getBoolean(Constant.AUDIO,false));
        localStream.addTrack(localAudioTrack);
    }

    private VideoCapturer createScreenCapturer() {
        // Uses the permission result kept by MainActivity; if that intent is missing, the capturer
        // cannot start a projection.
        return new ScreenCapturerAndroid(MainActivity.mMediaProjectionPermissionResultData, new MediaProjection.Callback() {
            @Override
            public void onStop() {

            }
        });
    }



    private PeerConnection createPeerConnection(Context context, String id) {
        // Each new connection starts as not connected, which lets offers through onOfferReceived
        // until ICE connects.
        isConnected = false;

        PeerConnection.RTCConfiguration rtcConfiguration = getRtcConfig();
        rtcConfiguration.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        rtcConfiguration.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfiguration.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rtcConfiguration.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        rtcConfiguration.keyType = PeerConnection.KeyType.ECDSA;
        // Repeats the settings from getRtcConfig and adds codec switching.
        rtcConfiguration.allowCodecSwitching = true;

        PeerConnection connect = peerConnectionFactory.createPeerConnection(rtcConfiguration, new CustomPeerConnectionObserver("localPeer") {
            @Override
            public void onIceCandidate(IceCandidate iceCandidate) {
                super.onIceCandidate(iceCandidate);
                Log.e("onIceCandidate","onIceCandidate");
                // Candidates are sent only once some connection has been stored in currentPeer;
                // each goes to the id this connection was built for.
                if(currentPeer!=null) {
                    connectivity.sendIceCandidate(iceCandidate, id);
                }
            }

            @Override
            public void onRenegotiationNeeded() {
                super.onRenegotiationNeeded();
            }

            @Override
            public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
                Log.e("callback","onConnectionChange"+newState);
            }

            @Override
            public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
                super.onIceConnectionChange(iceConnectionState);

                Log.e("connected",iceConnectionState.name());
                switch (iceConnectionState) {
                    case CONNECTED:
                        // Only the sharing side re-adds its stream on connect and tells the app
                        // through a "Connected" broadcast.
                        isConnected = true;
                        if (isSender) {
                            addStreamToLocalPeer(currentPeer);
                            context.sendBroadcast(new Intent("Connected"));
                        }
                        break;
                    case DISCONNECTED:
                        isConnected = false;
                        // On a disconnect this device's id is removed from signalling and the app
                        // gets a DISCONNECTED broadcast; FAILED only logs.
                        connectivity.deleteUniqueId(uniqueId);
                        context.sendBroadcast(new Intent(DISCONNECTED));
                        break;
                    case FAILED:
                        Log.e("Callback"," failed "+iceConnectionState.name());
                        break;
                    case CLOSED:
                        isConnected = false;
                        break;
                }
            }

            @Override
            public void onDataChannel(DataChannel dataChannel) {
                super.onDataChannel(dataChannel);
                Log.e("onDataChannel","onDataChannel");
                // The sharing side answers a new channel by sending its size over its own
                // currentDataChannel, not the channel just received.
                if(isSender) sendSizes(currentDataChannel);
                dataChannel.registerObserver(new DataChannel.Observer() {
                    @Override
                    public void onBufferedAmountChange(long l) {

                    }

                    @Override
                    public void onStateChange() {

                    }

                    @Override
                    public void onMessage(DataChannel.Buffer buffer) {
                        String str;
                        // Heap buffers are read from the backing array; direct buffers are copied
                        // out using the remaining byte count.
                        if (buffer.data.hasArray()) {
                            str = new String(buffer.data.array(), Charset.defaultCharset());
                        } else {
                            byte[] bytes = new byte[buffer.data.remaining()];
                            buffer.data.get(bytes);
                            str = new String(bytes, Charset.defaultCharset());
                        }
                        Log.e("callBacks","got data>>"+str);
                        // The viewing side expects the size message, for example
                        // {"width":600,"height":800}, and rebroadcasts it as REMOTE_VIDEO_SIZE
                        // extras.
                        if(!isSender) {
                            try {
                                JSONObject jsonObject = new JSONObject(str);
                                if(jsonObject.has("width")) {
                                    int width = jsonObject.getInt("width");
                                    int height = jsonObject.getInt("height");
                                    Intent intent = new Intent(REMOTE_VIDEO_SIZE);
                                    intent.putExtra("width", width);
                                    intent.putExtra("height", height);
                                    context.sendBroadcast(intent);
                                }

                            } catch (JSONException e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();
                                Log.e("error",e.getMessage()+" err4");
                            }

                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(str);
                                // The sharing side expects touch points with x and y and posts
                                // them to ScreenService as a PointerModel; JSON without the key is
                                // ignored.
                                if(jsonObject.has("x")) {
                                    float x = (float) jsonObject.getDouble("x");
                                    float y = (float) jsonObject.getDouble("y");
                                    ScreenService.pointerData.postValue(new PointerModel(x, y));
                                }

                            } catch (JSONException e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();
                                Log.e("error",e.getMessage()+" err2");
                            }
                        }
                    }
                });
            }

            @Override
            public void onAddStream(MediaStream mediaStream) {
                super.onAddStream(mediaStream);
                    Log.e("Remote"+Build.VERSION.SDK_INT, "Remote streams:" + mediaStream.audioTracks.size()+","+mediaStream.videoTracks.size());
                gotRemoteStream(context,mediaStream);

            }
        });
        // The channel label is the peer id; it is stored before the connection is returned, so
        // SEND_SIZES and touch events use it at once.
        currentDataChannel = connect.createDataChannel(id, new DataChannel.Init());
        return connect;
    }

    /**
     * Static so it can send on any channel; it reports the values currently in
     * MainActivity.videoWidth and videoHeight as a JSON text message.
     */
    public static void sendSizes(DataChannel dataChannel)  {
        try {
            JSONObject jsonObject = new JSONObject();
            Constant.resizeWithAspectRatio(MainActivity.videoWidth, MainActivity.videoHeight,480,852);
            jsonObject.put("width",MainActivity.videoWidth);
            jsonObject.put("height",MainActivity.videoHeight);
            ByteBuffer buffer = Constant.stringToByteBuffer(jsonObject.toString(), Charset.defaultCharset());
            dataChannel.send(new DataChannel.Buffer(buffer,false));
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            Log.e("error",e.getMessage()+" err");
        }

    }

    private void gotRemoteStream(Context context, MediaStream mediaStream) {
        VideoTrack videoTrack;
        // Only the first audio track is used; the WebRTC echo canceller is turned off and its
        // noise suppressor on, each only where supported.
        if(mediaStream.audioTracks.size()>0 ) {
            audioTrack = mediaStream.audioTracks.get(0);
            if (WebRtcAudioUtils.isAcousticEchoCancelerSupported()) {
                WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(false);
            }
            if(WebRtcAudioUtils.isNoiseSuppressorSupported()){
                WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(true);
            }
            audioTrack.setEnabled(true);
        }
        // Only the first remote video track is handed to ReceiverActivity for display, posted so
        // it can be called off the main thread.
        if (mediaStream.videoTracks.size() > 0) {
            videoTrack = mediaStream.videoTracks.get(0);
            Log.e("callback", "posting video");
            ReceiverActivity.remoteVideo.postValue(videoTrack);
        }
    }


    private PeerConnection.RTCConfiguration getRtcConfig() {
        // One STUN server and one TURN server reached over TCP on port 443.
        PeerConnection.IceServer stun = PeerConnection.IceServer.builder(
                "stun:stun.l.google.com:19302").createIceServer();
        PeerConnection.IceServer turn = PeerConnection.IceServer.builder("turn:turn.anyfirewall.com:443?transport=tcp")
                .setUsername("TURN_USERNAME").setPassword("TURN_PASSWORD").createIceServer();

        List<PeerConnection.IceServer> iceservers = new ArrayList<>();
        iceservers.add(stun);
        iceservers.add(turn);
        PeerConnection.RTCConfiguration rtcConfiguration = new PeerConnection.RTCConfiguration(iceservers);
        rtcConfiguration.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        rtcConfiguration.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfiguration.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rtcConfiguration.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        rtcConfiguration.keyType = PeerConnection.KeyType.ECDSA;
        return rtcConfiguration;
    }
    /**
     * Does nothing until SIGNALING_CONNECT has created the signalling object.
     */
    public void deleteSelf(){
        if(connectivity!=null)
            connectivity.deleteUniqueId(uniqueId);
    }

}
