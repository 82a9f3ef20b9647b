/*
 * Starts a loopback HTTP server on a free port, points AppConfig's BASE_URL at it and seeds the
 * token, city and longitude values, then posts through the ApiClient singleton and inspects what
 * arrived. The server's handler records each request's path, headers and UTF-8 body into a queue
 * and answers with a fixed JSON reply. The post helper blocks on that queue, so each test reads
 * back the request its one call produced. tearDown stops the server and removes three of the
 * seeded values, leaving BASE_URL in place.
 */
package com.belvezo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvezo.AppConfig;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** ApiClient's requests: the common headers it adds, the token only when asked, and the JSON body. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private HttpServer server;
    /**
     * Each entry holds the path, the Headers and the body string, in that order, and the tests
     * read them back by index. A capacity of 4 covers the single request each test makes; add
     * throws IllegalStateException on the server thread if the queue is ever full.
     */
    private final BlockingQueue<Object[]> seen = new ArrayBlockingQueue<>(4);

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick any free port; the real port is read back below to build
        // BASE_URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[4096];
                // The loop ends when read returns -1 at the end of the request body.
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            seen.add(new Object[]{exchange.getRequestURI().getPath(), exchange.getRequestHeaders(), body.toString("UTF-8")});
            // The callbacks in the tests do nothing, so this reply only has to complete the
            // exchange.
            byte[] reply = "{\"header\":{\"status\":0}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        AppConfig.put("BASE_URL", "http://127.0.0.1:" + server.getAddress().getPort(), false);
        AppConfig.put("Authorization", "token-1", false);
        // A non-ASCII value, so the test can check that the header arrives percent-encoded and
        // decodes back under UTF-8.
        AppConfig.put("CITY", "成都市", false);
        // Stored as a double; the test expects the header to carry its plain decimal text.
        AppConfig.put("LNG", 104.0658, false);
    }

    @After
    public void tearDown() {
        server.stop(0);
        AppConfig.remove("Authorization");
        AppConfig.remove("CITY");
        AppConfig.remove("LNG");
    }

    /**
     * Posts one fixed join request with the given token flag and waits up to 10 seconds for the
     * server to record it. On timeout poll returns null, and the callers' indexing then throws
     * NullPointerException. The empty callbacks mean only the outgoing request is checked, never
     * the client's handling of the reply.
     */
    private Object[] post(boolean addHeader) throws Exception {
        ApiClient.getInstance().post("/im/group/join", Collections.singletonMap("groupId", "80001"), addHeader, new RequestCallback2() {
            @Override
            public void Success(String res) {
            }

            @Override
            public void Fail(String error) {
            }
        });
        return seen.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void postCarriesTheCommonHeadersAndTheBody() throws Exception {
        Object[] request = post(true);
        Headers headers = (Headers) request[1];
        assertEquals("/im/group/join", request[0]);
        assertEquals("token-1", headers.getFirst("Authorization"));
        assertEquals("成都市", URLDecoder.decode(headers.getFirst("CITY"), "UTF-8"));
        assertEquals("104.0658", headers.getFirst("LNG"));
        // Only the presence of ck is checked, because this setup never gives it a value to compare
        // against.
        assertTrue(headers.containsKey("ck"));
        // The one-entry map is expected to go out as a compact JSON object body.
        assertEquals("{\"groupId\":\"80001\"}", request[2]);
    }

    @Test
    public void theTokenIsLeftOutWhenNotAsked() throws Exception {
        Headers headers = (Headers) post(false)[1];
        // With addHeader false, the token header is missing while the other common headers, such
        // as LNG, still go out.
        assertFalse(headers.containsKey("Authorization"));
        assertEquals("104.0658", headers.getFirst("LNG"));
    }
}
