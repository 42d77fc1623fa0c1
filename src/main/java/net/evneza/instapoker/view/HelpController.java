/*
 * Runs the tutorial: a ViewPager of five tutorial images with a circle indicator bound to it. The
 * done button records that the tutorial was shown and goes back, and the next button moves one
 * page forward. The adapter is given this controller along with the labels and images. hideNext
 * and showNext toggle the next button's container, which exists only after createLayout has run.
 */
package net.evneza.instapoker.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.controller.BaseViewController;
import net.evneza.instapoker.utils.CirclePageIndicator;

public class HelpController extends BaseViewController
{
	public ViewPager 							pager;
	public LinearLayout                        contentLayout = null;
	public PagerAdapter 					 pagerAdapter;
	public String[]                            pageLabels;
	public int[]                               pageImages;
	public CirclePageIndicator                 indicator;
	
	public HelpController()
	{
		// Uses the activity singleton as both the context and the activity.
		super(InstaPokerActivity.instance, InstaPokerActivity.instance);
	}

	public HelpController(Context context, Activity activity)
	{
		super(context, activity);
	}

	@Override
    public View createLayout(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		// The local variable shadows the field; the field is set as well so that hideNext,
		// showNext and onResume can reach the layout.
		LinearLayout contentLayout = (LinearLayout) inflater.inflate(R.layout.viewpager_main, container, false);
		this.contentLayout = contentLayout;
		
		// Five labels and five images, kept in matching order and length when handed to the
		// adapter.
		pageLabels = new String[]{"1", "2", "3", "4", "5"};
		pageImages = new int[]{R.drawable.tutorial1, R.drawable.tutorial2, R.drawable.tutorial3, R.drawable.tutorial4, R.drawable.tutorial5};
		
		//initialise the view
		this.pager       = (ViewPager) contentLayout.findViewById(R.id.pager);
		this.pagerAdapter = new ViewPagerAdapter(this.activity, pageLabels, pageImages, this);
		this.pager.setAdapter(this.pagerAdapter);
		
		ImageButton homeMenuButton  = (ImageButton) this.contentLayout.findViewById(R.id.done_button_help);
		
		homeMenuButton.setOnClickListener(
				new View.OnClickListener(){
				public void onClick(View v)
				{
					SettingsDataSource.setTutorialShown(true);
					
					activity.onBackPressed();
				}
			});

		ImageButton nextTutorialButton = (ImageButton)this.contentLayout.findViewById(R.id.next_button_help);

		nextTutorialButton.setOnClickListener(
				new View.OnClickListener(){
                    public void onClick(View v)
                    {
                        // With the five pages set here this guard never returns. On the last page
                        // the request goes past the end, and ViewPager clamps it to the last page.
                        if(pagerAdapter.getCount() > 5){
                            return;
                        }
                        pager.setCurrentItem(pager.getCurrentItem()+1);
                    }
                }
		);
		
        indicator = (CirclePageIndicator)this.contentLayout.findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        
        return this.contentLayout;
	}

	public void hideNext()
	{
		// INVISIBLE hides the button but keeps its space. contentLayout is null before
		// createLayout, so calling this any earlier throws.
		RelativeLayout nextLayout = (RelativeLayout) this.contentLayout.findViewById(R.id.next_button_help_layout);
		nextLayout.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		// onResume can run before or after createLayout; the check skips the sound setup until a
		// layout exists.
		if(this.contentLayout != null)
		{
			SettingsDataSource.setAllButtonsSounds(this.contentLayout);
		}
	}

	public void showNext()
	{
		RelativeLayout nextLayout = (RelativeLayout) this.contentLayout.findViewById(R.id.next_button_help_layout);
		nextLayout.setVisibility(View.VISIBLE);
	}
}
