/*
 * Turns a view into a button. A press inside its bounds, widened by a shared padding, marks it
 * pressed. A release still inside those bounds calls onActivate. Subclasses override onTouched,
 * onReleased and onActivate.
 */
package net.evneza.instapoker.view;

public abstract class ButtonView extends BaseView {
    public static int padding;

    public int buttonId;
    public boolean touched;
    public boolean pressed;
    public boolean enabled;

    public ButtonView(BaseView parent, int id, int x, int y,  int w, int h) {
        super(parent, x, y, w, h);
        buttonId = id;
        enabled = true;
        touched = false;
    }

    public static void setPadding() {
        // Five scaled units; recomputed by setContextAndScale.
        padding = scale(5f);
    }

    @Override
    public boolean onTouch(int screenX, int screenY) {
        // Coordinates arrive in the parent's space, like x and y; e.g. x 100, width 40 and padding
        // 5 accept screenX from 96 to 144.
        if(enabled &&
                screenX > x - padding && screenX < x + width + padding &&
                screenY > y - padding && screenY < y + height + padding){
            pressed = true;
            onTouched();
            touched = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean onRelease(int screenX, int screenY) {
        boolean activated = false;
        if(pressed && screenX > x - padding && screenX < x + width + padding &&
                screenY > y - padding && screenY < y + height + padding) {
            onActivate();
            activated = true;
        }
        // pressed is cleared on every release, so a release without an earlier press never
        // activates.
        pressed = false;

        // onReleased fires after any earlier touch, even when the release lands outside the
        // button.
        if(touched) {
            onReleased();
            touched = false;
        }
        return activated;
    }

    public void onReleased() {
    }

    public void onTouched() {
    }

    public void onActivate() {
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }
}
