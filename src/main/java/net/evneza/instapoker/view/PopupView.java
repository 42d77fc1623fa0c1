/*
 * Draws a full-canvas modal: a translucent backdrop, a modal image that subclasses fill through
 * contentView and bodyView, and a done button. The done button notifies the delegate, fades the
 * popup out over half a second and removes it. showInView adds the popup to a parent with a
 * fade-in. An optional hide button toggles between hideContents and showContents, which fade the
 * backdrop and every other child except the hide button and disable or enable the done button.
 * PopupScrollTextView draws an Android ScrollView holding a TextView onto the canvas and scrolls
 * it with touch drags.
 */
package net.evneza.instapoker.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import net.evneza.instapoker.R;

/**
 * Popup view 
 */

public class PopupView extends BaseView {

	public interface PopupViewDelegate {
		void popupDonePressed(PopupView popupView);
		void popupChallengePressed(	PopupView popupView);
	}

	public String userInfo;
	public PopupViewDelegate delegate;
	public BitmapImageView backdrop;
	public ChoiceButtonView doneButton;
	public BitmapImageView modalImage;
	// The panel that subclasses lay their children out in: the modal image itself.
	public BaseView contentView;
	// The choice button: the done button.
	public ChoiceButtonView choiceView;
	// An empty body panel in the modal; a subclass may hide it and put its own body in its place.
	public BaseView bodyView;
	
	public PopupView(BaseView parentView, int _x, int _y, int _width, int _height, int canvasWidth, int canvasHeight, PopupViewDelegate delegate) {
		// The view itself spans the whole canvas from 0,0. The backdrop, built with this view's
		// own x, y, width and height, therefore covers the full screen, while _x, _y, _width and
		// _height only place the modal.
		super(parentView, 0, 0, canvasWidth, canvasHeight);
		
		this.delegate = delegate;

		backdrop = new BitmapImageView(this, x, y, width, height, R.drawable.half_alpha);
		modalImage = new BitmapImageView(this, _x, _y, _width, _height, R.drawable.modal);
		contentView = modalImage;
		// bodyView is a child of the modal image, so its coordinates are relative to it: it starts
		// at 0,0 and has the modal's size.
		bodyView = new BaseView(contentView, 0, 0, _width, _height) {
		};
		
		doneButton = new ChoiceButtonView(this, 1, 0, 0, scale(92), scale(26), R.drawable.raise, R.drawable.raise_s, "Continue") {
			
			// The delegate is told first, then the fade-out is queued.
			@Override
			public void onActivate() {
				
				//call callback
				if (PopupView.this.delegate != null) PopupView.this.delegate.popupDonePressed(PopupView.this);
				
				//animate out
				animations.add(new CanvasAnimation(0.5f, new CanvasAnimation(0, null){
					@Override
					public boolean animationFunction() {
						PopupView.this.removeFromView();
						return true;
					}}){
					@Override
					public boolean animationFunction() {
						// Alpha goes from 1 to 0 as progress runs from 0 to 1 over 0.5. The
						// zero-length animation passed as the second argument removes the popup
						// from its parent.
						PopupView.this.setAlpha(1 - this.progress);
						return true;
					}
				});
			}
		};
		// Centred horizontally on the modal, with its centre scale(42) above the modal's bottom
		// edge. For example, a modal at x 100 with width 400 puts the button centre at x 300.
		doneButton.setCenter(_x+_width/2, _y+_height-scale(42));
		choiceView = doneButton;
		
		userInfo = "";
	}

	public void hideContents() { //and disable OK button
		// Requires addHideButton to have been called first, since hideButton is used here without
		// a check.
		hideButton.setTitle("Show Pop-up");
		doneButton.enabled = false;
		backdrop.fadeOut(0.5f);
		// The backdrop is faded separately above, and the hide button stays visible so the user
		// can bring the contents back.
		for (BaseView child : children) {
			if(child != hideButton && child != backdrop) child.fadeOut(0.5f);
		}
	}

	public PopupHideButtonView hideButton;
	
	public void addHideButton() {

		// Placed in the top-right corner of the full canvas, scale(131) wide.
		hideButton = new PopupHideButtonView(this, 2, width-scale(131), 0, scale(131), scale(36), R.drawable.eye, R.drawable.eye_s);
	}
	
	public class PopupHideButtonView extends BaseView {
		
		public LabelView titleLabel;
		public boolean contentsHidden = false;
		
		public PopupHideButtonView(BaseView parentView, int tag, int _x, int _y, int _width, int _height, int imageId, int imageSelectedId) {
			super(parentView, _x, _y, _width, _height);
			
			// The eye button sits scale(41) from the right edge of this row, and the label fills
			// the width to its left.
			new ImageButtonView(this, tag, width-scale(41), 0, scale(36), scale(36), imageId, imageSelectedId) {
				
				@Override
				public void onActivate() {
					// contentsHidden is flipped after the call, so it records the state just
					// entered.
					if (PopupHideButtonView.this.contentsHidden) showContents();
					else hideContents();
					PopupHideButtonView.this.contentsHidden = !PopupHideButtonView.this.contentsHidden;
				}
				
				@Override
				public boolean onRelease(int x, int y) {
					// While the contents are hidden, a release toggles them back directly and
					// clears the pressed state instead of using the normal release handling.
					if(PopupHideButtonView.this.contentsHidden) {
						onActivate();
						pressed = false;
						return true;
					}
					return super.onRelease(x, y);
				}
			};
			
			titleLabel = new LabelView(this, 0, 0, width-scale(41), height, "default", 11, Color.WHITE);
			titleLabel.setText("Hide Pop-up");
		}
		
		public void setTitle(String title) {
			titleLabel.setText(title);
		}
	}
	
	/**
	 * Show contents again with OK button
	 */
	public void showContents() {
		hideButton.setTitle("Hide Pop-up");
		doneButton.enabled = true;
		backdrop.fadeIn(0.5f);
		for (BaseView child : children) {
			if(child != hideButton && child != backdrop) child.fadeIn(0.5f);
		}
	}
	
	/**
	 * Remove the Ok button
	 */
	public void disableOkButton() {
		// Removes only the button from the child list; doneButton and choiceView still refer to
		// it.
		children.remove(doneButton);
	}
	
	public void removeFromView() {
		parent.removeChild(this);
	}
	
	/**
	 * Show pop-up in parent view
	 * @param parentView The parent view to show in
	 */
	public void showInView(BaseView parentView) {
		// Alpha is set to 0 before adding, so the popup is not drawn at full opacity before the
		// fade begins.
		this.setAlpha(0);
		parentView.addChild(this);
		fadeIn(0.5f);
	}
	
	/**
	 * A popup view containing a scrolling text view
	 */
	public class PopupScrollTextView extends ButtonView {
		
		public ScrollView scrollView;
		public TextView textView;
		public String text;
		/**
		 * A copy of x and y taken at construction. draw uses this copy, so later changes to x or y
		 * do not move the text.
		 */
		public Point position;
				
		public PopupScrollTextView(BaseView parentView, int _x, int _y, int _width, int _height) {
			super(parentView, -1, _x, _y, _width, _height);
			
			scrollView = new ScrollView(appContext);
			scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			scrollView.setClipToPadding(true);
			scrollView.setPadding(scale(5), scale(5), scale(5), scale(5));

			textView = new TextView(appContext);
			textView.setWidth(width - scale(20));
	        textView.setTypeface(Typeface.createFromAsset(appContext.getAssets(),"fonts/MuseoSlab-500.otf"));
			// setTextSize takes scaled-pixel units, so the pixel size from scale(12) is divided by
			// the display density.
			textView.setTextSize(scale(12) / appContext.getResources().getDisplayMetrics().density);
			textView.setTextColor(Color.BLACK);
			textView.setText("");
			
			// Neither view here is attached to a window, so both are measured and laid out by
			// hand. The text height is line height times line count: 18 pixels times 4 lines gives
			// 72.
			textView.measure(width - scale(20), textView.getLineHeight() * textView.getLineCount());
			textView.layout(scale(5), scale(5), width - scale(15), scale(10) + textView.getLineHeight() * textView.getLineCount());

			scrollView.addView(textView);
			scrollView.measure(width, height);
			scrollView.layout(0, 0, width, height);
			scrollView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			
			position = new Point(x, y);
		}

		@Override
		public void draw(Canvas canvas) {
			if(this.position != null && scrollView != null){
				// The same offset is subtracted again afterwards, so later drawing on this canvas
				// uses the original origin.
				canvas.translate(position.x - scrollView.getScrollX(), position.y - scrollView.getScrollY());
				scrollView.draw(canvas);
				canvas.translate(-(position.x - scrollView.getScrollX()), -(position.y - scrollView.getScrollY()));
			}
		}
		
		@Override
		public void onMove(int deltaX, int deltaY) {
			// Drags scroll the text only while this view is being touched.
			if (this.touched) {
				scrollView.scrollBy(deltaX, deltaY);
			}
		}

		@Override
		public void setAlpha(float _alpha) {
			super.setAlpha(_alpha);
			scrollView.setAlpha(_alpha);
			// alpha is the field set by super.setAlpha. Any value below full hides the scroll bar;
			// at full alpha, scrolling one pixel down and back makes the bar redraw.
			if (alpha < 255) {
				scrollView.setVerticalScrollBarEnabled(false);
			} else {
				scrollView.setVerticalScrollBarEnabled(true);
				scrollView.scrollBy(0, 1); //cheat: update scrollbar
				scrollView.scrollBy(0, -1);
			}
			// Text alpha follows the view alpha: 0.5 gives 127 after the int cast.
			textView.setTextColor(Color.argb((int) (255 * _alpha), 0, 0, 0));
		}

		public void setText(String _text) {
			text = _text;
			textView.setText(_text);
			// Re-measured after every change, because the line count and so the height depend on
			// the new text.
			textView.measure(width - scale(20), textView.getLineHeight() * textView.getLineCount());
			textView.layout(scale(5), scale(5), width - scale(15), scale(10) + textView.getLineHeight() * textView.getLineCount());
		}
		
	}
}
