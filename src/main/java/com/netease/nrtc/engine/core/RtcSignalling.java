/*
 * Exchanges small JSON control messages with remote users to request key frames and keep their
 * mute, camera and mode state in sync. Outgoing commands get a serial number and go to the
 * listener's onMessage for transport. When the command has a timeout, a Timer resends it until it
 * is acknowledged or its retries run out. Incoming messages are decoded, acknowledged and filtered
 * by per-user serials so stale updates are dropped; they become listener callbacks only when a
 * value changes. Mutable state is handled on one single-thread executor, and start must come
 * before sendCommand and receiveMessage.
 */
package com.netease.nrtc.engine.core;

import com.netease.nrtc.base.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音视频引擎的信令处理
 * 维护对端状态:
 * 1. 对方是否进行视频采集
 * 2. 对方当前的模式
 * 3. 对方是否静音
 */
public class RtcSignalling {

    /**
     * 信令命令
     */
    public enum SignallingCommand {

        /**
         * 请求关键帧
         */
        REQ_VIDEO_KEY_FRAME(1, 0, 0, false, false),

        /**
         * 同步远端音频静音状态
         */
        SYNC_AUDIO_MUTE(2, 300, 5, true, true),

        /**
         * 同步远端摄像头状态
         */
        SYNC_VIDEO_CAMERA(3, 300, 10, true, true),

        /**
         * 同步远端模式
         */
        SYNC_MODE(4, 300, 10, true, true),

        /**
         * 同步远端所有数据
         */
        SYNC_ALL_STATUS(10, 300, 10, false, true),

        /**
         * 带序列号的信令被远端正确收到
         */
        ACK(100, 0, 0, false, false);

        /**
         * mTag is the wire value written as "c". mTimeout is in milliseconds, as passed to
         * Timer.schedule, and 0 means no resend and no pending entry. mRetry counts resends after
         * the first send; for example, SYNC_AUDIO_MUTE is sent once plus up to 5 more times, 300
         * ms apart.
         */
        public int mTag;
        public boolean mStateful;
        /**
         * When true, onMessage receives 0 as the recipient instead of the first listed user.
         */
        public boolean mBroadcast;
        public int mTimeout;
        public int mRetry;

        /**
         * @param tag       命令标签
         * @param timeout   超时时长
         * @param retry     失败重传次数
         * @param broadcast 是否广播
         * @param stateful  是否有状态
         */
        SignallingCommand(int tag, int timeout, int retry, boolean broadcast, boolean stateful) {
            mTag = tag;
            mTimeout = timeout;
            mRetry = retry;
            mBroadcast = broadcast;
            mStateful = stateful;
        }
    }

    /**
     * 重传的任务
     */
    private class RetryTask extends TimerTask {
        /**
         * This is the same message object that pendingMessages holds and that resends reuse.
         * Changes to its retryCount and recipients are therefore seen on the next resend.
         */
        SignallingMessage message;

        RetryTask(SignallingMessage message) {
            this.message = message;
        }

        /**
         * Runs on the Timer thread and only hands the work to the executor through onTimeout.
         */
        @Override
        public void run() {
            onTimeout(message);
        }
    }

    /**
     * 状态同步信息
     */
    static class UserState {
        /**
         * Serials start at -1, so any received update with serial 0 or more counts as newer and is
         * reported as a first event.
         */
        long muteSerial = -1;
        long cameraSerial = -1;
        long modeSerial = -1;
        long recordSerial = -1;

        /**
         * 对端音频静音状态 true为静音 false为非静音
         */
        Boolean muted;

        /**
         * 对端摄像头状态 true表示开启 false表示关闭
         */
        Boolean cameraOn;

        /**
         * 对端当前模式
         */
        Integer mode;

        /**
         * Filled only when a full status is decoded, and sent only when non-null. handleMessage
         * does not store it.
         */
        Boolean recording;

        UserState() {
        }

        /**
         * The Boolean and Integer fields can be null, which lets a full status carry only the
         * parts that are set. This constructor sets all four, with recording false.
         */
        UserState(boolean muted, boolean cameraOn, int mode) {
            this.mode = mode;
            this.muted = muted;
            this.cameraOn = cameraOn;
            this.recording = false;
        }
    }

    /**
     * 信令消息
     */
    static class SignallingMessage {

        /**
         * 信令的命令
         */
        int command;

        /**
         * 信令序列号
         */
        long serial;

        /**
         * 广播
         */
        boolean broadcast;

        /**
         * 状态同步信息
         */
        UserState state;

        /**
         * 信令发送的目标
         */
        List<Long> recipients;

        /**
         * 信令超时时间
         */
        int timeoutMs;

        /**
         * 信令重传次数
         */
        int retryCount;

        /**
         * 是否有状态信令
         */
        boolean stateful;
    }

    /**
     * 等待确认的信令，按序列号索引
     */
    private ConcurrentHashMap<Long, RetryTask> pendingMessages;

    /**
     * 各用户的同步状态
     */
    private Map<Long, UserState> userStates;

    /**
     * 重传定时器
     */
    private Timer timer;

    /**
     * 是否已经开始
     */
    private boolean started = false;

    /**
     * 发送信令的序列号
     */
    private long nextSerial = 0;

    /**
     * 信令处理线程
     */
    private final Executor executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            // Single worker thread. Tasks queued by start, sends, receives, timeouts and shutdown
            // run here one at a time in submission order. That is what keeps the plain HashMap
            // userStates, nextSerial and the timer consistent.
            return new Thread(runnable, "nrtc_signalling");
        }
    });

    /**
     * 监听器
     */
    private SignallingListener listener;

    /**
     * 回调
     */
    public interface SignallingListener {

        /**
         * 对面音频静音状态改变
         *
         * @param user    用户id
         * @param isMuted 是否mute
         */
        void onAudioMuteChanged(long user, boolean isMuted);

        /**
         * 告诉用户发送信令
         *
         * @param data          要发送的数据
         * @param userRecipient 要发送的目标
         */
        void onMessage(String data, long userRecipient);

        /**
         * 模式改变，通过信令同步过来的
         *
         * @param user 用户id
         * @param mode 模式
         */
        void onModeChanged(long user, int mode);

        /**
         * 对面摄像头信令，通过信令同步过来的
         *
         * @param user     用户id
         * @param isOpened 是否摄像头打开
         */
        void onCameraChanged(long user, boolean isOpened);

        /**
         * 请求发送关键帧信令
         *
         * @param user 用户id
         */
        void onKeyFrameRequested(long user);
    }

    /**
     * Rtc信令构造函数
     *
     * @param listener 监听器
     */
    public RtcSignalling(SignallingListener listener) {
        // The retry Timer is not created here; start creates it on the executor.
        this.pendingMessages = new ConcurrentHashMap<>();
        this.userStates = new HashMap<>();
        this.listener = listener;
    }

    /**
     * 解码
     *
     * @param value 解码的值
     * @return 消息
     */
    private static SignallingMessage decodeMessage(String value) {
        // Always returns a message, even on bad input. JSON errors are printed and the partly
        // filled message is returned: command is 0 if "c" was unreadable, and serial is 0 and
        // state null when "v" is absent.
        SignallingMessage signallingMessage = new SignallingMessage();
        try {
            JSONObject valuesJson = new JSONObject(value);
            int command = valuesJson.getInt("c");
            signallingMessage.command = command;
            if (!valuesJson.isNull("v")) {
                // Stays 0 when "v" has no serial field.
                long serial = 0;

                // 状态信令
                UserState userState = new UserState();

                JSONObject jsonState = valuesJson.getJSONObject("v");
                if (!jsonState.isNull("serial")) {
                    serial = jsonState.getLong("serial");
                }

                if (command == SignallingCommand.SYNC_AUDIO_MUTE.mTag) {
                    userState.muted = jsonState.getBoolean("mute");
                }

                if (command == SignallingCommand.SYNC_VIDEO_CAMERA.mTag) {
                    userState.cameraOn = jsonState.getBoolean("camera");
                }

                if (command == SignallingCommand.SYNC_MODE.mTag) {
                    userState.mode = jsonState.getInt("mode");
                }

                // Each field of a full status is read on its own, so a missing field stays null
                // instead of aborting the others. handleMessage then skips the null fields.
                if (command == SignallingCommand.SYNC_ALL_STATUS.mTag) {
                    try {
                        userState.muted = jsonState.getBoolean("mute");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        userState.cameraOn = jsonState.getBoolean("camera");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        userState.mode = jsonState.getInt("mode");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        userState.recording = jsonState.getBoolean("record");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                signallingMessage.serial = serial;
                signallingMessage.state = userState;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return signallingMessage;
    }

    /**
     * 将信令转化成数据进行发送
     *
     * @param message 信令消息
     */
    private void dispatchMessage(SignallingMessage message) {
        // A broadcast message is addressed to user 0. Otherwise only the first recipient is
        // passed, even if the list holds more.
        if (listener != null) {
            // 下发消息回调
            listener.onMessage(encodeMessage(message), message.broadcast ? 0 : message.recipients.get(0));
        }

        // Only commands with a timeout are scheduled and tracked by serial, and each resend
        // replaces the pending entry for that serial. If the timer has been cancelled, schedule
        // throws; the exception is caught and the message is neither resent nor tracked.
        if (message.timeoutMs > 0) {
            try {
                RetryTask retryTask = new RetryTask(message);
                timer.schedule(retryTask, retryTask.message.timeoutMs);
                pendingMessages.put(message.serial, retryTask);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据序列号删除消息
     *
     * @param serialNum 序列号
     * @param user      用户id
     */
    private void removePending(long serialNum, long user) {
        // An ACK removes its sender from the pending message's recipient list, which is the list
        // the caller gave to sendCommand. The entry stays pending, and keeps being resent, until
        // that list is empty. ACKs for unknown serials are ignored.
        RetryTask retryTask = pendingMessages.get(serialNum);
        if (retryTask != null) {
            SignallingMessage message = retryTask.message;
            message.recipients.remove(Long.valueOf(user));

            // 当接收者接收完毕后，移除消息
            if (message.recipients.size() == 0) {
                pendingMessages.remove(serialNum);
            }
        }
    }

    /**
     * 处理消息
     *
     * @param message 消息
     * @param user    用户id
     */
    private void handleMessage(SignallingMessage message, long user) {
        // Every received message with a non-negative serial, except a key-frame request, is
        // acknowledged to its sender alone before processing. This includes stale updates, so the
        // sender stops resending either way.
        if (message.serial >= 0 && message.command != SignallingCommand.REQ_VIDEO_KEY_FRAME.mTag) {

            // 发送ack
            SignallingMessage ack = new SignallingMessage();
            ack.command = SignallingCommand.ACK.mTag;
            ack.serial = message.serial;
            ack.broadcast = false;
            ack.timeoutMs = 0;
            ack.retryCount = 0;
            ack.stateful = false;
            ack.recipients = new ArrayList<>();
            ack.recipients.add(user);

            dispatchMessage(ack);
        }

        if (message.command == SignallingCommand.REQ_VIDEO_KEY_FRAME.mTag) {
            if (listener != null) {
                listener.onKeyFrameRequested(user);
            }
        } else if (message.command == SignallingCommand.SYNC_AUDIO_MUTE.mTag) {
            // A newly created UserState is stored only if the update is accepted.
            UserState userState = userStates.get(user);
            if (userState == null) {
                userState = new UserState();
            }

            // 丢弃低序列号信令
            if (message.serial > userState.muteSerial) {
                boolean newEvent = false;
                // Reports on the first update from this user or when the value differs. Example:
                // stored serial 3 with muted true, then serial 5 with muted true, updates the
                // serial silently; serial 2 is dropped.
                if (userState.muteSerial < 0 || (userState.muteSerial >= 0 && userState.muted != message.state.muted)) {
                    newEvent = true;
                }

                userState.muteSerial = message.serial;
                userState.muted = message.state.muted;
                userStates.put(user, userState);

                if (listener != null && newEvent) {
                    listener.onAudioMuteChanged(user, userState.muted);
                }
            }
        } else if (message.command == SignallingCommand.SYNC_VIDEO_CAMERA.mTag) {
            UserState userState = userStates.get(user);
            if (userState == null) {
                userState = new UserState();
            }

            // 丢弃低序列号信令
            if (message.serial > userState.cameraSerial) {
                boolean newEvent = false;
                if (userState.cameraSerial < 0 || (userState.cameraSerial >= 0 && userState.cameraOn != message.state.cameraOn)) {
                    newEvent = true;
                }

                userState.cameraSerial = message.serial;
                userState.cameraOn = message.state.cameraOn;
                userStates.put(user, userState);

                if (listener != null && newEvent) {
                    listener.onCameraChanged(user, userState.cameraOn);
                }
            }
        } else if (message.command == SignallingCommand.SYNC_MODE.mTag) {
            UserState userState = userStates.get(user);
            if (userState == null) {
                userState = new UserState();
            }

            // 丢弃低序列号信令
            if (message.serial > userState.modeSerial) {
                boolean newEvent = false;
                // Mode is compared by value. A repeated mode with a higher serial only advances
                // modeSerial.
                if (userState.modeSerial < 0 || (userState.modeSerial >= 0 && !userState.mode.equals(message.state.mode))) {
                    newEvent = true;
                }

                userState.modeSerial = message.serial;
                userState.mode = message.state.mode;
                userStates.put(user, userState);

                if (listener != null && newEvent) {
                    listener.onModeChanged(user, userState.mode);
                }
            }
        } else if (message.command == SignallingCommand.SYNC_ALL_STATUS.mTag) {
            // Each present field is checked against its own serial. A full status can update the
            // mode but be ignored for mute if a newer mute update already arrived. Recording is
            // not applied. The state is stored once at the end, even when nothing changed.
            UserState userState = userStates.get(user);
            if (userState == null) {
                userState = new UserState();
            }

            if (message.state.mode != null) {
                if (message.serial > userState.modeSerial) {
                    boolean newEvent = false;
                    if (userState.modeSerial < 0 || (userState.modeSerial >= 0 && !userState.mode.equals(message.state.mode))) {
                        newEvent = true;
                    }

                    userState.modeSerial = message.serial;
                    userState.mode = message.state.mode;

                    if (listener != null && newEvent) {
                        listener.onModeChanged(user, userState.mode);
                    }
                }
            }

            if (message.state.cameraOn != null) {
                if (message.serial > userState.cameraSerial) {
                    boolean newEvent = false;
                    if (userState.cameraSerial < 0 || (userState.cameraSerial >= 0 && !userState.cameraOn.equals(message.state.cameraOn))) {
                        newEvent = true;
                    }

                    userState.cameraSerial = message.serial;
                    userState.cameraOn = message.state.cameraOn;

                    if (listener != null && newEvent) {
                        listener.onCameraChanged(user, userState.cameraOn);
                    }
                }
            }

            if (message.state.muted != null) {
                if (message.serial > userState.muteSerial) {
                    boolean newEvent = false;
                    if (userState.muteSerial < 0 || (userState.muteSerial >= 0 && !userState.muted.equals(message.state.muted))) {
                        newEvent = true;
                    }

                    userState.muteSerial = message.serial;
                    userState.muted = message.state.muted;

                    if (listener != null && newEvent) {
                        listener.onAudioMuteChanged(user, userState.muted);
                    }
                }
            }

            userStates.put(user, userState);
        } else {
            // Unknown commands are only logged. They have already been acknowledged above when
            // their serial is non-negative.
            Trace.info("RtcSignalling", "unsupported command ->" + message.command);
        }
    }

    /**
     * 根据编码信息，编码
     *
     * @param message 信令编码
     * @return json格式编码
     */
    private static String encodeMessage(SignallingMessage message) {
        // Always writes "v" with the serial, even for ACK and key-frame requests. Single-value
        // commands write their value unconditionally, while a full status includes only non-null
        // fields. Example: a mute sync with serial 4 encodes as c 2 with v holding serial 4 and
        // mute true.
        try {
            JSONObject valuesJson = new JSONObject();
            valuesJson.put("c", message.command);

            JSONObject jsonState = new JSONObject();
            jsonState.put("serial", message.serial);
            if (message.command == SignallingCommand.SYNC_AUDIO_MUTE.mTag) {
                jsonState.put("mute", message.state.muted);
            }

            if (message.command == SignallingCommand.SYNC_VIDEO_CAMERA.mTag) {
                jsonState.put("camera", message.state.cameraOn);
            }

            if (message.command == SignallingCommand.SYNC_MODE.mTag) {
                jsonState.put("mode", message.state.mode);
            }

            if (message.command == SignallingCommand.SYNC_ALL_STATUS.mTag) {
                if (message.state.muted != null) {
                    jsonState.put("mute", message.state.muted);
                }

                if (message.state.cameraOn != null) {
                    jsonState.put("camera", message.state.cameraOn);
                }

                if (message.state.mode != null) {
                    jsonState.put("mode", message.state.mode);
                }

                if (message.state.recording != null) {
                    jsonState.put("record", message.state.recording);
                }
            }

            valuesJson.put("v", jsonState);

            return valuesJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // This null is passed to onMessage as the data.
            return null;
        }
    }

    /**
     * 超时后，重传
     *
     * @param message 信令消息
     */
    private void onTimeout(final SignallingMessage message) {
        // Moves the work from the Timer thread to the executor. If an ACK already removed the
        // entry, nothing happens. Otherwise each timeout uses up one retry and resends, so a
        // command with retry 5 is sent up to 6 times, then logged and dropped.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RetryTask retryTask = pendingMessages.remove(message.serial);
                if (retryTask != null) {
                    if (retryTask.message.retryCount > 0) {
                        retryTask.message.retryCount--;
                        // Resending re-schedules the message and puts it back into pendingMessages
                        // under the same serial.
                        dispatchMessage(message);
                    } else {
                        Trace.info("RtcSignalling", "timeout -> { c:" + message.command + ", s:" + message.serial + ", u:"
                                + (message.broadcast ? 0 : message.recipients.get(0)) + " }");
                    }
                }
            }
        });
    }

    // 发送信令，参数为信令命令、数据、接收方列表
    public synchronized int sendCommand(final SignallingCommand command, final UserState state,
                                        final List<Long> recipients) {
        // Returns -1 without queuing when not started or when there is no recipient; 0 means only
        // that the command was queued. The recipients list is kept by reference and later shrinks
        // as ACKs arrive.
        if (command == null || recipients == null || recipients.size() == 0 || !started) {
            return -1;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                SignallingMessage signallingMessage = new SignallingMessage();
                // Serials are assigned on the executor, so they follow execution order. They start
                // at 0 and are not reset by start or shutdown.
                signallingMessage.serial = nextSerial++;
                signallingMessage.command = command.mTag;
                signallingMessage.broadcast = command.mBroadcast;
                signallingMessage.retryCount = command.mRetry;
                signallingMessage.recipients = recipients;
                signallingMessage.timeoutMs = command.mTimeout;
                signallingMessage.state = state;
                signallingMessage.stateful = command.mStateful;

                dispatchMessage(signallingMessage);
            }
        });

        return 0;
    }

    // 接收信令，参数为信令数据、用户ID
    public synchronized int receiveMessage(final String raw, final long user) {
        // ACKs go to removePending and everything else to handleMessage. Both run on the executor,
        // so state updates stay ordered with sends and timeouts.
        if (!started) {
            return -1;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                final SignallingMessage message = decodeMessage(raw);
                if (message.command == SignallingCommand.ACK.mTag) {
                    removePending(message.serial, user);
                } else {
                    handleMessage(message, user);
                }
            }
        });

        return 0;
    }

    /**
     * 开始
     */
    public synchronized void start() {
        Trace.info("RtcSignalling", "start");
        // Repeated calls are ignored. The timer and the cleared maps are set up in a queued task,
        // so started becomes true before that task runs. Any send or receive queued afterwards
        // still runs after it.
        if (started) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                timer = new Timer("nrtc_signalling_timer");
                pendingMessages.clear();
                userStates.clear();
            }
        });

        started = true;
    }

    /**
     * Forgets the user's serials, so their next update of any kind is accepted and reported as a
     * change.
     */
    synchronized void clearUserState(final long user) {
        if (started) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    userStates.remove(user);
                }
            });
        }
    }

    /**
     * 关闭
     */
    public synchronized void shutdown() {
        Trace.info("RtcSignalling", "shutdown start");
        String msg;
        if (started) {
            // Teardown is queued behind pending work. Once it runs, the timer is cancelled, the
            // maps are cleared and the listener is dropped, so later tasks send nothing and
            // callbacks stop. A later start creates a new timer but does not restore the listener.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    timer.cancel();
                    pendingMessages.clear();
                    userStates.clear();
                    listener = null;
                }
            });
            started = false;
            msg = "shutdown done";
        } else {
            msg = "shutdown no start";
        }
        Trace.info("RtcSignalling", msg);
    }

}
