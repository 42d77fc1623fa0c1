/*
 * A button drawn as two stacked full-size images. The first shows while the button is not pressed
 * and the second while it is pressed, and both are dimmed to alpha 0.3 when the button is
 * disabled.
 */
package net.evneza.instapoker.view;

import android.graphics.Canvas;

public abstract class ImageButtonView extends ButtonView
{	
	public BitmapImageView firstImage;
	public BitmapImageView secondImage;
	
	public ImageButtonView(BaseView parent,  int id, int x, int y, int w, int h, int firstImageID, int secondImageID)
	{
		super(parent, id, x, y, w, h);

		// Both images cover the whole button and sit at its origin.
		firstImage  = new BitmapImageView(this, 0, 0, this.width, this.height, firstImageID);
		secondImage = new BitmapImageView(this, 0, 0, this.width, this.height, secondImageID);		
	}

	public void setImages(int firstImageID, int secondImageID)
	{
		firstImage.setImage (firstImageID);
		secondImage.setImage(secondImageID);
	}
	
    @Override
    public void onDraw(Canvas canvas)
    {
    	if (firstImage != null)
    	{
    		if (!enabled)
    		{
    			firstImage.setAlpha(0.3f);
    		}
    		firstImage.hidden  = pressed;
    	}
    	
    	if (secondImage != null)
    	{
    		if (!enabled)
    		{
    			secondImage.setAlpha(0.3f);
    		}
    		secondImage.hidden = !pressed;
		}

		// The hidden flags are set before the base draw, so this frame reflects the current
		// pressed state.
		super.onDraw(canvas);
    }
}
