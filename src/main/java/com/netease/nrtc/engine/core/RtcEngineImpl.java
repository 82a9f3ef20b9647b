/*
 * Runs a real-time audio and video call by owning a network engine, a voice engine, a video engine
 * and a recorder, and passing commands and callbacks between them and the app. A session moves
 * through an atomic status: joinChannel logs the network in, onAuthResult and onCallEstablished
 * mark it joined and start sending, onUserJoin and onUserLeave open and close per-user channels
 * kept in remoteUsers, and leaveChannel tears everything down. Settings arrive as string-keyed
 * parameters; they are stored in fields, pushed to the engines when running, and copied into the
 * login config. Every app event is posted to a main-looper handler as an RtcEventTask.
 */
package com.netease.nrtc.engine.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import com.netease.nrtc.base.ApiLevel;
import com.netease.nrtc.base.FrameSize;
import com.netease.nrtc.base.NativeLibLoader;
import com.netease.nrtc.base.PermissionUtils;
import com.netease.nrtc.base.Preconditions;
import com.netease.nrtc.base.StringUtil2;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.annotation.Privilege;
import com.netease.nrtc.base.thread.ThreadUtils;
import com.netease.nrtc.base.visitor.RemoteUserVisitor;
import com.netease.nrtc.compat.CompatKeys;
import com.netease.nrtc.compat.ConfigStore;
import com.netease.nrtc.engine.rawapi.IRtcEngine;
import com.netease.nrtc.engine.rawapi.IRtcEventHandler;
import com.netease.nrtc.engine.rawapi.IRtcRoomServerHandler;
import com.netease.nrtc.engine.rawapi.RtcConfig;
import com.netease.nrtc.engine.rawapi.RtcLiveCompositingLayout;
import com.netease.nrtc.engine.rawapi.RtcParameters;
import com.netease.nrtc.engine.rawapi.RtcServerAddresses;
import com.netease.nrtc.engine.rawapi.VoiceRxStatistics;
import com.netease.nrtc.monitor.StatisticsManager;
import com.netease.nrtc.monitor.StatsMonitor;
import com.netease.nrtc.monitor.StatsReporter;
import com.netease.nrtc.monitor.statistics.QosStrategyStatistics;
import com.netease.nrtc.monitor.statistics.SessionStatistics;
import com.netease.nrtc.net.NetEngine;
import com.netease.nrtc.net.NetRxStats;
import com.netease.nrtc.net.NetSessionInfo;
import com.netease.nrtc.net.NetTxStats;
import com.netease.nrtc.net.Netlib;
import com.netease.nrtc.net.VideoJitterStats;
import com.netease.nrtc.net.auth_result;
import com.netease.nrtc.net.net_config;
import com.netease.nrtc.net.rtc_parameter;
import com.netease.nrtc.net.user_info;
import com.netease.nrtc.rec.RecEngine;
import com.netease.nrtc.sdk.common.AudioFrame;
import com.netease.nrtc.sdk.common.VideoFrame;
import com.netease.nrtc.sdk.common.statistics.NetStats;
import com.netease.nrtc.sdk.common.statistics.RtcStats;
import com.netease.nrtc.sdk.common.statistics.SessionStats;
import com.netease.nrtc.sdk.video.IVideoCapturer;
import com.netease.nrtc.utility.AppUtils;
import com.netease.nrtc.utility.ConfigLogger;
import com.netease.nrtc.utility.NativeVersion;
import com.netease.nrtc.utility.OrientationListener;
import com.netease.nrtc.utility.ResourceReleaser;
import com.netease.nrtc.utility.UrlUtils;
import com.netease.nrtc.utility.bitrate.BitrateController;
import com.netease.nrtc.utility.bitrate.BitrateRange;
import com.netease.nrtc.utility.device.DeviceInfo;
import com.netease.nrtc.utility.device.DeviceStateListener;
import com.netease.nrtc.utility.device.DeviceStateMonitor;
import com.netease.nrtc.utility.display.DisplayUtils;
import com.netease.nrtc.video.engine.AspectRatioMatcher;
import com.netease.nrtc.video.engine.HardwareCodecSelector;
import com.netease.nrtc.video.engine.ReceiverStats;
import com.netease.nrtc.video.engine.VideoCallback;
import com.netease.nrtc.video.engine.VideoCapability;
import com.netease.nrtc.video.engine.VideoEngine;
import com.netease.nrtc.video.render.IVideoRender;
import com.netease.nrtc.voice.AudioConfigStats;
import com.netease.nrtc.voice.AudioHandlerStats;
import com.netease.nrtc.voice.AudioJitterStats;
import com.netease.nrtc.voice.AudioMixing;
import com.netease.nrtc.voice.AudioReceiverStats;
import com.netease.nrtc.voice.AudioStats;
import com.netease.nrtc.voice.VoiceCallback;
import com.netease.nrtc.voice.VoiceEngine;
import com.netease.nrtc.voice.config.AudioEffectConfig;
import com.netease.nrtc.voice.device.compat.AudioDeviceManager;
import com.netease.nrtc.voice.send.VoiceSendParams;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One object serves as listener for every subsystem (signalling, raw media, network, recorder,
 * bitrate, device state, video, voice, audio routing), so all callbacks land here and share the
 * same fields. Most public API methods are synchronized on this instance, while many network and
 * media callbacks are not and rely on the atomic and volatile fields instead.
 */
public class RtcEngineImpl
    extends IRtcEngine
    implements RtcSignalling.SignallingListener, RawDataCallback, NetEngine.Callback, RecEngine.Callback,
    RecEngine.StateListener, BitrateController.Listener, DeviceStateListener, VideoCallback, VoiceCallback,
    AudioDeviceManager.Listener {

    private static final String TAG = "RtcEngineImpl";

    /**
     * Values held by status. joinChannel moves STOP to STARTING and then to RUNNING or back to
     * STOP, and leaveChannel moves RUNNING through STOPPING to STOP. Many callbacks return early
     * unless the value is RUNNING.
     */
    private static final int RUNNING_STATUS_STOP = 1;
    private static final int RUNNING_STATUS_STARTING = 2;
    private static final int RUNNING_STATUS_RUNNING = 3;
    private static final int RUNNING_STATUS_STOPPING = 4;

    /**
     * A uid of -1 means every user in remoteUsers to the voice and video start, stop and delete
     * helpers, so a real user whose id were -1 would be taken as all users.
     */
    private static final long AUDIO_STREAM_ALL = -1L;
    private static final long VIDEO_STREAM_ALL = -1L;

    /**
     * Mode sent to the network engine and to peers: hybrid whenever videoEnabled is true, audio
     * otherwise.
     */
    private static final int RTC_MODE_AUDIO = 1;
    private static final int RTC_MODE_HYBRID = 2;

    /**
     * Routes passed to audioDeviceManager. isSpeakerphoneOn reads route 0 as speaker on, and
     * setSpeakerphoneOn(false) selects route 2.
     */
    private static final int AUDIO_ROUTE_DEFAULT = 0;
    private static final int AUDIO_ROUTE_HEADSET = 2;

    /**
     * Role value for an audience member. isAudience also requires multiMode, so this value has no
     * effect in a one-to-one call.
     */
    private static final int CHANNEL_USER_ROLE_AUDIENCE = 1;

    /**
     * Profiles accepted by setChannelProfile besides 0. The live-stream profile turns on the
     * music/VoIP audio mode switching driven by received audio frames.
     */
    private static final int CHANNEL_PROFILE_COMMUNICATION = 1;
    private static final int CHANNEL_PROFILE_LIVE_STREAM = 2;

    /**
     * Protocol version agreed for the session, the lower of the local and remote versions, set
     * once per join in onCallEstablished. It is static and volatile because onSend reads it on the
     * media thread to decide on forced key frames.
     */
    private static volatile int protocolVersion;
    private final StatsMonitor monitor;
    private final String appKey;
    private OrientationListener orientationListener;
    private IRtcEventHandler eventHandler;
    private Handler mainHandler;
    /**
     * Holds the codec type, profile, formats and parameters derived from quality, multi mode and
     * the peer's parameters. applyConfig configures it, and onCallEstablished refines it with the
     * peer's parameters.
     */
    private ResolutionLimiter videoParams = new ResolutionLimiter();
    private AtomicInteger status = new AtomicInteger(RUNNING_STATUS_STOP);
    /**
     * True from the first onCallEstablished of a session until leaveChannel. This is later than
     * status becoming RUNNING, which happens as soon as login succeeds, and it gates frame
     * delivery, signalling and sending.
     */
    private AtomicBoolean joined = new AtomicBoolean(false);
    /**
     * netReady holds the result of the first login and reloginReady the result of the latest
     * relogin. onAuthResult consumes each with compareAndSet(true, false) to tell which kind of
     * login it answers, and needsReconnect is true while either is false.
     */
    private AtomicBoolean netReady = new AtomicBoolean(false);
    private AtomicBoolean reloginReady = new AtomicBoolean(false);
    /**
     * Counts relogin attempts after a disconnect. onDisconnectServer retries only while it is
     * below 2, a successful relogin resets it, and leaveChannel clears it.
     */
    private AtomicInteger reloginCount = new AtomicInteger(0);
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;
    /**
     * Keyed by user id. It holds the local user too once
     * onCallEstablished adds it, which is why most loops skip rtcConfig.userId. It is a
     * ConcurrentHashMap because network callbacks and the stats thread read it alongside API
     * calls.
     */
    private Map<Long, MediaInfo> remoteUsers;
    private RtcSignalling syncManager;
    private AudioDeviceManager audioDeviceManager;
    /**
     * Buffers reused by onSpeakerReport. They are reallocated only when a report carries more
     * entries than they hold, so they may be longer than the current count.
     */
    private long[] speakerIds;
    private int[] speakerVolumes;
    /**
     * Starts at -1 so that the first computed degree, always within 0 to 359, counts as a change
     * and reaches the video engine.
     */
    private int orientation = -1;
    private NetEngine netEngine;
    private VoiceEngine voiceEngine;
    private VideoEngine videoEngine;
    private RecEngine recorder;
    private String logDir;

    // session configs
    private RtcConfig rtcConfig;
    private boolean supportRecordSpeaker;
    private boolean supportVideoRecord;
    private boolean supportAudioRecord;
    /**
     * Switched only by enableVideo and disableVideo. It selects the RTC mode and gates video
     * sending, previews and renderer setup.
     */
    private boolean videoEnabled = false;
    private boolean audioCallProximity;
    private boolean videoRotateInRendering;
    private boolean videoDefaultFrontCamera;
    private boolean audioHighQuality;
    private int videoQuality;
    private int videoFrameRate;
    private int role;
    private boolean multiMode;
    private boolean sessionLiveMode;
    private String liveUrl;
    private int videoCaptureOrientation;
    private int videoFixedCropRatio;
    private int maxVideoBitrate;
    private RtcLiveCompositingLayout liveCompositingLayout;
    private int supportRecordMode;
    private boolean localAudioMuted;
    private boolean localVideoMuted;
    private boolean localRecording;
    private boolean peerToPeer = false;
    private boolean videoFpsReported;
    private String publicIp = "";
    private int deviceDefaultRotation;
    private int deviceRotationFixedOffset;
    private boolean audioDtxEnable;
    private boolean serverLiveRecord;

    // requested configurations from network
    private volatile long requestedBitrate;
    private volatile int requestedFps;
    private volatile float requestedScale;
    /**
     * Zero until setChannelProfile changes it, which is refused while a session is running. It is
     * mirrored into EngineGlobals.channelProfile.
     */
    private volatile int channelProfile = 0;

    /**
     * Current audio send mode. It is -1 between sessions, set by startVoiceSend, and toggled
     * between VoIP and music in the live-stream profile.
     */
    private AtomicInteger audioMode = new AtomicInteger(-1);
    private static final int AUDIO_MODE_INVALID = -1;
    private static final int AUDIO_MODE_VOIP = 1;
    private static final int AUDIO_MODE_MUSIC = 2;
    /**
     * Period, in milliseconds of elapsedRealtime, after which an audio stream with no received
     * frames counts as idle.
     */
    private static final long AUDIO_MODE_HEARTBEAT = 5000L;
    /**
     * elapsedRealtime of the most recent received audio frame. It is written only in the
     * live-stream profile and read by audioModeSwitcher.
     */
    private volatile long lastActiveTime = 0;

    // qos parameters
    private int qualityStrategy = 2;
    private int videoSenderCodec = 1;
    private int jitterSize = 1;
    private int jitterAudioType = 2;
    private int qosTurnOffVideo = 3;
    private int qosMinKeepAudioMode = 3;
    private int arqMode = 2;
    private int qosVideoInitBitrateMode = 1;
    private boolean qosMusicQosRollback = false;
    /**
     * Latest local RTT, refreshed by the stats callback and read by onKeyFrameRequested to pace key
     * frames.
     */
    private int lastRtt = 0;

    /**
     * Zero means no video packet has been sent yet in this engine's life. The first onSend only
     * records the time.
     */
    private long lastForceIframeTime = 0;

    /**
     * Effect modes saved by switchToVoipMode before it forces platform effects, and restored by
     * switchToMusicMode. If music mode is restored before any VoIP switch they are still null, and
     * applyParameter ignores null values, so the effects stay as they are.
     */
    private String savedAecMode;
    private String savedNsMode;
    private String savedAgcMode;

    /**
     * Set once a switch to VoIP has been posted, and cleared by that posted task after it runs.
     * scheduleAudioModeSwitch checks it under stateLock so a burst of frames posts only one
     * switch.
     */
    private boolean reconnectPending = false;
    private final Object stateLock = new Object();
    /**
     * Users reported before the session was joined. onCallEstablished replays them through
     * onUserJoin and then clears the array; a second report for the same id replaces the first.
     */
    private LongSparseArray<user_info> pendingUsers = new LongSparseArray<>();
    private long lastTimestamp = 0;
    private long lastKeyFrameTime = 0;
    /**
     * Smoothed RTT used to pace key frames. -1 means no sample yet, so the first request takes the
     * raw RTT.
     */
    private int avgRtt = -1;

    // switches back to music mode once no audio frame arrived for a heartbeat period
    private Runnable audioModeSwitcher = new Runnable() {
        // Checks idle time against the heartbeat. With the last frame at t=1000 and a check at
        // t=5500, idle is 4500, so the task re-posts itself; at the next check, near t=10500, idle
        // is 9500 and the engine returns to music mode. Once it switches it stops re-posting, and
        // scheduleAudioModeSwitch arms it again the next time frames arrive in music mode.
        @Override
        public void run() {
            final long idleTime = SystemClock.elapsedRealtime() - lastActiveTime;
            if (idleTime > AUDIO_MODE_HEARTBEAT) {
                switchToMusicMode();
            } else {
                ThreadUtils.postDelayed(mainHandler, this, AUDIO_MODE_HEARTBEAT);
            }
        }
    };

    /**
     * Result holders reused on every stats poll. Each getter resets and refills the same instance,
     * so one call's result is overwritten by the next.
     */
    private AudioJitterStats audioJitterStats = new AudioJitterStats();
    private AudioReceiverStats audioReceiverStats = new AudioReceiverStats();
    private AudioConfigStats audioConfigStats = new AudioConfigStats();
    private AudioHandlerStats audioHandlerStats = new AudioHandlerStats();
    private AudioStats audioStats = new AudioStats();

    /**
     * Code from the last auth result, such as 101 or 200. It is copied into session stats.
     */
    private int connectState;

    /**
     * Requires API level 16 or higher and a non-empty context, handler, log directory and app key,
     * otherwise it throws. The order below matters: native libraries come first, then the global
     * context that trace, settings and the subsystems read from EngineGlobals.
     */
    public RtcEngineImpl(Context context, String appKey, IRtcEventHandler eventHandler, String logDir, RtcServerAddresses serverAddresses) {
        if (!ApiLevel.atLeastJellyBean()) {
            throw new RuntimeException("Require sdk level 16 or higher!");
        }
        Preconditions.checkArgument(context != null, "Context is null!");
        Preconditions.checkArgument(eventHandler != null, "Handler is null!");
        Preconditions.checkArgument(StringUtil2.isNotEmpty(logDir), "Log dir is empty!");
        Preconditions.checkArgument(StringUtil2.isNotEmpty(appKey), "App key is empty!");

        // Throws an Error when the loaded native engine reports a different build version than the
        // Java side.
        loadNativeLibs();
        // Sets EngineGlobals.appContext, which every later step in this constructor reads.
        initEngineContext(context, appKey);

        this.mainHandler = new Handler(Looper.getMainLooper());
        this.eventHandler = eventHandler;
        this.logDir = logDir;
        this.appKey = appKey;
        initTrace();

        AppUtils.loadSettings(EngineGlobals.appContext);
        AppUtils.loadSequence(EngineGlobals.appContext);

        UrlUtils.init();

        // Restores parameter defaults. Within this class this happens only here, so parameters set
        // through setParameters carry over from one session to the next.
        resetFields();
        joined.set(false);
        remoteUsers = new ConcurrentHashMap<>();
        HardwareCodecSelector.init();
        // Throws RuntimeException if the network engine fails to init or the voice engine fails to
        // create; a failed video engine create is only logged.
        initSubsystems();
        syncManager = new RtcSignalling(this);

        DeviceStateMonitor.getInstance().addListener(this);
        // Wifi and wake locks are taken for the engine's whole life, not per call, and are
        // released only in dispose.
        setNetworkLocks(true);
        audioDeviceManager = AudioDeviceManager.create(EngineGlobals.appContext);
        // Forwards device orientation changes on mainHandler to updateOrientation. The listener is
        // enabled by enableVideo and disabled by disableVideo and dispose.
        orientationListener = new OrientationListener(context, mainHandler) {
          @Override
          public void onOrientationChanged(int orientation) {
              updateOrientation(orientation);
          }
        };
        // Built-in server addresses, replaced below by any entry of serverAddresses that UrlUtils
        // accepts. The room and function servers are set directly on their clients; the compat and
        // statistics addresses feed ConfigStore and the monitor.
        String compatUrl = "https://compat.example/config/v2";
        String statisticsUrl = "http://statistics.example/statistic/realtime/sdkinfo";
        if (serverAddresses != null) {
            Trace.info(TAG, serverAddresses.toString());
            if (UrlUtils.isValid(serverAddresses.roomServer)) {
                RoomServerClient.setRoomServerUrl(serverAddresses.roomServer);
            }
            if (UrlUtils.isValid(serverAddresses.statisticsServer)) {
                statisticsUrl = serverAddresses.statisticsServer;
            }
            if (UrlUtils.isValid(serverAddresses.functionServer)) {
                StatsReporter.setServerUrl(serverAddresses.functionServer);
            }
            if (UrlUtils.isValid(serverAddresses.compatServer)) {
                compatUrl = serverAddresses.compatServer;
            }
        }
        ConfigStore.init(EngineGlobals.appContext, compatUrl);
        // statsListener is a field with an initializer, and field initializers run before the
        // constructor body, so it is already set when the monitor is built here.
        monitor = new StatsMonitor(appKey, statisticsUrl, statsListener);
    }

    /**
     * Returns the aspect format closest to the screen size, or -1 when no window manager is
     * available. On API 17 and above getRealSize includes system bars, while older devices fall
     * back to getSize. buildNetConfig uses the result only when versionCode() is at least 1011.
     */
    private int getScreenResolution() {
        int maxFormat = -1;

        WindowManager wm = (WindowManager) EngineGlobals.appContext.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            final Point size = new Point();
            if (ApiLevel.atLeastJellyBeanMr1()) {
                display.getRealSize(size);
            } else {
                display.getSize(size);
            }

            final int maxWidth = size.x;
            final int maxHeight = size.y;

            Trace.info(TAG, "Display id " + display.getDisplayId() +":" + maxWidth + "x" + maxHeight);

            maxFormat = AspectRatioMatcher.findClosestAspectFormat(maxWidth, maxHeight);
        }

        return maxFormat;
    }

    /**
     * Sends the local mute, camera and mode state to peers over signalling. Nothing is sent before
     * the session is joined. A positive uid targets that one user; any other value targets every
     * user in remoteUsers except the local one, so for users {10 (self), 20, 30} and uid -1 the
     * targets are 20 and 30.
     */
    private void syncStatus(final RtcSignalling.SignallingCommand command, long uid) {
        if (syncManager == null || !joined.get()) {
            return;
        }

        RtcSignalling.UserState state = new RtcSignalling.UserState(localAudioStreamMuted(), videoEngine.isSending(),
            videoEnabled ? RTC_MODE_HYBRID : RTC_MODE_AUDIO);

        List<Long> targets;
        if (uid > 0) {
            targets = new ArrayList<>();
            targets.add(uid);
        } else {
            targets = new ArrayList<>(remoteUsers.keySet());
            targets.remove(rtcConfig.userId);
        }

        syncManager.sendCommand(command, state, targets);
    }

    /**
     * Stores the session config and applies the fields that depend on it. It runs on each
     * joinChannel after resetState and before connectNetwork, so the overrides read here are in
     * place when the login config is built.
     */
    private void applyConfig(final RtcConfig config) {

        ConfigLogger.log(config);
        this.rtcConfig = config;
        // Proximity follows the parameter value stored before the join. onCallEstablished and the
        // mode switches adjust it later.
        audioDeviceManager.setProximityEnabled(audioCallProximity);
        videoEngine.setLocalChannel(config.userId);
        videoEngine.setAutoRotate(videoRotateInRendering);

        initVideoConfig(config);

        // When debug is enabled the flag stays true once any source set it; otherwise it follows
        // the config's gpl value for this session.
        EngineGlobals.active = AppUtils.isDebugEnabled() ? EngineGlobals.active || config.gpl : config.gpl;

        // Each QoS override is taken from ConfigStore only when the key is present. Otherwise the
        // field keeps its initial value or the value left by an earlier session.
        if (ConfigStore.contains(CompatKeys.QOS_VIDEO_INIT_BITRATE_MODE)) {
            qosVideoInitBitrateMode = ConfigStore.getInt(CompatKeys.QOS_VIDEO_INIT_BITRATE_MODE, qosVideoInitBitrateMode);
        }
        Trace.info(TAG, "qos qosVideoInitBitrateMode -> " + qosVideoInitBitrateMode);

        if (ConfigStore.contains(CompatKeys.QOS_MUSIC_QOS_ROLLBACK)) {
            // A stored 0 turns the rollback on and any other stored value turns it off.
            qosMusicQosRollback = ConfigStore.getInt(CompatKeys.QOS_MUSIC_QOS_ROLLBACK, 1) == 0 ? true : false;
        }
        Trace.info(TAG, "qos qosMusicQosRollback -> " + qosMusicQosRollback);

        if (ConfigStore.contains(CompatKeys.QOS_TURN_OFF_VIDEO)) {
            qosTurnOffVideo = ConfigStore.getInt(CompatKeys.QOS_TURN_OFF_VIDEO, 3);
        }
        Trace.info(TAG, "qos qosTurnOffVideo -> " + qosTurnOffVideo);

        if (ConfigStore.contains(CompatKeys.QOS_MIN_KEEP_AUDIO_MODE)) {
            qosMinKeepAudioMode = ConfigStore.getInt(CompatKeys.QOS_MIN_KEEP_AUDIO_MODE, 3);
        }
        Trace.info(TAG, "qos qosMinKeepAudioMode -> " + qosMinKeepAudioMode);

        if (ConfigStore.contains(CompatKeys.JITTER_AUDIO_TYPE)) {
            jitterAudioType = ConfigStore.getInt(CompatKeys.JITTER_AUDIO_TYPE, 2);
        }
        Trace.info(TAG, "jitter audio type -> " + jitterAudioType);
        if (ConfigStore.contains(CompatKeys.ARQ_MODE)) {
            arqMode = ConfigStore.getInt(CompatKeys.ARQ_MODE, 2);
        }
        Trace.info(TAG, "arq mode -> " + arqMode);

        EngineGlobals.callId = config.userId;
    }

    private void applyParameter(String key, Object value) {
        // The live URL itself is kept out of the log; only "null" or "url" is written.
        if ("key_session_live_url".equals(key)) {
            // the live url itself is not written to the log
            Trace.info(TAG, "set parameter: [" + key.toUpperCase() + ", " + (StringUtil2.isEmpty((CharSequence) (String) value) ? "null" : "url") + "]");
        } else {
            Trace.info(TAG, "set parameter: [" + key.toUpperCase() + ", " + value + "]");
        }

        // A null value leaves the setting untouched, which is what switchToMusicMode relies on
        // when no effect modes were saved.
        if (value == null) {
            Trace.info(TAG, "ignore parameter: [" + key.toUpperCase() + "]");
            return;
        }
        // Values are cast to the type each key expects, so a value of the wrong type throws
        // ClassCastException. Unknown keys are only logged. setParameters has already checked
        // privilege, write access and runtime support.
        switch (key) {
            // The three modes map onto two flags: auto enables hardware without forcing it,
            // software disables it, and hardware forces it. An unrecognised string leaves both
            // flags as they were but still restarts the codec when running.
            case "key_video_encoder_mode":
                switch ((String) value) {
                    case "media_codec_auto":
                        StatsReporter.reportValue(StatsReporter.VIDEO_ENCODER_MODE, 0);
                        HardwareCodecSelector.setEncoderOverride(false);
                        HardwareCodecSelector.setHwEncoderEnabled(true);
                        break;
                    case "media_codec_software":
                        StatsReporter.reportValue(StatsReporter.VIDEO_ENCODER_MODE, 1);
                        HardwareCodecSelector.setEncoderOverride(false);
                        HardwareCodecSelector.setHwEncoderEnabled(false);
                        break;
                    case "media_codec_hardware":
                        StatsReporter.reportValue(StatsReporter.VIDEO_ENCODER_MODE, 2);
                        HardwareCodecSelector.setEncoderOverride(true);
                        HardwareCodecSelector.setHwEncoderEnabled(true);
                        break;
                    default:
                        break;
                }

                // Restarts the running encoder (true) so the new selection applies mid-call; the
                // decoder branch below passes false.
                if (status.get() == RUNNING_STATUS_RUNNING) {
                    videoEngine.refreshVideoCodec(true);
                }
                break;
            case "key_video_decoder_mode":
                switch ((String) value) {
                    case "media_codec_auto":
                        StatsReporter.reportValue(StatsReporter.VIDEO_DECODER_MODE, 0);
                        HardwareCodecSelector.setDecoderOverride(false);
                        HardwareCodecSelector.setHwDecoderEnabled(true);
                        break;
                    case "media_codec_software":
                        StatsReporter.reportValue(StatsReporter.VIDEO_DECODER_MODE, 1);
                        HardwareCodecSelector.setDecoderOverride(false);
                        HardwareCodecSelector.setHwDecoderEnabled(false);
                        break;
                    case "media_codec_hardware":
                        StatsReporter.reportValue(StatsReporter.VIDEO_DECODER_MODE, 2);
                        HardwareCodecSelector.setDecoderOverride(true);
                        HardwareCodecSelector.setHwDecoderEnabled(true);
                        break;
                    default:
                        break;
                }

                if (status.get() == RUNNING_STATUS_RUNNING) {
                    videoEngine.refreshVideoCodec(false);
                }
                break;
            case "key_server_audio_record":
                supportAudioRecord = (boolean) value;
                if (supportAudioRecord) {
                    StatsReporter.report(StatsReporter.SERVER_AUDIO_RECORD);
                }
                break;
            case "key_server_video_record":
                supportVideoRecord = (boolean) value;
                if (supportVideoRecord) {
                    StatsReporter.report(StatsReporter.SERVER_VIDEO_RECORD);
                }
                break;
            case "key_server_record_speaker":
                supportRecordSpeaker = (boolean) value;
                break;
            case "key_server_record_mode":
                supportRecordMode = (int) value;
                StatsReporter.reportValue(StatsReporter.SERVER_RECORD_MODE, supportRecordMode);
                break;
            case "key_audio_call_proximity":
                audioCallProximity = (boolean) value;
                break;
            case "key_video_quality":
                videoQuality = (int) value;
                // The send size follows the new quality only once a target format exists, and
                // keeps the target's frame rate. Before that the quality is only stored and
                // applied by startVideoSend.
                VideoCapability videoCapability = videoEngine.getRequestedCapability();
                if (videoCapability.isValid()) {
                    VideoCapability qualityCapability = videoParams.getEncodeConfig(videoQuality, multiMode);
                    videoEngine.setVideoProfile(qualityCapability.width, qualityCapability.height, videoCapability.fps);
                }
                // Quality values 5 and 6 trade places in the report; every other value is reported
                // as given.
                StatsReporter.reportValue(StatsReporter.VIDEO_QUALITY, swapVideoQuality(videoQuality));
                break;
            case "key_video_rotate_in_rending":
                videoRotateInRendering = (boolean) value;
                videoEngine.setAutoRotate(videoRotateInRendering);
                if (videoRotateInRendering) {
                    StatsReporter.report(StatsReporter.ROTATE_IN_RENDERING);
                }
                break;
            case "key_video_default_front_camera":
                videoDefaultFrontCamera = (boolean) value;
                if (!videoDefaultFrontCamera) {
                    StatsReporter.report(StatsReporter.BACK_CAMERA_DEFAULT);
                }
                break;
            case "key_audio_mute_local_stream":
                // The field is stored before muteLocalAudioStream runs. For an audience that call
                // changes nothing else, but the stored value is kept.
                localAudioMuted = (boolean) value;
                muteLocalAudioStream(localAudioMuted);
                if (localAudioMuted) {
                    StatsReporter.report(StatsReporter.LOCAL_AUDIO_MUTED);
                }
                break;
            case "key_video_mute_local_stream":
                localVideoMuted = (boolean) value;
                muteLocalVideoStream(localVideoMuted);
                break;
            case "key_session_multi_mode_user_role":
                int newRole = (int) value;
                // Before running the role is only stored and reaches the network as is_audience at
                // login. While running, setRole also starts or stops sending, and it refuses the
                // change when not in multi mode.
                if (status.get() != RUNNING_STATUS_RUNNING) {
                    role = newRole;
                } else {
                    setRole(newRole);
                }
                break;
            case "key_session_multi_mode":
                multiMode = (boolean) value;
                break;
            case "key_video_fps_reported":
                videoFpsReported = (boolean) value;
                break;
            case "key_video_max_bitrate":
                maxVideoBitrate = (int) value;
                // While running the limit goes to the network at once; otherwise
                // applyNetworkParams sends it at login.
                if (status.get() == RUNNING_STATUS_RUNNING) {
                    applyVideoBitrate();
                }
                StatsReporter.reportValue(StatsReporter.VIDEO_MAX_BITRATE, maxVideoBitrate);
                break;
            // Modes map as disable → off, platform priority → on without SDK priority, SDK
            // priority → on with SDK priority, reported as 0, 2 and 1. An unknown mode changes
            // nothing. The getters further down turn these flags back into the same strings.
            case "key_audio_effect_acoustic_echo_canceler":
                switch ((String) value) {
                    case "audio_effect_mode_disable":
                        StatsReporter.reportValue(StatsReporter.AUDIO_AEC, 0);
                        AudioEffectConfig.setAecEnabled(false);
                        break;
                    case "audio_effect_mode_platform_builtin_priority":
                        StatsReporter.reportValue(StatsReporter.AUDIO_AEC, 2);
                        AudioEffectConfig.setAecEnabled(true);
                        AudioEffectConfig.setAecSdkPriority(false);
                        break;
                    case "audio_effect_mode_sdk_builtin_priority":
                        StatsReporter.reportValue(StatsReporter.AUDIO_AEC, 1);
                        AudioEffectConfig.setAecEnabled(true);
                        AudioEffectConfig.setAecSdkPriority(true);
                        break;
                }
                break;
            case "key_audio_effect_noise_suppressor":
                switch ((String) value) {
                    case "audio_effect_mode_disable":
                        StatsReporter.reportValue(StatsReporter.AUDIO_NS, 0);
                        AudioEffectConfig.setNsEnabled(false);
                        break;
                    case "audio_effect_mode_platform_builtin_priority":
                        StatsReporter.reportValue(StatsReporter.AUDIO_NS, 2);
                        AudioEffectConfig.setNsEnabled(true);
                        AudioEffectConfig.setNsSdkPriority(false);
                        break;
                    case "audio_effect_mode_sdk_builtin_priority":
                        StatsReporter.reportValue(StatsReporter.AUDIO_NS, 1);
                        AudioEffectConfig.setNsEnabled(true);
                        AudioEffectConfig.setNsSdkPriority(true);
                        break;
                }
                break;
            case "key_audio_effect_automatic_gain_control":
                switch ((String) value) {
                    case "audio_effect_mode_disable":
                        StatsReporter.reportValue(StatsReporter.AUDIO_AGC, 0);
                        AudioEffectConfig.setAgcEnabled(false);
                        break;
                    case "audio_effect_mode_platform_builtin_priority":
                        StatsReporter.reportValue(StatsReporter.AUDIO_AGC, 2);
                        AudioEffectConfig.setAgcEnabled(true);
                        AudioEffectConfig.setAgcSdkPriority(false);
                        break;
                    case "audio_effect_mode_sdk_builtin_priority":
                        StatsReporter.reportValue(StatsReporter.AUDIO_AGC, 1);
                        AudioEffectConfig.setAgcEnabled(true);
                        AudioEffectConfig.setAgcSdkPriority(true);
                        break;
                }
                break;
            case "key_device_default_rotation":
                deviceDefaultRotation = (int) value;
                // Stored as a rotation index and handed to the video engine as degrees.
                videoEngine.setDeviceOrientation(DisplayUtils.rotationToDegrees(deviceDefaultRotation));
                break;
            case "key_device_rotation_fixed_offset":
                // Added to every later orientation in updateOrientation. It takes effect only on
                // the next orientation change.
                deviceRotationFixedOffset = (int) value;
                break;
            case "key_session_live_mode":
                sessionLiveMode = (boolean) value;
                break;
            case "key_session_live_url":
                // Pushed to the network engine at once only while running; otherwise
                // buildNetConfig sends it at login.
                setLiveUrl((String) value);
                break;
            case "key_video_frame_rate":
                videoFrameRate = (int) value;
                VideoCapability videoCapabilityVal = videoEngine.getRequestedCapability();
                if (videoCapabilityVal.isValid()) {
                    // The new frame rate applies to the current target size once a target exists.
                    videoEngine.setVideoProfile(videoCapabilityVal.width, videoCapabilityVal.height, videoFrameRate);
                }
                // The report buckets the rate with integer division: 15 fps gives 15/5+1 = 4 and
                // 24 fps gives 5.
                StatsReporter.reportValue(StatsReporter.VIDEO_FRAME_RATE, videoFrameRate / 5 + 1);
                break;
            case "key_compatibility_config_server":
                StatsReporter.report(StatsReporter.COMPAT_CONFIG);
                ConfigStore.setServerConfig(EngineGlobals.appContext, (String) value);
                break;
            case "key_compatibility_config_local":
                StatsReporter.report(StatsReporter.COMPAT_CONFIG);
                ConfigStore.setLocalConfig((String) value);
                break;
            case "key_video_frame_filter":
                boolean enable = (boolean) value;
                videoEngine.setFrameFilter(enable);
                break;
            case "key_video_frame_filter_format":
                int format = (int) value;
                videoEngine.setFrameFilterFormat(format);
                break;
            case "key_audio_frame_filter":
                boolean enab = (boolean) value;
                voiceEngine.setFrameFilter(enab);
                break;
            case "key_audio_report_speaker":
                boolean repo = (boolean) value;
                voiceEngine.setSpeakerReport(repo);
                break;
            case "key_session_live_compositing_layout":
                liveCompositingLayout = (RtcLiveCompositingLayout) value;
                break;
            case "key_os_category":
                // The category is stored in EngineGlobals.logLevel and later sent to the network
                // as os_type.
                EngineGlobals.logLevel = (int) value;
                voiceEngine.setOsCategory(EngineGlobals.logLevel);
                break;
            case "key_audio_high_quality":
                audioHighQuality = (boolean) value;
                StatsReporter.report(StatsReporter.AUDIO_HIGH_QUALITY);
                break;
            case "key_audio_dtx_enable":
                audioDtxEnable = (boolean) value;
                voiceEngine.setDtx(audioDtxEnable);
                StatsReporter.report(StatsReporter.AUDIO_DTX);
                break;
            case "key_server_live_record":
                serverLiveRecord = (boolean) value;
                break;
            case "key_video_capture_orientation":
                videoCaptureOrientation = (int) value;
                videoEngine.setCaptureOrientation(DisplayUtils.rotationToDegrees(videoCaptureOrientation));
                // Indices 0 and 2 are reported as 2, indices 1 and 3 as 1, and other values are
                // not reported.
                switch (videoCaptureOrientation) {
                    case 0:
                    case 2:
                        StatsReporter.reportValue(StatsReporter.CAPTURE_ORIENTATION, 2);
                        break;
                    case 1:
                    case 3:
                        StatsReporter.reportValue(StatsReporter.CAPTURE_ORIENTATION, 1);
                        break;
                }
                break;
            case "key_video_fixed_crop_ratio":
                videoFixedCropRatio = (int) value;
                videoEngine.setFixedCropRatio(videoFixedCropRatio);
                StatsReporter.reportValue(StatsReporter.CROP_RATIO, videoFixedCropRatio);
                break;
            case "key_video_local_preview_mirror":
                StatsReporter.report(StatsReporter.PREVIEW_MIRROR);
                videoEngine.setFrontCameraPreviewMirror((boolean) value);
                break;
            case "key_video_transport_mirror":
                StatsReporter.report(StatsReporter.TRANSPORT_MIRROR);
                videoEngine.setFrontCameraTransportMirror((boolean) value);
                break;
            case "key_audio_adjust_playback_signal_volume":
                voiceEngine.adjustPlaybackVolume((int) value);
                break;
            case "key_audio_external_capture":
                voiceEngine.setExternalSource((boolean) value);
                break;
            case "key_sdk_feature_statistics":
                // The value must be a Pair whose first element names the feature.
                handleFeatureRequest((Pair) value);
                break;
            case "key_sdk_enable_gpl":
                EngineGlobals.active = (boolean) value;
                break;
            default:
                Trace.error(TAG, "set parameter [" + key.toUpperCase() + "] unsupported!");
                break;
        }
    }

    /**
     * Reports one of two known feature keys. first is turned into text with String.valueOf, so a
     * null first becomes "null" and, like any other unknown key, is only warned about and not
     * reported.
     */
    private static void handleFeatureRequest(Pair pair) {
        String featureKey = String.valueOf(pair.first);
        Trace.info(TAG, "external requesting feature, key:" + featureKey + ", ext:" + pair.second);
        int mappedKey;
        switch (featureKey) {
            case "feature_statistics_call_control":
                mappedKey = StatsReporter.FEATURE_CALL_CONTROL;
                break;
            case "feature_statistics_keep_calling":
                mappedKey = StatsReporter.FEATURE_KEEP_CALLING;
                break;
            default:
                Trace.warn(TAG, "Unknown requesting feature!");
                return;
        }
        StatsReporter.report(mappedKey);
    }

    /**
     * Returns the current value for a readable key. For several keys the live engine state wins
     * over the stored setting while a call is active. Unknown keys return null, which
     * getParameters turns into a removed entry.
     */
    private Object getParameterValue(String key) {
        switch (key) {
            case "key_video_encoder_mode":
                // While running this reports what the encoder actually uses, so a requested auto
                // mode shows up as hardware or software.
                if (status.get() == RUNNING_STATUS_RUNNING) {
                    return (videoEngine.isUsingHwEncoder()) ? "media_codec_hardware" : "media_codec_software";
                }
                return getVideoEncoderMode();
            case "key_video_decoder_mode":
                // Only in one-to-one calls is the live decoder reported, for the single remote
                // user; getRemoteUserId returns 0 when there is none.
                if (status.get() == RUNNING_STATUS_RUNNING && !multiMode) {
                    return (videoEngine.isUsingHwDecoder(getRemoteUserId())) ?
                            "media_codec_hardware" : "media_codec_software";
                }
                return getVideoDecoderMode();
            case "key_video_supported_hw_encoder":
                return HardwareCodecSelector.isHwEncoderSupported();
            case "key_video_supported_hw_decoder":
                return HardwareCodecSelector.isHwDecoderSupported();
            case "key_audio_effect_acoustic_echo_canceler":
                return getAecEffectMode();
            case "key_audio_effect_noise_suppressor":
                return getNsEffectMode();
            case "key_audio_effect_automatic_gain_control":
                return getAgcEffectMode();
            case "key_server_audio_record":
                return supportAudioRecord;
            case "key_server_video_record":
                return supportVideoRecord;
            case "key_server_record_speaker":
                return supportRecordSpeaker;
            case "key_server_record_mode":
                return supportRecordMode;
            case "key_audio_call_proximity":
                return audioCallProximity;
            case "key_video_quality":
                VideoCapability videoCapability = videoEngine.getRealCapability();
                // While a format is active the quality is derived from the actual send size, so it
                // can differ from the value that was set.
                return videoEngine.isSending() ?
                        HardwareCodecSelector.getLevelForResolution(videoCapability.height, videoCapability.width) : videoQuality;
            case "key_video_rotate_in_rending":
                return videoRotateInRendering;
            case "key_video_default_front_camera":
                return videoDefaultFrontCamera;
            case "key_audio_mute_local_stream":
                return localAudioMuted;
            case "key_video_mute_local_stream":
                return localVideoMuted;
            case "key_session_multi_mode_user_role":
                return role;
            case "key_session_multi_mode":
                return multiMode;
            case "key_video_fps_reported":
                return videoFpsReported;
            case "key_device_default_rotation":
                return deviceDefaultRotation;
            case "key_device_rotation_fixed_offset":
                return deviceRotationFixedOffset;
            case "key_video_max_bitrate":
                return maxVideoBitrate;
            case "key_session_live_mode":
                return isLiveMode();
            case "key_session_live_url":
                return liveUrl;
            case "key_video_frame_rate":
                VideoCapability videoCapabilityVal = videoEngine.getRealCapability();
                return videoEngine.isSending() ? videoCapabilityVal.fps : videoFrameRate;
            case "key_video_frame_filter":
                return videoEngine.isFrameFilterEnabled();
            case "key_video_frame_filter_format":
                return videoEngine.getFrameFilterFormat();
            case "key_audio_frame_filter":
                return voiceEngine.isFrameFilterEnabled();
            case "key_audio_report_speaker":
                return voiceEngine.isSpeakerReportEnabled();
            case "key_session_live_compositing_layout":
                return liveCompositingLayout;
            case "key_os_category":
                return EngineGlobals.logLevel;
            case "key_audio_high_quality":
                return audioHighQuality;
            case "key_audio_dtx_enable":
                return audioDtxEnable;
            case "key_server_live_record":
                return serverLiveRecord;
            case "key_video_capture_orientation":
                return videoCaptureOrientation;
            case "key_video_fixed_crop_ratio":
                return videoFixedCropRatio;
            case "key_video_local_preview_mirror":
                return videoEngine.isFrontCameraPreviewMirror();
            case "key_video_transport_mirror":
                return videoEngine.isFrontCameraTransportMirror();
            case "key_audio_external_capture":
                return voiceEngine.isExternalCapture();
            case "key_sdk_enable_gpl":
                return EngineGlobals.active;
            default:
                Trace.error(TAG, "get parameter [" + key.toUpperCase() + "] unsupported!");
                return null;
        }
    }

    /**
     * Stores the URL and forwards it to the network only while running; otherwise it reaches the
     * network through buildNetConfig.
     */
    private void setLiveUrl(String url) {
        liveUrl = url;
        if (status.get() == RUNNING_STATUS_RUNNING) {
            netEngine.setLiveUrl(liveUrl);
        }
    }

    /**
     * Persists the new route in ConfigStore, applies it to the voice engine when one exists, then
     * tells the app on the main thread. The device set is passed to the handler as received.
     */
    private void notifyAudioDeviceChanged(final int deviceType, final Set<Integer> availableDevices) {
        ConfigStore.setAudioRoute(deviceType);
        if (voiceEngine != null) {
            voiceEngine.setAudioRoute(deviceType);
        }
        postEventToMain(mainHandler, new RtcEventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler eventHandler) {
                eventHandler.onAudioDeviceChanged(deviceType, availableDevices);
            }
        });
    }

    /**
     * Only live mode adjusts the send rate, based on how many entries remoteUsers holds. The local
     * user counts as an entry, so the local user alone gives size 1 and keeps the configured rate,
     * while one remote user gives size 2 and caps a 30 fps target at 15.
     */
    private void updateVideoResolution() {
        if (isLiveMode()) {
            VideoCapability captureCapability = videoEngine.getRequestedCapability();
            if (remoteUsers.size() > 1) {
                // with more than one user the frame rate is capped at 15 fps
                if (captureCapability.fps > 15) {
                    videoEngine.setVideoProfile(captureCapability.width, captureCapability.height, 15);
                }
            } else {
                videoEngine.setVideoProfile(captureCapability.width, captureCapability.height, videoFrameRate);
            }
        }
    }

    /**
     * Creates a timestamped folder under the app's external "record" directory and inits the
     * recorder there. It returns true at once when a recording folder is already set up, and false
     * without storage permission, without the directory, or when the folder cannot be made.
     * localRecording stays true after the first success.
     */
    private boolean initLocalRecord() {
        boolean status = false;

        if (localRecording) {
            return true;
        }

        if (!PermissionUtils.hasStoragePermission(EngineGlobals.appContext)) {
            Trace.error(TAG, "init local record error: no permission!");
        } else if (EngineGlobals.appContext.getExternalFilesDir("record") == null) {
            Trace.error(TAG, "init local record error: can not find dir!");
        } else {
            File parentFile = EngineGlobals.appContext.getExternalFilesDir("record");
            String recordDir;
            if (parentFile == null) {
                recordDir = null;
            } else {
                recordDir = parentFile.getAbsolutePath();
            }

            if (!StringUtil2.isEmpty((CharSequence) recordDir)) {
                // The folder name is the local time as yyyyMMddHHmmss, so a recording started at
                // 14:05:09 gets a name ending in 140509; an existing file with that name is
                // deleted first.
                String path = recordDir + "/" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
                File saveFile = new File(path);
                if (saveFile.exists()) {
                    saveFile.delete();
                }

                if (saveFile.mkdirs()) {
                    status = recorder.init(this, this, saveFile.getAbsolutePath());
                    localRecording = status;
                }
            }
        }
        return status;
    }

    /**
     * Starts receiving and playing audio from one user or, for -1, from every remote user. The
     * local id is ignored. In the all-users case each user's failure is caught so the others still
     * start, and one startAllPlayout follows; the single-user path lets exceptions propagate.
     */
    private void startVoicePlayout(long uid) {
        Trace.info(TAG, "startVoicePlayout ->" + uid);
        if (rtcConfig.userId != uid) {
            if (uid == AUDIO_STREAM_ALL) {
                for (long userId : remoteUsers.keySet()) {
                    if (userId == rtcConfig.userId) {
                        continue;
                    }

                    try {
                        voiceEngine.createChannel(userId, jitterAudioType, jitterSize);
                        voiceEngine.startReceive(userId);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                voiceEngine.startAllPlayout();
            } else {
                voiceEngine.createChannel(uid, jitterAudioType, jitterSize);
                voiceEngine.startReceive(uid);
                voiceEngine.startPlayout(uid);
            }
        }
        Trace.info(TAG, "startVoicePlayout done");
    }

    /**
     * Stops playout for one user or for all remote users. Channels stay open and keep receiving,
     * so playback can restart without rejoining.
     */
    private void stopVoicePlayout(long uid) {
        Trace.info(TAG, "stopVoicePlayout ->" + uid);
        if (rtcConfig.userId != uid) {
            if (uid == AUDIO_STREAM_ALL) {
                for (long userId : remoteUsers.keySet()) {
                    if (userId == rtcConfig.userId) {
                        continue;
                    }
                    voiceEngine.stopPlayout(userId);
                }
            } else {
                voiceEngine.stopPlayout(uid);
            }
        }
        Trace.info(TAG, "stopVoicePlayout done");
    }

    /**
     * Stops receiving for one user or for all remote users, catching each user's failure in the
     * loop so the rest still stop.
     */
    private void stopVoiceReceiving(long uid) {
        Trace.info(TAG, "stopVoiceReceiving ->" + uid);
        if (rtcConfig.userId != uid) {
            if (uid == AUDIO_STREAM_ALL) {
                for (long userId : remoteUsers.keySet()) {
                    if (userId == rtcConfig.userId) {
                        continue;
                    }

                    try {
                        voiceEngine.stopReceive(userId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                voiceEngine.stopReceive(uid);
            }
        }
        Trace.info(TAG, "stopVoiceReceiving done");
    }

    /**
     * Drops the monitor's voice stats for each user before deleting the voice channel, so later
     * stats polls no longer ask for a deleted channel.
     */
    private void deleteVoiceChannel(long uid) {
        Trace.info(TAG, "deleteVoiceChannel ->" + uid);
        if (rtcConfig.userId != uid) {
            if (uid == AUDIO_STREAM_ALL) {
                for (long userId : remoteUsers.keySet()) {
                    if (userId == rtcConfig.userId) {
                        continue;
                    }

                    try {
                        monitor.removeVoiceUser(userId);
                        voiceEngine.deleteChannel(userId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                monitor.removeVoiceUser(uid);
                voiceEngine.deleteChannel(uid);
            }
        }
        Trace.info(TAG, "deleteVoiceChannel done");
    }

    /**
     * Opens and starts a receiving video channel for one user or for every entry in remoteUsers.
     * It returns false only when asked for the local id. The protocol used is the lower of the
     * local network library version and the user's version, mapped by getVideoProtocolVersion: for
     * example min(40, 12) = 12 maps to 1, and 13 or more maps to 2.
     */
    private boolean startVideoReceive(long uid) {
        Trace.info(TAG, "startVideoReceive ->" + uid);
        boolean started = true;
        if (rtcConfig.userId != uid) {
            if (uid == VIDEO_STREAM_ALL) {
                for (MediaInfo mediaInfo : remoteUsers.values()) {
                    videoEngine.setProtocolVersion(mediaInfo.uid, getVideoProtocolVersion(Math.min(Netlib.version(), mediaInfo.protocolVersion)));
                    videoEngine.createChannel(mediaInfo.uid, videoParams.getVideoCodecIndex(), videoParams.getCodecProfile(), false);
                    videoEngine.setProtocolVersion(mediaInfo.uid, getVideoProtocolVersion(Math.min(Netlib.version(), mediaInfo.protocolVersion)));
                    videoEngine.startReceiving(mediaInfo.uid);
                    videoEngine.startRendering(mediaInfo.uid);
                    netEngine.startVideoReceive(mediaInfo.uid);
                }
            } else {
                MediaInfo mediaInfo = remoteUsers.get(uid);
                // A user that is not in remoteUsers is skipped quietly and the method still
                // returns true.
                if (mediaInfo != null) {
                    videoEngine.setProtocolVersion(mediaInfo.uid, getVideoProtocolVersion(Math.min(Netlib.version(), mediaInfo.protocolVersion)));
                    videoEngine.createChannel(mediaInfo.uid, videoParams.getVideoCodecIndex(), videoParams.getCodecProfile(), false);
                    videoEngine.setProtocolVersion(mediaInfo.uid, getVideoProtocolVersion(Math.min(Netlib.version(), mediaInfo.protocolVersion)));
                    videoEngine.startReceiving(mediaInfo.uid);
                    videoEngine.startRendering(mediaInfo.uid);
                    netEngine.startVideoReceive(mediaInfo.uid);
                }
            }
        } else {
            started = false;
        }
        Trace.info(TAG, "startVideoReceive done");
        return started;
    }

    /**
     * Sets up and starts, or holds, the local video send. It must run after onCallEstablished has
     * put the local entry in remoteUsers, since its type is read unchecked. The send format comes
     * from quality and multi mode, and a stored local video mute keeps the channel created but not
     * sending.
     */
    private void startVideoSend() {
        Trace.info(TAG, "startVideoSend");
        if (!videoEnabled) {
            Trace.error(TAG, "video unsupported！");
            return;
        }
        int version = getVideoProtocolVersion(remoteUsers.get(rtcConfig.userId).protocolVersion);
        Trace.info(TAG, "local video protocol ver -> " + version);

        videoEngine.setProtocolVersion(rtcConfig.userId, version);
        videoEngine.setFixedCropRatio(videoFixedCropRatio);

        videoEngine.createChannel(rtcConfig.userId, videoParams.getVideoCodecIndex(), videoParams.getCodecProfile(), false);
        VideoCapability videoCapability = videoParams.getEncodeConfig(videoQuality, multiMode);
        videoEngine.setVideoProfile(videoCapability.width, videoCapability.height, videoFrameRate);
        if (localVideoMuted) {
            videoEngine.stopSending();
        } else {
            videoEngine.startSending();
        }
    }

    private boolean startVoiceSend() {
        Trace.info(TAG, "startVoiceSend");

        // The bitrate controller is configured first because the start bitrate read below depends
        // on these quality flags.
        BitrateController.getInstance().configure(audioHighQuality, needsHighQualitySend());

        int aecDelay = 0;
        // A fixed echo-cancel delay of 60 applies only in live mode and only when ConfigStore
        // enables it; otherwise it is 0.
        if (isLiveMode()) {
            if (ConfigStore.getBoolean(CompatKeys.LIVE_AEC_DELAY, false)) {
                aecDelay = 60;
            }
        }
        VoiceSendParams voiceSendParams = AudioEffectConfig.buildSendParams(
            videoParams.getAudioProfile(), aecDelay, BitrateController.getInstance().getBitrateRange().startBitrate,
            audioHighQuality, needsHighQualitySend(), audioDtxEnable, true);
        voiceEngine.setSendParams(voiceSendParams);
        voiceEngine.setLocalMute(localAudioMuted);
        // Music mode is chosen when high-quality send applies and VoIP mode otherwise;
        // scheduleAudioModeSwitch later swaps between them in the live-stream profile.
        audioMode.set(needsHighQualitySend() ? AUDIO_MODE_MUSIC : AUDIO_MODE_VOIP);
        return Preconditions.checkSuccess(voiceEngine.startSend(audioMode.get()), TAG, "voe#startSend");
    }

    private void stopVoiceSend() {
        Preconditions.checkSuccess(voiceEngine.stopSend(), TAG, "voe#stopSend");
    }

    /**
     * Always returns true; failures inside the video engine are not seen here.
     */
    private boolean stopVideoSend() {
        Trace.info(TAG, "stopVideoSend");
        videoEngine.stopSending();
        Trace.info(TAG, "stopVideoSend done");
        return true;
    }

    /**
     * Stops the network delivery before the video engine's receive side, for one user or for every
     * entry in remoteUsers. Channels and renderers are left for stopVideoRendering and
     * deleteVideoChannel.
     */
    private void stopVideoReceive(long uid) {
        Trace.info(TAG, "stopVideoReceive(" + uid + ") start");
        if (uid == VIDEO_STREAM_ALL) {
            for (MediaInfo mediaInfo : remoteUsers.values()) {
                netEngine.stopVideoReceive(mediaInfo.uid);
                videoEngine.stopReceiving(mediaInfo.uid);
            }
        } else {
            netEngine.stopVideoReceive(uid);
            videoEngine.stopReceiving(uid);
        }
    }

    private void stopVideoRendering(long uid) {
        Trace.info(TAG, "stopVideoRending(" + uid + ") start");
        if (uid == VIDEO_STREAM_ALL) {
            for (MediaInfo mediaInfo : remoteUsers.values()) {
                videoEngine.stopRendering(mediaInfo.uid);
            }
        } else {
            videoEngine.stopRendering(uid);
        }
        Trace.info(TAG, "stopVideoRending(" + uid + ") done");
    }

    /**
     * Deletes video channels. leaveChannel and onUserLeave call it only after rendering and
     * receiving have stopped.
     */
    private void deleteVideoChannel(long uid) {
        Trace.info(TAG, "deleteVideoChannel ->" + uid);
        if (uid == VIDEO_STREAM_ALL) {
            for (MediaInfo mediaInfo : remoteUsers.values()) {
                videoEngine.destroyChannel(mediaInfo.uid);
            }
        } else {
            videoEngine.destroyChannel(uid);
        }
        Trace.info(TAG, "deleteVideoChannel done");
    }

    /**
     * Called by enableVideo while running: routes audio to the speaker, turns proximity off, sends
     * video unless the user is audience, and starts receiving from everyone. The new mode then
     * goes to the network and to peers.
     */
    private boolean switchToVideoMode() {
        Trace.info(TAG, "switchToVideoMode");

        audioDeviceManager.setAudioRoute(AUDIO_ROUTE_DEFAULT);
        audioDeviceManager.setProximityEnabled(false);

        if (!isAudience()) {
            startVideoSend();
        }

        startVideoReceive(VIDEO_STREAM_ALL);

        netEngine.setRtcMode(videoEnabled ? RTC_MODE_HYBRID : RTC_MODE_AUDIO);
        syncStatus(RtcSignalling.SignallingCommand.SYNC_MODE, -1L);
        reportSessionMode();
        return true;
    }

    /**
     * Called by disableVideo after videoEnabled became false, so the network and peers are told
     * audio mode. Besides sending and receiving, the camera preview is stopped, and proximity
     * follows its setting again.
     */
    private boolean switchToAudioMode() {
        Trace.info(TAG, "switchToAudioMode");
        audioDeviceManager.setProximityEnabled(audioCallProximity);
        stopVideoSend();
        stopVideoPreview();
        stopVideoReceive(VIDEO_STREAM_ALL);
        netEngine.setRtcMode(videoEnabled ? RTC_MODE_HYBRID : RTC_MODE_AUDIO);
        syncStatus(RtcSignalling.SignallingCommand.SYNC_MODE, -1L);
        reportSessionMode();
        return true;
    }

    /**
     * Mode switches are counted only in one-to-one calls.
     */
    private void reportSessionMode() {
        if (!isMultiMode()) {
            StatsReporter.report(StatsReporter.MODE_SWITCH);
        }
    }

    /**
     * Restores the effect modes saved at the last VoIP switch and reinitialises the voice engine
     * for music sending. It does nothing unless running and not already in music mode. It is
     * synchronized on the engine, like the public API.
     */
    private synchronized void switchToMusicMode() {
        Trace.info(TAG, "switch audio to music mode");
        if (status.get() != RUNNING_STATUS_RUNNING) {
            return;
        }

        if (audioMode.get() == AUDIO_MODE_MUSIC)
            return;

        applyParameter("key_audio_effect_acoustic_echo_canceler", savedAecMode);
        applyParameter("key_audio_effect_noise_suppressor", savedNsMode);
        applyParameter("key_audio_effect_automatic_gain_control", savedAgcMode);

        voiceEngine.init(audioHighQuality);
        voiceEngine.setSendMode(AUDIO_MODE_MUSIC);

        audioMode.set(AUDIO_MODE_MUSIC);

        Trace.info(TAG, "switch audio to music mode done ");
    }

    /**
     * Saves the current effect modes, forces platform echo cancel, noise suppression and gain
     * control, and reinitialises the voice engine for VoIP sending. It does nothing unless running
     * and not already in VoIP mode.
     */
    private synchronized void switchToVoipMode() {
        Trace.info(TAG, "switch audio to voip mode");
        if (status.get() != RUNNING_STATUS_RUNNING) {
            return;
        }

        if (audioMode.get() == AUDIO_MODE_VOIP)
            return;

        savedAecMode = getAecEffectMode();
        savedNsMode = getNsEffectMode();
        savedAgcMode = getAgcEffectMode();

        applyParameter("key_audio_effect_acoustic_echo_canceler", "audio_effect_mode_platform_builtin_priority");
        applyParameter("key_audio_effect_noise_suppressor", "audio_effect_mode_platform_builtin_priority");
        applyParameter("key_audio_effect_automatic_gain_control", "audio_effect_mode_platform_builtin_priority");

        voiceEngine.init(audioHighQuality);
        voiceEngine.setSendMode(AUDIO_MODE_VOIP);

        audioMode.set(AUDIO_MODE_VOIP);

        Trace.info(TAG, "switch audio to voip mode done ");
    }

    /**
     * Called for each received audio frame. Only the live-stream profile switches modes: the frame
     * time is recorded, and while in music mode one switch to VoIP is posted, with the idle
     * watchdog re-armed for one heartbeat. reconnectPending stops later frames from posting again
     * until the posted switch has run.
     */
    private void scheduleAudioModeSwitch() {
        if (channelProfile == CHANNEL_PROFILE_LIVE_STREAM) {
            lastActiveTime = SystemClock.elapsedRealtime();
            if (audioMode.get() == AUDIO_MODE_MUSIC) {
                synchronized (stateLock) {
                    if (reconnectPending) {
                        return;
                    }
                    reconnectPending = true;
                }

                ThreadUtils.post(mainHandler, () -> {
                    switchToVoipMode();
                    synchronized (stateLock) {
                        reconnectPending = false;
                    }
                });
                ThreadUtils.removeCallbacks(mainHandler, audioModeSwitcher);
                ThreadUtils.postDelayed(mainHandler, audioModeSwitcher, AUDIO_MODE_HEARTBEAT);
            }
        }
    }

    private void stopAllVoicePlayout() {
        Trace.info(TAG, "stopAllVoicePlayout");
        if (voiceEngine != null) {
            voiceEngine.stopAllPlayout();
        }
    }

    /**
     * Logs in only when a login or relogin is still outstanding, but always reapplies QoS and
     * bitrate limits. It returns whether the first login succeeded.
     */
    private boolean connectNetwork() {
        net_config config = buildNetConfig();

        if (needsReconnect()) {
            netReady.set(netEngine.login(config));
        }

        applyNetworkParams();
        return netReady.get();
    }

    private void applyNetworkParams() {
        applyQosParams();
        applyVideoBitrate();
    }

    private void applyQosParams() {
        // Sends the current network type through mapNetType, so the QoS settings match the
        // connection at the time of the call.
        netEngine.setQosParams(qualityStrategy, videoSenderCodec, mapNetType(DeviceInfo.getNetType(EngineGlobals.appContext)),
            channelProfile, audioHighQuality, qosVideoInitBitrateMode, qosTurnOffVideo, qosMinKeepAudioMode,
            qosMusicQosRollback, arqMode);
    }

    private void applyVideoBitrate() {
        // The stored maximum is in bps and the network takes kbps: 800000 becomes 800, and zero or
        // a negative value is sent as -1.
        final int maxBitrate = maxVideoBitrate > 0 ? maxVideoBitrate / 1000 : -1;
        netEngine.setVideoBitrateLimit(maxBitrate, -1);
    }

    private boolean needsReconnect() {
        return !netReady.get() || !reloginReady.get();
    }

    /**
     * Only a running session that still needs a reconnect attempts it, and the outcome becomes
     * reloginReady for onAuthResult to consume.
     */
    private void reloginServer() {
        if (status.get() == RUNNING_STATUS_RUNNING && needsReconnect()) {
            reloginReady.set(netEngine.relogin());
        }
    }

    /**
     * Builds peer parameters from local values only, giving both protocol fields the local version
     * and mapping net type 10 (to 2), then runs the call-established path with them. onAuthResult
     * uses this in multi mode, where no remote peer parameters are exchanged.
     */
    private void sendLocalParameters() {
        rtc_parameter envParameter = new rtc_parameter();
        envParameter.audio_parameter = AudioEffectConfig.getAudioParameter(multiMode);
        envParameter.video_parameter = HardwareCodecSelector.defaultLevelFor(multiMode);
        envParameter.video_resolution = HardwareCodecSelector.getFallbackLevel(multiMode);

        // both sides use the local protocol version
        envParameter.my_protocal_version = Netlib.version();
        envParameter.other_protocal_version = Netlib.version();
        envParameter.other_screen_resolution = 0;
        envParameter.other_net_type = mapNetType(10);

        onCallEstablished(envParameter);
    }

    private void setVoiceRxStatistics(int freezeSessionRate, int gapPacketCount, int outOfDatePacketCount) {
        netEngine.setVoiceRxStatistics(freezeSessionRate, gapPacketCount, outOfDatePacketCount);
    }

    /**
     * The network library loads before the engine library, then the versions are compared.
     */
    private void loadNativeLibs() {
        NativeLibLoader.loadLibrary("nrtc_network");
        NativeLibLoader.loadLibrary("nrtc_engine");
        checkNativeVersion();
    }

    private void checkNativeVersion() {
        if (IRtcEngine.versionCode() != NativeVersion.buildVersionCode()) {
            throw new Error("native lib version wrong!!!");
        }
        Log.d(TAG, "check nrtc_engine.so ok");
    }

    /**
     * Takes a high-performance, non-reference-counted Wi-Fi lock, but only while Wi-Fi is
     * obtaining an address or connected. On release the lock is dropped only if held, and the
     * field is then cleared.
     */
    private void setWifiLock(boolean enable) {
        Trace.info(TAG, (enable ? "acquire" : "release") + " high performance wifi lock");
        if (enable) {
            WifiManager wifiManager = (WifiManager) EngineGlobals.appContext
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF,
                        "com.netease.nrtc.wifilock");
                wifiLock.setReferenceCounted(false);
                if (!wifiLock.isHeld()) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        NetworkInfo.DetailedState detailedState = WifiInfo
                                .getDetailedStateOf(wifiInfo.getSupplicantState());
                        if (detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR ||
                                detailedState == NetworkInfo.DetailedState.CONNECTED) {
                            wifiLock.acquire();
                        }
                    }
                }
            }
        } else {

            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
                wifiLock = null;
            }
        }
    }

    /**
     * Creates one non-reference-counted partial wake lock on first use and acquires it if it is
     * not held. Release clears the field, so the next enable creates a new lock.
     */
    @SuppressLint("WakelockTimeout")
    private void setWakeLock(boolean enable) {
        Trace.info(TAG, (enable ? "acquire" : "release") + " partial wake lock");
        if (enable) {
            PowerManager powerManager = (PowerManager) EngineGlobals.appContext.getSystemService(Context.POWER_SERVICE);
            if (wakeLock == null && powerManager != null) {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "com.netease.nrtc..wakelock");
                wakeLock.setReferenceCounted(false);
            }
            if (wakeLock != null && !wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } else {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    /**
     * Both locks are skipped entirely when the app lacks the permissions they need.
     */
    private void setNetworkLocks(boolean enable) {
        if (PermissionUtils.hasLockPermissions(EngineGlobals.appContext)) {
            setWifiLock(enable);
            setWakeLock(enable);
        }
    }

    /**
     * Stores the application context, uses the app key as the session id, clears the active flag
     * and records the start time. channelProfile is still 0 at this point in construction.
     */
    private void initEngineContext(Context context, String appKey) {
        EngineGlobals.appContext = context.getApplicationContext();
        EngineGlobals.sessionId = appKey;
        EngineGlobals.active = false;
        EngineGlobals.startTime = SystemClock.elapsedRealtime();
        EngineGlobals.channelProfile = channelProfile;
    }

    /**
     * Hands the task to ThreadUtils.runOn, while postEventToMain uses ThreadUtils.post; both drop
     * the task when the handler is null.
     */
    private void postEventToHandler(final Handler handler, final RtcEventTask task) {
        if (handler != null) {
           ThreadUtils.runOn(handler, task);
        }
    }

    private void postEventToMain(final Handler handler, final RtcEventTask task) {
        if (handler != null) {
            ThreadUtils.post(handler, task);
        }
    }

    /**
     * Creates the four subsystems, with this engine as their callback target, and initialises the
     * network and voice engines, throwing if either fails. A failed video engine create is only
     * logged, so construction continues.
     */
    private void initSubsystems() {
        netEngine = new NetEngine(this);
        voiceEngine = new VoiceEngine(EngineGlobals.appContext, this, this);
        videoEngine = new VideoEngine(EngineGlobals.appContext, this, this);
        recorder = RecEngineFactory.create();
        boolean result = true;
        if (!Preconditions.checkSuccess(netEngine.init(), TAG, "net#init")) {
            throw new RuntimeException("net engine init error");
        }
        result = voiceEngine.create();
        if (!Preconditions.checkSuccess(result, TAG, "voe#create")) {
            throw new RuntimeException("voe create error");
        }

        if (videoEngine != null) {
            result = videoEngine.create();
            Preconditions.checkSuccess(result, TAG, "vie#create");
        }
    }

    private void initTrace() {
        Trace.init();
        // Filter level 1 applies only when the app is privileged and is either debuggable or has
        // debug enabled; every other case uses 3. buildNetConfig picks the network log level by
        // the same test.
        Trace.setTraceFilter(
            (!AppUtils.isDebuggable(EngineGlobals.appContext) && !AppUtils.isDebugEnabled()) || !AppUtils.isPrivileged(EngineGlobals.appContext) ?
                3 :
                1);
        if (!StringUtil2.isEmpty((CharSequence) logDir)) {
            File dir = new File(logDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // The engine log is written to nrtc_engine.log inside logDir, which is created first
            // if it does not exist.
            Trace.setTraceFile(new File(logDir, "nrtc_engine.log").getAbsolutePath(), false);
        }
    }

    /**
     * Clears per-session state at the start of each join: queued and known users, audio activity,
     * and the audio mode.
     */
    private void resetState() {
        pendingUsers.clear();
        lastTimestamp = 0;
        remoteUsers.clear();
        lastActiveTime = 0;
        audioMode.set(AUDIO_MODE_INVALID);
    }

    /**
     * Defaults for the settable parameters: audience role, 15 fps, DTX on, proximity on, front
     * camera, rotation in rendering, and no video bitrate limit (-1).
     */
    private void resetFields() {
        supportAudioRecord = false;
        supportVideoRecord = false;
        supportRecordSpeaker = false;
        supportRecordMode = 0;
        audioCallProximity = true;
        videoRotateInRendering = true;
        videoDefaultFrontCamera = true;
        videoQuality = 0;
        role = CHANNEL_USER_ROLE_AUDIENCE;
        multiMode = false;
        videoFpsReported = false;
        deviceDefaultRotation = 0;
        deviceRotationFixedOffset = 0;
        sessionLiveMode = false;
        liveUrl = null;
        videoFrameRate = 15;
        liveCompositingLayout = null;
        audioHighQuality = false;
        localVideoMuted = false;
        localAudioMuted = false;
        audioDtxEnable = true;
        serverLiveRecord = false;
        videoCaptureOrientation = 0;
        videoFixedCropRatio = 0;
        maxVideoBitrate = -1;
    }

    private boolean isLiveMode() {
        // Live mode needs both multi mode and the live flag; either alone is not enough.
        return isMultiMode() && sessionLiveMode;
    }

    private boolean isMultiMode() {
        return multiMode;
    }

    private boolean isAudience() {
        // Audience status needs multi mode; one-to-one calls always send.
        return multiMode && role == CHANNEL_USER_ROLE_AUDIENCE;
    }

    private void initVideoConfig(RtcConfig rtcConfig) {
        videoParams.applyAppConfig(videoQuality, multiMode, rtcConfig);
    }

    /**
     * The inverse of the echo-cancel mapping in applyParameter, so its result can be applied again
     * as a parameter value; switchToVoipMode saves it that way.
     */
    private String getAecEffectMode() {
        if (AudioEffectConfig.isAecEnabled()) {
            if (!AudioEffectConfig.isAecSdkPriority()) {
                return "audio_effect_mode_platform_builtin_priority";
            } else {
                return "audio_effect_mode_sdk_builtin_priority";
            }
        }
        return "audio_effect_mode_disable";
    }

    private String getNsEffectMode() {
        if (AudioEffectConfig.isNsEnabled()) {
            if (!AudioEffectConfig.isNsSdkPriority()) {
                return "audio_effect_mode_platform_builtin_priority";
            } else {
                return "audio_effect_mode_sdk_builtin_priority";
            }
        }
        return "audio_effect_mode_disable";
    }

    private String getAgcEffectMode() {
        if (AudioEffectConfig.isAgcEnabled()) {
            if (!AudioEffectConfig.isAgcSdkPriority()) {
                return "audio_effect_mode_platform_builtin_priority";
            } else {
                return "audio_effect_mode_sdk_builtin_priority";
            }
        }
        return "audio_effect_mode_disable";
    }

    /**
     * Reports software whenever hardware encoding is unsupported, and also when it is supported
     * but neither forced nor auto.
     */
    private String getVideoEncoderMode() {
        if (HardwareCodecSelector.isHwEncoderSupported()) {
            if (HardwareCodecSelector.isEncoderOverride()) {
                return "media_codec_hardware";
            } else if (HardwareCodecSelector.isAutoEncoder()) {
                return "media_codec_auto";
            }
        }
        return "media_codec_software";
    }

    private String getVideoDecoderMode() {
        if (HardwareCodecSelector.isHwDecoderSupported()) {
            if (HardwareCodecSelector.isDecoderOverride()) {
                return "media_codec_hardware";
            } else if (HardwareCodecSelector.isAutoDecoder()) {
                return "media_codec_auto";
            }
        }
        return "media_codec_software";
    }

    /**
     * Builds the login config from the session config, stored parameters, ConfigStore overrides
     * and device state. It must run after applyConfig has set rtcConfig, and rtcConfig.turn must
     * be non-null.
     */
    private net_config buildNetConfig() {
        net_config netConfig = new net_config();
        netConfig.checkproxy = 0;
        netConfig.client_type = rtcConfig.userType;
        netConfig.peer_client_type = rtcConfig.peerUserType;
        netConfig.app_key_source = rtcConfig.appKeyChannel;

        String proxy = "";
        // A proxy in ConfigStore replaces the configured list. Otherwise non-empty entries are
        // joined with commas, so ["a", "", "b"] gives "a,b", and an empty result is sent as null.
        if (ConfigStore.contains(CompatKeys.PROXY)) {
            proxy = (String) ConfigStore.get(CompatKeys.PROXY);
        } else {
            StringBuilder proxyBuilder = new StringBuilder();
            if (rtcConfig.proxy != null) {
                for (String p : rtcConfig.proxy) {
                    if (!StringUtil2.isEmpty((CharSequence) p)) {
                        if (proxyBuilder.length() > 0) {
                            proxyBuilder.append(",");
                        }
                        proxyBuilder.append(p);
                    }
                }
            }

            proxy = proxyBuilder.toString();
        }

        netConfig.proxyip = StringUtil2.isEmpty((CharSequence) proxy) ? null : proxy;

        // A TURN server in ConfigStore replaces rtcConfig.turn with a single one-address group,
        // changing the stored config as well.
        if (ConfigStore.contains(CompatKeys.TURN)) {
            List<List<String>> value = new ArrayList<>();
            List<String> turns = new ArrayList<>();
            turns.add((String) ConfigStore.get(CompatKeys.TURN));
            value.add(turns);

            rtcConfig.turn = value;
        }

        // Groups are joined with '#' and addresses within a group with ',', skipping empty
        // addresses, so [[x, y], [z]] gives "x,y#z".
        StringBuilder turnBuilder = new StringBuilder();
        for (List<String> ips : rtcConfig.turn) {
            if (turnBuilder.length() > 0) {
                turnBuilder.append("#");
            }
            StringBuilder turnIps = new StringBuilder();
            for (String ip : ips) {
                if (!StringUtil2.isEmpty((CharSequence) ip)) {
                    if (turnIps.length() > 0) {
                        turnIps.append(",");
                    }
                    turnIps.append(ip);
                }
            }
            turnBuilder.append(turnIps.toString());
        }
        netConfig.turnip = turnBuilder.toString();

        // The proxy check is turned on only when a proxy string was actually set.
        if (!StringUtil2.isEmpty((CharSequence) netConfig.proxyip)) {
            netConfig.checkproxy = 1;
        }
        netConfig.id = "" + rtcConfig.userId;
        netConfig.channel = "" + rtcConfig.channel;

        netConfig.checkp2p = rtcConfig.p2p ? 1 : 0;
        netConfig.double_tunnel = rtcConfig.dTunnel;

        if (rtcConfig.networkProxy != null) {
            netConfig.use_net_proxy = true;
            netConfig.net_proxy_scheme = rtcConfig.networkProxy.scheme;
            netConfig.net_proxy_username = rtcConfig.networkProxy.userName;
            netConfig.net_proxy_password = rtcConfig.networkProxy.userPassword;
            netConfig.net_proxy_address = rtcConfig.networkProxy.host + ":" + rtcConfig.networkProxy.port;
        }
        netConfig.checkpull = 0;

        netConfig.log_path = StringUtil2.isEmpty((CharSequence) logDir) ? "" : logDir;
        netConfig.client_name = "nrtc_net";
        netConfig.log_level = (!AppUtils.isDebuggable(EngineGlobals.appContext) && !AppUtils.isDebugEnabled()) ||
                !AppUtils.isPrivileged(EngineGlobals.appContext) ? 6 : 7;

        netConfig.video_parameter = videoParams.getVideoQualityLevel();
        netConfig.video_resolution = videoParams.getMaxEncodeResolution();
        netConfig.audio_parameter = videoParams.getAudioQuality();
        netConfig.voip_mode = videoEnabled ? RTC_MODE_HYBRID : RTC_MODE_AUDIO;
        netConfig.is_audience = isAudience();
        netConfig.encrypt_token = rtcConfig.encryptToken;
        netConfig.encrypt_type = rtcConfig.encrypt_type;
        netConfig.net_type = mapNetType(DeviceInfo.getNetType(EngineGlobals.appContext));

        netConfig.bandwidth_threshold = BitrateController.getInstance().getBandwidthThreshold();
        netConfig.packetloss_threshold = BitrateController.getInstance().getPacketLossThreshold();
        // The controller's range is in bps and the login thresholds are in kbps.
        netConfig.codec_rate_max_threshold = BitrateController.getInstance().getBitrateRange().maxBitrate / 1000;
        netConfig.codec_rate_min_threshold = BitrateController.getInstance().getBitrateRange().minBitrate / 1000;
        netConfig.rate_down_weight = BitrateController.getInstance().getRateDownWeight();
        netConfig.rate_up_weight = BitrateController.getInstance().getRateUpWeight();
        netConfig.rtt_max_threshold = BitrateController.getInstance().getRttMaxThreshold();
        netConfig.rtt_min_threshold = BitrateController.getInstance().getRttMinThreshold();

        // isp_type stays 255 unless the SIM operator code starts with 460 and the rest is all
        // digits; "46001" gives 1.
        netConfig.isp_type = 255;
        final String symbol = DeviceInfo.getSimOperator(EngineGlobals.appContext);
        if (StringUtil2.isNotEmpty(symbol) && symbol.startsWith("460")) {
            final String isp = symbol.substring(3);
            if (StringUtil2.isDigitsOnly(isp)) {
                netConfig.isp_type = Integer.parseInt(isp);
            }
        }

        netConfig.os_type = EngineGlobals.logLevel;
        // The screen format is sent only when the engine version code is at least 1011.
        if (versionCode() >= 1011) {
            netConfig.screen_resolution = getScreenResolution();
        }

        netConfig.support_audio_record = supportAudioRecord;
        netConfig.support_video_record = supportVideoRecord;
        netConfig.support_record_speaker = supportRecordSpeaker;
        netConfig.support_record_mode = supportRecordMode;

        netConfig.multi_user = multiMode;
        // Holding a live URL marks this user as the bypass host, whether or not live mode is on.
        netConfig.bypass_is_host = !StringUtil2.isEmpty((CharSequence) liveUrl);
        netConfig.support_bypass_rtmp = multiMode && sessionLiveMode;
        netConfig.bypass_rtmp_url = liveUrl;
        if (liveCompositingLayout != null) {
            netConfig.participant_mode = liveCompositingLayout.mode;
            netConfig.layout_string = liveCompositingLayout.extraInfo;
        }
        netConfig.support_live_record = serverLiveRecord;

        netConfig.audio_high_quality = audioHighQuality;

        return netConfig;
    }

    @Override
    public synchronized int joinChannel(RtcConfig rtcConfig, long nInitCallTime) {
        monitor.getCallTimer().setInitCallTime(nInitCallTime);
        Trace.info(TAG, "joinChannel");
        Preconditions.checkNotNull(rtcConfig, "join channel error [config is null]");
        boolean result;
        if (!status.compareAndSet(RUNNING_STATUS_STOP, RUNNING_STATUS_STARTING)) {
            Trace.error(TAG, "joinChannel error (status not stop)");
            return -1;
        }

        ConfigStore.setGrayRelease(rtcConfig.grayReleased, EngineGlobals.channelProfile);

        result = voiceEngine.init(audioHighQuality);
        if (!result) {
            Trace.error(TAG, "joinChannel error (voe init error)");
            status.set(RUNNING_STATUS_STOP);
            return -2;
        }

        resetState();
        applyConfig(rtcConfig);
        monitor.reset();

        result = connectNetwork();
        int errorCode = 0;

        // Status reaches RUNNING before the monitors start, so callbacks arriving during the steps
        // below are already accepted.
        if (result) {
            status.set(RUNNING_STATUS_RUNNING);
        } else {
            status.set(RUNNING_STATUS_STOP);
        }

        if (result) {
            monitor.start();
            syncManager.start();
            BitrateController.getInstance().init(EngineGlobals.appContext);
            BitrateController.getInstance().setListener(this, true);
            DeviceStateMonitor.getInstance().start();
            StatisticsManager.getInstance().start();
            if (isLiveMode()) {
                // Live sessions report 0 without a compositing layout and the layout mode plus one
                // otherwise, so mode 0 reports 1.
                int layout = liveCompositingLayout == null ? 0 : 1 + liveCompositingLayout.mode;
                StatsReporter.reportValue(StatsReporter.SESSION_LIVE, layout);
            } else {
                StatsReporter.report(isMultiMode() ? StatsReporter.SESSION_MULTI : StatsReporter.SESSION_P2P);
            }
        } else {
            errorCode = -5;
        }

        Trace.info(TAG, "joinChannel (" + (result ? "ok" : "failed") + ")");
        return errorCode;
    }

    @Override
    public synchronized int leaveChannel() {
        Trace.info(TAG, "leaveChannel");
        netReady.set(false);
        reloginReady.set(false);
        reloginCount.set(0);

        if (!status.compareAndSet(RUNNING_STATUS_RUNNING, RUNNING_STATUS_STOPPING)) {
            Trace.error(TAG, "leaveChannel error (status not running)");
            return -1;
        }
        if (joined.getAndSet(false)) {
            voiceEngine.leave();
        }

        ThreadUtils.removeCallbacks(mainHandler, audioModeSwitcher);

        monitor.stop();
        audioDeviceManager.stop();
        syncManager.shutdown();
        BitrateController.getInstance().setListener(this, false);
        BitrateController.getInstance().reset();
        DeviceStateMonitor.getInstance().stop();
        StatisticsManager.getInstance().stop();

        stopVideoSend();
        stopVideoRendering(VIDEO_STREAM_ALL);
        stopVideoReceive(VIDEO_STREAM_ALL);
        deleteVideoChannel(VIDEO_STREAM_ALL);

        stopVoiceSend();
        stopAllVoicePlayout();
        stopVoiceReceiving(AUDIO_STREAM_ALL);
        deleteVoiceChannel(AUDIO_STREAM_ALL);

        recorder.stopAll();

        VoiceRxStatistics voiceStats = monitor.getVoiceRxStatistics();
        setVoiceRxStatistics(voiceStats.freezeSessionRate, voiceStats.gapPacketCount, voiceStats.outOfDatePacketCount);
        status.set(RUNNING_STATUS_STOP);
        Trace.info(TAG, "leaveChannel done");
        return 0;
    }

    @Override
    public synchronized int disableVideo() {
        Trace.info(TAG, "disable video");
        int result = 0;
        if (videoEnabled) {
            videoEnabled = false;
            if (status.get() == RUNNING_STATUS_RUNNING) {
                switchToAudioMode();
            }
        } else {
            Trace.info(TAG, "video is already disabled");
        }
        if (!videoEnabled) {
            orientationListener.disable();
        }
        result = videoEnabled ? -1 : result;
        return result;
    }

    @Override
    public synchronized int dispose() {
        Trace.info(TAG, "dispose");
        if (status.get() == RUNNING_STATUS_RUNNING) {
            Trace.warn(TAG, "dispose warning: " + "need leave channel!");
            leaveChannel();
        }

        netEngine.dispose();
        voiceEngine.dispose();
        videoEngine.dispose();

        monitor.stop();
        syncManager.shutdown();
        audioDeviceManager.stop();
        DeviceStateMonitor.getInstance().removeListener(this);
        setNetworkLocks(false);

        voiceEngine = null;
        videoEngine = null;
        syncManager = null;
        audioDeviceManager = null;
        recorder = null;
        orientationListener.disable();
        orientationListener = null;
        eventHandler = null;
        Trace.info(TAG, "dispose done");

        Trace.release();
        ResourceReleaser.getInstance().release();
        ConfigStore.release();
        StatsReporter.reset();

        return 0;
    }

    @Override
    public synchronized int enableVideo() {
        Trace.info(TAG, "enable video");
        int result = 0;
        if (!videoEnabled) {
            videoEnabled = true;
            if (status.get() == RUNNING_STATUS_RUNNING) {
                switchToVideoMode();
            }
        } else {
            Trace.info(TAG, "video is already enabled");
        }
        if (videoEnabled) {
            orientationListener.enable();
        }
        Trace.info(TAG, "enable video : " + videoEnabled);
        result = videoEnabled ? 0 : -2;
        return result;
    }

    @Override
    public synchronized boolean isSpeakerphoneOn() {
        return audioDeviceManager.getAudioRoute() == AUDIO_ROUTE_DEFAULT;
    }

    @Override
    public synchronized boolean isMicrophoneMute() {
        return voiceEngine.isMicrophoneMute();
    }

    @Override
    public boolean isAudioAllowed(long uid) {
        // An audience member in multi mode is passed to the voice engine's check as a restricted
        // listener.
        return voiceEngine.checkPlayAllowed(uid, multiMode && role == CHANNEL_USER_ROLE_AUDIENCE);
    }

    @Override
    public synchronized int muteLocalAudioStream(boolean mute) {
        int ret;
        if (isAudience()) {
            Trace.info(TAG, "audience unsupported muteLocalAudioStream");
            ret = -1;
        } else {
            StatsReporter.report(StatsReporter.MUTE_LOCAL_AUDIO);
            voiceEngine.setLocalMute(mute);
            localAudioMuted = mute;

            if (joined.get()) {
                syncStatus(RtcSignalling.SignallingCommand.SYNC_AUDIO_MUTE, -1L);
            }
            ret = 0;
        }
        return ret;
    }

    @Override
    public synchronized int muteLocalVideoStream(boolean mute) {
        Trace.info(TAG, "muteLocalVideoStream: " + mute);
        int result;
        if (isAudience()) {
            Trace.info(TAG, "audience, unsupported muteLocalVideoStream");
            result = -1;
        } else {
            localVideoMuted = mute;
            if (joined.get()) {
                if (mute) {
                    videoEngine.stopSending();
                } else {
                    videoEngine.startSending();
                }
                syncStatus(RtcSignalling.SignallingCommand.SYNC_VIDEO_CAMERA, -1L);
            }

            result = 0;
        }
        return result;
    }

    @Override
    public synchronized int muteRemoteAudioStream(long uid, boolean mute) {
        if (uid == AUDIO_STREAM_ALL) {
            StatsReporter.report(StatsReporter.MUTE_ALL_REMOTE_AUDIO);
        }

        if (mute) {

            if (!remoteAudioStreamMuted(uid)) {
                stopVoicePlayout(uid);
            }
        } else {
            if (uid == AUDIO_STREAM_ALL || remoteAudioStreamMuted(uid)) {
                startVoicePlayout(uid);
            }
        }

        return 0;
    }

    @Override
    public synchronized boolean localAudioStreamMuted() {
        return voiceEngine.isLocalMuted();
    }

    @Override
    public synchronized int muteRemoteVideoStream(long uid, boolean mute) {
        Trace.info(TAG, "muteRemoteVideoStream: " + uid + "#" + mute);
        if (mute) {
            if (!remoteVideoStreamMuted(uid)) {
                stopVideoReceive(uid);
            }
        } else {
            if (remoteVideoStreamMuted(uid)) {
                startVideoReceive(uid);
            }
        }
        return 0;
    }

    @Override
    public synchronized boolean localVideoStreamMuted() {
        return localVideoMuted;
    }

    @Override
    public synchronized boolean remoteVideoStreamMuted(long uid) {
        return !videoEngine.isReceiving(uid);
    }

    @Override
    public synchronized boolean remoteAudioStreamMuted(long uid) {
        boolean muted;
        if (uid == AUDIO_STREAM_ALL) {
            Set<Long> uids = remoteUsers.keySet();

            muted = true;
            for (long userId : uids) {
                if (userId == rtcConfig.userId) {
                    continue;
                }
                if (voiceEngine.isPlaying(userId)) {
                    muted = false;
                    break;
                }
            }
        } else {
            muted = !voiceEngine.isPlaying(uid);
        }

        return muted;
    }

    @Override
    public synchronized int setExternalAudioMixingStream(boolean isExternalSource, boolean pushToRemote, boolean pushToLocal) {
        if (voiceEngine == null) {
            Trace.error(TAG, "set external audio mixing steam error, voe is null!");
            return -1;
        }

        Trace.info(TAG, "set external audio mixing stream, enable:" + isExternalSource + ", as source:" + pushToRemote +
                ", as sink:" + pushToLocal);

        return voiceEngine.setExternalMixingStream(isExternalSource && pushToRemote, isExternalSource && pushToLocal);
    }

    @Override
    public int pushExternalAudioData(byte[] data, int sampleCount, int sampleRate, int channels, int timeStamp, boolean hasEcho) {
        StatsReporter.report(StatsReporter.EXTERNAL_AUDIO_DATA);
        Preconditions.checkNotNull(data, "audio data is null");
        Preconditions.checkArgument(sampleCount * 2 <= data.length, "audio data samples illegality");

        if (!joined.get()) {
            return -1;
        }

        if (voiceEngine == null) {
            return -2;
        }

        return voiceEngine.pushExternalAudio(data, sampleCount, sampleRate, channels, timeStamp, hasEcho);
    }

    @Override
    public int setExternalAudioSource(boolean bExternal) {
        if (joined.get()) {
            return -1;
        }

        if (voiceEngine == null) {
            return -2;
        }

        if (voiceEngine.setExternalSource(bExternal)) {
            return 0;
        } else {
            return -3;
        }
    }

    @Override
    public synchronized int pushExternalAudioMixingStream(byte[] data, int sampleCount, int sampleRate, int channels) {
        if (voiceEngine == null) {
            Trace.error(TAG, "push external audio mixing stream error, voe is null!");
            return -1;
        }

        return voiceEngine.pushMixingStream(data, sampleCount, sampleRate, channels);
    }

    @Override
    public int setChannelProfile(int profile) {
        Trace.info(TAG, "setChannelProfile " + profile);
        if (profile != 0 && profile != CHANNEL_PROFILE_COMMUNICATION &&
                profile != CHANNEL_PROFILE_LIVE_STREAM) {
            Trace.error(TAG, "setVideoQualityStrategy error: profile is illegality");
            return -400;
        }

        StatsReporter.reportValue(StatsReporter.CHANNEL_PROFILE, profile + 1);
        if (status.get() == RUNNING_STATUS_RUNNING) {
            Trace.info(TAG, "set channel profile error, rtc is running.");
            return -500;
        }

        channelProfile = profile;
        EngineGlobals.channelProfile = channelProfile;

        return 0;
    }

    @Override
    public synchronized int setMicrophoneMute(boolean mute) {
        StatsReporter.report(StatsReporter.MICROPHONE_MUTE);
        return voiceEngine.setMicrophoneMute(mute);
    }

    @Override
    public int setVideoQualityStrategy(int strategy) {
        Trace.info(TAG, "setVideoQualityStrategy :" + strategy);
        StatsReporter.reportValue(StatsReporter.VIDEO_QUALITY_STRATEGY, strategy);
        qualityStrategy = strategy;
        if (netEngine != null) {
            applyQosParams();
        }
        return 0;
    }

    @Override
    public synchronized void setParameters(RtcParameters parameters) {
        Preconditions.checkArgument(parameters != null, "parameters is null");
        Set<String> keys = parameters.keys();
        if (keys.size() == 0) {
            return;
        }

        String[] keyArray = new String[keys.size()];
        Object[] values = new Object[keys.size()];

        // Privileged apps are checked against the protected level and all others against the
        // public level.
        Privilege requiredPrivilege = AppUtils.isPrivileged(EngineGlobals.appContext) ?
                Privilege.PROTECTED : Privilege.PUBLIC;
        int i = 0;
        for (final String key : keys) {
            if (!RtcParameters.checkPrivilege(key, requiredPrivilege)) {
                throw new IllegalArgumentException(
                    "check parameter [" + key.toUpperCase() + "] " + "privilege failed!");
            }
            if (!RtcParameters.writeSupported(key)) {
                throw new IllegalArgumentException(
                    "check parameter [" + key.toUpperCase() + "] " + "access mode failed!");
            }
            if (status.get() == RUNNING_STATUS_RUNNING && !RtcParameters.runtimeSupported(key)) {
                throw new IllegalArgumentException(
                    "parameter [" + key.toUpperCase() + "] " + "unsupported runtime!");
            }
            keyArray[i] = key;
            values[i] = parameters.getObject(key);
            i++;
        }
        for (i = 0; i < keyArray.length; i++) {
            applyParameter(keyArray[i], values[i]);
        }
    }

    @Override
    public synchronized RtcParameters getParameters(RtcParameters parameters) {
        RtcParameters parameterObject = new RtcParameters();
        List<String> keys = new ArrayList<>();
        Privilege privilege = AppUtils.isPrivileged(EngineGlobals.appContext) ?
                Privilege.PROTECTED : Privilege.PUBLIC;
        keys.addAll((parameters == null) ?
                RtcParameters.getReadableKeys(privilege) :
                RtcParameters.getReadableKeys(parameters.keys(), privilege));

        for (final String key : keys) {
            Object keyValue = getParameterValue(key);
            if (keyValue != null) {
                try {
                    parameterObject.setObject(key, keyValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                parameterObject.removeParameters(key);
            }
        }

        return parameterObject;
    }

    @Override
    public synchronized int setupLocalVideoRenderer(IVideoRender canvas, int renderMode,
                                                    boolean zOrderOnTop) {
        Trace.info(TAG, "setupLocalVideoRenderer:" + (canvas == null ? "null" : Integer.toHexString(canvas.hashCode())) +
                ",render mode:" + renderMode + ", mirror:" + zOrderOnTop);
        if (!videoEnabled) {
            Trace.info(TAG, "setup local video renderer error: video is not enabled!");
            return -1;
        }
        if (canvas != null) {
            if (canvas.isAttachedToSession() && rtcConfig != null) {
                if (canvas.getAttachedSession() != rtcConfig.userId) {
                    throw new RuntimeException("the canvas already attached a user, " +
                            "reused need detach.");
                }
            }
        }
        return videoEngine.setupLocalRenderer(canvas, renderMode, zOrderOnTop) ? 0 : -1;
    }

    @Override
    public synchronized int setupRemoteVideoRenderer(IVideoRender canvas, long uid, int renderMode,
                                                     boolean zOrderOnTop) {
        Preconditions.checkArgument(uid != 0, "uid can not be 0.");
        Trace.info(TAG, "setupRemoteVideoRenderer:" + (canvas == null ? "null" : Integer.toHexString(canvas.hashCode())) +
                ", uid:" + uid + ",render mode:" + renderMode + ", mirror:" + zOrderOnTop);
        if (!videoEnabled) {
            Trace.info(TAG, "setup remote video renderer error: video is not enabled!");
            return -1;
        }

        if (canvas != null) {
            if (canvas.isAttachedToSession() && canvas.getAttachedSession() != uid) {
                throw new RuntimeException("the canvas already attached a user, reused need detach.");
            }
        }

        return videoEngine.setupRemoteRenderer(canvas, uid, renderMode, zOrderOnTop) ? 0 : -1;
    }

    @Override
    public synchronized int setupVideoCapturer(IVideoCapturer videoCapturer) {
        Trace.info(TAG, "setupVideoCapturer");
        return videoEngine.setVideoCapturer(videoCapturer);
    }

    @Override
    public synchronized int setSpeakerphoneOn(boolean turnOn) {
        // Off selects route 2 rather than an earpiece-specific value; isSpeakerphoneOn then
        // reports false for any route other than 0.
        audioDeviceManager.setAudioRoute(turnOn ? AUDIO_ROUTE_DEFAULT : AUDIO_ROUTE_HEADSET);
        StatsReporter.report(StatsReporter.SPEAKERPHONE);
        return 0;
    }

    @Override
    public synchronized int takeSnapshot(long uid) {
        StatsReporter.report(StatsReporter.SNAPSHOT);
        Trace.info(TAG, "takeSnapshot: " + uid);
        return videoEngine.takeSnapshot(uid) ? 0 : -1;
    }

    @Override
    public synchronized int updateSharedEGLContext(EGLContext context) {
        if (videoEngine == null) {
            Trace.error(TAG, "updateSharedEGL14Context error, vie is null");
            return -1;
        }

        Trace.info(TAG, "updateSharedEGL14Context:" + context);
        return videoEngine.updateSharedEglContext(context) ? 0 : -2;
    }

    @Override
    public synchronized int updateSharedEGLContext(javax.microedition.khronos.egl.EGLContext context) {
        if (videoEngine == null) {
            Trace.error(TAG, "updateSharedEGL10Context error, vie is null");
            return -1;
        }

        Trace.info(TAG, "updateSharedEGL10Context:" + context);
        return videoEngine.updateSharedEglContext(context) ? 0 : -2;
    }

    @Override
    public synchronized int startAudioRecording() {
        StatsReporter.report(StatsReporter.AUDIO_RECORDING);
        // Evaluation stops at the first failure: a recorder must exist, a recording folder must be
        // ready, then recording must start.
        boolean result = recorder != null && initLocalRecord() && recorder.startAudioRecording();
        return result ? 0 : -1;
    }

    @Override
    public synchronized int stopAudioRecording() {
        boolean result = recorder != null && recorder.stopAudioRecording();
        return result ? 0 : -1;
    }

    @Override
    public synchronized int startAVRecording(long uid) {
        StatsReporter.report(StatsReporter.AV_RECORDING);
        int ret = -1;

        if (uid == rtcConfig.userId) {
            uid = 0;
        }

        if (recorder != null && initLocalRecord() && recorder.startAVRecording(uid)) {
            if (uid != 0) {
                onNetStatusCheck(uid);
            } else if (videoEngine != null) {
                videoEngine.forceKeyFrame();
            }
            ret = 0;
        }

        return ret;
    }

    @Override
    public synchronized int startAudioMixing(String filePath, boolean loop, boolean replace, int cycle, float audioMixingVolume) {
        StatsReporter.report(StatsReporter.AUDIO_MIXING);
        if (isAudience()) {
            Trace.info(TAG, "audience unsupported startAudioMixing");
            return -700;
        }
        if (voiceEngine == null) {
            Trace.error(TAG, "start audio mixing error, voe is null!");
            return -501;
        }
        if (!StringUtil2.isEmpty((CharSequence) filePath)) {
            // Volume is clamped to 0 to 1 and rounded to one decimal: 0.46 becomes round(4.6) / 10
            // = 0.5, 1.3 becomes 1.0 and -0.2 becomes 0.
            if (audioMixingVolume < 0) {
                audioMixingVolume = 0f;
            }

            if (audioMixingVolume > 1.0f) {
                audioMixingVolume = 1.0f;
            }

            audioMixingVolume = Math.round(audioMixingVolume * 10) / 10f;
            Trace.info(TAG, "start audio mixing (path:" + filePath + ",loop:" + loop + ",replace:" + replace + ",cycle:" +
                    cycle + ",volume:" + audioMixingVolume + ")");
            return voiceEngine.startMixing(filePath, loop, replace, cycle, audioMixingVolume);
        } else {
            Trace.error(TAG, "start audio mixing error, file path is empty!");
            return -400;
        }
    }

    @Override
    public synchronized int pauseAudioMixing() {
        if (voiceEngine == null) {
            Trace.error(TAG, "pause audio mixing error, voe is null!");
            return -1;
        }

        Trace.info(TAG, "pause audio mixing");
        voiceEngine.pauseMixing();
        return 0;
    }

    @Override
    public synchronized int resumeAudioMixing() {
        if (voiceEngine == null) {
            Trace.error(TAG, "resume audio mixing error, voe is null!");
            return -501;
        }

        Trace.info(TAG, "resume audio mixing");
        voiceEngine.resumeMixing();
        return 0;
    }

    @Override
    public int seekAudioMixing(long playPos) {
        StatsReporter.report(StatsReporter.MIXING_SEEK);
        return voiceEngine.seekMixing(playPos);
    }

    @Override
    public void setAsMainArea(long uid, IRtcRoomServerHandler handler) {
        String error;
        if (!sessionLiveMode) {
            if (handler != null) {
                handler.onResult(300, "not in live mode");
            }
            error = "setAsMainArea not live mode ";
        } else {
            if (!TextUtils.isEmpty(liveUrl)) {
                try {
                    RoomServerClient.sendRoomCommand(uid, rtcConfig.channel, rtcConfig.roomServerToken, rtcConfig.userId, handler);
                    return;
                } catch (Exception e) {
                    if (handler != null) {
                        handler.onResult(400, e.getMessage());
                    }
                    Trace.error(TAG, e.getMessage());
                    return;
                }
            }
            if (handler != null) {
                handler.onResult(301, "not anchor");
            }
            error = "setAsMainArea not anchor";
        }
        Trace.error(TAG, error);
    }

    @Override
    public int setAudioMixingPlaybackVolume(float volume) {
        StatsReporter.report(StatsReporter.MIXING_PLAYBACK_VOLUME);
        if (volume < 0.0F) {
            volume = 0.0F;
        }
        float clamped = volume > 1.0F ? 1.0F : volume;
        return voiceEngine.setMixingPlaybackVolume(Math.round(clamped * 10.0F) / 10.0F);
    }

    @Override
    public int setAudioMixingSendVolume(float volume) {
        StatsReporter.report(StatsReporter.MIXING_SEND_VOLUME);
        if (volume < 0.0F) {
            volume = 0.0F;
        }
        float clamped = volume > 1.0F ? 1.0F : volume;
        return voiceEngine.setMixingSendVolume(Math.round(clamped * 10.0F) / 10.0F);
    }

    @Override
    public synchronized int stopAudioMixing() {
        if (isAudience()) {
            Trace.info(TAG, "audience unsupported stopAudioMixing");
            return -700;
        }
        if (voiceEngine != null) {
            Trace.info(TAG, "stop audio mixing");
            return voiceEngine.stopMixing();
        } else {
            Trace.error(TAG, "stop audio mixing error, voe is null!");
            return -501;
        }
    }

    @Override
    public synchronized int stopAVRecording(long uid) {
        // The local user is passed to the recorder as 0, matching startAVRecording.
        boolean status = recorder != null && recorder.stopAVRecording(uid == rtcConfig.userId ? 0 : uid);
        return status ? 0 : -1;
    }

    @Override
    public synchronized int setPlayCapturedAudioVolume(float volume) {
        Trace.info(TAG, "set play capture audio volume:" + volume);

        if (voiceEngine == null) {
            Trace.error(TAG, "set play capture audio volume error, voe is null!");
            return -501;
        }
        StatsReporter.report(StatsReporter.PLAY_CAPTURED_VOLUME);
        volume = Math.max(Math.min(volume, 1.0f), 0.0f);
        return voiceEngine.setPlayCapturedVolume(volume);
    }

    @Override
    public synchronized int startPlayCapturedAudio() {
        Trace.info(TAG, "start play capture audio");

        if (voiceEngine == null) {
            Trace.error(TAG, "start play capture audio error, voe is null!");
            return -501;
        }

        StatsReporter.report(StatsReporter.PLAY_CAPTURED_AUDIO);
        return voiceEngine.startPlayCaptured();
    }

    @Override
    public synchronized int stopPlayCapturedAudio() {
        Trace.info(TAG, "stop play capture audio");

        if (voiceEngine == null) {
            Trace.error(TAG, "stop play capture audio error, voe is null!");
            return -501;
        }

        return voiceEngine.stopPlayCaptured();
    }

    @Override
    public synchronized int startVideoPreview() {
        Trace.info(TAG, "start video preview");
        StatsReporter.report(StatsReporter.VIDEO_PREVIEW);
        if (!videoEnabled) {
            Trace.error(TAG, "start video preview error: video is not enable!!");
            return -500;
        }

        if (!videoEngine.isUsingExternalCapturer()) {
            if (!PermissionUtils.hasCameraPermission(EngineGlobals.appContext)) {
                Trace.error(TAG, "no camera permission!");
                return -700;
            } else if (videoEngine.getCaptureDeviceCount() <= 0) {
                Trace.error(TAG, "no video capture device");
                return -700;
            }
        }

        final VideoCapability videoCapability = videoParams
            .getDecodeConfig(joined.get(), videoQuality, multiMode);
        videoEngine.startPreview(videoDefaultFrontCamera, videoCapability.width, videoCapability.height, videoFrameRate);
        videoEngine.startRendering(0L);

        return 0;
    }

    @Override
    public synchronized int stopVideoPreview() {
        // uid 0 stands for the local view
        Trace.info(TAG, "stop video preview");
        videoEngine.stopRendering(0L);
        videoEngine.stopPreview();
        return 0;
    }

    @Override
    public synchronized int setRole(int role) {
        Trace.info(TAG, "setRole: " + role);
        StatsReporter.report(StatsReporter.SET_ROLE);
        if (!multiMode) {
            Trace.info(TAG, "role only supported multi mode");
            return -2;
        }

        if (role == this.role) {
            return 0;
        }

        this.role = role;
        if (joined.get()) {
            if (netEngine != null) {
                netEngine.setAudience(role == CHANNEL_USER_ROLE_AUDIENCE);
            }
            if (this.role == CHANNEL_USER_ROLE_AUDIENCE) {
                stopAVRecording(0L);
                stopAudioRecording();
                stopAudioMixing();
                stopVideoSend();
                stopVideoPreview();
                stopVoiceSend();
            } else {
                boolean result = startVoiceSend();
                if (!result) {
                    postEventToMain(mainHandler, new RtcEventTask(eventHandler) {
                        @Override
                        void dispatch(IRtcEventHandler eventHandler) {
                            eventHandler.onDeviceEvent(3002, "start voice send error");
                        }
                    });
                }
                startVideoPreview();
                startVideoSend();
            }
        }

        return 0;
    }

    @Override
    public synchronized int getRole() {
        return role;
    }

    /**
     * Exchanges quality values 5 and 6 for reporting and leaves others alone; applying it twice
     * gives back the original.
     */
    private static int swapVideoQuality(int strategy) {
        switch (strategy) {
            case 5:
                strategy = 6;
                break;
            case 6:
                strategy = 5;
                break;
            default:
                break;
        }

        return strategy;
    }

    /**
     * Maps a protocol version to the video protocol: 12 gives 1, 13 and above give 2, anything
     * lower gives 0.
     */
    private static int getVideoProtocolVersion(int version) {
        if (version == 12) {
            return 1;
        } else if (version >= 13) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Returns the first non-local key in the map's iteration order, or 0 when only the local user
     * is known. Only one-to-one calls use it, where there is at most one remote user.
     */
    private long getRemoteUserId() {
        long user = 0;
        Set<Long> uids = remoteUsers.keySet();
        for (long uid : uids) {
            if (uid == rtcConfig.userId) {
                continue;
            } else {
                user = uid;
                break;
            }
        }
        return user;
    }

    /**
     * Maps the listener's orientation index to degrees (1 → 270, 2 → 180, 3 → 90, else 0), adds
     * the fixed offset and wraps at 360, so 270 plus an offset of 180 gives 90. Only a changed
     * value reaches the video engine.
     */
    private void updateOrientation(int orientation) {
        int degree = 0;
        switch (orientation) {
            case 1:
                degree = 270;
                break;
            case 2:
                degree = 180;
                break;
            case 3:
                degree = 90;
                break;
            default:
                break;
        }

        degree = (degree + DisplayUtils.rotationToDegrees(deviceRotationFixedOffset)) % 360;
        if (degree != this.orientation) {
            this.orientation = degree;
            Trace.info(TAG, "orientationChanged -> " + this.orientation);
            if (videoEngine != null) {
                videoEngine.setDeviceOrientation(this.orientation);
            }
        }
    }

    /**
     * Maps mixing events 1, 2 and 4 to 3101, 3102 and 3104; every other event becomes 0.
     */
    private static int mapAudioMixingEvent(int eventCode) {
        int mappedCode = 0;
        switch (eventCode) {
            case 1:
                mappedCode = 3101;
                break;
            case 2:
                mappedCode = 3102;
                break;
            case 4:
                mappedCode = 3104;
                break;
            default:
                break;
        }
        return mappedCode;
    }

    /**
     * Maps audio device events 1 to 5 onto 3001 to 3005; others become 0.
     */
    private static int mapAudioDeviceCode(int deviceCode) {
        int mappedCode = 0;
        switch (deviceCode) {
            case 1:
                mappedCode = 3001;
                break;
            case 2:
                mappedCode = 3002;
                break;
            case 3:
                mappedCode = 3003;
                break;
            case 4:
                mappedCode = 3004;
                break;
            case 5:
                mappedCode = 3005;
                break;
            default:
                break;
        }
        return mappedCode;
    }

    /**
     * Maps video device events 1 to 5 onto 1001 to 1005, and 10 and 11 onto 1110 and 1111; others
     * become 0.
     */
    private static int mapVideoDeviceCode(int deviceCode) {
        int mappedCode = 0;
        switch (deviceCode) {
            case 1:
                mappedCode = 1001;
                break;
            case 2:
                mappedCode = 1002;
                break;
            case 3:
                mappedCode = 1003;
                break;
            case 4:
                mappedCode = 1004;
                break;
            case 5:
                mappedCode = 1005;
                break;
            case 10:
                mappedCode = 1110;
                break;
            case 11:
                mappedCode = 1111;
                break;
            default:
                break;
        }
        return mappedCode;
    }

    /**
     * Turns a mapped net type back into a device net type: 1 → 40, 2 → 20, 11 → 50, 12 → 30, else
     * 0. onCallEstablished feeds the result to the bitrate controller for one-to-one calls.
     */
    private static int getMaxEncodeResolutionFor(int netType) {
        switch (netType) {
            case 1:
                return 40;
            case 2:
                return 20;
            case 11:
                return 50;
            case 12:
                return 30;
            default:
                return 0;
        }
    }

    /**
     * Maps device net types to network types: 10 and 20 give 2, 30 gives 12, 40 gives 1, 50 gives
     * 11, and anything else gives 0.
     */
    private static int mapNetType(int netType) {
        switch (netType) {
            case 10:
            case 20:
                return 2;
            case 30:
                return 12;
            case 40:
                return 1;
            case 50:
                return 11;
            default:
                return 0;
        }
    }

    /**
     * High-quality sending needs the high-quality flag and the communication profile, or the
     * live-stream profile in multi mode; profile 0 never qualifies.
     */
    private boolean needsHighQualitySend() {
        if (audioHighQuality) {
            if (channelProfile == CHANNEL_PROFILE_COMMUNICATION) {
                return true;
            } else if (channelProfile == CHANNEL_PROFILE_LIVE_STREAM) {
                return isMultiMode();
            }
        }

        return false;
    }

    @Override
    public void onSelfLeave() {
        Trace.info(TAG, "onSelfLeave");
        monitor.onSelfLeave();
    }

    @Override
    public void onAuthResult(final auth_result result) {
        boolean firstAuth = netReady.compareAndSet(true, false);
        boolean relogin = reloginReady.compareAndSet(true, false);

        connectState = result.code;

        if (StringUtil2.isNotEmpty(result.publicIp)) {
            publicIp = result.publicIp;
        }

        switch (connectState) {
            case 101:
                monitor.onConnectTimeout();
                break;
            case NetEngine.CODE_OK:
                monitor.getCallTimer().markConnected();
                Trace.info(TAG, "onConnectedServer, signalElapsed->" + monitor.getCallTimer().getSignalElapsed() + ", " +
                        "connectElapsed->" + monitor.getCallTimer().getConnectElapsed());
                break;
        }

        if (firstAuth || relogin) {
            Trace.info(TAG, "onConnectedServer->" + result.toString());

            if (status.get() != RUNNING_STATUS_RUNNING) {
                Trace.info(TAG, "status not running");
                return;
            }
            // High quality stays on only if the server allows it and the voice engine supports it;
            // once off, it stays off for this engine.
            audioHighQuality = audioHighQuality && result.audioQualityLegal && voiceEngine.supportsHighQuality();

            if (firstAuth) {
                postEventToHandler(mainHandler, new RtcEventTask(eventHandler) {
                    @Override
                    void dispatch(IRtcEventHandler eventHandler) {
                        eventHandler.onJoinedChannel(result.code, result.audioFileName, result.videoFileName, monitor.getCallTimer().getJoinElapsed());
                    }
                });
            } else {
                // After a relogin: success resets the retry count. A timeout (101) on the first
                // retry tries once more and returns without notifying. A later failure reports
                // disconnect type 1, and a failure with no retries counted is reported as a join.
                if (connectState == NetEngine.CODE_OK) {
                    reloginCount.set(0);
                } else {
                    int count = reloginCount.get();
                    if (connectState == 101 && count == 1) {
                        Trace.info(TAG, "relogin timeout, try again!");
                        reloginCount.incrementAndGet();
                        reloginServer();
                        return;
                    } else if (count != 0) {
                        postEventToMain(mainHandler, new RtcEventTask(eventHandler) {
                            @Override
                            void dispatch(IRtcEventHandler eventHandler) {
                                eventHandler.onDisconnectServer(1);
                            }
                        });
                    } else {
                        postEventToHandler(mainHandler, new RtcEventTask(eventHandler) {
                            @Override
                            void dispatch(IRtcEventHandler eventHandler) {
                                eventHandler.onJoinedChannel(result.code, result.audioFileName, result.videoFileName,
                                        monitor.getCallTimer().getJoinElapsed());
                            }
                        });
                    }
                }
            }

            // In multi mode a successful auth moves straight to the call-established path, using
            // locally built parameters.
            if (connectState == NetEngine.CODE_OK && multiMode) {
                sendLocalParameters();
            }
        }
    }

    @Override
    public synchronized void onCallEstablished(rtc_parameter parameter) {
        Trace.info(TAG, "onCallEstablished");
        Trace.info(TAG, parameter.toString());
        if (status.get() != RUNNING_STATUS_RUNNING) {
            Trace.info(TAG, "status not running");
            return;
        }

        if (joined.compareAndSet(false, true)) {
            protocolVersion = Math.min(parameter.my_protocal_version, parameter.other_protocal_version);
            Trace.info(TAG, "my protocol version -> " + parameter.my_protocal_version);
            Trace.info(TAG, "remote protocol version -> " + parameter.other_protocal_version);

            MediaInfo localInfo = new MediaInfo();
            localInfo.uid = rtcConfig.userId;
            localInfo.protocolVersion = protocolVersion;
            remoteUsers.put(rtcConfig.userId, localInfo);
            monitor.addLocalUser(rtcConfig.userId);

            jitterSize = netEngine.getJitterSize();
            Trace.info(TAG, "jitter size -> " + jitterSize);
            // Versions below 24 turn high-quality audio off, and versions 39 and up enable the
            // video high profile in one-to-one calls only.
            if (protocolVersion < 24) {
                Trace.info(TAG, "disable audio high quality");
                audioHighQuality = false;
            }

            boolean videoHighProfile = protocolVersion >= 39 && !multiMode;
            if (videoHighProfile) {
                Trace.info(TAG, "video use high profile!");
            }
            videoParams.applyRtcParameter(parameter, videoHighProfile);

            postEventToHandler(mainHandler, new RtcEventTask(eventHandler) {
                @Override
                void dispatch(IRtcEventHandler eventHandler) {
                    eventHandler.onCallEstablished();
                }
            });

            // Audio starts on the speaker route when video is enabled and on route 2 otherwise;
            // proximity applies only to audio-only calls.
            audioDeviceManager.start(videoEnabled ? AUDIO_ROUTE_DEFAULT : AUDIO_ROUTE_HEADSET, needsHighQualitySend(), this);
            audioDeviceManager.setProximityEnabled(!videoEnabled && audioCallProximity);
            // In multi mode the peer net type is 0; in a one-to-one call it comes from the peer's
            // reported net type through getMaxEncodeResolutionFor.
            BitrateController.getInstance().setPeerNetType(multiMode ? 0 : getMaxEncodeResolutionFor(parameter.other_net_type));

            if (isAudience()) {
                Trace.info(TAG, "role is audience");
            } else {
                if (!startVoiceSend()) {
                    postEventToMain(mainHandler, new RtcEventTask(eventHandler) {
                        @Override
                        void dispatch(IRtcEventHandler eventHandler) {
                            eventHandler.onDeviceEvent(3002, "start voice send error");
                        }
                    });
                }
                startVideoSend();
            }

            // users that joined before the call was established
            int size = pendingUsers.size();
            // onUserJoin is synchronized on this same engine and re-enters on the same thread;
            // joined is already true here, so these users go through the normal join path.
            for (int i = 0; i < size; i++) {
                long uid = pendingUsers.keyAt(i);
                onUserJoin(uid, pendingUsers.get(uid));
            }
            pendingUsers.clear();
        } else {
            Trace.info(TAG, "reConnecting");
        }
    }

    @Override
    public void onVideoDeviceEvent(long uid, int event, String message) {
        Trace.info(TAG, "onVideoDeviceEvent->" + uid + "#" + event + "#" + message);

        postEventToMain(mainHandler, new RtcEventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler eventHandler) {
                eventHandler.onDeviceEvent(mapVideoDeviceCode(event), message);
            }
        });
    }

    @Override
    public void onAudioDeviceEvent(int event, String message) {
        Trace.info(TAG, "onAudioDeviceEvent->" + event + "#" + message);
        postEventToMain(mainHandler, new RtcEventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler eventHandler) {
                eventHandler.onDeviceEvent(mapAudioDeviceCode(event), message);
            }
        });
    }

    @Override
    public void onSpeakerReport(final int count, long[] speakers, int[] nEnergyArray, final int mixedEnergy) {
        if (speakerIds == null || speakerVolumes == null || speakerIds.length < count) {
            speakerIds = new long[count];
            speakerVolumes = new int[count];
        }

        for (int i = 0; i < count; i++) {
            long uid = speakers[i];
            int volume = nEnergyArray[i];

            if (uid == 0) {
                uid = rtcConfig.userId;
            }

            speakerIds[i] = uid;
            speakerVolumes[i] = volume;
        }

        postEventToMain(mainHandler, new RtcEventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler eventHandler) {
                eventHandler.onReportSpeaker(count, speakerIds, speakerVolumes, mixedEnergy);
            }
        });
    }

    @Override
    public void onAudioMixingEvent(int event) {
        Trace.info(TAG, "onAudioMixingEvent->" + event);

        postEventToMain(mainHandler, new RtcEventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler eventHandler) {
                eventHandler.onAudioMixingEvent(mapAudioMixingEvent(event));
            }
        });
    }

    @Override
    public void onAudioMixingProgress(AudioMixing audioMixing) {
        // A null mixing object is reported as -1 for both position and duration.
        final long current = audioMixing == null ? -1 : audioMixing.getCurrentMs();
        final long total = audioMixing == null ? -1 : audioMixing.getDurationMs();
        postEventToMain(mainHandler, new RtcEventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler eventHandler) {
                eventHandler.onAudioMixingProgressUpdated(current, total);
            }
        });
    }

    @Override
    public void onAudioRecordingCompletion(final String filePath) {
        Trace.info(TAG, "onAudioRecordingCompletion");
        postEventToMain(mainHandler, new RtcEventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler eventHandler) {
                eventHandler.onAudioRecordingCompletion(filePath);
            }
        });
    }

    @Override
    public void onAVRecordingCompletion(final long uid, final String pathName) {
        // The recorder reports the local user as 0, which is turned back into the local id for the
        // app.
        long userId = uid == 0 ? rtcConfig.userId : uid;
        Trace.info(TAG, "onAVRecordingCompletion ->" + uid);
        postEventToMain(mainHandler, new RtcEventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler eventHandler) {
                eventHandler.onAVRecordingCompletion(userId, pathName);
            }
        });
    }

    @Override
    public void onLowStorageSpace(long availableSize) {
        Trace.error(TAG, "onLowStorageSpaceWarning ->" + availableSize);
        postEventToMain(mainHandler, new RtcEventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler eventHandler) {
                eventHandler.onLowStorageSpaceWarning(availableSize);
            }
        });
        // stop recording below 10 MB
        if (availableSize < 10485760L) {
            recorder.stopAll();
        }
    }

    @Override
    public void onProtocolIncompatible(int status) {
        Trace.info(TAG, "onProtocolIncompatible->" + status);
        if (this.status.get() != RUNNING_STATUS_RUNNING) {
            Trace.info(TAG, "status not running");
            return;
        }
        postEventToMain(mainHandler, new RtcEventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler eventHandler) {
                eventHandler.onProtocolIncompatible(status);
            }
        });
    }

    @Override
    public void onDisconnectServer(final int type) {
        Trace.info(TAG, "onDisconnectServer:" + type);
        if (status.get() != RUNNING_STATUS_RUNNING) {
            Trace.info(TAG, "status not running");
            return;
        }
        if (isMultiMode() && type == 1 && needsReconnect() &&
                reloginCount.getAndIncrement() < 2) {
            Trace.info(TAG, "disconnect server, login again!");
            reloginServer();
        }
        if (type == 3) {
            leaveChannel();
        }

        if (!reloginReady.get()) {
            postEventToMain(mainHandler, new RtcEventTask(eventHandler) {
                @Override
                void dispatch(IRtcEventHandler eventHandler) {
                    eventHandler.onDisconnectServer(type);
                }
            });
        }
    }

    @Override
    public void onForceKeyFrame() {
        if (joined.get()) {
            videoEngine.forceKeyFrame();
        }
    }

    @Override
    public void onRequestChangeVoiceBitrate(int bitrate) {
        Trace.info(TAG, "onRequestChangeVoiceBitrate->" + bitrate + " kbps");
        if (status.get() != RUNNING_STATUS_RUNNING) {
            Trace.info(TAG, "status not running");
            return;
        }
        if (voiceEngine != null) {
            voiceEngine.setBitrate((long) (bitrate * 1000));
        }
    }

    @Override
    public void onRequestChangeVideoBitrate(int bitrate, int frameRate, float resolutionScale) {
        Trace.verbose(TAG, "onRequestChangeVideoBitrate->" + bitrate + "kbps, fps:" + frameRate + ", res:" + resolutionScale);

        if (bitrate >= 0) {
            requestedBitrate = bitrate;
            requestedFps = frameRate;
            requestedScale = resolutionScale;
        }

        if (status.get() != RUNNING_STATUS_RUNNING) {
            return;
        }

        if (videoEngine.isSending()) {
            videoEngine.setBitrate(bitrate * 1000, frameRate, resolutionScale);
        }
    }

    @Override
    public void onRequestChangeResolution(int width, int height) {
        if (status.get() != RUNNING_STATUS_RUNNING) {
            Trace.info(TAG, "status not running");
            return;
        }

        if (videoEngine.isSending()) {
            videoEngine.setCaptureSize(width, height);
        }
    }

    @Override
    public void onRequestChangeSendFrequency(int type) {
        Trace.info(TAG, "onRequestChangeSendFrequency->" + type);
        if (status.get() != RUNNING_STATUS_RUNNING) {
            Trace.info(TAG, "status not running");
            return;
        }

        if (voiceEngine != null) {
            if (!isLiveMode()) {
                int size = voiceEngine.adjustPacketLength(type);
                Trace.info(TAG, "adjust packet length " + size + "ms");
            }
        }
    }

    @Override
    public void onNetQualityChange(final long uid, final int quality, NetTxStats netStats) {
        Trace.info(TAG, "onNetQualityChange->" + quality);
        if (status.get() != RUNNING_STATUS_RUNNING) {
            Trace.info(TAG, "status not running");
            return;
        }

        final NetStats stats = new NetStats();
        if (netStats != null) {
            if (uid == rtcConfig.userId) {
                voiceEngine.setUplinkLossRate(netStats.audioLostRate / 100f);
            }

            stats.rtt = netStats.rtt;
            stats.audioLostRate = netStats.audioLostRate;
            stats.videoLostRate = netStats.videoLostRate;
        }

        postEventToMain(mainHandler, new RtcEventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler eventHandler) {
                eventHandler.onNetworkQuality(uid, quality, stats);
            }
        });
    }

    @Override
    public void onAudioMuteChanged(final long uid, final boolean muted) {
        Trace.info(TAG, "onMuteStatusChange->" + uid + "#" + muted);
        postEventToMain(mainHandler, new RtcEventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler eventHandler) {
                eventHandler.onUserMuteAudio(uid, muted);
            }
        });
    }

    @Override
    public void onSnapshotResult(final long uid, final boolean success, final String path) {
        Trace.info(TAG, "onSnapshot->" + uid + "#" + success);
        postEventToMain(mainHandler, new RtcEventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler eventHandler) {
                eventHandler.onTakeSnapshotResult(uid, success, path);
            }
        });
    }

    @Override
    public synchronized void onUserJoin(long uid, user_info info) {
        Trace.info(TAG, "onUserJoin->" + uid + ", " + info.toString());
        if (!joined.get()) {
            pendingUsers.put(uid, info);
            Trace.info(TAG, "pending user");
            return;
        }
        if (status.get() != RUNNING_STATUS_RUNNING) {
            Trace.info(TAG, "status not running");
            return;
        }

        if (remoteUsers.containsKey(uid)) {
            videoEngine.stopRendering(uid);
            videoEngine.stopReceiving(uid);
            videoEngine.destroyChannel(uid);
            voiceEngine.stopPlayout(uid);
            voiceEngine.stopReceive(uid);
            voiceEngine.deleteChannel(uid);

            if (syncManager != null) {
                syncManager.clearUserState(uid);
            }
        } else {
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.uid = uid;
            mediaInfo.protocolVersion = info.net_version;
            mediaInfo.joinType = info.join_type;
            remoteUsers.put(uid, mediaInfo);
        }

        monitor.addUser(uid);
        startVoicePlayout(uid);
        startVideoReceive(uid);
        updateVideoResolution();

        postEventToMain(mainHandler, new RtcEventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler eventHandler) {
                eventHandler.onUserJoined(uid);
            }
        });

        syncStatus(RtcSignalling.SignallingCommand.SYNC_ALL_STATUS, uid);
    }

    @Override
    public synchronized void onUserLeave(final long uid, final int result) {
        Trace.info(TAG, "onUserLeave->" + uid + " #" + result);
        if (status.get() != RUNNING_STATUS_RUNNING) {
            Trace.info(TAG, "status not running");
            return;
        }

        stopVoicePlayout(uid);
        stopVoiceReceiving(uid);
        deleteVoiceChannel(uid);

        stopVideoRendering(uid);
        stopVideoReceive(uid);
        deleteVideoChannel(uid);

        remoteUsers.remove(uid);
        syncManager.clearUserState(uid);
        updateVideoResolution();
        Trace.info(TAG, "user remained->" + remoteUsers.size());

        final RtcStats stats = monitor.removeUser(uid);
        postEventToMain(mainHandler, new RtcEventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler eventHandler) {
                eventHandler.onUserLeave(uid, stats, result);
            }
        });
    }

    @Override
    public void onModeChanged(final long uid, final int netMode) {
        Trace.info(TAG, "onRtcModeChange->" + uid + "#" + netMode);
        postEventToMain(mainHandler, new RtcEventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler eventHandler) {
                // Mode 2 is reported to the app as the user having video enabled.
                eventHandler.onUserEnableVideo(uid, netMode == 2);
            }
        });
    }

    @Override
    public void onFrameResolutionChanged(final long uid, final int width, final int height, final int rotation) {
        Trace.info(TAG, "onFrameResolutionChanged->" + uid + "#" + width + "x" + height + ":" + rotation);

        postEventToMain(mainHandler, new RtcEventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler eventHandler) {
                eventHandler.onVideoFrameResolutionChanged(uid, width, height, rotation);
            }
        });
    }

    @Override
    public void onMessageReceived(byte[] dataArray, long uid) {
        if (dataArray != null && syncManager != null && remoteUsers.containsKey(uid)) {
            syncManager.receiveMessage(new String(dataArray), uid);
        }
    }

    @Override
    public boolean onAudioPlayRequest(long level, long remoteTimestamp) {
        boolean result = voiceEngine.syncAudio(level, remoteTimestamp);
        if (!result) {
            return false;
        } else {
            if (videoParams.getVideoCodecIndex() == 5) {
                result = videoEngine.syncVideo(level, remoteTimestamp);
                if (!result) {
                    voiceEngine.syncAudio(level, 0L);
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }
    }

    @Override
    public void onPeerNetTypeChange(int type) {
        Trace.info(TAG, "onPeerNetTypeChange->" + type);
        if (status.get() != RUNNING_STATUS_RUNNING) {
            Trace.info(TAG, "status not running");
            return;
        }
        BitrateController.getInstance().setPeerNetType(type);
    }

    @Override
    public void onVideoCapturerStarted(boolean success) {
        postEventToMain(mainHandler, new RtcEventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler eventHandler) {
                eventHandler.onVideoCapturerStarted(success);
            }
        });
    }

    @Override
    public void onVideoCapturerStopped() {
        postEventToMain(mainHandler, new RtcEventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler eventHandler) {
                eventHandler.onVideoCapturerStopped();
            }
        });
    }

    @Override
    public void onCameraChanged(final long uid, final boolean closed) {
        Trace.info(TAG, "onCameraStatusChange->" + uid + "#" + closed);
        postEventToMain(mainHandler, new RtcEventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler eventHandler) {
                eventHandler.onUserMuteVideo(uid, !closed);
            }
        });
    }

    @Override
    public void onSend(byte[] data, int headerSize, int mediaSize) {
        if (netEngine != null) {
            netEngine.sendVideoPacket(data, headerSize, mediaSize);

            monitor.getTrafficCounter().countVideoSent(headerSize);

            if (lastForceIframeTime == 0) {
                lastForceIframeTime = SystemClock.elapsedRealtime();
                return;
            }

            long now = SystemClock.elapsedRealtime();
            // peers with an old protocol version get a key frame every second
            if (now - lastForceIframeTime > 1000L && protocolVersion < 34 && !isMultiMode()) {
                lastForceIframeTime = now;
                videoEngine.forceKeyFrame();
                Trace.info(TAG, "#S force_Iframe for old version!");
            }
        }
    }

    @Override
    public void onReceive(byte[] data, int headerSize, int mediaSize) {
        if (netEngine != null) {
            netEngine.sendAudioPacket(data, headerSize, mediaSize);

            monitor.getTrafficCounter().countAudioSent(headerSize);
        }
    }

    @Override
    public void onAudioStreamSync(long uid, long sessionId) {
        if (joined.get()) {
            voiceEngine.updateSync(uid, sessionId);
        }
    }

    @Override
    public long getAudioPlayoutTime(long uid) {
        if (joined.get()) {
            return voiceEngine.getPlayoutTime(uid);
        }
        return 0L;
    }

    @Override
    public void onAudioFrame(byte[] frame, long uid, int count, int extra, int sessionNumber, boolean finalPacket) {
        if (joined.get()) {
            voiceEngine.onAudioFrameReceived(uid, frame, extra, count, sessionNumber, finalPacket);
            monitor.getTrafficCounter().countAudioReceived(uid, extra);
            scheduleAudioModeSwitch();
        }
    }

    @Override
    public void onVideoFrame(byte[] frame, long uid, int count, int extSize, int sessionNumber) {
        if (joined.get()) {
            videoEngine.deliverFrame(uid, count, frame, extSize);
            monitor.getTrafficCounter().countVideoReceived(uid, extSize);
        }
    }

    @Override
    public void onLiveEvent(int event) {
        Trace.info(TAG, "onLiveEvent:" + event);
        if (eventHandler != null) {
            eventHandler.onLiveEvent(event);
        }
    }

    @Override
    public void onVideoSenderCodecChanged(final int state) {
        Trace.info(TAG, "onVideoSenderCodecChanged->" + state);
        ThreadUtils.runOnUiThread(() -> {
            if (status.get() == RUNNING_STATUS_RUNNING && netEngine != null) {
                videoSenderCodec = state;
                applyQosParams();
            }
        });
    }

    @Override
    public void onPeerDisconnected() {
        Trace.info(TAG, "onPeerDisconnected");
    }

    @Override
    public void onPeerNetHandle(long uid) {
        ThreadUtils.post(mainHandler, () -> {
            if (status.get() == RUNNING_STATUS_RUNNING && netEngine != null) {
                netEngine.handlePeerNet(uid);
            }
        });
    }

    @Override
    public void onNetStatusCheck(long uid) {
        ThreadUtils.post(mainHandler, () -> {
            if (status.get() == RUNNING_STATUS_RUNNING && netEngine != null) {
                netEngine.checkNetStatus(uid);
            }
        });
    }

    @Override
    public void onKeyFrameRequested(long uid) {
        int rtt = lastRtt;

        if (avgRtt == -1 || rtt < avgRtt) {
            avgRtt = rtt;
        } else {
            avgRtt = (int) (rtt * 0.1 + avgRtt * 0.9);
        }

        if (lastKeyFrameTime == 0) {
            lastKeyFrameTime = SystemClock.elapsedRealtime();
        }

        // key frame requests are throttled by the smoothed rtt, at least 200 ms apart
        if (SystemClock.elapsedRealtime() - lastKeyFrameTime > Math.max(avgRtt, 200)) {
            Trace.info(TAG, "#Drop #Process onRequestKeyFrame->" + uid + "mAvgRTT : " + avgRtt + "mRtt : " + rtt);

            videoEngine.forceKeyFrame();
            lastKeyFrameTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onP2PState(int state) {
        Trace.info(TAG, "onP2PState->" + state);
        // State 4 means a peer-to-peer path; any other state clears the flag reported in session
        // stats.
        peerToPeer = state == 4;
    }

    @Override
    public void onMessage(String message, long uid) {
        if (joined.get() && status.get() == RUNNING_STATUS_RUNNING && netEngine != null) {
            netEngine.sendCommand(message, uid);
            return;
        }

        Trace.info(TAG, "can not send command");
    }

    @Override
    public void onPublicIpChange(String ip, boolean force) {
        Trace.info(TAG, "onPublicIpChange:" + ip + "@" + force);
        if (force || !publicIp.equals(ip)) {
            reloginServer();
        }
    }

    @Override
    public void onConnectionTypeChanged(final int type) {
        Trace.info(TAG, "onConnectionTypeChanged (" + type + ")");
        postEventToMain(mainHandler, new RtcEventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler eventHandler) {
                eventHandler.onConnectionTypeChanged(type);
            }
        });
        if (rtcConfig != null && type != 70) {
            if (status.get() == RUNNING_STATUS_RUNNING) {
                netEngine.setNetType(mapNetType(type));
            }
            reloginServer();
        }
    }

    @Override
    public boolean filterAudioFrame(AudioFrame frame) {
        StatsReporter.report(StatsReporter.AUDIO_FRAME_FILTER);
        return eventHandler == null || eventHandler.onAudioFrameFilter(frame);
    }

    @Override
    public boolean filterVideoFrame(VideoFrame frame, boolean captureOrRender) {
        StatsReporter.report(StatsReporter.VIDEO_FRAME_FILTER);
        return eventHandler == null || eventHandler.onVideoFrameFilter(frame, captureOrRender);
    }

    @Override
    public void onFirstVideoFrameAvailable(final long uid) {
        Trace.info(TAG, "onFirstVideoFrameAvailable->" + uid);
        postEventToMain(mainHandler, new RtcEventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler eventHandler) {
                eventHandler.onFirstVideoFrameAvailable(uid);
            }
        });
    }

    @Override
    public void onFirstFrameRendered(final long uid) {
        Trace.info(TAG, "onFirstFrameRendered->" + uid);
        postEventToMain(mainHandler, new RtcEventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler eventHandler) {
                eventHandler.onFirstVideoFrameRendered(uid);
            }
        });
    }

    @Override
    public void onVideoFpsReport(final long uid, final int fps) {
        if (videoFpsReported) {
            postEventToMain(mainHandler, new RtcEventTask(eventHandler) {
                @Override
                void dispatch(IRtcEventHandler eventHandler) {
                    eventHandler.onVideoFpsReported(uid, fps);
                }
            });
        }
    }

    @Override
    public void onBitrateChanged(final boolean audio, final boolean video, final boolean frameRate) {
        if (status.get() != RUNNING_STATUS_RUNNING) {
            return;
        }

        if (audio || video) {
            BitrateRange btr = BitrateController.getInstance().getBitrateRange();
            netEngine.setAudioBitrate(btr.maxBitrate / 1000, btr.minBitrate / 1000,
                BitrateController.getInstance().getRttMaxThreshold(), BitrateController.getInstance().getRttMinThreshold());
            Trace.info(TAG, "onChange : audio bitrate -> " + btr.toString());
        }

        if (frameRate) {
            FrameSize frameSize = BitrateController.getInstance().getFrameSize();
            int fps = BitrateController.getInstance().getFrameRate();
            int netType = mapNetType(DeviceInfo.getNetType(EngineGlobals.appContext));

            int bitrate = netEngine.computeVideoBitrate(frameSize.getWidth(), frameSize.getHeight(), fps, netType);
            BitrateController.getInstance().setVideoBitrate(bitrate * 1000);
            netEngine.setVideoQuality(HardwareCodecSelector.getLevelForResolution(frameSize.getHeight(), frameSize.getWidth()));
            Trace.info(TAG, "onChange : video bitrate -> " + bitrate);
        }
    }

    /**
     * Supplies the monitor with data from all three engines and with app callbacks. Because it is
     * a field with an initializer, it exists before the constructor creates the monitor.
     */
    private final StatsMonitor.Callback statsListener = new StatsMonitor.Callback() {

        @Override
        public void fillSessionStatistics(SessionStatistics.StatisticsUpdater updater) {
            NetSessionInfo sessionInfo = netEngine.getSessionInfo();
            NetTxStats localTxStats = netEngine.getTxStats();
            if (voiceEngine != null) {
                audioConfigStats.reset();
                audioHandlerStats.reset();
                audioStats.reset();

                voiceEngine.getConfigStats(audioConfigStats);
                voiceEngine.getHandlerStats(audioHandlerStats);
                voiceEngine.getAudioStats(audioStats);
            }

            lastRtt = localTxStats.rtt;

            VideoCapability videoSendCapability = videoEngine.getRealCapability();
            VideoCapability videoCaptureCapability = videoEngine.getCameraCapability();
            updater
                .setBitrates(localTxStats.audioSendBitrateKbps, localTxStats.videoSendBitrateKbps,
                    localTxStats.uplinkBandwidthKbps, (int) localTxStats.videoDelayNewBitrate, (int)
                        localTxStats.videoRttAndLostNewBitrate, (int) localTxStats.paddingSendBitrateKbps,
                    localTxStats.videoRedundancyRate, localTxStats.videoFrameKMin, localTxStats.videoDropFrameNum,
                    localTxStats.videoIFrameNum)
                .setVideoFps(videoFrameRate, requestedFps)
                .setVideoRates(maxVideoBitrate, requestedBitrate)
                .setVideoSender(videoQuality, videoSendCapability.width, videoSendCapability.height, videoSendCapability.fps,
                    requestedScale)
                .setCaptureFormat(videoCaptureCapability.width, videoCaptureCapability.height, videoCaptureCapability.fps)
                .setAudioLevels(audioHandlerStats.maxSentEnergy, localTxStats.aRedRate, audioHandlerStats.maxCapturedEnergy)
                .setPlaybackVolume(audioHandlerStats.maxPlayoutEnergy)
                .setLongJump(localTxStats.videoLongJumpFlag, localTxStats.otherVersion)
                .setBweNetDelay(localTxStats.bweNetDelayMax, localTxStats.bweNetDelayMin,
                    localTxStats.bweThresholdAdjustMax, localTxStats.bweThresholdAdjustMin)
                // qos
                .setPFrame(localTxStats.videoIFrameK, localTxStats.videoIFrameN,
                    localTxStats.videoPFrameK, localTxStats.videoPFrameN)
                .setAudioKN(localTxStats.audioK, localTxStats.audioN)
                .setIntervals(audioStats.collectInterval, audioStats.playbackInterval)
                .setLostDistribution(localTxStats.lostDistribution)
                .setPacketCounters(localTxStats.videoTotalPtks, localTxStats.videoArqPkts, localTxStats.videoMaxRespondPkts,
                    localTxStats.audioTotalPtks, localTxStats.audioArqPkts, localTxStats.audioMaxRespondPkts)
                .setTransportStats(netEngine.getPrimaryTransportStat(), netEngine.getSecondaryTransportStat())
                .setTxRtt(localTxStats.rtt)
                .setTxJitter(localTxStats.jitter)
                .setTxAudioLostRate(localTxStats.audioLostRate)
                .setTxVideoLostRate(localTxStats.videoLostRate);

            updater.connectionMetrics().setTurnIp(sessionInfo.turnIp).setProxyIp(sessionInfo.proxyIp)
                .setLive(sessionLiveMode && multiMode)
                .setMeeting(multiMode).setChannelId(rtcConfig.channel)
                .setAudioJBStrategy(audioConfigStats.jitterType)
                .setQosGrayScaleType1(qosVideoInitBitrateMode)
                .setQosGrayScaleType2(arqMode).setQosGrayScaleType3(qosMinKeepAudioMode)
                .setQosGrayScaleType4(qosTurnOffVideo).setUid(rtcConfig.userId).setConnectState(connectState)
                .setPushUrl(sessionLiveMode && multiMode ? liveUrl : "")
                .setPeerToPeer(peerToPeer)
                .setApmAecDelay(audioConfigStats.apmAecDelay)
                .setApmAecNonlinear(audioConfigStats.apmAecNonlinear)
                .setApmAecType(audioConfigStats.apmAecType)
                .setApmAecCompressLevel(audioConfigStats.apmAecCompressLevel)
                .setApmNsType(audioConfigStats.apmNsType)
                .setApmNsLevel(audioConfigStats.apmNsLevel)
                .setApmAgcType(audioConfigStats.apmAgcType);

            // Each remote user's network stats are updated even when some of its stats are
            // missing; users lacking any of the three are left out of this poll.
            for (long uid : remoteUsers.keySet()) {
                if (uid == rtcConfig.userId) {
                    continue;
                }

                final NetRxStats rxStats = netEngine.getRxStats(uid);
                final VideoJitterStats videoJitterStats = netEngine.getVideoJitterStats(uid);
                final ReceiverStats receiverStats = videoEngine.getReceiveStatistics(uid);
                netEngine.updateUserStats(uid);
                if (rxStats == null || videoJitterStats == null || receiverStats == null) {
                    continue;
                }

                updater.recordTraffic(uid, rxStats.audioRcvBytes, rxStats.videoRcvBytes)
                    .setVideoFrameInterval(uid, (int) videoJitterStats.maxDecodeInterval)
                    .setRecorderDistribution(uid, rxStats.networkReorderDistribution)
                    .setReceiverFps(uid, receiverStats.decodedFps, receiverStats.renderedFps, receiverStats.receivedFps)
                    .setRenderRatios(uid, videoJitterStats.videoRenderDiffTimeOverLowLevelRation,
                        videoJitterStats.videoRenderDiffTimeOverHighLevelRation)
                    .setVideoDelayStats(uid, rxStats.videoFrameNetDelayMax, rxStats.videoFrameNetDelayMin,
                        rxStats.videoFrameRecoverRatio, (int) rxStats.videoRedundancyRate, rxStats
                            .videoFrameKMin, rxStats.videoNotRecoverGapMax, rxStats
                            .videoIFrameBeforRecoverSuccessMax)
                    .setRetransmitStats(uid, rxStats.videoRetransmitFailedCount, rxStats.videoArqDelay, rxStats
                        .audioRetransmitFailedCount, rxStats.audioArqDelay)
                    .setLostRates(uid, rxStats.videoLossRate, rxStats.audioLossRate);
            }
        }

        @Override
        public void fillQosStrategy(QosStrategyStatistics.QosStrategyBuilder builder) {
            builder.setStrategy(qualityStrategy);
        }

        @Override
        public void onSessionStatsUpdate(final SessionStats sessionStats) {
            final int state = sessionStats.sessionState;
            if (state == 0) {
                netEngine.setEncodedBitrate((int) sessionStats.txVideoEncodedBitrate);
            }
            postEventToMain(mainHandler, new RtcEventTask(eventHandler) {
                @Override
                void dispatch(IRtcEventHandler eventHandler) {
                    switch (state) {
                        case 0:
                        case 2:
                            eventHandler.onSessionStats(sessionStats);
                            break;
                        case 1:
                            eventHandler.onLeaveChannel(sessionStats);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        public boolean isJoined() {
            return joined.get();
        }

        @Override
        public void forEachRemoteUser(RemoteUserVisitor visitor, boolean ignoreSelf) {
            for (long uid : remoteUsers.keySet()) {
                if (ignoreSelf && uid == rtcConfig.userId) {
                    continue;
                }
                visitor.visit(uid);
            }
        }

        @Override
        public AudioJitterStats getAudioJitterStats(long uid) {
            audioJitterStats.reset();
            if (voiceEngine == null || !voiceEngine.getJitterStats(uid, audioJitterStats)) {
                return null;
            }
            return audioJitterStats;
        }

        @Override
        public AudioReceiverStats getAudioReceiverStats(long uid) {
            audioReceiverStats.reset();
            if (voiceEngine == null || !voiceEngine.getReceiverStats(uid, audioReceiverStats)) {
                return null;
            }
            return audioReceiverStats;
        }

        @Override
        public ReceiverStats getReceiverStats(long uid) {
            if (videoEngine != null) {
                return videoEngine.getReceiveStatistics(uid);
            }
            return null;
        }

        @Override
        public int getVoiceLevels(long[] keys) {
            if (voiceEngine != null) {
                return voiceEngine.getVoiceLevels(keys);
            }
            return 0;
        }
    };

    @Override
    public void onAudioDeviceChanged(int newRoute, Set<Integer> availableRoutes) {
        notifyAudioDeviceChanged(newRoute, availableRoutes);
    }

    /**
     * Captures the event handler when the task is created and skips dispatch if it was null then.
     * Tasks created after dispose get a null handler and do nothing, while tasks already queued
     * still use the handler they captured.
     */
    private static abstract class RtcEventTask implements Runnable {
        private IRtcEventHandler eventHandler;

        public RtcEventTask(IRtcEventHandler eventHandler) {
            this.eventHandler = eventHandler;
        }

        abstract void dispatch(IRtcEventHandler eventHandler);

        @Override
        public void run() {
            if (eventHandler != null) {
                dispatch(eventHandler);
            }
        }
    }
}
