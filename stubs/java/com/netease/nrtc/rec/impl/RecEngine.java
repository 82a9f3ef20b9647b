// Stand-in for the engine's native recorder (com.netease.nrtc.rec.impl.RecEngine; not rebuilt). No media is muxed
// here: a recording is a file named in the recording folder, made when it starts and reported to the callback
// when it stops.
package com.netease.nrtc.rec.impl;

import com.netease.nrtc.rec.IRecEngine;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RecEngine implements IRecEngine {

    private Callback callback;
    private File dir;
    private File audioFile;
    private final Map<Long, File> avFiles = new HashMap<>();

    @Override
    public synchronized boolean init(Callback callback, StateListener listener, String dir) {
        this.callback = callback;
        this.dir = new File(dir);
        return this.dir.isDirectory() || this.dir.mkdirs();
    }

    @Override
    public synchronized boolean startAudioRecording() {
        if (dir == null || audioFile != null) {
            return false;
        }
        audioFile = create("audio.aac");
        return audioFile != null;
    }

    @Override
    public boolean stopAudioRecording() {
        File file;
        synchronized (this) {
            file = audioFile;
            audioFile = null;
        }
        if (file == null) {
            return false;
        }
        callback.onAudioRecordingCompletion(file.getAbsolutePath());
        return true;
    }

    @Override
    public synchronized boolean startAVRecording(long uid) {
        if (dir == null || avFiles.containsKey(uid)) {
            return false;
        }
        File file = create(uid + ".mp4");
        if (file != null) {
            avFiles.put(uid, file);
        }
        return file != null;
    }

    @Override
    public boolean stopAVRecording(long uid) {
        File file;
        synchronized (this) {
            file = avFiles.remove(uid);
        }
        if (file == null) {
            return false;
        }
        callback.onAVRecordingCompletion(uid, file.getAbsolutePath());
        return true;
    }

    @Override
    public void stopAll() {
        stopAudioRecording();
        Long[] uids;
        synchronized (this) {
            uids = avFiles.keySet().toArray(new Long[0]);
        }
        for (long uid : uids) {
            stopAVRecording(uid);
        }
    }

    private File create(String name) {
        File file = new File(dir, name);
        try {
            return file.exists() || file.createNewFile() ? file : null;
        } catch (IOException e) {
            return null;
        }
    }
}
