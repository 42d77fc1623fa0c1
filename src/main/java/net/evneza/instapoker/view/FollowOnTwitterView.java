/*
 * Shows a prompt to follow an account on Twitter, built from the follow_on_twitter layout with
 * follow, later and no-thanks buttons. Every button writes the two Twitter settings flags, pops
 * the fragment back stack to dismiss the prompt, then runs the completion callback with null. The
 * buttons differ only in the flags they write and, for follow, in opening Twitter first.
 * Constructing the prompt also rewrites the pack loading dialog's text when that dialog is on
 * screen.
 */
package net.evneza.instapoker.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.controller.BaseViewController;
import net.evneza.instapoker.utils.Invokable;

public class FollowOnTwitterView extends BaseViewController {
	
	public Invokable callback;
	public FollowOnTwitterView(Invokable completionHandler) {
		super();
		this.callback = completionHandler;

		// Update the loading dialog text if it is showing
		PackMenuLoadingDialog dialog = InstaPokerActivity.instance.getLoadingDialog();
		if (dialog != null && dialog.isVisible()) {
			dialog.setLoadingText(InstaPokerActivity.instance.getString(R.string.label_loading) + " Fetching Available Packs");
		}
	}
	
	@Override
	public View createLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fragment recreated from saved state gets no view, so the buttons and callback are
		// wired only on first creation.
		if (savedInstanceState != null) return null;
		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.follow_on_twitter, container, false);
		
		
		ImageButton follow = (ImageButton) view.findViewById(R.id.twitter_follow_button);
		ImageButton later = (ImageButton) view.findViewById(R.id.twitter_later_button);
		ImageButton no_thanks = (ImageButton) view.findViewById(R.id.twitter_no_thanks_button);
		
		no_thanks.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No thanks marks the prompt as shown, while later marks it as not shown; both
				// clear the should-show flag.
				SettingsDataSource.setTwitterShown(true);
				SettingsDataSource.setTwitterShouldShow(false);
				getFragmentManager().popBackStack();
				callback.run(null);
				
			}
		});
		
		later.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SettingsDataSource.setTwitterShown(false);
				SettingsDataSource.setTwitterShouldShow(false);
				getFragmentManager().popBackStack();
				callback.run(null);
				
			}
		});
		
		follow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String followUrl;
				Intent intent;
				// getPackageInfo throws when the Twitter app is not installed, and any exception
				// here switches to an https profile URL for a web handler. The app deep link uses
				// the numeric user id and the web URL uses the handle; only the app intent gets
				// FLAG_ACTIVITY_NEW_TASK.
				try {
					// get the Twitter app if possible
					context.getPackageManager().getPackageInfo("com.twitter.android", 0);
					followUrl = "twitter://user?user_id="
							+ context.getString(R.string.twitter_user_id);
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(followUrl));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				} catch (Exception e) {
					// no Twitter app, revert to browser
					followUrl = "https://twitter.com/"
							+ context.getString(R.string.twitter_handle);
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(followUrl));
				}
				
				
				context.startActivity(intent);
				// Don't show again
				SettingsDataSource.setTwitterShown(true);
				SettingsDataSource.setTwitterShouldShow(false);
				getFragmentManager().popBackStack();
				callback.run(null);
				
			}
		});
		
		return view;
		
		
	}
	/**
	 * Leaves callback unset; only the other constructor supplies the handler that the buttons run.
	 */
	public FollowOnTwitterView() {
		super();
	}
}
