/*
 * Popup that grades a move with a title showing the grade, a green points label beside it and a
 * scrollable body for notes and analysis. A Try Again button is added when the move was neither
 * the best nor the second choice. Pressing it sets userInfo to "tryAgainChoice", tells the
 * delegate the popup is done and fades the popup out. setNote should come before setBestChoice,
 * which then shows the stored note instead of its default message.
 */
package net.evneza.instapoker.view;

import android.graphics.Color;

import net.evneza.instapoker.R;

public class FeedbackView extends PopupView {
    public interface FeedbackViewDelegate extends PopupViewDelegate { }

    public LabelView titleLabel;
    public LabelView pointsLabel;
    public PopupScrollTextView bodyText;
    public String analysis;
    public FeedbackViewDelegate delegate;
    public String note;

    public FeedbackView(
            BaseView baseView,
            int x, int y, int width, int height, int choiceWidth, int choiceHeight,
            FeedbackViewDelegate del, boolean tryAgainButton) {
        super(baseView, x, y, width, height, choiceWidth, choiceHeight, del);

        delegate = del;

        // The title...
        titleLabel = new LabelView(contentView, 0, 0, width - scale(20), scale(20), "MuseoSlab-500.otf", 16f, Color.BLACK);
        titleLabel.setCenter(width / 2, scale(50));

        // The points...
        pointsLabel = new LabelView(contentView, 0, 0, width - scale(20), scale(20), "MuseoSlab-500.otf", 16f, Color.GREEN);
        // The label is shifted right of center by half its width plus 7 scaled units and aligned
        // left, so its text starts just right of the middle, where setPoints puts the title's
        // right edge.
        pointsLabel.setCenter(pointsLabel.width / 2 + (width / 2) + scale(7), scale(50));
        pointsLabel.fontAlignment = LabelView.FontAlignment.FONT_ALIGN_LEFT;

        bodyText = new PopupScrollTextView(contentView, 0, 0, width - scale(50), scale(2 * 55 + 1));
        bodyText.setCenter(width / 2, scale(128));

        // My choice indicator...
        LabelView choiceLabel = new LabelView(contentView, 0, 0, width - scale(40 * 2), scale(40), "default", 13f, Color.WHITE);
        choiceView.setCenter(x + width / 2, y + height - scale(42));

        // userInfo starts empty; tryAgain sets it before notifying the delegate.
        userInfo = "";

        addHideButton();
    }

    public void tryAgain() {
        userInfo = "tryAgainChoice";
        delegate.popupDonePressed(this);
        fadeOut(0.5f);

    }

    public String getAnalysis() {
        return analysis;
    }
    public void setAnalysis(String atext) {
        analysis = atext;

        // If the body is empty or missing, or the new analysis is empty, the body is replaced with
        // atext, but only when atext is non-empty. Otherwise atext is appended after a blank line.
        // Example: body "A" and atext "B" give "A", a blank line, then "B".
        if (bodyText.text == null || bodyText.text.compareTo("") == 0 || atext == null || analysis.compareTo("") == 0) {
            if (atext != null && atext.compareTo("") != 0) {
                bodyText.setText(atext);
            }
        } else {
            bodyText.setText(bodyText.text + String.format("\n\n%s", atext));
        }
    }

    public void setBestChoice(boolean my_very_choice, boolean my_second_choice) {
        if (!my_very_choice && !my_second_choice) {
            ChoiceButtonView b = new ChoiceButtonView(this, 32, choiceView.x + choiceView.width / 2 + scale(22), choiceView.y, scale(92), scale(26), R.drawable.fold, R.drawable.fold_s, "Try Again") {
                @Override
                public void onActivate() {
                    tryAgain();
                }
            };
            // The choice view moves 70 scaled units left to make room for the Try Again button
            // placed to its right.
            choiceView.setCenter(choiceView.x + choiceView.width / 2 - scale(70), choiceView.y + choiceView.height / 2);

            if (note == null || note.compareTo("") == 0) {
                bodyText.setText("The selected move was not the BEST choice");
            } else {
                bodyText.setText(note);
            }
        }
    }

    public void setFeedback(String feedback) {
        titleLabel.setText(String.format("%s Move!", feedback));
    }

    public  void setNote(String sNote) {
        bodyText.setText(sNote);
        note = sNote;
    }

    public void setPoints(int iPoints) {
        if (iPoints >= 0) {
            // Uses the plural except for exactly 1: 1 gives "+ 1 point", while 0 and 3 give "+ 0
            // points" and "+ 3 points".
            pointsLabel.setText(String.format("+ %d point%s", iPoints, ((iPoints != 1) ? "s" : "")));
            titleLabel.setCenter(
                    ((contentView.width / 2) - (titleLabel.width / 2)),
                    scale(50));
            titleLabel.fontAlignment = LabelView.FontAlignment.FONT_ALIGN_RIGHT;
        } else {
            pointsLabel.setText("");
            titleLabel.setCenter(contentView.width / 2, scale(50));
        }
    }

    public void setTitle(String feedback) {
        titleLabel.setText(feedback);
    }
}
