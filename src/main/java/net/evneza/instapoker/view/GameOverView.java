/*
 * Builds the end-of-game popup with a title, a one-line message, a scrolling note and two buttons,
 * placed within the content area given to the constructor. Continue and Quit call gameOverContinue
 * or gameOverExit on the delegate field, passing this popup. The setters only replace label text,
 * and every label starts empty.
 */
package net.evneza.instapoker.view;

import android.graphics.Color;

import net.evneza.instapoker.R;

public class GameOverView extends PopupView {
	public GameOverViewDelegate delegate;
	
	public LabelView titleLabel;
	public LabelView messageLabel;
	public PopupView.PopupScrollTextView noteLabel;
	public ButtonView continueButton;
	public ButtonView quitButton;
	
	public interface GameOverViewDelegate extends PopupViewDelegate {
		public void gameOverContinue(GameOverView gameOverView);
		public void gameOverExit(GameOverView gameOverView);
	}
	
	public GameOverView(BaseView parent, int x, int y, int width, int height, int marginX, int marginY, final GameOverViewDelegate delegate) {
        super(parent, x, y, width, height, marginX, marginY, delegate);
		
		// Positions are in scaled units from the content top: the title sits at 40, the message at
		// 60, and the note is centred at 128.
		titleLabel = new LabelView(this.contentView, 0, 0, width -scale(20), scale(20), "MuseoSlab-500.otf", 16f, Color.BLACK);
		titleLabel.setCenter(width/2, scale(40));
		titleLabel.setText("");
		
		messageLabel = new LabelView(this.contentView, 0, 0, width - scale(20), scale(20), "default", 14f, Color.BLACK);
		messageLabel.setCenter(width/2, scale(60));
		messageLabel.setText("");

		noteLabel = new PopupScrollTextView(this.contentView, 0, 0, width-scale(50), scale(111));
		noteLabel.setCenter(width/2, scale(128));
		noteLabel.setText("");
		// The inherited body view is hidden, leaving the labels above as the popup's only text.
		bodyView.hidden = true;
		
		
	    
	    continueButton = new ChoiceButtonView(this, -1, 0, 0, scale(100), scale(30), R.drawable.continue_button, R.drawable.continue_button_s,"Continue") {
	    	
	        @Override
			public void onActivate() {
	        	GameOverView.this.delegate.gameOverContinue(GameOverView.this);
	        }
	    };
	    // Both buttons sit 44 scaled units above the popup's bottom, positioned from its own x and
	    // y.
	    continueButton.setCenter(x+0, y+height- scale(44));
	    
	    quitButton = new ChoiceButtonView(this, -1, 0, 0, scale(100),  scale(30), R.drawable.fold, R.drawable.fold_s,"Quit") {
	    	@Override
	        public void onActivate() {
	    		GameOverView.this.delegate.gameOverExit(GameOverView.this);
	        }
	    };
	    quitButton.setCenter(x+width/2, y+height- scale(44));
		
		addHideButton();
	}
	
	public void setMessage(String value) {
		this.messageLabel.setText(value);
	}
	public void setNote(String value) {
		this.noteLabel.setText(value);
	}
	
    public void setTitle(String value) {
		this.titleLabel.setText(value);
	}
    
}
