package net.evneza.instapoker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void formatsAmounts() {
        assertEquals("7,735", Utils.toAmount("7735"));
        assertEquals("1,234,567", Utils.toAmount("1234567"));
        assertEquals("n/a", Utils.toAmount("n/a"));
        assertEquals("200", Utils.toShortAmount("200"));
        assertEquals("2.5K", Utils.toShortAmount("2500"));
        assertEquals("123.5K", Utils.toShortAmount("123456"));
        assertEquals("1M", Utils.toShortAmount("1000000"));
    }

    @Test
    public void lerpEndsExactlyOnItsEnds() {
        assertEquals(0.7f, Utils.lerp(0.1f, 0.7f, 1f), 0f);
        assertEquals(0f, Utils.lerp(0.3f, 0f, 1f), 0f);
        assertEquals(0.3f, Utils.lerp(0.3f, 0f, 0f), 0f);
        assertEquals(-3, Utils.lerp(10, -3, 1f));
        assertEquals(4, Utils.lerp(0, 8, 0.5f));
        Point a = new Point(1, 2);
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
        Bitmap bitmap = Utils.getBitmapFromView(view);
        assertTrue(view.getMeasuredWidth() > 6);
        assertEquals(view.getMeasuredWidth(), bitmap.getWidth());
        assertEquals(view.getMeasuredHeight(), bitmap.getHeight());
    }

    @Test
    public void hashesWithSha1() throws Exception {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Utils.makeSHA1Hash("abc"));
    }
}
