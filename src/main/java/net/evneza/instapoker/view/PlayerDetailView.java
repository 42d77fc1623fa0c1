/*
 * Lays out a player profile popup on the modal image of its PopupView base: a title, a name line
 * and a scrolling description. Each is positioned by its center in scaled units, and the done
 * button is labelled Ok. The setters push text straight into those views.
 */
package net.evneza.instapoker.view;

public class PlayerDetailView extends PopupView
{
	public LabelView startHandLabel;
	public LabelView riskTakingLabel;
	public PopupScrollTextView descriptionView;
	public LabelView titleLabel;
	public LabelView nameLabel;

	public PlayerDetailView(BaseView parentView, int bubbleWidth,
			int bubbleHeight, int projectionWidth, int projectionHeight,
			int canvasWidth, int canvasHeight, PopupViewDelegate delegate)
	{
		super(parentView, bubbleWidth, bubbleHeight, projectionWidth,
				projectionHeight, canvasWidth, canvasHeight, delegate);
		titleLabel = new LabelView(modalImage, 0, 0, projectionWidth, BaseView.scale(20),
				"MuseoSlab-500.otf", 12.f, 0xFF00FF00);
		titleLabel.setText("Player Profile");
		titleLabel.setCenter(projectionWidth / 2, BaseView.scale(60));

		// The width uses integer math before rounding, so a projection width of 305 gives 305 * 9
		// / 10 = 274.
		nameLabel = new LabelView(modalImage, 0, 0, Math.round(projectionWidth * 9 / 10), BaseView.scale(20),
				"MuseoSlab-500.otf", 14.f, 0xFF000000);
		nameLabel.setText("");
		// The name is centered at scaled 40 and the title at scaled 60, so the name sits above the
		// title.
		nameLabel.setCenter(projectionWidth / 2, BaseView.scale(40));

		descriptionView = new PopupScrollTextView(modalImage, 0, 0, projectionWidth
				- BaseView.scale(50), BaseView.scale(111));
		descriptionView.setText("");
		descriptionView.setCenter(projectionWidth / 2, BaseView.scale(128));
		doneButton.setText("Ok");
	}
	
	public void setSkill(String skill)
	{
	}

	public void setName(String name)
	{
		nameLabel.setText(name);
	}

	public void setStartHand(String startingHand)
	{
		startHandLabel.setText(startingHand);
	}

	public void setRiskTaking(String riskTaking)
	{
		riskTakingLabel.setText(riskTaking);
	}

	public String getDescription()
	{
		return descriptionView.text;
	}

	public void setDescription(String text)
	{
		descriptionView.setText(text);
	}
	
	public void setTitle(String title)
	{
		this.titleLabel.setText(title);
	}
}
