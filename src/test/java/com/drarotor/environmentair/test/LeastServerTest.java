/*
 * Runs LeastServer outside any service host: onCreate runs on its own thread and must return
 * within five seconds, and a raw socket to port 6789 then talks to it. One test sends a GET whose
 * path is URL-encoded JSON and expects a 200 reply whose JSON body has the same intent. The other
 * closes the socket without a request and expects every thread running LeastServer's nested-class
 * code to be gone within five seconds.
 */
package com.drarotor.environmentair.test;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLEncoder;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LeastServerTest {

    /** Creates the service on a thread of its own, as the main thread would: onCreate must not wait for a client. */
    private static LeastServer start() throws InterruptedException {
        LeastServer server = new LeastServer();
        Thread main = new Thread(server::onCreate);
        main.setDaemon(true);
        main.start();
        // The timed join makes a blocking onCreate fail the test instead of hanging it, and the
        // daemon flag keeps a stuck thread from holding the JVM open.
        main.join(5000);
        assertFalse("onCreate waits for a client", main.isAlive());
        return server;
    }

    /**
     * Any thread with a frame in a nested class of LeastServer, named with a "$", counts as the
     * reader.
     */
    private static boolean readerRuns() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement e : stack)
                if (e.getClassName().startsWith(LeastServer.class.getName() + "$")) return true;
        return false;
    }

    @Test
    public void answersGetWithSameIntent() throws Exception {
        LeastServer server = start();
        Socket s = new Socket("127.0.0.1", 6789);
        // readAllBytes reads until the server closes the connection; the timeout makes it throw if
        // the server sends nothing.
        s.setSoTimeout(10000);
        String json = "{\"intent\":\"ControlStatus\",\"mac\":\"m1\"}";
        OutputStream out = s.getOutputStream();
        out.write(("GET /" + URLEncoder.encode(json, "UTF-8") + " HTTP/1.1\r\n\r\n").getBytes(UTF_8));
        out.flush();
        InputStream in = s.getInputStream();
        String reply = new String(in.readAllBytes(), UTF_8);
        s.close();
        server.onDestroy();
        assertTrue(reply, reply.startsWith("HTTP/1.1 200"));
        // The body starts after the blank line that ends the headers.
        String body = reply.substring(reply.indexOf("\r\n\r\n") + 4);
        assertEquals("ControlStatus", new JSONObject(body).getString("intent"));
    }

    @Test
    public void clientLeavingWithoutRequestEndsTheReader() throws Exception {
        LeastServer server = start();
        new Socket("127.0.0.1", 6789).close();
        // Checks every 50 ms; the assertion fails once five seconds pass with a reader still
        // running.
        for (long end = System.currentTimeMillis() + 5000; readerRuns(); Thread.sleep(50))
            assertTrue("the reader goes on after the client left", System.currentTimeMillis() < end);
        server.onDestroy();
    }
}
