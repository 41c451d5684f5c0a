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

    @Test
    public void answersGetWithSameIntent() throws Exception {
        Thread server = new Thread(new LeastServer()::onCreate);
        server.setDaemon(true);
        server.start();
        Socket s = null;
        for (long end = System.currentTimeMillis() + 10000; s == null; Thread.sleep(50)) {
            try {
                s = new Socket("127.0.0.1", 6789);
            } catch (java.io.IOException e) {
                assertTrue("no server", System.currentTimeMillis() < end);
            }
        }
        s.setSoTimeout(10000);
        String json = "{\"intent\":\"ControlStatus\",\"mac\":\"m1\"}";
        OutputStream out = s.getOutputStream();
        out.write(("GET /" + URLEncoder.encode(json, "UTF-8") + " HTTP/1.1\r\n\r\n").getBytes(UTF_8));
        out.flush();
        InputStream in = s.getInputStream();
        String reply = new String(in.readAllBytes(), UTF_8);
        s.close();
        server.join(10000);
        assertTrue(reply, reply.startsWith("HTTP/1.1 200"));
        String body = reply.substring(reply.indexOf("\r\n\r\n") + 4);
        assertEquals("ControlStatus", new JSONObject(body).getString("intent"));
    }
}
