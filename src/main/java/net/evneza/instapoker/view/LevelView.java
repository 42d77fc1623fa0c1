/*
 * Shows a scaled 22 by 22 star for a skill level. Only LEVEL_EXPERT and LEVEL_STAR set the star
 * drawable; every other level sets image id 0.
 */
package net.evneza.instapoker.view;

import net.evneza.instapoker.R;

public class LevelView extends BaseView
{
	public enum Level
	{
		LEVEL_UNKNOWN, LEVEL_WEAK, LEVEL_SOLID, LEVEL_EXPERT, LEVEL_STRONG_TIGHT, LEVEL_STRONG_SOLID, LEVEL_STRONG_LOOSE, LEVEL_STAR, LEVEL_NOT_SPECIFIED
	}
	
	public BitmapImageView starImage;
	    
	public LevelView(BaseView parent,  int left, int top, int width, int height)
	{
		super(parent, left, top, width, height);

		// Starts with image id 0, the same value the non-star levels use.
		starImage = new BitmapImageView(this, 0, 0, scale(22), scale(22), 0);
	}
	
	public void setSkillLevel(Level level)
	{
		// A null level throws here, because switching on a null enum fails.
		switch(level)
		{
		case LEVEL_UNKNOWN:
			starImage.setImage(0);		
			break;
			
		case LEVEL_WEAK:
			starImage.setImage(0);
			break;
			
		case LEVEL_SOLID:
		case LEVEL_STRONG_SOLID:
			starImage.setImage(0);
			break;
			
		case LEVEL_EXPERT:
		case LEVEL_STAR:
			starImage.setImage(R.drawable.star);
			break;

		case LEVEL_STRONG_TIGHT:
			starImage.setImage(0);
			break;

		case LEVEL_STRONG_LOOSE:
			starImage.setImage(0);
			break;
			
		case LEVEL_NOT_SPECIFIED:
			starImage.setImage(0);
			break;
			
		}
	}
}
