/*
 * Score tab view made of a background image, a centred white text label and a coin icon. setScore
 * stores the value and re-centres the label; setLevelScore only changes the displayed text.
 */
package net.evneza.instapoker.view;

import android.graphics.Color;

import java.util.Timer;

import net.evneza.instapoker.R;
import net.evneza.instapoker.model.BoardModel;

public class ScoreView extends BaseView {
    public LabelView scoreLabel;
    public int score;
    public BitmapImageView coinIcon;
    public BoardModel board;

    public ScoreView(BaseView parent, int x, int y, int w, int h) {
        super(parent, x, y, w, h);

        BitmapImageView scoreBg = new BitmapImageView(this, 0, 0, width, height, R.drawable.score_tab);

        int scoreTabFontSize = 14;
        scoreLabel = new LabelView(this, scale(-7), scale(20), width, scale(25), "default", scoreTabFontSize,
                Color.WHITE);
        scoreLabel.setCenter(width / 2 - scale(3), scale(33));
        // setScore re-centres the label at width/2 - scale(2), overriding the centre set just
        // above.
        setScore(0);

        coinIcon = new BitmapImageView(this, 0, 0, scale(19), scale(19), R.drawable.tab_pro_coin);
        coinIcon.setCenter(scale(20), scale(34));

        Timer scoreTimer = new Timer();
        // Nothing is scheduled on it; cancelling ends its thread.
        scoreTimer.cancel();
    }

    public int score() {
        return score;
    }

    /**
     * Leaves the score field untouched, so score() keeps returning the last setScore value.
     */
    public void setLevelScore(int score) {
        scoreLabel.setText(Integer.toString(score));
    }

    public void setScore(int score) {
        this.score = score;
        // %d gives the plain decimal, e.g. 1500 shows as "1500".
        scoreLabel.setText(String.format("%d", score));
        scoreLabel.setCenter(width / 2 - scale(2), scale(33));
    }

}
