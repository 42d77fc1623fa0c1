/*
 * Builds the pack-completed dialog, with exit, new pack and review buttons and a label showing the
 * current pack's score. Exit and new pack both pop the dialog and then any PackHandViewController
 * entries at the top of the back stack; new pack then asks the activity to select hand packs.
 * Review opens the app's store page. Afterwards each button shows the power trainer unlocked
 * screen if the setting says it hasn't been shown and enough packs are complete.
 */
package net.evneza.instapoker.view;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.InstaPokerApplication;
import net.evneza.instapoker.R;
import net.evneza.instapoker.controller.BaseViewController;
import net.evneza.instapoker.controller.PackHandViewController;

public class PackCompletedView extends BaseViewController
{
	public static final String TAG = "IP-"+PackCompletedView.class.getSimpleName();

	public PackCompletedView(Context context, Activity activity) {
		super(context, activity);
		
	}
	
	@Override
	public RelativeLayout createLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
	    RelativeLayout contentLayout = (RelativeLayout) inflater.inflate(R.layout.pack_completed_layout, container, false);

		CustomTextView newPackButton  = (CustomTextView) contentLayout.findViewById(R.id.completed_pack_new_pack_button);
		CustomTextView reviewButton   = (CustomTextView) contentLayout.findViewById(R.id.completed_pack_review_button);
		CustomTextView exitButton     = (CustomTextView) contentLayout.findViewById(R.id.completed_pack_exit_button);

        // Read once here and captured by the click listeners.
        final FragmentManager fragmentManager = activity.getFragmentManager();
		
		exitButton.setOnClickListener(
				new View.OnClickListener(){

					public void onClick(View v)
					{

						// request the dialog box to be removed from the screen
						fragmentManager.popBackStackImmediate();

						try
						{
							// Pops while the top entry is named after PackHandViewController and
							// stops at the first other name. For example, after the dialog pop, a
							// stack of menu, PackHandViewController, PackHandViewController pops
							// twice and stops at menu.
							while(true)
							{
								String packHandViewControllerName = PackHandViewController.class.getSimpleName();
    							// On an empty stack the index is -1 and getBackStackEntryAt
    							// throws; the catch below absorbs this, which ends the loop.
    							FragmentManager.BackStackEntry backStackEntryAt = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount()-1);
                                String backStackEntryName = backStackEntryAt.getName();
                                
                                if(backStackEntryName.equals(packHandViewControllerName)){
                                    fragmentManager.popBackStackImmediate();
                                }
                                else{
                                    break;
                                }
                            }
						}
						catch (Exception e)
						{
							// back stack exhausted or entry without a name
						}
						
						// Counted after the pops, from a new data source built on the activity
						// singleton.
						Integer completedPacks   = new PackListDataSource(InstaPokerActivity.instance).getCountOfCompletedPacks();					
						
						SettingsDataSource.getPowerTrainerUnlockedShown();
						if(!SettingsDataSource.getPowerTrainerUnlockedShown())
						{
							// The threshold is parsed from a string resource; a non-numeric value
							// throws NumberFormatException outside the try above.
							if(completedPacks >= Integer.parseInt(InstaPokerActivity.instance.getString(R.string.number_packs_to_unlock_power_trainer)))
							{
								// Display powertrainer unlocked
								InstaPokerActivity.instance.showPowerTrainerUnlocked();
							}
						}
					}
				});

		newPackButton.setOnClickListener(
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// request the dialog box to be removed from the screen
						getFragmentManager().popBackStackImmediate();

						try
						{
							while(true)
							{
								String packHandViewControllerName = PackHandViewController.class.getSimpleName();
                                FragmentManager.BackStackEntry backStackEntryAt = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount()-1);
                                String backStackEntryName = backStackEntryAt.getName();
                                
                                if(backStackEntryName.equals(packHandViewControllerName)){
                                    fragmentManager.popBackStackImmediate();
                                }
                                else{
                                    break;
                                }
                            }
						}
						catch (Exception e)
						{
							// back stack exhausted or entry without a name
						}

						
						// pre-select new hand pack
				    	activity.getHandPacksSelected(false);
				    	
						Integer completedPacks   = new PackListDataSource(InstaPokerActivity.instance).getCountOfCompletedPacks();					
						// The same unlock check as the exit button, run here after the pack
						// selection call.
						if(!SettingsDataSource.getPowerTrainerUnlockedShown())
						{
							if(completedPacks >= Integer.parseInt(InstaPokerActivity.instance.getString(R.string.number_packs_to_unlock_power_trainer)))
							{
								// Display powertrainer unlocked
								InstaPokerActivity.instance.showPowerTrainerUnlocked();
							}
						}
					}
				});

		reviewButton.setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View v)
					{
				        String packageName = context.getResources().getString(R.string.package_name);
				        
				        try
						{
							// The market scheme needs a store app to handle it; when none does,
							// ActivityNotFoundException sends the same package id to the web store
							// page instead.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
						}
						catch (ActivityNotFoundException anfe)
						{
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
						}

						Integer completedPacks   = new PackListDataSource(InstaPokerActivity.instance).getCountOfCompletedPacks();					

						if(!SettingsDataSource.getPowerTrainerUnlockedShown())
						{
							// This button compares against
							// InstaPokerApplication.numberOfHandsToUnlockPowerTrainer() rather
							// than the string resource the other two buttons parse.
							if(completedPacks >= InstaPokerApplication.numberOfHandsToUnlockPowerTrainer())
							{
								// Display powertrainer unlocked
								InstaPokerActivity.instance.showPowerTrainerUnlocked();
							}
						}

					}
				});
		
		CustomTextView wonScoreLabel = (CustomTextView) contentLayout.findViewById(R.id.pack_completed_score_label);
        // getCurrentPackEntry must return non-null; its current score is joined into the text as
        // it is.
        wonScoreLabel.setText("with the score of " + PackListDataSource.getCurrentPackEntry().getCurrentScore() + " ProCoins");

				
        return contentLayout;
	}
}
