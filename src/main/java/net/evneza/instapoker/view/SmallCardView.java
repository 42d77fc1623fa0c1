/*
 * Small card that reapplies its current card name before each slide, then runs the normal CardView
 * slide.
 */
package net.evneza.instapoker.view;

import android.graphics.Point;

public class SmallCardView extends CardView {
    public SmallCardView(BaseView parent, int x, int y, int w, int h) {
        super(parent, x, y, w, h);
    }

    @Override
    public void animateSlide(Point from, Point to, float delay, float angle) {
        setCard(cardName);
        super.animateSlide(from, to, delay, angle);
    }

}
