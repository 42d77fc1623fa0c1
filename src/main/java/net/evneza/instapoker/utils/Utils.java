/*
 * Static helpers with no shared state: network and device checks, hashing, stream copying, bitmap
 * loading and capture, number formatting, linear interpolation and button dimming. Each method
 * works only on its arguments, except CheckInternet, which reads InstaPokerActivity.instance.
 */
package net.evneza.instapoker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;

/**
 * Static helpers shared by the views, controllers and data sources.
 */
public class Utils
{

    /**
     * True when the activity's connectivity service reports a connected network. Any failure,
     * such as no activity yet, reads as offline.
     */
    public static boolean CheckInternet()
    {
        try
        {
            // InstaPokerActivity.instance is read on every call. While it is null the
            // NullPointerException is caught below and the result is false.
            ConnectivityManager cm = (ConnectivityManager) InstaPokerActivity.instance
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network gives null info, which also reads as offline.
            return info != null && info.isConnected();
        } catch (Exception e)
        {
            return false;
        }
    }

    /**
     * The device's ANDROID_ID, or "" when the system has none.
     */
    public static String getDeviceUniqueId(Context context)
    {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Never null, so callers can concatenate or hash the result directly.
        return id == null ? "" : id;
    }

    public static int boolToInt(Boolean value)
    {
        // A null Boolean throws NullPointerException on unboxing.
        return value ? 1 : 0;
    }

    /**
     * Lower-case hex SHA-1 of the text's UTF-8 bytes, 40 characters.
     */
    public static String makeSHA1Hash(String text) throws NoSuchAlgorithmException
    {
        // A null text throws NullPointerException; NoSuchAlgorithmException arises only when the
        // runtime has no SHA-1 provider.
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest)
            hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /**
     * Copies every byte of the input to the output; neither stream is closed.
     */
    public static void CopyStream(InputStream is, OutputStream os) throws IOException
    {
        byte[] buffer = new byte[8192];
        int count;
        // read returns how many bytes it filled, or -1 at the end. Only that count is written,
        // because a read may fill just part of the buffer.
        while ((count = is.read(buffer)) != -1)
            os.write(buffer, 0, count);
    }

    public static Bitmap decodeBitmap(File f)
    {
        try
        {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Reads only the dimensions without allocating pixels. The second pass decodes at full
            // size with default options.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f), null, o);

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
        } catch (FileNotFoundException e)
        {
        }
        // A missing file gives null, which fetchBitmap treats as a cache miss.
        return null;
    }

    /**
     * Draws the view into a new bitmap of its size. A view that was never laid out (size 0) is
     * first measured at its wanted size and laid out at 0,0.
     */
    public static Bitmap getBitmapFromView(View view)
    {
        // A width or height of 0 means the view has not been laid out.
        if (view.getWidth() == 0 || view.getHeight() == 0)
        {
            // UNSPECIFIED lets the view choose its own size, with no limit set by a parent.
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(unspecified, unspecified);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // createBitmap refuses a zero size, so an empty view gives a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        // Draws at the view's current size, so content outside those bounds is cut off.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Groups the digits of a whole number, e.g. "7735" gives "7,735". Anything else is returned
     * unchanged.
     */
    public static String toAmount(String amount)
    {
        try
        {
            // Locale.US fixes the separator as a comma on every device. Surrounding spaces are
            // trimmed, so " 1234" gives "1,234", while "12.5" fails to parse and comes back as is.
            // A null amount throws NullPointerException, which is not caught.
            return String.format(Locale.US, "%,d", Long.parseLong(amount.trim()));
        } catch (NumberFormatException e)
        {
            return amount;
        }
    }

    /**
     * Short form of a whole number: under 1000 as is, then thousands with K and millions with M,
     * to one decimal that is dropped when 0. For example 200, 2500 and 1000000 give "200", "2.5K"
     * and "1M". Anything else is returned unchanged.
     */
    public static String toShortAmount(String amount)
    {
        long value;
        try
        {
            // Trimmed first, so " 2500 " parses; a decimal such as "2.5" fails and is returned
            // unchanged.
            value = Long.parseLong(amount.trim());
        } catch (NumberFormatException e)
        {
            return amount;
        }
        // Checked on the absolute value, so negatives are shortened the same way, e.g. -2500 gives
        // "-2.5K".
        if (Math.abs(value) < 1000)
            return Long.toString(value);
        boolean millions = Math.abs(value) >= 1000000;
        // Worked example: 1234567 is at least a million, so 1234567 / 1000000.0 = 1.234567, which
        // formats as "1.2" and becomes "1.2M"; 2000 gives "2.0", trimmed to "2K".
        String shortAmount = String.format(Locale.US, "%.1f", value / (millions ? 1000000.0 : 1000.0));
        if (shortAmount.endsWith(".0"))
            shortAmount = shortAmount.substring(0, shortAmount.length() - 2);
        return shortAmount + (millions ? "M" : "K");
    }

    /**
     * A new point between a and b; the arguments are left alone.
     */
    public static Point lerp(Point a, Point b, float t)
    {
        // Each coordinate is interpolated and rounded on its own through the int overload.
        return new Point(lerp(a.x, b.x, t), lerp(a.y, b.y, t));
    }

    /**
     * Weighted so that t = 0 gives exactly a and t = 1 exactly b.
     */
    public static float lerp(float a, float b, float t)
    {
        // Not clamped: a t outside 0 to 1 extrapolates, e.g. a 0, b 10 and t 1.5 give 15.
        return a * (1 - t) + b * t;
    }

    public static int lerp(int a, int b, float t)
    {
        // Rounds to the nearest int, so lerp(0, 3, 0.5f) works out to 1.5 and gives 2.
        return Math.round(lerp((float) a, (float) b, t));
    }

    /**
     * The flag sets the enabled state, not visibility. Disabled buttons get background alpha 45 of
     * 255 and gray text; enabled ones get full alpha and white text.
     */
    public static void greyButton(Button button, boolean enabled)
    {
        button.setEnabled(enabled);
        if (!enabled) {
            button.getBackground().setAlpha(45);
            button.setTextColor(button.getContext().getResources().getColor(R.color.transparent_gray));
        } else {
            button.getBackground().setAlpha(255);
            button.setTextColor(button.getContext().getResources().getColor(R.color.white));
        }
    }

    /**
     * The flag sets the enabled state of the button. A disabled button's image and its label's
     * text get alpha 45 of 255; enabled ones get full alpha.
     */
    public static void greyButton(ImageButton button, TextView label, boolean enabled)
    {
        int alpha = enabled ? 255 : 45;
        button.setEnabled(enabled);
        button.setImageAlpha(alpha);
        // withAlpha keeps the label's colour for every state and changes only its alpha.
        label.setTextColor(label.getTextColors().withAlpha(alpha));
    }
}
