/*
 * Tests for AppUtil.checkSession and AppUtil.getUniqueId, which report through callbacks; each
 * helper waits with TestSupport.waitFor until its callback has run. The good-answer test uses the
 * server at Constant.BASE_URL and a socket.io client. The error and failure tests replace
 * RetrofitClientInstance's static retrofit field by reflection with one aimed at a local server
 * that answers 500, or at a closed port. tearDown nulls the field and stops any server.
 */
package com.valtalix.anyscrn.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.valtalix.anyscrn.TestSupport;
import com.valtalix.anyscrn.server.RetrofitClientInstance;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * AppUtil.checkSession and getUniqueId on good answers (the stub server), error answers (500) and
 * failed calls (connection refused).
 */
@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {
    private HttpServer server;

    @After
    public void tearDown() throws Exception {
        // Clears the replaced client so later tests don't keep a local base URL.
        useRetrofit(null);
        if (server != null) {
            server.stop(0);
        }
    }

    /** Points the app's Retrofit at baseUrl, calling back on the main thread as on a device. */
    private static void useRetrofit(String baseUrl) throws Exception {
        // A private static field, so it is set through reflection with a null receiver.
        Field field = RetrofitClientInstance.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        field.set(null, baseUrl == null ? null : new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build());
    }

    private static boolean sessionActive(String key) {
        // Null until the callback runs, which is how the wait knows it was called.
        AtomicReference<Boolean> active = new AtomicReference<>();
        AppUtil.checkSession(key, active::set);
        TestSupport.waitFor("the session check", () -> active.get() != null);
        return active.get();
    }

    private static String uniqueId() {
        // A separate flag is needed because the id may be null, which the reference alone can't
        // tell apart from not yet called.
        AtomicBoolean called = new AtomicBoolean();
        AtomicReference<String> id = new AtomicReference<>();
        AppUtil.getUniqueId(value -> {
            id.set(value);
            called.set(true);
        });
        TestSupport.waitFor("the unique id", called::get);
        return id.get();
    }

    @Test
    public void goodAnswersGiveAKeyAndWhetherItIsVerified() {
        String key = uniqueId();
        assertTrue(key, Constant.isCodeSatisfied(key));
        assertFalse(sessionActive(key));

        // Emitting "verify" with the key over socket.io marks it verified; the check is polled
        // until it reports true.
        Socket sender = IO.socket(URI.create(Constant.BASE_URL));
        sender.connect();
        sender.emit("verify", key);
        try {
            TestSupport.waitFor("the key verified", () -> sessionActive(key));
        } finally {
            sender.disconnect();
        }
    }

    @Test
    public void errorAnswerGivesInactiveSessionAndNoId() throws Exception {
        // Port 0 lets the system pick a free port; every request gets 500 with no body, as -1
        // requests.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        useRetrofit("http://127.0.0.1:" + server.getAddress().getPort() + "/");

        assertFalse(sessionActive("123456789"));
        assertNull(uniqueId());
    }

    @Test
    public void failedCallGivesInactiveSessionAndNoId() throws Exception {
        int port;
        // Binds a free port and closes it at once, so nothing listens there and the calls are
        // refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        useRetrofit("http://127.0.0.1:" + port + "/");

        assertFalse(sessionActive("123456789"));
        assertNull(uniqueId());
    }
}
