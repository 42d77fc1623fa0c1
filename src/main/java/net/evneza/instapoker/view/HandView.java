/*
 * A hand tab: a full-size tab image with a white label over it, placed at scaled offset (7, 20)
 * and 25 units tall, whose text setHandInfo replaces.
 */
package net.evneza.instapoker.view;

import android.graphics.Color;

import net.evneza.instapoker.R;

public class HandView extends BaseView
{ 
	public LabelView infoLabel;
	
	public HandView(BaseView parent, int left, int top, int width, int height)
	{
		super(parent, left, top, width, height);
        
		new BitmapImageView(this, 0, 0, this.width, this.height, R.drawable.hand_tab);
		
		infoLabel = new LabelView(this, scale(7), scale(20), this.width, scale(25), "default", 14,  Color.WHITE);
		
		infoLabel.setText("");
	}
	
	public void setHandInfo(final String hand)
	{
		infoLabel.setText(hand);
	}
}
