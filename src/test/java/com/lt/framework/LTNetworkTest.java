/*
 * Checks LTNetwork against a local HttpServer, started before each test on a loopback port that
 * the system picks. The handler records each request in a queue and echoes its method and body, so
 * a test can assert both what was sent and what came back. Posts are checked for their synchronous
 * result, for error statuses and for callbacks on the main thread. GETs are checked for how their
 * parameters join the URL, and LTTool.createURLParamString for sorting and encoding.
 */
package com.lt.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LTNetworkTest {
    private HttpServer server;
    private String url;
    /**
     * Capacity 10: add throws IllegalStateException when the queue is full, far above the single
     * request a test makes.
     */
    private final BlockingQueue<String> requests = new ArrayBlockingQueue<>(10);

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, and backlog 0 takes the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Answers 404 for /missing, else "<method> <query> <body>" over two lines.
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // getRawQuery is null for a request with no query, so a post is recorded as e.g. POST
            // null {}.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body);
            byte[] answer = (exchange.getRequestMethod() + "\n" + body).getBytes(StandardCharsets.UTF_8);
            // The fixed length is the byte count, not the character count, because the body may
            // hold Chinese text.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postJsonSyncAnswersTheBodyAndThrowsOnAnErrorStatus() throws IOException {
        LTNetwork.Response response = LTNetwork.postJsonSync(url + "/pay", "{\"a\":\"体力\"}");
        assertEquals(200, response.code);
        // The handler writes POST, a line break and then the body. The expected value has no line
        // break, so the result must join the lines without one.
        assertEquals("POST{\"a\":\"体力\"}", response.result);
        // A 404 status raises IOException instead of coming back as a Response.
        assertThrows(IOException.class, () -> LTNetwork.postJsonSync(url + "/missing", "{}"));
    }

    @Test
    public void postJsonAsyncCallsBackOnTheMainThread() {
        final LTNetwork.Response[] answer = new LTNetwork.Response[1];
        final Thread[] thread = new Thread[1];
        // One-element arrays let the lambda hand back both the response and the thread it ran on.
        LTNetwork.postJsonAsync(url + "/pay", "{}", response -> {
            answer[0] = response;
            thread[0] = Thread.currentThread();
        });
        // Up to 100 rounds of 50 ms, about five seconds, running the main looper so the posted
        // callback gets to run.
        for (int i = 0; i < 100 && answer[0] == null; i++) {
            LTStartExample.idle(50);
        }
        assertEquals("code:200, result:POST{}", answer[0].toString());
        assertSame(Looper.getMainLooper().getThread(), thread[0]);
    }

    @Test
    public void sendGetAsyncAppendsTheParametersWithoutSpaces() throws InterruptedException {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("b", "x y");
        params.put("a", "1");
        LTNetwork.sendGetAsync(url + "/log?", params);
        // The URL already ends in ?, and the space in "x y" is dropped rather than encoded; the
        // trailing space is the empty body. poll gives null if nothing arrives within five
        // seconds.
        assertEquals("GET b=xy&a=1 ", requests.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void urlParamStringIsSortedAndEncodedOnRequest() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("b", "x y&");
        params.put("a", "1");
        // With both flags set, keys are sorted (a before b) and values are form-encoded, so a
        // space becomes + and & becomes %26. With both clear, the map's insertion order and the
        // raw values are kept.
        assertEquals("a=1&b=x+y%26", LTTool.createURLParamString(params, true, true));
        assertEquals("b=x y&&a=1", LTTool.createURLParamString(params, false, false));
        assertEquals("", LTTool.createURLParamString(new LinkedHashMap<>(), true, true));
    }
}
