/*
 * Applies the font chosen by the font XML attribute and shrinks the text so that it fits the
 * view's width. The XML size is kept as maxTextSize, and resizeText always starts again from it,
 * so widening the view lets the text grow again. This class calls resizeText only from
 * onSizeChanged when the width changes, so a caller that sets new text must call it to refit.
 */
package net.evneza.instapoker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;

/**
 * TextView in one of the app's fonts that can shrink its text to fit its width. The XML font
 * attribute picks the font: lucida (0), museo_500 (1) or museo_700 (2), the typefaces
 * InstaPokerActivity loads.
 */
public class CustomTextView extends TextView {
    public static final float MIN_TEXT_SIZE = 8;

    /**
     * The text size from XML, in pixels: resizeText never goes above it.
     */
    public float maxTextSize;

    public CustomTextView(Context context) {
        this(context, null, 0);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Read after super has applied the XML textSize, so it holds that size in pixels.
        maxTextSize = getTextSize();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        // -1 when the attribute is absent; that, an out-of-range value or a font not yet loaded
        // leaves the default typeface.
        int font = a.getInt(R.styleable.CustomTextView_font, -1);
        a.recycle();
        Typeface[] fonts = {InstaPokerActivity.fontLUCIDA, InstaPokerActivity.fontMUSEO_500, InstaPokerActivity.fontMUSEO_700};
        if (font >= 0 && font < fonts.length && fonts[font] != null) {
            setTypeface(fonts[font]);
        }
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    /**
     * Sets the largest text size up to getMaxTextSize, one pixel at a time down to
     * MIN_TEXT_SIZE, at which the text fits the width inside the padding. Before the view has a
     * width this waits for onSizeChanged.
     */
    public void resizeText() {
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        // 0 or less before layout, or when the padding takes the whole width.
        if (available <= 0) {
            return;
        }
        String text = getText().toString();
        float size = maxTextSize;
        getPaint().setTextSize(size);
        // Worked example: max 40, 250 px available and text 300 px wide at 40. If the width scales
        // with the size, the loop stops at 33 (about 247.5 px). It also stops at MIN_TEXT_SIZE
        // when the text is still too wide, and never runs when maxTextSize is 8 or less.
        while (size > MIN_TEXT_SIZE && getPaint().measureText(text) > available) {
            size -= 1;
            getPaint().setTextSize(size);
        }
        // Set in pixels, the unit in which maxTextSize and the paint sizes were measured.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A change in height alone keeps the current size.
        if (w != oldw) {
            resizeText();
        }
    }
}
