/*
 * Draws the table header: a label with the tournament name and, below it, an Android TextView that
 * shows the ante and blinds. The TextView is measured, laid out and drawn by hand onto the canvas,
 * not added to a view hierarchy. update reads handInfo, which must be set before it is called, and
 * rebuilds both texts.
 */
package net.evneza.instapoker.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

import net.evneza.instapoker.R;
import net.evneza.instapoker.model.HandInfo;
import net.evneza.instapoker.utils.Utils;

public class BoardView extends BaseView {
	public LabelView tournamentLabel;
	public TextView blindsText;
	public HandInfo handInfo;
	public Point textOffset;
	
	public BoardView(BaseView parent, int x, int y,  int w, int h) {
		super(parent, x, y, w, h);
		tournamentLabel = new LabelView(this, 0, scale(5), width, scale(20),
				"MuseoSlab-700.otf", 12, getContext().getResources().getColor(R.color.tournament_label));
		tournamentLabel.setText("$2500 Tournament");
		blindsText = new TextView(appContext);
		// Measuring and laying out fix a box of 100 by 40 scaled units, so draw can render the
		// TextView directly.
		blindsText.measure(scale(100), scale(40));
		blindsText.layout(0, 0, scale(100), scale(40));
		blindsText.setGravity(Gravity.CENTER);
		blindsText.setMaxLines(2);
		blindsText.setTextColor(Color.WHITE);
		// setTextSize takes sp, so dividing the scaled pixels by density makes the text about
		// scale(10) pixels at the default font scale.
		blindsText.setTextSize(scale(10) / appContext.getResources().getDisplayMetrics().density);
		blindsText.setTypeface(Typeface.createFromAsset(appContext.getAssets(), "fonts/MuseoSlab-700.otf"));
		blindsText.setText("Ante:50 Blinds:200/400");
		textOffset = new Point(width / 4, scale(25));
	}

	@Override
	public void draw(Canvas canvas) {
		// Shifts by a quarter of the width and 25 scaled units, then shifts back so the children
		// draw unshifted.
		canvas.translate(textOffset.x, textOffset.y);
		blindsText.draw(canvas);
		canvas.translate(-textOffset.x, -textOffset.y);
	}

	public void update(){
		tournamentLabel.setText(handInfo.tournament());

		int ante = handInfo.ante();
		int blind = handInfo.blind();
		int bigBlind = handInfo.bigBlind();
		String message = "";
		// Zero parts are left out; e.g. ante 0 with nonzero blinds leaves only the Blinds part,
		// and all zeros leave empty text.
		if(ante != 0)
			message += String.format("Ante:%s ", Utils.toShortAmount(Integer.toString(ante)));
		if(blind != 0 || bigBlind != 0)
			message += String.format("Blinds:%s/%s", Utils.toShortAmount(Integer.toString(blind)), Utils.toShortAmount(Integer.toString(bigBlind)));
		blindsText.setText(message);
	}
}
