/*
 * Tests the Utils helpers for amounts, interpolation, greying buttons, drawing views and hashing,
 * and ImageLoader's memory-cache path and failed download. It runs under Robolectric because
 * views, bitmaps and Point need the Android classes.
 */
package net.evneza.instapoker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void formatsAmounts() {
        // toAmount groups digits in threes with commas, for example 1234567 becoming 1,234,567.
        // Text that is not a number comes back unchanged.
        assertEquals("7,735", Utils.toAmount("7735"));
        assertEquals("1,234,567", Utils.toAmount("1234567"));
        assertEquals("n/a", Utils.toAmount("n/a"));
        assertEquals("200", Utils.toShortAmount("200"));
        // toShortAmount leaves values under a thousand as they are. It gives thousands one
        // decimal, rounding 123456 to 123.5K, and drops a zero decimal, so 1000000 becomes 1M.
        assertEquals("2.5K", Utils.toShortAmount("2500"));
        assertEquals("123.5K", Utils.toShortAmount("123456"));
        assertEquals("1M", Utils.toShortAmount("1000000"));
    }

    @Test
    public void lerpEndsExactlyOnItsEnds() {
        // A delta of 0 demands exact results: the end at t=1 and the start at t=0. Any rounding in
        // the interpolation would fail these checks.
        assertEquals(0.7f, Utils.lerp(0.1f, 0.7f, 1f), 0f);
        assertEquals(0f, Utils.lerp(0.3f, 0f, 1f), 0f);
        assertEquals(0.3f, Utils.lerp(0.3f, 0f, 0f), 0f);
        assertEquals(-3, Utils.lerp(10, -3, 1f));
        // In the int overload, halfway from 0 to 8 is 4.
        assertEquals(4, Utils.lerp(0, 8, 0.5f));
        Point a = new Point(1, 2);
        // The Point overload returns a new Point and leaves its input untouched. Even at t=0 with
        // the same point at both ends, it does not return that same object.
        Point end = Utils.lerp(a, new Point(41, -8), 1f);
        assertEquals(new Point(41, -8), end);
        assertEquals(new Point(1, 2), a);
        assertNotSame(a, Utils.lerp(a, a, 0f));
    }

    @Test
    public void greyButtonSetsTheEnabledState() {
        Context context = RuntimeEnvironment.getApplication();
        ImageButton button = new ImageButton(context);
        TextView label = new TextView(context);
        Utils.greyButton(button, label, false);
        assertFalse(button.isEnabled());
        assertEquals(45, button.getImageAlpha());
        // The top byte of the text colour is its alpha. A disabled button has its image and its
        // label both set to alpha 45, and enabling it restores 255.
        assertEquals(45, label.getCurrentTextColor() >>> 24);
        Utils.greyButton(button, label, true);
        assertTrue(button.isEnabled());
        assertEquals(255, button.getImageAlpha());
        assertEquals(255, label.getCurrentTextColor() >>> 24);
    }

    @Test
    public void drawsADetachedViewAtItsMeasuredSize() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setText("Get more packs");
        view.setPadding(3, 4, 3, 4);
        // The view is never attached, so getBitmapFromView has to measure it itself. The bitmap
        // takes that measured size, and a width over 6 shows that the text added to the 3 + 3
        // padding.
        Bitmap bitmap = Utils.getBitmapFromView(view);
        assertTrue(view.getMeasuredWidth() > 6);
        assertEquals(view.getMeasuredWidth(), bitmap.getWidth());
        assertEquals(view.getMeasuredHeight(), bitmap.getHeight());
    }

    @Test
    public void hashesWithSha1() throws Exception {
        // The digest is written as 40 lowercase hex characters.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Utils.makeSHA1Hash("abc"));
    }

    @Test
    public void imageLoaderCallsBackWithABitmapFromMemory() {
        Context context = RuntimeEnvironment.getApplication();
        ImageLoader loader = new ImageLoader(context);
        Bitmap art = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // The memory cache is keyed by URL. With the bitmap already there, DisplayImage needs no
        // network.
        loader.memoryCache.put("http://127.0.0.1/art.png", art);
        Bitmap[] called = new Bitmap[1];
        loader.DisplayImage("http://127.0.0.1/art.png", "art.png", 0, new ImageView(context), null, (bitmap, view) -> called[0] = bitmap);
        // The check comes straight after the call, so the callback must have run before
        // DisplayImage returned.
        assertSame(art, called[0]);
    }

    /**
     * A download that breaks off fails and leaves the image's cache file closed.
     */
    @Test
    public void imageDownloadThatBreaksOffLeavesNoFileOpen() throws Exception {
        // The server socket listens on loopback with a backlog of 1 and a port picked by the
        // system.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = server.accept()) {
                    client.getInputStream().read(new byte[4096]);
                    // The chunk header declares 0x64, that is 100 bytes, but only ten follow
                    // before the socket closes, so the download breaks off partway.
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n64\r\n0123456789".getBytes());
                } catch (IOException ignored) {
                }
            }).start();
            ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
            // A broken download makes fetchBitmap return null.
            assertNull(loader.fetchBitmap("http://127.0.0.1:" + server.getLocalPort() + "/art.png", "art.png"));
            File file = loader.fileCache.getFile("art.png").getCanonicalFile();
            // The cache file was created before the download failed, so it exists.
            assertTrue(file.exists());
            // /proc/self/fd lists this process's open descriptors. Resolving each one and
            // comparing it with the cache file shows that the file is no longer open.
            for (File open : new File("/proc/self/fd").listFiles()) {
                assertNotEquals(file, open.getCanonicalFile());
            }
        }
    }
}
