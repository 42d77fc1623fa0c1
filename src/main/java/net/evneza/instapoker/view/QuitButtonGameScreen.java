package net.evneza.instapoker.view;

import android.app.Activity;

import net.evneza.instapoker.R;

/**
 * Holds a single quit button that covers this view's whole area.
 */
public class QuitButtonGameScreen extends BaseView {
    public Activity activity;
    public ImageButtonView quitButton;

    public QuitButtonGameScreen(BaseView parent, int minX, int maxX, int minY, int maxY, Activity activity) {
        super(parent, minX, maxX, minY, maxY);

        this.activity = activity;

        quitButton = new ChoiceButtonView(this, -1, minX, maxX, minY, maxY, R.drawable.quit_s, R.drawable.quit,
                "Quit") {

            @Override
            public void onActivate() {
                // Disabled before the screen closes. The pop is immediate, so the screen is gone
                // when onActivate returns.
                quitButton.enabled = false;
                super.onActivate();
                closeScreen();
            }
        };

    }

    public void closeScreen() {
        activity.getFragmentManager().popBackStackImmediate();
    }

}
