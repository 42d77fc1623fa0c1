/*
 * Image view that scales its drawable to cover the whole view, centered horizontally and aligned
 * to the top, whenever the frame or the image changes.
 */
package net.evneza.instapoker.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomImageView extends ImageView {
    /**
     * Stays false until the first frame change, so image setters called before layout skip the
     * crop instead of computing it against a zero size.
     */
    public boolean laidOut = false;
    public Matrix imageMatrix;

    public CustomImageView(Context context) {
        this(context, null, 0);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        imageMatrix = new Matrix();
    }

    public final void centerCropImage(int viewWidth, int viewHeight) {
        if (!laidOut) {
            return;
        }
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        Matrix matrix = imageMatrix;
        final int drawableWidth = drawable.getIntrinsicWidth();
        final int drawableHeight = drawable.getIntrinsicHeight();

        // Scale so the image covers the view in both directions
        final float hScale = viewWidth / (float) drawableWidth;
        final float vScale = viewHeight / (float) drawableHeight;
        // Taking the larger scale fills both directions and crops the other. Example: a 200 by 400
        // view and a 100 by 100 image give scales 2 and 4. With 4 the image becomes 400 by 400, is
        // shifted so its center lies at x 100, and overflows by 100 pixels on each side.
        final float maxScale = Math.max(hScale, vScale);

        // Moves the image's horizontal center to x 0 before scaling about the origin, then to the
        // view's center; y is untouched, so the top edge stays at 0.
        matrix.setTranslate(-drawableWidth / 2.0f, 0.0f);
        matrix.postScale(maxScale, maxScale, 0.0f, 0.0f);
        matrix.postTranslate(viewWidth / 2.0f, 0.0f);

        setImageMatrix(matrix);
    }

    @Override
    public boolean setFrame(int l, int t, int r, int b) {
        boolean result = super.setFrame(l, t, r, b);
        if (result) {
            laidOut = true;
            centerCropImage(r - l, b - t);
        }
        return result;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        centerCropImage(getWidth(), getHeight());
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        centerCropImage(getWidth(), getHeight());
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        centerCropImage(getWidth(), getHeight());
    }
}
