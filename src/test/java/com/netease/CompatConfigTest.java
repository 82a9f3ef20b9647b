/*
 * Checks how ConfigStore merges device compatibility values from a server, a local file and
 * built-in flags, read back through the AudioDeviceCompat getters and ConfigStore.find. Before
 * each test a loopback server on a free port starts, serving one JSON config with an ETag.
 * initFromServer calls ConfigStore.init again and again until a server value shows. The first test
 * then lays a local file over the server values, and the second feeds a truncated local file with
 * no server URL at all.
 */
package com.netease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.AudioManager;
import android.media.MediaRecorder;

import com.netease.nrtc.compat.ConfigStore;
import com.netease.nrtc.engine.core.EngineGlobals;
import com.netease.nrtc.voice.device.compat.AudioDeviceCompat;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** device compat config from the server (through its cache), a local file and the built-in flags. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CompatConfigTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        // Reset before every test, so each one starts from the same global network type.
        EngineGlobals.networkType = 0;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/compat", ex -> {
            // channel_flag is sent as the string "2", and the test expects find to return the
            // integer 2. audio_mode sits under extra rather than default.
            byte[] body = ("{\"default\":{\"record_audio_source\":7,\"playout_stream_type\":3,"
                    + "\"channel_flag\":\"2\"},\"extra\":{\"audio_mode\":1}}").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("ETag", "\"v1\"");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/compat";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** The server config is fetched in the background into the cache; a later init reads it from there. */
    private void initFromServer() throws InterruptedException {
        // Ten seconds in all; each retry sleeps 50 ms and calls init again, so a fetch finished in
        // the background gets picked up. Once the deadline passes the method returns without
        // error, and the assertions that follow are what fail.
        long deadline = System.currentTimeMillis() + 10_000;
        ConfigStore.init(RuntimeEnvironment.getApplication(), url);
        while (!ConfigStore.has("record_audio_source") && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            ConfigStore.init(RuntimeEnvironment.getApplication(), url);
        }
    }

    @Test
    public void layersServerLocalAndBuiltinValues() throws Exception {
        initFromServer();
        // The server's 7 and 3 come through unchanged because nothing local exists yet.
        assertEquals(7, AudioDeviceCompat.getRecordSource());
        assertEquals(3, AudioDeviceCompat.getPlayoutStreamType());
        assertEquals(2, ConfigStore.find("channel_flag"));
        // The server's extra section applies only to a gray release.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, AudioDeviceCompat.getAudioMode());
        // Built-in flags for this device model.
        assertEquals(Boolean.FALSE, ConfigStore.find("name_bug"));

        File local = folder.newFile("local.json");
        Files.write(local.toPath(), ("{\"default\":{\"record_audio_source\":1,\"audio_mode\":0,"
                + "\"channel_flag\":5}}").getBytes(StandardCharsets.UTF_8));
        ConfigStore.setLocalConfig(local.getPath());
        // The local record_audio_source 1 replaces the server's 7 and equals
        // MediaRecorder.AudioSource.MIC; likewise the local audio_mode 0 equals
        // AudioManager.MODE_NORMAL.
        assertEquals(MediaRecorder.AudioSource.MIC, AudioDeviceCompat.getRecordSource());
        assertEquals(AudioManager.MODE_NORMAL, AudioDeviceCompat.getAudioMode());
        // The local file has no playout_stream_type, so the server's 3 stays.
        assertEquals(3, AudioDeviceCompat.getPlayoutStreamType());
        // 5 is not an allowed channel flag, so the server's 2 stays in force.
        assertEquals(2, ConfigStore.find("channel_flag"));
        // setLocalConfig is expected to leave a file named local_config beside the given file.
        assertTrue(new File(folder.getRoot(), "local_config").isFile());
    }

    @Test
    public void malformedLocalConfigLeavesTheOtherValues() throws Exception {
        // A null URL, so no server values exist and only local and built-in values can apply.
        ConfigStore.init(RuntimeEnvironment.getApplication(), null);
        File local = folder.newFile("broken.json");
        Files.write(local.toPath(), "{\"default\":{\"record_audio_source\":1,".getBytes(StandardCharsets.UTF_8));
        ConfigStore.setLocalConfig(local.getPath());
        // The truncated JSON adds nothing. The key stays absent and the record source falls back
        // to VOICE_COMMUNICATION.
        assertFalse(ConfigStore.has("record_audio_source"));
        assertEquals(MediaRecorder.AudioSource.VOICE_COMMUNICATION, AudioDeviceCompat.getRecordSource());
        // The built-in flags still load even though the local file failed to parse.
        assertEquals(Boolean.FALSE, ConfigStore.find("name_bug"));
    }
}
