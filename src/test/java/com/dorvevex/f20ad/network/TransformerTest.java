/*
 * Starts a local HTTP server on a port the OS picks. The server answers every request with status
 * 200 and whatever JSON `reply` holds at that moment. The test points the app's "server"
 * preference at that server and runs the firmware-list call through
 * Transformer.switchSchedulersAndCheckStatus. Replies with code 1 or 10001 must arrive as their
 * data list. A reply with code 2 must end in an ApiException that carries the server's msg. The
 * test thread writes `reply` before each request and the server thread reads it, while the server
 * thread writes `path` back for the final check.
 */
package com.dorvevex.f20ad.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.model.PackageInfo;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.observers.TestObserver;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransformerTest {

    private String reply;
    private String path;

    @Test
    public void passesDataOnSuccessCodesAndFailsWithTheServersMessageOtherwise() throws Exception {
        // Port 0 lets the OS choose a free port; the actual port is read back from getAddress()
        // when the preference is written.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            path = exchange.getRequestURI().getPath();
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The HTTP status is 200 even for the failing reply, so the error case rests only on
            // the code field inside the body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // commit() stores the value before it returns, so the server address is in place before
        // the first request is built.
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putString("server", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
        try {
            for (int code : new int[]{1, 10001}) {
                reply = "{\"code\":" + code + ",\"msg\":\"ok\",\"data\":[{\"type\":3,\"version\":7,\"path\":\"fw/3.pov\"}]}";
                TestObserver<List<PackageInfo>> observer = requestFirmwareList();
                observer.assertNoErrors();
                assertEquals("fw/3.pov", observer.values().get(0).get(0).path);
                assertEquals(7, observer.values().get(0).get(0).version);
            }
            // `path` holds the path of the last request served, which here is the second run of
            // the loop.
            assertEquals("/api/app/obtainfirmwarelist", path);

            reply = "{\"code\":2,\"msg\":\"no such platform\",\"data\":null}";
            // Code 2 is neither of the codes passed above, so the same stubbed data must now
            // surface as an error whose message is the reply's msg.
            requestFirmwareList().assertError(e -> e instanceof ApiException && e.getMessage().equals("no such platform"));
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges, even when an
            // assertion above has thrown.
            server.stop(0);
        }
    }

    /**
     * Returns once the observer has a value or an error, or after 500 rounds of 10 ms, about 5 s,
     * with neither; in that case the caller's assertions fail.
     */
    private TestObserver<List<PackageInfo>> requestFirmwareList() throws InterruptedException {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "{\"type\":1,\"platform\":1}");
        TestObserver<List<PackageInfo>> observer = ApiGenerator.getPackageApi().retrieveFirmwareNew(body)
                .compose(Transformer.switchSchedulersAndCheckStatus())
                .test();
        // The result is delivered on the main looper, which the test runs by hand.
        for (int i = 0; i < 500 && observer.valueCount() == 0 && observer.errorCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return observer;
    }
}
