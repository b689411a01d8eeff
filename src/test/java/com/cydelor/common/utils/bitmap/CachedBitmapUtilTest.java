/*
 * Serves a 4x3 red PNG from a local HTTP server and counts its requests, so the test can tell a
 * network fetch from a disk-cache hit. setUp builds the image and starts the server, each request
 * bumps hits, and tearDown stops the server and drops the database singleton. The test fills one
 * ImageView from the network and a second from the cache, then downloads another URL and reads it
 * back from the cache, expecting hits to read 1 and then 2.
 */
package com.cydelor.common.utils.bitmap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import valmelio.memopad.colornote.AppTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * CachedBitmapUtil against a local HTTP server: the first request is fetched and cached on disk,
 * the next is served from the cache without reaching the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CachedBitmapUtilTest {

    private HttpServer server;
    /**
     * Atomic because the server's handler thread increments it while the test thread reads it.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private byte[] png;

    @Before
    public void setUp() throws Exception {
        // 4x3 and solid red, so assertRed can check both the size and a pixel after decoding.
        Bitmap source = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        png = bytes.toByteArray();
        // The shadowed graphics must really round-trip, or the checks below would prove nothing.
        assertRed(BitmapFactory.decodeByteArray(png, 0, png.length));

        // Port 0 lets the system pick a free port, which url() reads back; binding to loopback
        // keeps the server local to the test.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                hits.incrementAndGet();
                // The declared length equals the PNG size, so the client reads exactly those
                // bytes.
                exchange.sendResponseHeaders(200, png.length);
                OutputStream out = exchange.getResponseBody();
                out.write(png);
                out.close();
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        AppTestSupport.resetDatabase();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static void assertRed(Bitmap bitmap) {
        assertNotNull(bitmap);
        assertEquals(4, bitmap.getWidth());
        assertEquals(3, bitmap.getHeight());
        // Pixel (1,1) lies inside the 4x3 image, and matching Color.RED shows the colour survived
        // decoding.
        assertEquals(Color.RED, bitmap.getPixel(1, 1));
    }

    private static Bitmap shown(ImageView view) {
        // Returns null while nothing is set, which lets the polling loop below wait for the image.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void fetchesOnceThenServesFromDiskCache() throws Exception {
        // setup() takes the activity through create, start and resume, so the view sits in a live
        // window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        activity.setContentView(view);
        String url = url("/a.png");

        // First request: fetched on a worker thread and posted to the view.
        CachedBitmapUtil.fillImageView(view, url);
        // Polls for up to 10 s, idling the main looper each round so the result the worker posted
        // gets run.
        long deadline = System.currentTimeMillis() + 10000;
        while (shown(view) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertRed(shown(view));
        // One hit: the server was reached exactly once for this URL.
        assertEquals(1, hits.get());

        // Next requests for it come from the disk cache, the view is filled at once.
        ImageView second = new ImageView(activity);
        // No looper idling here: with the bitmap already cached, the view is expected to be filled
        // during the call.
        CachedBitmapUtil.fillImageView(second, url);
        assertRed(shown(second));
        // The URL is already cached, so this must not reach the server; the count checked below is
        // 2, not 3.
        CachedBitmapUtil.downloadImage(activity, url);

        // downloadImage of a new URL fetches it into the cache; its thread leaves mThreadMap at
        // the end.
        Context context = activity.getApplicationContext();
        String other = url("/b.png");
        CachedBitmapUtil.downloadImage(context, other);
        // mThreadMap is private, and reading it by reflection lets the test wait until the worker
        // keyed by this URL has left.
        Field field = CachedBitmapUtil.class.getDeclaredField("mThreadMap");
        field.setAccessible(true);
        Map<?, ?> pending = (Map<?, ?>) field.get(null);
        deadline = System.currentTimeMillis() + 10000;
        while (pending.containsKey(other) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertRed(CachedBitmapUtil.decodeBitmapFromCache(context, other));
        // Two hits in all: one for /a.png and one for /b.png.
        assertEquals(2, hits.get());

        // A URL that was never fetched has no cache entry, so the result is null.
        assertNull(CachedBitmapUtil.decodeBitmapFromCache(context, url("/unknown.png")));
    }
}
