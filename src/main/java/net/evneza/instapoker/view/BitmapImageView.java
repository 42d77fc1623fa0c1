/*
 * Draws one drawable resource scaled into its bounds, and decodes each resource id only once into
 * a cache shared by all instances.
 */
package net.evneza.instapoker.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.SparseArray;

public class BitmapImageView extends BaseView {
	/**
	 * Keyed by resource id; no method here removes entries.
	 */
	public static SparseArray<Bitmap> bitmapCache = new SparseArray<Bitmap>();

	public int image;
	public RectF rect;

	public BitmapImageView(BaseView parent, int x, int y,  int w, int h, int resourceId) {
		super(parent, x, y, w, h);
		rect = new RectF(0, 0, width, height);
		setImage(resourceId);
		// Replaces the base paint with one that filters scaled bitmaps, so the anti-alias flag set
		// by the base constructor is not kept.
		paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	}

	@Override
	public void setSize(int w, int h){
		super.setSize(w, h);
		rect = new RectF(0, 0, width, height);
	}

	@Override
	public void draw(Canvas canvas) {
		// An image id of 0 means no image, and nothing is drawn.
		if(image != 0 && bitmapCache.get(image) != null) {
			try {
				canvas.drawBitmap(bitmapCache.get(image), null, rect, paint);
			} catch (Exception e) {
			}
		}
	}
	
	public void setImage(int resourceId){
		image = resourceId;
		// Decoding needs appContext, so setContextAndScale must already have run.
		if(image != 0 && bitmapCache.get(image) == null)
			bitmapCache.put(image, BitmapFactory.decodeResource(appContext.getResources(), image));
	}
	

}
