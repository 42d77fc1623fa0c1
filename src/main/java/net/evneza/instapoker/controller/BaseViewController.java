/*
 * Abstract Fragment base for the app's screens: it holds the context and activity, builds the top
 * navigation bar and bottom bar, and disables buttons for one second after each tap. onCreateView
 * delegates to the subclass's createLayout. addBackButton and onResume use navBar, so subclasses
 * call addTopBar while building their layout. A fragment recreated from saved state relaunches
 * InstaPokerActivity in a fresh task.
 */
package net.evneza.instapoker.controller;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.utils.Invokable;
import net.evneza.instapoker.view.BottomBarLayout;
import net.evneza.instapoker.view.TopBarLayout;

public abstract class BaseViewController extends Fragment {
	
	/**
	 * Static, so every two-argument constructor call overwrites it for all instances; the last one
	 * constructed wins.
	 */
	public static String tag = "IP-BaseViewController";
	
	public Context context;
	public TopBarLayout navBar;
	public RelativeLayout bottomBar;
	
	public ImageButton statsButton;
	public ImageButton feedbackButton;
	
	public InstaPokerActivity activity = null;
	
	/**
	 * Set when the fragment is recreated from a saved instance state
	 * and the app has to be restarted.
	 */
	public boolean restartedApp = false;
	
	/**
	 * new Handler() binds to the calling thread's Looper, so this must run on the UI thread; the
	 * button is re-enabled 1000 ms later, which blocks repeat taps.
	 */
	public void setButtonAfterClick(final ImageButton button)
	{
		button.setEnabled(false);
		final Handler handler = new Handler();
		final int timeToWait = 1000;

		Runnable r = new Runnable() {
		     public void run() {
		      button.setEnabled(true);
		     }
		};

		handler.postDelayed(r, timeToWait);
	}
	
	public void setButtonAfterClick(final Button button)
	{
		button.setEnabled(false);
		final Handler handler = new Handler();
		final int timeToWait = 1000;

		Runnable r = new Runnable() {
		     public void run() {
		      button.setEnabled(true);
		     }
		};

		handler.postDelayed(r, timeToWait);
	}
	
	/**
	 * activity must be an InstaPokerActivity or the cast throws ClassCastException.
	 */
	public BaseViewController(Context context, Activity activity)
	{
		super();
		tag = context.getClass().getSimpleName();
	
		this.context = context;
		this.activity = (InstaPokerActivity)activity; 
		
	}
	
	/**
	 * No-argument form used when the framework recreates the fragment; it takes both context and
	 * activity from the static InstaPokerActivity.instance.
	 */
	public BaseViewController()
	{
		super();
		
		
		InstaPokerActivity instance = InstaPokerActivity.instance;
		this.context = instance;
		this.activity = instance; 
		
	}
	
	/**
	 * getActivity must be non-null here, so the fragment has to be attached when this runs.
	 */
	public void onAppCleanedUp()
	{
		
		restartedApp = true;
		
		// 1. get the activity
		Activity activity = this.getActivity();
		
		// 2. start the starter activity in a new, cleared task in order to clear the app history
		Intent i = new Intent(activity, InstaPokerActivity.class);
		// NEW_TASK together with CLEAR_TASK removes the existing task's activities before the
		// launch, so Back cannot return to the stale screens.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(i);
		
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	return createLayout(inflater, container, savedInstanceState);
    }

    public abstract View createLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    
    public void addBackButton(View.OnClickListener backFunction)
    {
    	navBar.addBackButton(backFunction);
    }
    
    /**
     * Called by fragments that have a back button support.
     */
    public void addBackButton()
    {
    	// The click disables the whole navBar, so a second tap cannot pop a second entry before
    	// the first pop finishes.
    	navBar.addBackButton(new View.OnClickListener() 
    	{
			
			@Override
			public void onClick(View v) 
			{
				// disable button.
				navBar.setEnabled(false);
				
				// pop the back stack
				activity.getFragmentManager().popBackStack();
				
				
			}
		});
    }
    
	@Override
	public void onResume() 
	{
		// navBar is passed through unchecked, so it must already be set by addTopBar in
		// createLayout.
		super.onResume();
		
		// Set all sounds for buttons
			SettingsDataSource.setAllButtonsSounds(navBar);
	}
    
    public void addTopBar(RelativeLayout parentLayout)
    {
    	// The RelativeLayout form passes the parent to TopBarLayout; the LinearLayout form does
    	// not.
    	navBar = new TopBarLayout(context, parentLayout);
    	parentLayout.addView(navBar);
    }
    
    public void addTopBar(LinearLayout parentLayout)
    {
    	navBar = new TopBarLayout(context);
    	parentLayout.addView(navBar);
    }
    
    /**
     * Both buttons are looked up inside relativeLayout after the bar is added and hidden; the
     * statsButton and feedbackButton fields are not assigned by this form.
     */
    public void addBottomBar(RelativeLayout relativeLayout)
    {
    	bottomBar = new BottomBarLayout(context, relativeLayout);
    	relativeLayout.addView(bottomBar);
    	
    	ImageButton statsButton = (ImageButton) relativeLayout.findViewById(R.id.bottom_bar_stats);
    	ImageButton feedbackButton = (ImageButton) relativeLayout.findViewById(R.id.bottom_bar_feedback);
    	statsButton.setVisibility(View.GONE);
    	feedbackButton.setVisibility(View.GONE);
    }
    
    /**
     * Each tap first disables its button for one second, then calls its Invokable with a null
     * argument.
     */
    public void addBottomBar(RelativeLayout relativeLayout, final Invokable statsFunction, final Invokable feedbackFunction)
    {
    	bottomBar = new BottomBarLayout(context, relativeLayout);
    	relativeLayout.addView(bottomBar);
    	
    	statsButton = (ImageButton) relativeLayout.findViewById(R.id.bottom_bar_stats);
    	statsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setButtonAfterClick(statsButton);
				statsFunction.run(null);
			}
		});
    	
    	feedbackButton = (ImageButton) relativeLayout.findViewById(R.id.bottom_bar_feedback);
    	feedbackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setButtonAfterClick(feedbackButton);
				feedbackFunction.run(null);
			}
		});
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	/*
    	 * Save the calling activity for future reference.
    	 */
    	context = this.getActivity();
    	
    	/*
    	 * If we have a saved instance state then the fragment was recreated,
    	 * so restart the app.
    	 */
    	if(savedInstanceState != null)
    	{
	    	restartedApp = true;
	    	onAppCleanedUp();
    	}
    }
}
