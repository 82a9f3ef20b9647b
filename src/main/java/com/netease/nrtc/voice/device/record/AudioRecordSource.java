/*
 * Captures 16-bit PCM from the Android AudioRecord in 10 ms chunks on a dedicated thread and hands
 * each full chunk to the AudioDataCallback. startRecording calls initRecording to size buffers,
 * create the recorder and attach the routing listener and effects, then starts the recorder,
 * launches CaptureThread and schedules a watchdog. The watchdog raises a fatal error when no full
 * chunk arrives over several checks. stopRecording cancels the watchdog, stops and joins the
 * thread, then releases the effects and the recorder. The capture thread, watchdog and control
 * methods share audioRecord, captureBuffer and frameCounter, and failures are reported through
 * AudioErrorCallback.
 */
package com.netease.nrtc.voice.device.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioRouting;
import android.os.Process;
import android.os.SystemClock;

import com.netease.nrtc.base.PermissionUtils;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.VersionUtils;
import com.netease.nrtc.base.thread.ThreadUtils;
import com.netease.nrtc.voice.device.AudioDevice;
import com.netease.nrtc.voice.device.AudioDeviceConfig;
import com.netease.nrtc.voice.device.AudioDeviceLog;

import java.nio.ByteBuffer;

/**
 * AudioRecordSource based on the system AudioRecord.
 */
public class AudioRecordSource extends AudioDevice{

    /**
     * Used here only for the record-permission check in initRecording.
     */
    private Context context;

    private AudioRecord audioRecord;
    private CaptureThread captureThread;

    /**
     * One array, sized to exactly 10 ms of audio, is reused for every read, so the callback sees
     * its contents overwritten by the next read.
     */
    private byte[] captureBuffer;

    private ByteBuffer byteBuffer;
    private byte[] pingpongBuffer;

    private AudioDataCallback dataCallback;
    private AudioErrorCallback errorCallback;
    private AudioRouting.OnRoutingChangedListener routingListener;
    /**
     * Created once in the constructor, bound to each new recorder's session in initRecording and
     * released in stopRecording.
     */
    private AudioEffects mAudioEffect;

    public AudioRecordSource(Context context, AudioDataCallback dataCallback, AudioErrorCallback errorCallback) {
        super();

        Trace.info("AudioSource","Audio source use RtcAudioRecorder");
        this.context=context;
        this.dataCallback=dataCallback;
        this.errorCallback=errorCallback;
        mAudioEffect= AudioEffects.create();
    }

    /**
     * Call order is onRecordStarting, init, start, state check, thread launch, onRecordStarted,
     * then the watchdog. Every failure reports an error, releases the recorder and returns false.
     * An existing recorder returns true at once, with nothing restarted.
     */
    @Override
    public boolean startRecording(int audioSource, int sampleRate, int channels) {
        Trace.info("AudioSource","startRecording");
        if (audioRecord!=null) {
            Trace.error("AudioSource","audio recorder is already running");
            return true;
        }
        // A leftover thread is only asked to stop here; it is not joined before the new one is
        // created.
        if (captureThread!=null) {
            captureThread.requestStop();
            Trace.error("AudioSource","audio thread is already running");
        }

        if(errorCallback!=null){
            errorCallback.onRecordStarting();
        }
        // initRecording returns sampleRate / 100 frames or -1, so a rate below 100 Hz gives 0 and
        // is treated as a failure too.
        if(initRecording(audioSource,sampleRate,channels)<=0){
            reportInitError("init audio recorder error");
            return false;
        }
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            Trace.error("AudioSource","AudioRecord.startRecording failed: " + e.getMessage());
            reportStartError("start audio recorder error");
            releaseRecorder();
            return false;
        }
        // startRecording can return without throwing yet leave the recorder idle, so the state is
        // checked explicitly before any thread is started.
        if (audioRecord.getRecordingState()!=AudioRecord.RECORDSTATE_RECORDING) {
            Trace.error("AudioSource", "audio recoding state error");
            reportStartError("audio recoding state error");
            releaseRecorder();
            return false;

        }
        captureThread =new CaptureThread("nrtc_audio_source");
        captureThread.start();
        if(errorCallback!=null){
            errorCallback.onRecordStarted();
        }

        // The first freeze check runs 2000 ms after a successful start.
        ThreadUtils.postDelayed(freezeWatchdog,CHECK_RECORDING_FREEZE_DELAY_MS);
        return true;
    }

    /**
     * Pull-style reads are not supported by this source and always return -700, because data is
     * pushed from the capture thread.
     */
    @Override
    public int read(byte[] data,int reserved1,int reserved2,int reserved3,int reserved4,boolean reserved5) {
        return -700;
    }

    /**
     * The watchdog is removed first so it cannot report a freeze while shutdown is in progress.
     * The thread is stopped before the recorder is released, so the read loop is normally finished
     * when release happens.
     */
    @Override
    public void stopRecording() {
        Trace.info("AudioSource","stopRecording");
        ThreadUtils.getHandler().removeCallbacks(freezeWatchdog);
        if (captureThread!=null) {
            captureThread.requestStop();
            // On a 500 ms timeout, shutdown carries on and the recorder is released anyway.
            if(!ThreadUtils.joinThread(captureThread, 500)){
                Trace.error("AudioSource","Join of AudioRecordJavaThread timed out");
                AudioDeviceLog.logAudioState("AudioSource");
            }
            captureThread=null;
        }
        Trace.info("AudioSource","stop audioThread done");
        if(mAudioEffect !=null){
            mAudioEffect.release();
        }
        Trace.info("AudioSource","stop hardwareEffects done");
        releaseRecorder();
        Trace.info("AudioSource","stop release audio resources done");
        dataCallback=null;
        if(errorCallback!=null){
            errorCallback.onRecordStopped();
        }
    }

    /**
     * Loops on blocking reads until requestStop clears keepAlive or a read returns -3, then stops
     * the recorder from this same thread.
     */
    private class CaptureThread extends Thread {

        /**
         * volatile so that a write from the thread calling requestStop is seen by the read loop.
         */
        private volatile boolean keepAlive = true;

        CaptureThread(String name) {
            super(name);
        }

        void requestStop() {
            Trace.info("AudioSource","stop audio capture thread!");
            keepAlive = false;
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            Trace.info("AudioSource","run audio capture thread " + ThreadUtils.getThreadInfo());

            // The recorder may have stopped between startRecording and this thread running, so the
            // state is checked again before reading.
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                Trace.error("AudioSource", " audio record thread exit, audio recording state error!");
                reportRunError("audio record state error");
                return;
            }
            if (VersionUtils.isAtLeastM()) {
                final AudioDeviceInfo device = audioRecord.getRoutedDevice();
                if (device != null) {
                    Trace.info("AudioSource", "Routed device: " + AudioDeviceLog.deviceToString(device));
                }
            }
            while (keepAlive) {
                int bytesRead = audioRecord.read(captureBuffer, 0, captureBuffer.length);
                // Only complete 10 ms reads are delivered and counted. -3
                // (AudioRecord.ERROR_INVALID_OPERATION) ends the loop with an error; any other
                // short or negative result just retries.
                if (bytesRead==captureBuffer.length) {
                    // The timestamp is in milliseconds since boot and is taken after the read
                    // returns, so it marks the end of the chunk.
                    final long recordTimestamp = SystemClock.elapsedRealtime();
                    if (ENABLE_PINGPONG) {
                        System.arraycopy(pingpongBuffer, 0, captureBuffer, 0, captureBuffer.length);
                    }

                    if(dataCallback!=null){
                        dataCallback.onAudioData(captureBuffer, bytesRead, audioRecord.getSampleRate(), audioRecord.getChannelCount(), recordTimestamp);
                    }
                    // Feeds the freeze watchdog; only full chunks count as progress.
                    frameCounter.increment();
                } else if (bytesRead==-3){// error -3
                    keepAlive = false;
                    reportRunError("audio record read data error");
                }
            }
            // Stop the recorder from the capture thread.
            try {
                // audioRecord can already be null if stopRecording's join timed out and it
                // released the recorder first; the catch covers the same race.
                if (audioRecord!=null) {
                    audioRecord.stop();
                }
            } catch (IllegalStateException|NullPointerException e) {
                Trace.error("AudioSource","AudioRecord.stop failed: " + e.getMessage());
            }
        }
    }

    private static final int CHECK_RECORDING_FREEZE_DELAY_MS = 2000;
    /**
     * The tolerance is 6000 ms, i.e. three check intervals.
     */
    private static final int RECORDING_FREEZE_TOLERANCE_MS = CHECK_RECORDING_FREEZE_DELAY_MS * 3;
    private final FrameCounter frameCounter = new FrameCounter();
    /**
     * Each run takes and resets the frame count. Any frames reset ticks to 0; an empty interval
     * adds one. ticks * 2000 > 6000 first holds at ticks = 4, so four empty checks in a row (about
     * 8 s) raise the fatal error. After that the runnable is not reposted, so it reports only
     * once.
     */
    private final Runnable freezeWatchdog = new Runnable() {
        private int ticks = 0;

        @Override
        public void run() {
            final int cnt = frameCounter.takeCount();
            if (cnt==0) {
                ++ticks;
                if (ticks * CHECK_RECORDING_FREEZE_DELAY_MS>RECORDING_FREEZE_TOLERANCE_MS) {
                    reportFatalError("Recorder freezed.");
                    return;
                }
            } else {
                ticks = 0;
            }
            ThreadUtils.postDelayed(this, CHECK_RECORDING_FREEZE_DELAY_MS);
        }
    };

    /**
     * Any channel count other than 1 maps to stereo.
     */
    private int channelConfigFor(int channels){
        return channels==1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;

    }

    /**
     * Uses the Builder on API 23 and later and the legacy constructor before that. Both paths can
     * throw IllegalArgumentException or UnsupportedOperationException, which initRecording
     * catches.
     */
    @SuppressLint("NewApi")
    private void createAudioRecord(int audioSource,int sampleRate, int channelConfig, int audioFormat,int bufferSizeInBytes){
        if (VersionUtils.isAtLeastM()) {
            audioRecord = new AudioRecord.Builder()
                    .setAudioSource(audioSource)
                    .setAudioFormat(new AudioFormat.Builder()
                            .setEncoding(audioFormat)
                            .setSampleRate(sampleRate)
                            .setChannelMask(channelConfig)
                            .build())
                    .setBufferSizeInBytes(bufferSizeInBytes)
                    .build();
        } else {
            audioRecord = new AudioRecord(audioSource,sampleRate,channelConfig, audioFormat, bufferSizeInBytes);
        }
    }


    private void reportInitError(String message){
        Trace.error("AudioSource","Init recording error: " + message);
        AudioDeviceLog.logAudioState("AudioSource");
        if(errorCallback!=null){
            errorCallback.onError(message);
        }
    }

    /**
     * Creates the recorder for 10 ms buffers.
     * @return frames per buffer, or -1 on failure
     */
    @SuppressLint("NewApi")
    private int initRecording(int audioSource,int sampleRate,int channels) {
        // Steps run in order: permission, release of any old recorder, buffer sizing, minimum-size
        // query, creation, state check, routing listener, effects.
        Trace.info("AudioSource","AudioRecord("+"audioSource="+audioSource+ ", sampleRate=" + sampleRate + ", channels=" + channels + ")");
        // Checked before any allocation, so a missing permission leaves the object unchanged.
        if (!PermissionUtils.hasRecordAudioPermission(context)) {
            Trace.error("AudioSource","No audio record permission!!");
            return -1;
        }
        if (audioRecord!=null) {
            releaseRecorder();
            Trace.warn("AudioSource","InitRecording called twice without StopRecording()");
        }

        // 16-bit samples take 2 bytes per channel. At 48000 Hz stereo: 4 bytes per frame, 480
        // frames per 10 ms, 1920 bytes per buffer.
        final int bytesPerFrame = channels * 2;
        final int framesPerBuffer = sampleRate / 100;
        final int recordBufferSizeInByte = framesPerBuffer*bytesPerFrame;

        captureBuffer = new byte[recordBufferSizeInByte];
        byteBuffer=ByteBuffer.allocateDirect(recordBufferSizeInByte);

        Trace.debug("AudioSource","byteBuffer.capacity: " + byteBuffer.capacity());

        pingpongBuffer=new byte[byteBuffer.capacity()];

        final int channelConfig = channelConfigFor(channels);

        final int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);

        // getMinBufferSize returns these codes when the rate or channel configuration is not
        // supported.
        if(minBufferSize==AudioRecord.ERROR||minBufferSize == AudioRecord.ERROR_BAD_VALUE){
            Trace.error("AudioSource","AudioRecord get mini buffer failed: " + minBufferSize);
            return -1;
        }
        Trace.debug("AudioSource", "AudioRecord default mini buffer: " + minBufferSize);

        // With a minimum of 3840 bytes and a 1920-byte chunk, the result is max(7680, 1920) =
        // 7680. The internal buffer holds two minimal buffers and is never smaller than one chunk.
        final int bufferSizeInBytes = Math.max(2 * minBufferSize,
                captureBuffer.length);

        Trace.debug("AudioSource", "bufferSizeInBytes: " + bufferSizeInBytes);

        try {
            createAudioRecord(audioSource,sampleRate,channelConfig, AudioFormat.ENCODING_PCM_16BIT,bufferSizeInBytes);

        } catch (IllegalArgumentException|UnsupportedOperationException e) {
            releaseRecorder();
            Trace.error("AudioSource",e.getMessage());

            return -1;
        }

        // Creation can succeed and still leave the recorder uninitialized, so the state is checked
        // before the recorder is used.
        if (audioRecord==null||audioRecord.getState()!=AudioRecord.STATE_INITIALIZED) {
            Trace.error("AudioSource","Failed to create a new AudioRecord instance");
            releaseRecorder();
            return -1;
        }

        // Routing callbacks are attached only from API 24, which matches RoutingListener's target
        // API.
        if (VersionUtils.isAtLeastN()) {
            routingListener = new RoutingListener("AudioSource");
            audioRecord.addOnRoutingChangedListener(routingListener, null);
        }


        // AEC and NS follow AudioDeviceConfig and AGC is always off. The effects bind to this
        // recorder's session id, so this has to happen after creation succeeds.
        if (mAudioEffect !=null) {
            mAudioEffect.setAecEnabled(AudioDeviceConfig.isAecEnabled());
            mAudioEffect.setNsEnabled(AudioDeviceConfig.isNsEnabled());
            mAudioEffect.setAgcEnabled(false);
            mAudioEffect.enable(audioRecord.getAudioSessionId());
        }

        logSessionInfo();
        logBufferSize();

        return framesPerBuffer;
    }


    /**
     * Reports through onError, which is not fatal, like the init and run-time variants; only the
     * log prefix differs.
     */
    private void reportStartError(String message){
        Trace.error("AudioSource","Start recording error: " + message);
        AudioDeviceLog.logAudioState("AudioSource");
        if(errorCallback!=null){
            errorCallback.onError(message);
        }

    }

    private void reportRunError(String message){
        Trace.error("AudioSource","Run-time recording error: " + message);
        AudioDeviceLog.logAudioState("AudioSource");
        if(errorCallback!=null){
            errorCallback.onError(message);
        }
    }

    /**
     * Does nothing when no recorder exists, so every failure path can call it. The routing
     * listener is detached before release.
     */
    @SuppressLint("NewApi")
    private void releaseRecorder() {
        if (audioRecord!=null) {
            if (VersionUtils.isAtLeastM() && routingListener!=null) {
                audioRecord.removeOnRoutingChangedListener(routingListener);
                routingListener = null;
            }
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * Counts full chunks between watchdog runs. With steady 10 ms chunks, a 2000 ms interval gives
     * takeCount() = 200, and the next interval starts again from 0.
     */
    private static class FrameCounter {
        private int count = 0;

        public void increment() {
            ++count;
        }

        public int takeCount() {
            final int ret = count;
            count = 0;
            return ret;
        }
    }

    // audio record freeze
    private void reportFatalError(String message){
        // Unlike the other reporters, this calls onFatalError.
        Trace.error("AudioSource","Run-time recording error: " + message);
        AudioDeviceLog.logAudioState("AudioSource");
        if(errorCallback!=null){
            errorCallback.onFatalError(message);
        }
    }

    private void logSessionInfo() {
        Trace.info("AudioSource", "Session ID: "
                + audioRecord.getAudioSessionId()+", channels: "+audioRecord.getChannelCount()+", sample rate: "+audioRecord.getSampleRate());

    }

    /**
     * IllegalStateException from the buffer query is only printed, so logging cannot fail
     * initRecording.
     */
    @SuppressLint("NewApi")
    private void logBufferSize() {
        try{
            if (VersionUtils.isAtLeastM()) {
                Trace.info("AudioSource", "Buffer size in frames: " + audioRecord.getBufferSizeInFrames());
            }
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }
}
