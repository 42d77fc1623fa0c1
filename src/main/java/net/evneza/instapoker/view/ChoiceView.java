/*
 * Shows a bottom bar of four choice buttons that slides in and out by changing its y. The
 * constructor builds the buttons and moves the bar one height down. animateIn and animateOut then
 * queue lerp animations that move y up or down by one height, and the shown flag keeps repeated
 * calls from stacking offsets. updateButtons must be called after textForButtons is filled, to set
 * each button's label, icon pair and visibility. A press marks the button and reports its index to
 * the delegate through one of two callbacks, depending on how many other buttons are still
 * enabled.
 */
package net.evneza.instapoker.view;

import java.util.ArrayList;
import java.util.List;

import net.evneza.instapoker.Positions;
import net.evneza.instapoker.R;
import net.evneza.instapoker.utils.Utils;

public class ChoiceView extends BaseView {

    public int foldIcon = R.drawable.fold;
    public int foldSelectedIcon = R.drawable.fold_s;
    public int callIcon = R.drawable.call;
    public int callSelectedIcon = R.drawable.call_s;
    public int raiseIcon = R.drawable.raise;
    public int raiseSelectedIcon = R.drawable.raise_s;
    /**
     * Always four entries, indexed the same as the choice ids sent to the delegate.
     */
    public ChoiceButtonView buttons[];
    /**
     * Labels for the buttons in order; the value "Hidden" hides that slot, and slots past the end
     * of the list are hidden too.
     */
    public List<String> textForButtons;
    public ChoiceViewProtocol delegate;
    public boolean shown = false;

    public interface ChoiceViewProtocol {
        void choiceSelected(int choice);
        void secondToLastChoiceSelected(int choice);
    }

    public ChoiceView(BaseView baseView, int x, int y, int width, int height) {
        super(baseView, x, y, width, height);

        // ChoiceView is a container for ChoiceButtonView objects...
        BitmapImageView overlayView = new BitmapImageView(this, 0, 0, width, height, R.drawable.half_alpha);

        buttons = new ChoiceButtonView[4];
        for (int i = 0; i < buttons.length; i++) {
            // Each button gets its index as buttonId and its x from Positions.kButtonPosX; its
            // icons and label stay as given here until updateButtons sets them.
            buttons[i] = new ChoiceButtonView(this, i, BaseView.scale(Positions.kButtonPosX[i].intValue()), BaseView.scale(6), BaseView.scale(92), BaseView.scale(26), foldIcon, foldSelectedIcon, "Raise " + (i * 200)) {
                @Override
                public void onActivate() {
                    // Counts enabled buttons other than the pressed one. Example: with buttons 0
                    // and 2 disabled and button 1 pressed, only button 3 counts, so enabledButtons
                    // is 1 and secondToLastChoiceSelected is called.
                    int enabledButtons = 0;
                    for (int j = 0; j < buttons.length; j++) {
                        if (buttonId == j) {
                            buttons[j].pressed = true;
                            buttons[j].setAlpha(1f);
                        } else if (buttons[j].enabled) {
                            enabledButtons++;
                        }
                    }
                    if (enabledButtons == 1) {
                        delegate.secondToLastChoiceSelected(buttonId);
                    } else {
                        delegate.choiceSelected(buttonId);
                    }
                }
            };
        }

        textForButtons = new ArrayList<>();

        moveY(height); // Start off screen...
    }
    public void animateIn() {

        if (shown) return;
        shown = true;

        float speed = 0.5f;
        animations.add(new CanvasAnimation(speed, null) {
            // startY is captured when the animation is created, so the move ends exactly one
            // height above where it began even though y changes each frame.
            final int startY = y;
            @Override
            public boolean animationFunction() {
                y = Utils.lerp(startY, startY - height, progress);
                return true;
            }
        });
    }
    public void animateOut() {
        if (!shown) return;
        shown = false;
        float speed = 0.5f;
        animations.add(new CanvasAnimation(speed, null) {
            final int startY = y;
            @Override
            public boolean animationFunction() {
                y = Utils.lerp(startY, startY + height, progress);
                return true;
            }
        });
        // Buttons are reset while the bar slides out, so the next animateIn shows them all
        // enabled, unpressed and fully opaque.
        for (int j = 0; j < buttons.length; j++) {
            buttons[j].pressed = false;
            buttons[j].enabled = true;
            buttons[j].setAlpha(1.0f);
        }
    }
    public void animateOutAndIn() {
        // Both startY values are read from y when this method is called: the way back up starts
        // one height lower, where the way down ends. shown is left unchanged.
        animations.add(new CanvasAnimation(0.5f, new CanvasAnimation(0.5f, null) {
            final int startY = y + height;
            @Override
            public boolean animationFunction() {
                y = Utils.lerp(startY, startY - height, progress);
                return true;
            }
        }){
            final int startY = y;
            @Override
            public boolean animationFunction() {
                y = Utils.lerp(startY, startY + height, progress);
                return true;
            }
        });

    }
    /**
     * Disables every button whose current text equals buttonText, so duplicate labels are all
     * disabled.
     */
    public void disableButton(String buttonText) {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].getButtonText().equals(buttonText)) {
                buttons[i].setEnabled(false);
            }
        }
    }
    public void updateButtons() {
        int idx = 0;
        for (String s : textForButtons) {
            buttons[idx].setText(s);
            idx++;
        }

        int lastButtonToShow = textForButtons.size()-1;
        for (int i = 0; i < 4; i++) {
            if (i >= textForButtons.size()) {
                buttons[i].hidden = true;
                continue;
            }
            String s = textForButtons.get(i);
            // Matching uses exact, case-sensitive compareTo; "Call" and "Check" share the call
            // icons, and any other label gets the raise icons.
            if (s.compareTo("Hidden") == 0) {
                buttons[i].hidden = true;
                continue;
            }
            if (s.compareTo("Fold") == 0) {
                buttons[i].setImages(foldIcon, foldSelectedIcon);
            } else if (s.compareTo("Call") == 0 || s.compareTo("Check") == 0) {
                buttons[i].setImages(callIcon, callSelectedIcon);
            } else {
                buttons[i].setImages(raiseIcon, raiseSelectedIcon);
            }
            buttons[i].hidden = i > lastButtonToShow;
        }
    }
}
