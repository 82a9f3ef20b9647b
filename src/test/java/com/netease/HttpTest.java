/*
 * Runs two loopback servers on free ports. The plain HTTP server has an echo path, a 404 path and
 * a room-command path that records each call into seen. The HTTPS server takes its key and
 * certificate from the loopback.p12 resource and can unzip a gzip body. The main test drives
 * HttpRequest, RoomServerClient and HttpUtil against both servers. So that the client accepts the
 * server's certificate, it sets the JVM default trust-store properties, and clearTrustStore
 * removes them after every test. The last two tests call DelegatingTrustManager directly with a
 * single certificate each.
 */
package com.netease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.netease.nrtc.base.http.DelegatingTrustManager;
import com.netease.nrtc.base.http.HttpRequest;
import com.netease.nrtc.base.http.HttpUtil;
import com.netease.nrtc.engine.core.RoomServerClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** the async request, the room-server command, and the synchronous gzip POST over TLS, against loopback servers. */
public class HttpTest {

    private HttpServer http;
    private HttpsServer https;
    /**
     * Each room command is stored as its path, its Token header and its body joined by single
     * spaces, and the test splits that string at the first brace.
     */
    private final BlockingQueue<String> seen = new LinkedBlockingQueue<>();

    @Before
    public void startServers() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/echo", ex -> reply(ex, 200, "echo:" + read(ex)));
        http.createContext("/missing", ex -> reply(ex, 404, "none"));
        http.createContext("/rooms/", ex -> {
            seen.add(ex.getRequestURI().getPath() + " " + ex.getRequestHeaders().getFirst("Token") + " " + read(ex));
            // Only this token gets code 200. Any other token gets 403 with an errmsg, which the
            // client is expected to pass back as the message.
            boolean known = "room-token".equals(ex.getRequestHeaders().getFirst("Token"));
            reply(ex, 200, known ? "{\"code\":200}" : "{\"code\":403,\"errmsg\":\"bad token\"}");
        });
        http.start();

        // The same PKCS12 file serves as the server's key store here and as the client's trust
        // store in the main test.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("loopback.p12")) {
            keys.load(in, "loopback".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "loopback".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Passing null trust managers and a null random source falls back to the JDK defaults; the
        // server only needs its key managers.
        tls.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/echo", ex -> reply(ex, 200, "echo:" + read(ex)));
        https.createContext("/upload", ex -> {
            String encoding = ex.getRequestHeaders().getFirst("Content-Encoding");
            // The body is unzipped only when the client declared gzip, so the reply's prefix shows
            // which encoding arrived.
            InputStream body = "gzip".equals(encoding) ? new GZIPInputStream(ex.getRequestBody()) : ex.getRequestBody();
            // A fixed header time that HttpUtil is expected to parse into result.lastModified.
            ex.getResponseHeaders().add("Last-Modified", "Thu, 01 Jan 2015 00:00:00 GMT");
            reply(ex, 200, encoding + ":" + new String(readAll(body), StandardCharsets.UTF_8));
        });
        https.start();
    }

    @After
    public void stopServers() {
        http.stop(0);
        https.stop(0);
    }

    /**
     * Runs after every test, passed or failed, so the trust-store properties set in the main test
     * do not carry over to other tests in the same JVM.
     */
    @After
    public void clearTrustStore() {
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    @Test
    public void requestsReachTheServerAndAnswersComeBack() throws Exception {
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        HttpRequest.Callback callback = new HttpRequest.Callback() {
            @Override
            public void onSuccess(String res) {
                answers.add("ok " + res);
            }

            @Override
            public void onError(int rescode, String errmsg) {
                answers.add("error " + rescode);
            }
        };
        String secure = "https://127.0.0.1:" + https.getAddress().getPort();
        // The secure calls trust the loopback server as a deployment trusts a real one: by the default trust store.
        System.setProperty("javax.net.ssl.trustStore", new File(getClass().getResource("loopback.p12").toURI()).getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "loopback");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // The properties are set before the first HTTPS call, because a JVM that has already built
        // its default SSL context does not read them again.
        new HttpRequest(secure + "/echo", "hello", callback).send();
        assertEquals("ok echo:hello", answers.poll(5, TimeUnit.SECONDS));
        // A 404 reaches onError with the status code, not onSuccess.
        new HttpRequest(base + "/missing", "hello", callback).send();
        assertEquals("error 404", answers.poll(5, TimeUnit.SECONDS));

        RoomServerClient.setRoomServerUrl(base + "/rooms");
        // The arguments 11, 22 and 33 are expected back as uid, cid (also the last segment of the
        // path) and suid in the JSON body.
        RoomServerClient.sendRoomCommand(11, 22, "room-token", 33, (code, msg) -> answers.add(code + " " + msg));
        // A code-200 reply is reported as code 200 with the message success.
        assertEquals("200 success", answers.poll(5, TimeUnit.SECONDS));
        String request = seen.poll(5, TimeUnit.SECONDS);
        // Cutting one character before the first brace drops the space that joined the token to
        // the body.
        assertEquals("/rooms/22 room-token", request.substring(0, request.indexOf('{') - 1));
        JSONObject body = new JSONObject(request.substring(request.indexOf('{')));
        assertEquals(33, body.getLong("suid"));
        assertEquals(22, body.getLong("cid"));
        assertEquals(11, body.getLong("uid"));
        // The test passes no command number, yet it expects 10001 in the body.
        assertEquals(10001, body.getInt("cmd"));
        // A stale token gets the server's 403 back, with its errmsg as the message.
        RoomServerClient.sendRoomCommand(11, 22, "stale", 33, (code, msg) -> answers.add(code + " " + msg));
        assertEquals("403 bad token", answers.poll(5, TimeUnit.SECONDS));

        // The synchronous POST trusts the loopback server's certificate through the default trust store and gzips the body.
        HttpUtil.HttpResult result = HttpUtil.post(secure + "/upload", Collections.singletonMap("Content-Encoding", "gzip"),
                "stats-report".getBytes(StandardCharsets.UTF_8), 3000);
        // The reply gzip:stats-report shows the server saw the gzip header and unzipped the
        // original bytes.
        assertEquals(200, result.code);
        assertEquals("gzip:stats-report", result.body);
        // The Last-Modified header's time expressed in epoch milliseconds.
        assertEquals(1420070400000L, result.lastModified);
        // The one-argument post to the 404 path is expected to return null rather than a result.
        assertNull(HttpUtil.post(base + "/missing"));
    }

    @Test
    public void trustManagerRejectsAnExpiredSingleCertificate() throws Exception {
        X509Certificate expired;
        try (InputStream in = getClass().getResourceAsStream("expired.pem")) {
            expired = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        try {
            // The catch names only CertificateExpiredException, so any other CertificateException
            // thrown here fails the test.
            new DelegatingTrustManager(null).checkServerTrusted(new X509Certificate[]{expired}, "RSA");
            fail("expired certificate trusted");
        } catch (CertificateExpiredException expected) {
            // the dates of a lone certificate are checked first, and these are past
        }
    }

    @Test
    public void trustManagerRejectsASelfSignedSingleCertificateNotInTheTrustStore() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("loopback.p12")) {
            keys.load(in, "loopback".toCharArray());
        }
        // The key store's first alias holds the loopback server's self-signed certificate.
        X509Certificate loopback = (X509Certificate) keys.getCertificate(keys.aliases().nextElement());
        try {
            // No trust-store property points at loopback.p12 during this test, so this certificate
            // is expected to be refused.
            new DelegatingTrustManager(null).checkServerTrusted(new X509Certificate[]{loopback}, "RSA");
            fail("self-signed certificate trusted");
        } catch (CertificateException expected) {
            // in date, but not issued by anything in the default trust store
        }
    }

    private static String read(HttpExchange ex) throws IOException {
        return new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
    }

    /**
     * Reads the stream to its end, stopping when read returns -1.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Sends the status with the exact byte length, then closing the body stream completes the
     * exchange.
     */
    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
