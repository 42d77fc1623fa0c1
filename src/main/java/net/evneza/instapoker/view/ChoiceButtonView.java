/*
 * Puts a text label, sized to the whole button, on top of an image button. setText and
 * getButtonText write and read that label.
 */
package net.evneza.instapoker.view;

import android.graphics.Color;

public abstract class ChoiceButtonView extends ImageButtonView {
    public LabelView label;

    public ChoiceButtonView(BaseView parent, int id, int x, int y, int w, int h, int normalImage, int pressedImage, String buttonText) {
        // Call the super-constructor.
        super(parent, id, x, y, w, h, normalImage, pressedImage);

        // Create a label that displays the buttonText.
        label = new LabelView(this, 0, 0, width, height, "LucidaSans-Demi.ttf", 11f, Color.WHITE);
        // The label is a child, so it draws after the button's own image and follows setAlpha
        // fades.
        label.setText(buttonText);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public String getButtonText(){
        return label.getText();
    }
}
