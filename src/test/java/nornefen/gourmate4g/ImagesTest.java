/*
 * Robolectric tests that send server edits, as JSON arrays given to edit, to a freshly started
 * MainView, then check the widget views those edits build. Image tests encode solid PNGs or serve
 * them from a local HttpServer. They draw the decor view so image views queue their loads, then
 * poll the main looper through shown until a bitmap appears. Cache checks look up the
 * ImageCacheEntry row and the file named by the URL's md5. Other tests cover the web view's size
 * placeholders, a canvas stroke turned into a PNG data URL, and the clock label following its
 * pattern and the time tick.
 */
package nornefen.gourmate4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static app.core.MainLooper.await;
import static app.core.MainLooper.edit;
import static app.core.MainLooper.idle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.sun.net.httpserver.HttpServer;

import nornefen.cloudpos.android_client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import app.core.AppState;
import app.core.BitmapCache;
import app.core.BitmapTask;
import app.core.ImageCacheEntry;
import app.core.PendingViews;
import app.core.Util;
import app.core.WidgetNode;

/**
 * Images with their cache, the web view, the canvas and the clock label (issue 8), each built
 * from a server edit through the response processor on a started MainView.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {

    /**
     * Rebuilt before each test; drawScreen renders its decor view, and the clock test sends
     * broadcasts through it.
     */
    private MainView main;

    @Before
    public void start() {
        // setup() carries the activity through create, start and resume; idle() then drains the
        // work it posted, so the view tree exists before any edit.
        main = Robolectric.buildActivity(MainView.class).setup().get();
        idle();
    }


    private static WidgetNode node(String id) {
        // Looks the id up in the shared AppState view tree; callers assume the node exists and
        // dereference the result at once.
        return AppState.viewTree.findNode(id, 0, false);
    }

    /** Draws the screen once, as the display does; image views queue themselves when drawn. */
    private void drawScreen() {
        View root = main.getWindow().getDecorView();
        // The decor view must already be laid out, since createBitmap rejects a zero width or
        // height.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
    }

    /**
     * Runs the main looper until done holds (the loader works on its own threads), at most 20 s,
     * so a slow machine does not fail it.
     */
    /** Waits until the image node shows a bitmap. */
    private static Bitmap shown(String id) throws InterruptedException {
        // The node must have been built as a VEImageView2, or this cast fails.
        VEImageView2 v = (VEImageView2) node(id).view;
        // Polls until the inner view holds a BitmapDrawable, failing with the node id in the
        // message if it never does.
        await(id + " shows no bitmap", () -> v.imageView.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) v.imageView.getDrawable()).getBitmap();
    }

    private static String imageEdit(String id, String src, String scale) {
        // Defaults to a 400 by 400 node.
        return imageEdit(id, src, scale, 400);
    }

    private static String imageEdit(String id, String src, String scale, int size) {
        // The size goes to both x and y, so every image node is square and placed at the origin;
        // tagB carries the source and tagC the scale mode, e.g. ("logo", "R.drawable.ic_launcher",
        // "scale_to_fit") gives a 400 by 400 node that shows that drawable stretched.
        return "{\"viewId\":\"" + id + "\",\"type\":\"VEImageView2\",\"props\":{\"left\":0,\"top\":0,"
                + "\"x\":" + size + ",\"y\":" + size + ",\"label\":\"10\",\"tagB\":\"" + src + "\",\"tagC\":\"" + scale + "\"}}";
    }

    /**
     * A single-colour image, so any scaled or cropped version still has that exact colour at any
     * pixel the tests read.
     */
    private static byte[] png(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so decoding returns exactly the colour that was erased in.
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void drawableAndDataUrlImagesShowTheirBitmapsInsideThePadding() throws Exception {
        // NO_WRAP keeps the Base64 on one line, so no line breaks end up inside the JSON string
        // value.
        String dataUrl = "data:image/png;base64," + Base64.encodeToString(png(40, 20, Color.RED), Base64.NO_WRAP);
        edit("[" + imageEdit("logo", "R.drawable.ic_launcher", "scale_to_fit") + ","
                + imageEdit("inline", dataUrl, "scale_aspect_fit") + "]");
        // Image views queue their loads only when drawn, so nothing loads before this call.
        drawScreen();

        Bitmap launcher = BitmapFactory.decodeResource(main.getResources(), R.drawable.ic_launcher);
        Bitmap logo = shown("logo");
        // Only the centre pixels are compared, because stretching to the node moves every other
        // pixel but keeps the centre at the centre.
        assertEquals(launcher.getPixel(launcher.getWidth() / 2, launcher.getHeight() / 2),
                logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2));
        // FIT_XY fills the node inside its padding, not the whole node
        VEImageView2 logoView = (VEImageView2) node("logo").view;
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) logoView.imageView.getLayoutParams();
        assertTrue(logoView.getPaddingLeft() > 0);
        // The inner view's width is the node width minus the left and right padding, so the
        // padding is left showing around the image.
        assertEquals(node("logo").width - logoView.getPaddingLeft() - logoView.getPaddingRight(), lp.width);
        assertEquals(node("logo").height - logoView.getPaddingTop() - logoView.getPaddingBottom(), lp.height);

        Bitmap inline = shown("inline");
        assertEquals(Color.RED, inline.getPixel(inline.getWidth() / 2, inline.getHeight() / 2));
        // aspect fit at the origin keeps the 2:1 shape
        lp = (AbsoluteLayout.LayoutParams) ((VEImageView2) node("inline").view).imageView.getLayoutParams();
        // The fitted image starts at the left edge of its area.
        assertEquals(0, lp.x);
        // A 40 by 20 source must keep its 2:1 shape; for instance, a 380-pixel-wide area gives 380
        // by 190. The delta of 1 allows for rounding.
        assertEquals(lp.width / 2, lp.height, 1);
    }

    @Test
    public void urlImageIsDownloadedOnceThenReadFromTheCache() throws Exception {
        // Counts every request the server handles, which shows whether the cache was used.
        AtomicInteger hits = new AtomicInteger();
        byte[] body = png(64, 64, Color.BLUE);
        // Port 0 lets the system choose a free port, and the loopback address keeps the server
        // local.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/logo.png", exchange -> {
            hits.incrementAndGet();
            // The length is sent up front to match the body exactly.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png";
            edit("[" + imageEdit("first", url, "scale_aspect_fill") + "]");
            drawScreen();
            // Any pixel of the solid image is blue whatever the fill crop, so (5, 5) is enough.
            assertEquals(Color.BLUE, shown("first").getPixel(5, 5));
            assertEquals(1, hits.get());
            // The cache row and the cache file are both keyed by the md5 of the full URL.
            ImageCacheEntry entry = ImageCacheEntry.findByUrlHash(Util.md5(url));
            assertNotNull(entry);
            assertTrue(new File(BitmapCache.CACHE_DIR, Util.md5(url)).isFile());

            // a second node with the same URL is served from the disk cache
            edit("[" + imageEdit("second", url, "scale_aspect_fit_center") + "]");
            drawScreen();
            assertEquals(Color.BLUE, shown("second").getPixel(5, 5));
            // Still one hit: the second node was served without a request.
            assertEquals(1, hits.get());

            // a larger node needs a larger image: downloaded again, and the same row is raised
            edit("[" + imageEdit("third", url, "scale_aspect_fill", 800) + "]");
            drawScreen();
            assertEquals(Color.BLUE, shown("third").getPixel(5, 5));
            // An 800 node asks for more pixels than the cached copy was loaded for, which forces a
            // second download.
            assertEquals(2, hits.get());
            // The stored maximum requested width must grow past the value saved after the first
            // load.
            assertTrue(ImageCacheEntry.findByUrlHash(Util.md5(url)).maxRequestWidth > entry.maxRequestWidth);
            Cursor rows = AppState.databaseHelper.getReadableDatabase().query("hero_image_caches", null,
                    "imac_url_hash = ?", new String[]{Util.md5(url)}, null, null, null);
            // Exactly one row for the hash: the existing entry was updated in place, and no second
            // row was inserted.
            assertEquals(1, rows.getCount());
            rows.close();
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void failedDownloadIsDroppedFromTheQueue() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/missing.png", exchange -> {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/missing.png";
            edit("[" + imageEdit("broken", url, "scale_aspect_fit") + "]");
            drawScreen();
            BitmapCache cache = AppState.imageLoader;
            // Loader threads change bitmapMap, so each poll locks the map before checking that the
            // URL's key has been removed.
            await("a failed load must not stay queued (dirty) forever", () -> {
                synchronized (cache.bitmapMap) {
                    return !cache.bitmapMap.containsKey(url);
                }
            });
            // After the failure the view stays empty, and no cache row is written for the URL.
            assertNull(((VEImageView2) node("broken").view).imageView.getDrawable());
            assertNull(ImageCacheEntry.findByUrlHash(Util.md5(url)));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void webViewLoadsItsHtmlWithTheNodeSize() throws Exception {
        // The HTML in tagB holds width and height placeholder tags that the web view fills in.
        edit("[{\"viewId\":\"web\",\"type\":\"VEWebView\",\"props\":{\"left\":0,\"top\":0,\"x\":400,\"y\":200,"
                + "\"tagB\":\"<div style='width:<width />px;height:<height />px'>menu</div>\"}}]");
        WidgetNode web = node("web");
        ShadowWebView shadow = shadowOf(((VEWebView) web.view).webView);
        // Loading is asynchronous, so the test waits until loadDataWithBaseURL has been called.
        await("the HTML loaded", () -> shadow.getLastLoadDataWithBaseURL() != null);
        // The placeholders are replaced with the node's own width and height, which may differ
        // from the 400 by 200 that was sent.
        assertEquals("<div style='width:" + web.width + "px;height:" + web.height + "px'>menu</div>",
                shadow.getLastLoadDataWithBaseURL().data);
        assertEquals("text/html", shadow.getLastLoadDataWithBaseURL().mimeType);
    }

    @Test
    public void aDataUrlGoesOnlyToTheViewsThatStillShowIt() {
        String red = "data:image/png;base64," + Base64.encodeToString(png(40, 20, Color.RED), Base64.NO_WRAP);
        String blue = "data:image/png;base64," + Base64.encodeToString(png(40, 20, Color.BLUE), Base64.NO_WRAP);
        edit("[" + imageEdit("a", red, "scale_to_fit") + "," + imageEdit("b", red, "scale_to_fit") + "]");
        // both were queued for the red image; then "a" was given the blue one
        PendingViews queued = new PendingViews();
        queued.views.add((VEImageView2) node("a").view);
        queued.views.add((VEImageView2) node("b").view);
        // Only "a" changes its source, and since the screen is not drawn, no load for blue begins.
        edit("[{\"viewId\":\"a\",\"props\":{\"tagB\":\"" + blue + "\"}}]");
        // The task runs on the test thread with the red URL and the hand-built queue.
        new BitmapTask(AppState.imageLoader, new AbstractMap.SimpleEntry<>(red, queued), 1).run();
        // Lets the bitmap delivery posted to the main looper run.
        idle();
        Bitmap b = ((BitmapDrawable) ((VEImageView2) node("b").view).imageView.getDrawable()).getBitmap();
        assertEquals(Color.RED, b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
        // "a" no longer shows the red URL, so it is skipped and keeps no drawable, while "b" gets
        // the red image.
        assertNull(((VEImageView2) node("a").view).imageView.getDrawable());
    }

    @Test
    public void canvasStrokeBecomesAPngDataUrlAndAnEmptyValueClearsIt() {
        // The "number" prop gives the stroke colour; the pixel checks below expect blue.
        edit("[{\"viewId\":\"sign\",\"type\":\"VECanvasView\",\"props\":{\"left\":0,\"top\":0,\"x\":800,\"y\":400,"
                + "\"number\":\"#0000ff\"}}]");
        WidgetNode sign = node("sign");
        VECanvasView canvas = (VECanvasView) sign.view;
        // A canvas that has not been drawn on reports an empty value.
        assertEquals("", canvas.getLabel());

        // Down, two moves and up, 10 ms apart, along y = 20 from x = 10 to x = 70; the last move
        // repeats its point before the up.
        long t = SystemClock.uptimeMillis();
        float[][] points = {{10, 20}, {40, 20}, {70, 20}, {70, 20}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < points.length; i++) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], points[i][0], points[i][1], 0));
        }
        // Lets any work posted by the touch handling run before the value is read.
        idle();

        String value = canvas.getLabel();
        assertTrue(value.startsWith("data:image/png;base64,"));
        byte[] bytes = Base64.decode(value.substring("data:image/png;base64,".length()), Base64.DEFAULT);
        Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertNotNull(png);
        boolean stroked = false;
        // Scans y from 15 to 25 at x = 40, a point on the line, so stroke width and antialiasing
        // do not matter.
        for (int y = 15; y <= 25; y++) stroked |= png.getPixel(40, y) == Color.BLUE;
        assertTrue("the stroke is in the PNG", stroked);
        // A pixel well off the stroke stays transparent, so no background is filled in.
        assertEquals(Color.TRANSPARENT, png.getPixel(40, 60));

        // a larger layout widens the drawing to the view and keeps the stroke
        edit("[{\"viewId\":\"sign\",\"props\":{\"x\":1000,\"y\":600}}]");
        // After the larger layout, the backing bitmap matches the view size.
        assertEquals(canvas.getWidth(), canvas.bitmap.getWidth());
        assertEquals(canvas.getHeight(), canvas.bitmap.getHeight());
        stroked = false;
        for (int y = 15; y <= 25; y++) stroked |= canvas.bitmap.getPixel(40, y) == Color.BLUE;
        assertTrue("the stroke is kept", stroked);

        // an empty value from the server clears the drawing
        edit("[{\"viewId\":\"sign\",\"props\":{\"title\":\"\"}}]");
        assertEquals("", canvas.getLabel());
    }

    @Test
    public void clockLabelShowsTheTimeInItsPatternAndFollowsTheTick() {
        // The quoted 'at' is literal text inside the date pattern.
        String pattern = "'at' HH:mm, d MMM";
        // Formatting before and after the edit covers a minute boundary that falls between them.
        String before = new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
        edit("[{\"viewId\":\"clock\",\"type\":\"VEClockLabel\",\"props\":{\"left\":0,\"top\":0,\"x\":400,\"y\":60,"
                + "\"title\":\"" + pattern + "\"}}]");
        VEClockLabel clock = (VEClockLabel) node("clock").view;
        String after = new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
        String text = clock.getText().toString();
        assertTrue(text, text.equals(before) || text.equals(after));

        // Overwriting the text shows that the tick, and not the earlier edit, rewrites it.
        clock.setText("stale");
        main.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        String now = new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
        // Either the current time or the earlier "after" value is accepted, since the minute may
        // turn during the test.
        assertTrue(clock.getText().toString().equals(now) || clock.getText().toString().equals(after));
    }
}
