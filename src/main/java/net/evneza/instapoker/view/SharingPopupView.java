/*
 * Popup container that fades in when added to a parent view and can drop its OK button from its
 * children.
 */
package net.evneza.instapoker.view;

public class SharingPopupView extends BaseView {
    public ChoiceButtonView okButton;
    public String userInfo;

    public SharingPopupView(BaseView parent, int minX, int maxX, int minY, int maxY, int width,
                            int height) {
        super(parent, 0, 0, width, height);

    }

    public void disableOkButton() {
        children.remove(okButton);
    }

    public void removeFromView() {
        parent.removeChild(this);
    }

    public void showInView(BaseView parent) {
        setAlpha(0);
        // This parameter shadows the parent field, and removeFromView detaches through the field
        // instead.
        parent.addChild(this);

        fadeIn(.5f);
    }

}
