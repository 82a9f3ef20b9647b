// Stand-in for the engine's missing capture device base (com.netease.nrtc.voice.device.AudioDevice), written from its
// subclass AudioRecordSource. ENABLE_PINGPONG switches the capture thread's copy through a second buffer; it is off.
package com.netease.nrtc.voice.device;

public abstract class AudioDevice {

    protected static final boolean ENABLE_PINGPONG = false;

    public abstract boolean startRecording(int audioSource, int sampleRate, int channels);

    public abstract int read(byte[] data, int reserved1, int reserved2, int reserved3, int reserved4, boolean reserved5);

    public abstract void stopRecording();
}
