/*
 * SessionStatistics is given two one-second samples, with Robolectric's clock advanced before
 * each, and the JSON it writes is checked: under "tx" each value is an array with one entry per
 * sample, and under "rx" there are entries per receiving user. DeviceInfoStatistics and
 * QosStrategyStatistics then write into one object, which is checked against the Build fields.
 */
package com.netease;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Build;
import android.util.LongSparseArray;

import com.netease.nrtc.engine.core.EngineGlobals;
import com.netease.nrtc.engine.rawapi.VideoRxStatistics;
import com.netease.nrtc.engine.rawapi.VoiceRxStatistics;
import com.netease.nrtc.monitor.statistics.DeviceInfoStatistics;
import com.netease.nrtc.monitor.statistics.QosStrategyStatistics;
import com.netease.nrtc.monitor.statistics.SessionStatistics;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** session samples buffered gzip-compressed and written as the report, plus the device and QoS parts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsTest {

    @Test
    public void samplesBecomeTheSessionReport() throws Exception {
        SessionStatistics stats = new SessionStatistics();
        // The updater's setters return the updater, so they can be chained; a value set through it
        // shows up in every later sample until it is set again, which is why the lost distribution
        // appears twice and the second RTT only in the second sample.
        SessionStatistics.StatisticsUpdater updater = stats.getUpdater();
        LongSparseArray<VideoRxStatistics> videoRx = new LongSparseArray<>();
        videoRx.put(7L, new VideoRxStatistics());
        VoiceRxStatistics voice = new VoiceRxStatistics();
        voice.jbDelay = 30;
        LongSparseArray<VoiceRxStatistics> voiceRx = new LongSparseArray<>();
        voiceRx.put(7L, voice);

        // These sender values are set once, before the first sample, and the report shows them in
        // both samples.
        updater.setTxRtt(40).setVideoSender(5, 640, 480, 15, 1.5f).setLostDistribution(new int[]{1, 2});
        stats.recordAudioTx(100);
        stats.recordAudioTx(100);
        stats.recordAudioRx(7L, 500);
        stats.updateVideoRx(videoRx);
        stats.updateVoiceRx(voiceRx);
        updater.setVideoResolution(7L, 320, 240, 12);
        // Advancing the shadow clock by a second before each sample makes every sample span one
        // second, which the per-second values checked below depend on.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        stats.sample();
        updater.setTxRtt(60);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        stats.sample();

        JSONObject report = new JSONObject();
        stats.write(report);
        assertEquals(60, report.getInt("interval"));
        JSONObject tx = report.getJSONObject("tx");
        // One RTT entry per sample: 40 from the first, and 60 after setTxRtt(60) between the two
        // samples.
        assertEquals("[40,60]", tx.getJSONArray("txRtt").toString());
        // Quality levels 5 and 6 are reported swapped.
        assertEquals("[6,6]", tx.getJSONArray("videoClientSetQuality").toString());
        // Index 1 is the second sample; the 640 by 480 from setVideoSender is written as "WxH".
        assertEquals("640x480", tx.getJSONArray("videoSenderResolution").getString(1));
        assertEquals("[[1,2],[1,2]]", tx.getJSONArray("lostDistribution").toString());
        // Two 100-byte packets in the first second, none in the second.
        assertEquals("[2,0]", tx.getJSONArray("txAudioPacketsPerSecond").toString());

        JSONObject rx = report.getJSONObject("rx");
        JSONArray video = rx.getJSONArray("video");
        assertEquals(2, video.length());
        // The first video entry is for uid 7 and carries the 320 by 240 resolution set for that
        // uid.
        assertEquals("[7]", video.getJSONObject(0).getJSONArray("uid").toString());
        assertEquals("[\"320x240\"]", video.getJSONObject(0).getJSONArray("videoResolution").toString());
        JSONObject audio = rx.getJSONArray("audio").getJSONObject(0);
        // The jbDelay of 30 set on user 7's voice statistics comes out as a single entry; the
        // decoder bitrate checked next, 4000, is the 500 received bytes times 8 over the
        // one-second sample.
        assertEquals("[30]", audio.getJSONArray("audiojbDelay").toString());
        // 500 bytes received from user 7 in the first second.
        assertEquals("[4000]", audio.getJSONArray("audioDecoderBitrate").toString());

        // The app context is put into EngineGlobals before DeviceInfoStatistics is built and
        // written.
        EngineGlobals.appContext = RuntimeEnvironment.getApplication();
        JSONObject device = new JSONObject();
        new DeviceInfoStatistics("app-key").write(device);
        QosStrategyStatistics qos = new QosStrategyStatistics();
        qos.builder().setStrategy(3);
        qos.write(device);
        // The device field is manufacturer and model joined by '#', and the platform field is
        // "Android-" followed by the release.
        assertEquals(Build.MANUFACTURER + "#" + Build.MODEL, device.getString("device"));
        assertEquals("Android-" + Build.VERSION.RELEASE, device.getString("platform"));
        assertEquals("app-key", device.getString("appkey"));
        assertEquals(3, device.getInt("qos_strategy"));
    }
}
