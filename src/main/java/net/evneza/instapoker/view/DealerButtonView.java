/*
 * Holds the dealer button icon and moves it to a seat marker from Positions when setDealerPosition
 * is called.
 */
package net.evneza.instapoker.view;

import net.evneza.instapoker.Positions;
import net.evneza.instapoker.R;
import net.evneza.instapoker.model.GameModel;

public class DealerButtonView extends BaseView {
    public GameModel gameModel;
    public BitmapImageView dealerIcon;       // the dealer button image view

    public  DealerButtonView(BaseView baseView, int x, int y, int width, int height) {

        super(baseView, x, y, width, height);

        // The Dealer button...
        dealerIcon = new BitmapImageView(this, 0, 0, scale(25), scale(25), R.drawable.dealer);
        dealerIcon.setAlpha(0f);
    }

    public void setDealerPosition(int iPosition) {
        // Alpha is reset to 0 first so the icon fades in at its new seat rather than visibly
        // jumping there.
        dealerIcon.setAlpha(0f);
        dealerIcon.setCenter(scale(Positions.playerMarker(iPosition)));
        dealerIcon.fadeIn(0.5f);
    }
}
