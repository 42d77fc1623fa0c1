/*
 * Image button that sizes its height from its measured width so the drawable's aspect ratio is
 * kept.
 */
package net.evneza.instapoker.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class CustomImageButton extends ImageButton {
    public CustomImageButton(Context context) {
        super(context);
    }

    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d!=null){
            // Keep the drawable's aspect ratio at the measured width
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int w = d.getIntrinsicWidth();
            int h = d.getIntrinsicHeight();
            if (w > 0) {
                // Integer arithmetic truncates: a width of 300 with a 100 by 50 drawable gives a
                // height of 150. Drawables with no positive intrinsic width fall back to the
                // normal measurement.
                int height = width * h / w;
                setMeasuredDimension(width, height);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
