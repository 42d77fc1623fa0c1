/*
 * Builds the home screen, where each button forwards to the host activity through
 * HomeScreenButtonCallback, which onAttach requires. createLayout inflates the layout and wires
 * four main buttons, the top bar's help and settings buttons and the bottom bar's stats and
 * feedback actions. After each click it updates the button's look through the base class. Button
 * sounds are applied again on every resume, and until the tutorial has been shown, building the
 * layout turns sounds on and opens help. Feedback is sent as a plain-text email through a chooser.
 */
package net.evneza.instapoker.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.R;
import net.evneza.instapoker.utils.Invokable;
import net.evneza.instapoker.utils.Utils;

public class HomeViewController extends BaseViewController {

    public static final String TAG = "IP-HomeViewController";
    public RelativeLayout rootLayout;
    /**
     * Set in onAttach; every notify method calls through it, so none may run before the fragment
     * is attached.
     */
    public HomeScreenButtonCallback homeCallback;

    public ImageButton playNowButton;
    public ImageButton powerTrainerButton;
    public ImageButton getHandPacksButton;
    public ImageButton redeemProCoinsButton;

    public interface HomeScreenButtonCallback {
        void showSettingsSelected();
        void showHelpSelected();
        void getStatsSelected();
        /**
         * notifyHandPacks always passes true as the licence flag.
         */
        void getHandPacksSelected(Boolean licenceOk);
        void getBonusPacksSelected();
        void playNowSelected();
        void powerTrainerSelected();
    }

    public HomeViewController() {

    }

    public HomeViewController(Context context, Activity activity) {
        super(context,activity);
    }

    public void notifyHelp() {
        homeCallback.showHelpSelected();
    }

    public void notifyStats() {
        homeCallback.getStatsSelected();
    }

    public void notifyHandPacks() {
        homeCallback.getHandPacksSelected(true);
    }

    public void notifyBonusPacks() {
        homeCallback.getBonusPacksSelected();
    }

    public void notifyPowerTrainer() {
        homeCallback.powerTrainerSelected();
    }


    public void notifySettings() {
        homeCallback.showSettingsSelected();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity that does not implement the interface fails here with a
            // ClassCastException naming the activity.
            homeCallback = (HomeScreenButtonCallback)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement HomeScreenButtonCallback");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setButtonsSound();
    }

    public void setButtonsSound() {
        // Before createLayout has run, rootLayout is null and nothing is applied.
        if (rootLayout != null)
            SettingsDataSource.setAllButtonsSounds(rootLayout);
    }

    public void notifyPlayNow() {
        homeCallback.playNowSelected();
    }

    /**
     * Builds an ACTION_SEND intent with plain-text type, a fixed recipient, a subject, a body
     * template and a device reference, then opens it through a chooser. Any exception, such as the
     * checked NameNotFoundException from getPackageInfo, is caught and dropped, so a failure
     * leaves the screen unchanged.
     */
    public void sendFeedbackEmail() {
        try {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

            // FLAG_ACTIVITY_NEW_TASK is set both here and again just before the chooser starts;
            // setFlags replaces all flags each time.
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            emailIntent.setType("text/plain");

            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});

            // The subject is the app name, a space, the installed version name from the package
            // manager, and " Feedback".
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name) + " " +
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + " Feedback");

            // The body is the main text, a prompt and divider, the pros text and another divider,
            // ending with "Ref# " and the value from Utils.getDeviceUniqueId.
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, context.getResources().getString(R.string.email_body_main) +
                    "\n\nEnter here what you would like improved: " +
                    "\n-------------------------------------------------\n\n\n\n" +
                    context.getResources().getString(R.string.email_body_pros) +
                    " \n-------------------------------------------------\n\n\n\n" +
                    "\nRef# " + Utils.getDeviceUniqueId(context));

            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (Exception e) {
            String message = "Could not create Email exception e= " + e.toString();
            String event = "exception: " + e.toString();
        }
    }

    @Override
    public RelativeLayout createLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.home_layout, container, false);
        if (!restartedApp) {
            playNowButton = (ImageButton) rootLayout.findViewById(R.id.play_now_button);
            playNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyPlayNow();
                    // Each button first tells the activity, then passes itself, fetched through a
                    // static getter, to the base class's setButtonAfterClick.
                    setButtonAfterClick(getPlayNowButton(HomeViewController.this));
                }
            });

            powerTrainerButton = (ImageButton) rootLayout.findViewById(R.id.power_trainer_button);
            powerTrainerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyPowerTrainer();
                    setButtonAfterClick(getPowerTrainerButton(HomeViewController.this));
                }
            });

            getHandPacksButton = (ImageButton) rootLayout.findViewById(R.id.get_hand_packs_button);
            getHandPacksButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyHandPacks();
                    setButtonAfterClick(getHandPacksButtonOf(HomeViewController.this));
                }
            });

            redeemProCoinsButton = (ImageButton) rootLayout.findViewById(R.id.redeem_pro_coins_button);
            redeemProCoinsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyBonusPacks();
                    setButtonAfterClick(getRedeemProCoinsButton(HomeViewController.this));
                }
            });

            addTopBar(rootLayout);
            navBar.showHelpButton(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyHelp();
                    // The help and settings buttons each update the bar's own look after
                    // forwarding the click.
                    navBar.setHelpAfterPressed();
                }
            });

            navBar.setLogoTitle();

            navBar.showSettingsButton(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifySettings();
                    navBar.setSettingAfterPressed();
                }
            });
            // The first invokable shows stats; the second sends the feedback email.
            addBottomBar(rootLayout, new Invokable() {
                @Override
                public void run(Object obj) {
                    notifyStats();
                }
            }, new Invokable() {
                @Override
                public void run(Object obj) {
                    sendFeedbackEmail();
                }
            });

            // Until the tutorial has been marked shown, every build of this layout turns sounds on
            // and opens help.
            if (!SettingsDataSource.getTutorialShown()) {
                SettingsDataSource.setSounds(true);
                homeCallback.showHelpSelected();
            }
        }
        return rootLayout;
    }

    /**
     * The getters below let the click listeners reach the button fields of the controller instance
     * passed in.
     */
    public static ImageButton getHandPacksButtonOf(HomeViewController homeViewController) {
        return homeViewController.getHandPacksButton;
    }

    public static ImageButton getRedeemProCoinsButton(HomeViewController homeViewController) {
        return homeViewController.redeemProCoinsButton;
    }

    public static ImageButton getPowerTrainerButton(HomeViewController homeViewController) {
        return homeViewController.powerTrainerButton;
    }

    public static ImageButton getPlayNowButton(HomeViewController homeViewController) {
        return homeViewController.playNowButton;
    }
}
