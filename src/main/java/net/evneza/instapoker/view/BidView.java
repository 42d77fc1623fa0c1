/*
 * Shows one player's bet as two overlapping chip images, with an amount label beneath them.
 * setAmount formats the number, and addAmount counts from the current amount to a new total over
 * 0.3 seconds. moveLabel moves the label between this view and its parent, so the label can stay
 * behind while the chips move or travel with them.
 */
package net.evneza.instapoker.view;

import android.graphics.Color;
import android.graphics.Point;

import net.evneza.instapoker.R;
import net.evneza.instapoker.utils.Utils;

public class BidView extends BaseView {
	public int amount;
	public BitmapImageView chipBack;
	public BitmapImageView chipFront;
	public LabelView amountLabel;
	
	public BidView(BaseView parent, int x, int y, int w, int h) {
		super(parent, x, y, w, h);
		amountLabel = new LabelView(this, 0, 0, scale(50f), scale(20f), "default", 12, Color.WHITE);
		amountLabel.setCenter(width / 2, height / 2 + scale(10f));
		amountLabel.setText("");
		chipBack = new BitmapImageView(this, 0, 0, scale(18f), scale(18f), R.drawable.chip);
		chipBack.setCenter(width / 2, height / 2 - scale(4f));
		chipFront = new BitmapImageView(this, 0, 0, scale(18f), scale(18f), R.drawable.chip);
		chipFront.setCenter(width / 2 + scale(3f), height / 2 - scale(4f));
	}
	
	public int amount() {
		return amount;
	}
	
	public void setAmount(int amount) {
		this.amount = amount;
		String amountS = Utils.toAmount(Integer.toString(amount));
		// When the full formatted amount is longer than six characters, the short form from
		// toShortAmount is shown instead.
		if(amountS.length() > 6)
			amountS = Utils.toShortAmount(Integer.toString(amount));
		amountLabel.setText(amountS);
	}
	
	public void addAmount(final int delta) {
		animations.add(new CanvasAnimation(0.3f,null) {
			// Both ends are read when addAmount is called; e.g. amount 200 and delta 100 count
			// from 200 to 300.
			public final int start = amountOf(BidView.this);
			public final int end = amountOf(BidView.this) + delta;
			
			@Override
			public boolean animationFunction() {
				setAmount(Utils.lerp(start, end, progress));
				return true;
			}
		});
	}

	public static int amountOf(BidView view) {
		return view.amount;
	}
	
	public void moveLabel(boolean home) {
		if(home) {
			// The home point is in the parent's coordinates, so the label keeps its place on
			// screen after it is reparented there.
			Point homePoint = new Point(x + width / 2, y + scale(38f));
			parent.addChild(amountLabel);
			amountLabel.setCenter(homePoint);
		} else {
			this.addChild(amountLabel);
			// Here the label is back in this view's own coordinates and is made fully visible
			// again.
			amountLabel.setCenter(new Point(width / 2, scale(38f)));
			amountLabel.setAlpha(1f);
			amountLabel.setHidden(false);
		}
	}
}
