/*
 * Game-screen view holding a single Quit button. When activated, the button disables itself, runs
 * the base activation and pops the stored activity's back stack.
 */
package net.evneza.instapoker.view;

import android.app.Activity;

import net.evneza.instapoker.R;

public class QuitButtonGameScreen extends BaseView {
    public Activity activity;
    public ImageButtonView quitButton;

    public QuitButtonGameScreen(BaseView parent, int x, int y, int w, int h, Activity activity) {
        super(parent, x, y, w, h);

        this.activity = activity;

        quitButton = new ChoiceButtonView(this, -1, x, y, w, h, R.drawable.quit_s, R.drawable.quit,
                "Quit") {

            @Override
            public void onActivate() {
                // Cleared before the base activation and the pop, so the button is already
                // disabled when the screen closes.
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
