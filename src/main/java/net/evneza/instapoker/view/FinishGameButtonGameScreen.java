/*
 * Quit button whose press counter is static, so all instances share one count. Presses take the
 * count from 0 to 1 with no call, then to 2 and 3 with a callback each. A fourth press resets it
 * to 0, and the cycle repeats.
 */
package net.evneza.instapoker.view;

import android.app.Activity;

import net.evneza.instapoker.R;
import net.evneza.instapoker.utils.Invokable;

public class FinishGameButtonGameScreen extends  BaseView {
    public static Integer pressCount = 0;

    public FinishGameButtonGameScreen(BaseView baseView, int x, int y, int width, int height, Activity activity, Invokable callback) {
        super(baseView, x, y, width, height);

        ChoiceButtonView b = new ChoiceButtonView(this, -1, x, y, width, height, R.drawable.quit_s, R.drawable.quit, "") {
            @Override
            public void onActivate() {
                if (pressCount <= 2){
                    pressCount++;
                    if(pressCount >= 2){
                        callback.run(null);
                    }
                } else pressCount = 0;
            }
        };
    }
}
