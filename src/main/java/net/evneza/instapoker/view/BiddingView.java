/*
 * Lays out one BidView per seat and drives the betting animations. bid places a fresh amount at a
 * seat and fades it in, and raise counts an existing bet up. collectBids fades the visible bets
 * out while moving them to the pot. Each of these actions plays a chip sound when sounds are
 * enabled in the settings. Seat and pot points come from Positions in unscaled units and are
 * scaled to pixels here.
 */
package net.evneza.instapoker.view;

import android.media.MediaPlayer;

import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.Positions;
import net.evneza.instapoker.R;
import net.evneza.instapoker.model.GameModel;

public class BiddingView extends BaseView {
	public MediaPlayer chipSound;
	public BidView[] bids;
	public GameModel model;
	
	public BiddingView(BaseView parent, int x, int y, int w, int h) {
		super(parent, x, y, w, h);
		// Bids start fully transparent; collectBids treats only fully opaque ones as shown.
		bids = new BidView[Positions.MAX_PLAYERS];
		for(int i = 0; i < Positions.MAX_PLAYERS; i++){
			bids[i] = new BidView(this, 0, 0, scale(50f), scale(50f));
			bids[i].setAlpha(0f);
		}
	}

	public void reset() {
		for(int i = 0; i < Positions.MAX_PLAYERS; i++){
			// The label is removed too, because moveLabel(true) reparents it to this view.
			removeChild(bids[i].amountLabel);
			removeChild(bids[i]);
			bids[i] = new BidView(this, 0, 0, scale(50f), scale(50f));
			bids[i].setAlpha(0f);
		}
	}

	public void playChipSound() {
		if(SettingsDataSource.getSounds()){
			// A new player is made on every call and released when it completes. If create returns
			// null, no sound plays.
			if((chipSound = MediaPlayer.create(appContext, R.raw.chip)) != null){
				chipSound.setOnCompletionListener(MediaPlayer::release);
				chipSound.start();
			}
		}
	}

	public int betForPlayer(int index){
		// Indexes at or above MAX_PLAYERS give 0.
		if(index<Positions.MAX_PLAYERS)
			return bids[index].amount();
		
		return 0;
	}
	
	public void bid(int amount, int position){
		if(position>=Positions.MAX_PLAYERS)
			return;
		
		playChipSound();
		// Alpha is reset to 0 first so fadeIn starts from transparent even if the seat already
		// shows a bet.
		bids[position].setAlpha(0f);
		bids[position].setAmount(amount);
		bids[position].moveLabel(false);
		bids[position].setCenter(scale(Positions.playerBid(position)));
		bids[position].fadeIn(0.3f);
	}

	public void raise(int amount, int position){
		if(position>=Positions.MAX_PLAYERS)
			return;
		
		playChipSound();
		bids[position].addAmount(amount);
	}
	public void collectBids(){
		boolean bidsFound = false;
		for(int i=0;i<Positions.MAX_PLAYERS;i++){
			// Only bids whose fade-in has reached alpha 255 leave their label behind at the seat.
			if(bids[i].alpha == 255){
				bids[i].moveLabel(true);
				bidsFound = true;
			}
		}
		
		if(bidsFound){
			for(int i=0;i<Positions.MAX_PLAYERS;i++){
				// Seats with a zero amount are skipped, so nothing moves to the pot for them.
				if (bids[i].amount() == 0)
					continue;

				bids[i].amountLabel.fadeOut(0.5f);
				bids[i].fadeOut(1f);

				bids[i].animateTo(scale(Positions.pot()), 1f);
			}
			playChipSound();
		}
	}
}
