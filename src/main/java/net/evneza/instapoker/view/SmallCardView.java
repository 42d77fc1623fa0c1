package net.evneza.instapoker.view;

import android.graphics.Point;

/**
 * A card that resets its image from cardName each time it slides.
 */
public class SmallCardView extends CardView {
    public SmallCardView(BaseView parent, int minX, int maxX, int minY, int maxY) {
        super(parent, minX, maxX, minY, maxY);
    }

    @Override
    public void animateSlide(Point from, Point intermediate, float delay, float angle) {
        setCard(cardName);
        super.animateSlide(from, intermediate, delay, angle);
    }

}
