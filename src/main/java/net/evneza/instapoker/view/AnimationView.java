/*
 * Builds and plays the scoring animation as children of a BaseView. The constructor lays out the
 * sign and the hidden coins and reports animationLoaded at once, so the delegate must be non-null.
 * start chains CanvasAnimation steps through their next links and adds only the first step, the
 * fade, to animations. Each coin's flight shows the coin, moves it toward the tab and hides it on
 * landing.
 */
package net.evneza.instapoker.view;

import android.graphics.Point;
import android.media.MediaPlayer;

import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.R;
import net.evneza.instapoker.utils.Utils;

/**
 * The coin animation played when a choice scores: a "+N" sign fades in, then each coin flies in
 * turn from the centre to the score tab. The delegate hears animationLoaded once the view is
 * built, animationEvent as each coin lands and animationComplete after the last one.
 */
public class AnimationView extends BaseView {

	public enum AnimationType {
		SINGLE_COIN,
		PAIR_COINS,
		TRIPLE_COINS
	}

	public interface AnimationViewDelegate {
		void animationComplete(AnimationView view);
		void animationEvent(AnimationView view);
		void animationLoaded(AnimationView view);
	}

	/**
	 * Indexed by AnimationType ordinal: SINGLE_COIN takes plus_one, PAIR_COINS plus_two and
	 * TRIPLE_COINS plus_three.
	 */
	public static final int[] plusImages = {R.drawable.plus_one, R.drawable.plus_two, R.drawable.plus_three};

	public AnimationType type;
	public AnimationViewDelegate delegate;
	public BitmapImageView plusImage;
	public BitmapImageView[] coins;

	public AnimationView(BaseView parent, int x, int y, int w, int h, AnimationType type, AnimationViewDelegate delegate) {
		super(parent, x, y, w, h);
		this.type = type;
		this.delegate = delegate;

		plusImage = new BitmapImageView(this, 0, 0, scale(60), scale(40), plusImages[type.ordinal()]);
		plusImage.setCenter(width/2, height/2 - scale(40));
		plusImage.setAlpha(0);

		// One coin per point, side by side under the sign, each hidden until its flight.
		coins = new BitmapImageView[type.ordinal() + 1];
		// The coin count is the ordinal plus one: SINGLE_COIN gives 1 coin and TRIPLE_COINS gives
		// 3.
		for (int i = 0; i < coins.length; i++) {
			coins[i] = new BitmapImageView(this, 0, 0, scale(30), scale(30), R.drawable.coin);
			// An offset of (2i - n + 1) x 17 scaled units centres the row: 3 coins sit at -34, 0
			// and +34, 2 coins at -17 and +17, and a single coin at 0.
			coins[i].setCenter(width/2 + (2*i - coins.length + 1) * scale(17), height/2);
			coins[i].hidden = true;
		}

		// Called last, so the delegate receives a fully built view.
		delegate.animationLoaded(this);
	}

	/**
	 * Decodes the animation's images into BitmapImageView's shared cache, so the first animation
	 * does not stall. Needs BaseView.appContext.
	 */
	public static void initializeCoinAnimations() {
		// Only the decoding side effect is wanted; the views built here are not kept.
		new BitmapImageView(null, 0, 0, 0, 0, R.drawable.coin);
		for (int image : plusImages) {
			new BitmapImageView(null, 0, 0, 0, 0, image);
		}
	}

	/**
	 * Queues the sign's fade-in, one flight per coin and the completion, one after another.
	 */
	public void start() {
		// Tail of the chain, with duration 0: it reports completion after the last coin has
		// landed.
		CanvasAnimation chain = new CanvasAnimation(0, null) {
			@Override
			public boolean animationFunction() {
				delegate.animationComplete(AnimationView.this);
				return true;
			}
		};
		// Built from the last coin backward, with each flight taking the chain so far as its next,
		// so coin 0 flies first and the completion runs last.
		for (int i = coins.length - 1; i >= 0; i--) {
			chain = coinFlight(coins[i], chain);
		}
		// Only the head of the chain is added; the other steps run through the next links.
		animations.add(new CanvasAnimation(0.3f, chain) {
			@Override
			public boolean animationFunction() {
				plusImage.setAlpha(progress);
				return true;
			}
		});
	}

	public CanvasAnimation coinFlight(final BitmapImageView coin, CanvasAnimation next) {
		return new CanvasAnimation(0.5f, next) {
			// Captured when the flight is created in start, so it is the coin's centre before any
			// movement.
			public final Point start = new Point(coin.x + coin.width/2, coin.y + coin.height/2);

			@Override
			public boolean animationFunction() {
				// The score tab's coin icon sits at (20,164) in the game's design units; this
				// view's own position is taken off to reach it.
				Point target = new Point(scale(20) - AnimationView.this.x, scale(164) - AnimationView.this.y);
				// The coin is shown while it moves and hidden again on the frame where progress
				// reaches 1.
				coin.hidden = progress == 1;
				coin.setCenter(Utils.lerp(start, target, progress));
				if (progress == 1) {
					// The sound and animationEvent fire only on that landing frame.
					playChipSound();
					delegate.animationEvent(AnimationView.this);
				}
				return true;
			}
		};
	}

	public void playChipSound() {
		if (SettingsDataSource.getSounds()) {
			// A fresh player for each sound, released by its completion listener. create returns
			// null on failure, and then nothing plays.
			MediaPlayer chipSound = MediaPlayer.create(appContext, R.raw.chip);
			if (chipSound != null) {
				chipSound.setOnCompletionListener(MediaPlayer::release);
				chipSound.start();
			}
		}
	}
}
