/*
 * Shows the pot amount over a background strip. It can animate a chip image and the amount label
 * from the pot to a player's position, and the chips stay hidden until that animation starts.
 */
package net.evneza.instapoker.view;

import android.graphics.Point;

import net.evneza.instapoker.R;
import net.evneza.instapoker.model.BoardModel;
import net.evneza.instapoker.utils.Utils;

public class PotView extends BaseView {

	public int amount;
	public BitmapImageView chipsImage;
	public BoardModel board;
	public LabelView amountLabel;

	public PotView(BaseView parentView, int _x, int _y, int _width, int _height) {
		super(parentView, _x, _y, _width, _height);
		
		new BitmapImageView(this, width/2-scale(35), scale(21), scale(70), scale(20), R.drawable.pot_background);

		chipsImage = new BitmapImageView(this, width/2-scale(16), -scale(3), scale(36), scale(36), R.drawable.chips);
		chipsImage.hidden = true;
		
		amountLabel = new LabelView(this, 0, scale(22), width, scale(20), "default", 12, 0xffffffff);
		
		// Fills the label straight away, so it has text before the first update.
		setAmount(0);
	}
	
	public int amount(){
		return this.amount;
	}
	
	//add animation to pot
	public void animatePotToPlayer(final Point playerPoint) {
		
		chipsImage.hidden = false;
		
		//animate
		animations.add(new CanvasAnimation(1, null){
			
			// Starts from the chip image's centre at the moment the animation is created.
			public final Point startPoint = new Point(chipsImage.x + chipsImage.width/2, chipsImage.y + chipsImage.height/2);
			// Converts the target into the pot's own coordinates: a player at 300,250 and a pot at
			// 100,200 give 200,50. The label ends scale(11) below that point.
			public final Point endPoint = new Point(playerPoint.x - PotView.this.x, playerPoint.y - PotView.this.y);
			public final Point labelPoint = new Point(endPoint.x, endPoint.y + scale(11));
			
			@Override
			public boolean animationFunction() {

				//animate view
				chipsImage.setCenter(Utils.lerp(startPoint, endPoint, progress));
				amountLabel.setCenter(Utils.lerp(startPoint, labelPoint, progress));
				
				return true;
			}
		});
	}

	//set amount in pot
	public void setAmount(int amount) {
		this.amount = amount;
		amountLabel.setText(Utils.toAmount(String.format("%d", amount)));
	}
}
