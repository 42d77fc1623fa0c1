/*
 * Shows a playing card by mapping a card name to a drawable, and offers card animations built on
 * CanvasAnimation. A card starts with its back image, and setCard swaps in the named face.
 * animateSlide chains a waiting animation with no visible effect to a 0.5-second
 * CardSlideAnimation that moves the card, fades it in and turns it. animateMoveAndFade moves and
 * turns the card while fading it out over 0.8 seconds.
 */
package net.evneza.instapoker.view;

import android.graphics.Point;

import java.util.HashMap;
import java.util.Map;

import net.evneza.instapoker.R;
import net.evneza.instapoker.utils.Utils;

public class CardView extends BitmapImageView {
	/**
	 * Keys are the rank followed by a lowercase suit letter, e.g. "10h" or "qs", plus two extra
	 * keys.
	 */
	public static Map<String, Integer> cardImages = new HashMap<String, Integer>();
	static {
		// Clubs
		cardImages.put("2c", R.drawable.card_2c);
		cardImages.put("3c", R.drawable.card_3c);
		cardImages.put("4c", R.drawable.card_4c);
		cardImages.put("5c", R.drawable.card_5c);
		cardImages.put("6c", R.drawable.card_6c);
		cardImages.put("7c", R.drawable.card_7c);
		cardImages.put("8c", R.drawable.card_8c);
		cardImages.put("9c", R.drawable.card_9c);
		cardImages.put("10c", R.drawable.card_10c);
		cardImages.put("jc", R.drawable.card_jc);
		cardImages.put("qc", R.drawable.card_qc);
		cardImages.put("kc", R.drawable.card_kc);
		cardImages.put("ac", R.drawable.card_ac);

		// Diamonds
		cardImages.put("2d", R.drawable.card_2d);
		cardImages.put("3d", R.drawable.card_3d);
		cardImages.put("4d", R.drawable.card_4d);
		cardImages.put("5d", R.drawable.card_5d);
		cardImages.put("6d", R.drawable.card_6d);
		cardImages.put("7d", R.drawable.card_7d);
		cardImages.put("8d", R.drawable.card_8d);
		cardImages.put("9d", R.drawable.card_9d);
		cardImages.put("10d", R.drawable.card_10d);
		cardImages.put("jd", R.drawable.card_jd);
		cardImages.put("qd", R.drawable.card_qd);
		cardImages.put("kd", R.drawable.card_kd);
		cardImages.put("ad", R.drawable.card_ad);

		// Spades
		cardImages.put("2s", R.drawable.card_2s);
		cardImages.put("3s", R.drawable.card_3s);
		cardImages.put("4s", R.drawable.card_4s);
		cardImages.put("5s", R.drawable.card_5s);
		cardImages.put("6s", R.drawable.card_6s);
		cardImages.put("7s", R.drawable.card_7s);
		cardImages.put("8s", R.drawable.card_8s);
		cardImages.put("9s", R.drawable.card_9s);
		cardImages.put("10s", R.drawable.card_10s);
		cardImages.put("js", R.drawable.card_js);
		cardImages.put("qs", R.drawable.card_qs);
		cardImages.put("ks", R.drawable.card_ks);
		cardImages.put("as", R.drawable.card_as);

		// Hearts
		cardImages.put("2h", R.drawable.card_2h);
		cardImages.put("3h", R.drawable.card_3h);
		cardImages.put("4h", R.drawable.card_4h);
		cardImages.put("5h", R.drawable.card_5h);
		cardImages.put("6h", R.drawable.card_6h);
		cardImages.put("7h", R.drawable.card_7h);
		cardImages.put("8h", R.drawable.card_8h);
		cardImages.put("9h", R.drawable.card_9h);
		cardImages.put("10h", R.drawable.card_10h);
		cardImages.put("jh", R.drawable.card_jh);
		cardImages.put("qh", R.drawable.card_qh);
		cardImages.put("kh", R.drawable.card_kh);
		cardImages.put("ah", R.drawable.card_ah);

		cardImages.put("cards1", R.drawable.cards1);
		cardImages.put("card_back", R.drawable.card_back);
	}

	public String cardName;

	public CardView(BaseView parent, int x, int y, int w, int h) {
		// Starts on the card back; that key is in the map, so the lookup always finds a value.
		super(parent, x, y, w, h, cardImages.get("card_back"));
	}
	
	public void setCard(String cardName){
		this.cardName = cardName;
		// An unknown name makes get return null, and unboxing it for setImage throws a
		// NullPointerException.
		setImage(cardImages.get(cardName));
	}
	
	public void animateMoveAndFade(final Point start, final Point end, final float rotation){
		// Alpha goes from 1 to 0 and rotation from 0 to the given angle; at progress 0.5 the card
		// is halfway along, at half the angle, with alpha 128 (127.5 rounded).
		animations.add(new CanvasAnimation(0.8f, null) {		
			@Override
			public boolean animationFunction() {
				setCenter(Utils.lerp(start, end, progress));
				CardView.this.rotation = Utils.lerp(0f, rotation, progress);
				setAlpha(1f - progress);
				return true;
			}
		});
	}
	
	public void animateSlide(final Point start, final Point end, float time, final float rotation){
		// Wait for the given time, then run the slide-in animation
		animations.add(new CanvasAnimation(time, new CardSlideAnimation(start, end, 0.5f, rotation)) {
			@Override
			public boolean animationFunction() {
				return true;
			}
		});
	}
	
	public void animateSlide(final Point start, final Point end, float time){
		// Same slide with no rotation.
		animateSlide(start, end, time, 0);
	}
	
	public void animateSlide(final Point start, final Point end){
		// Zero delay: the wait finishes on the first onAnimate step.
		animateSlide(start, end, 0, 0);
	}
	
	/**
	 * An inner class, so it can move, fade and turn the enclosing card. CardView.this.rotation is
	 * named explicitly because this class has its own rotation field holding the target angle.
	 */
	public class CardSlideAnimation extends CanvasAnimation {
		public Point start;
		public Point end;
		public float rotation;

		public CardSlideAnimation(final Point start, final Point end, final float time, final float rotation) {
			super(time, null);
			this.start = start;
			this.end = end;
			this.rotation = rotation;
		}
		
		@Override
		public boolean animationFunction() {
			setCenter(Utils.lerp(start, end, progress));
			// Alpha follows progress directly, so the card becomes fully opaque as it arrives.
			setAlpha(progress);
			CardView.this.rotation = Utils.lerp(0f, rotation, progress);
			return true;
		}
	}
}
