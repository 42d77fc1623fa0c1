/*
 * Popup that tells the player which action the game will go on with, using a title, a scrollable
 * text area and a choice indicator inherited from PopupView. setChoice shows only the choice and
 * writes a sentence naming it into the text area. setChoicePractice instead shows the "The game
 * will continue with:" label and places the choice view at that label's right edge.
 */
package net.evneza.instapoker.view;

import android.graphics.Color;

public class ContinueView extends PopupView {

    public interface ContinueViewDelegate extends PopupViewDelegate {
    }

    public PopupScrollTextView analysisView;
    public LabelView titleLabel;
    public LabelView choiceLabel;
    public ContinueViewDelegate delegate;

    public ContinueView(
            BaseView baseView,
            int x, int y, int width, int height, int choiceWidth, int choiceHeight,
            ContinueViewDelegate del) {
        super(baseView, x, y, width, height, choiceWidth, choiceHeight, del);

        // The title...
        titleLabel = new LabelView(contentView, 0, 0, width - scale(20), scale(20), "MuseoSlab-500.otf", 16f, Color.BLACK);
        titleLabel.setCenter(width / 2, scale(50));

        titleLabel.setText("Continuing with Other Action");

        // The analysis view...
        analysisView = new PopupScrollTextView(contentView, 0, 0, width - scale(50), scale(2 * 55 + 1));
        analysisView.setCenter(width / 2, scale(128));
        analysisView.setText("");

        // My choice indicator...
        choiceLabel = new LabelView(contentView, 0, 0, width, scale(40), "default", 12f, Color.BLACK);
        choiceLabel.setText("The game will continue with:");
        // The label takes three quarters of the choice strip width and sits 30 scaled units left
        // of center, leaving room for the choice view beside it.
        choiceLabel.setWidth((int) (choiceWidth * 0.75));
        choiceLabel.setCenter(width / 2 - scale(30), height - scale(44));

        addHideButton();
    }

    public void setAnalysis(String analysis) {
        analysisView.setText(analysis);
    }

    public void setChoice(String choice) {
        choiceView.setText(choice);
        choiceView.setWidth(scale(100));
        // This replaces any text given earlier through setAnalysis.
        analysisView.setText("The game will continue playing " + choice + ".");
        choiceLabel.hidden = true;
    }
    public void setChoicePractice(String choice) {
        choiceView.setText(choice);
        // The vertical center is kept and only the horizontal center moves to the label's right
        // edge.
        choiceView.setCenter(choiceLabel.x + choiceLabel.width, choiceView.y + choiceView.height / 2);
        choiceLabel.hidden = false;
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }
}
