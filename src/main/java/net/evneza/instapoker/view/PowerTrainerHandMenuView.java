/*
 * Shows a Power Trainer session: a list of generated hands, the pack's score and hands-played
 * counters, and Restart, Shuffle and Continue buttons. createLayout builds the screen and
 * registers a back stack listener, so each return from a played hand runs refreshHandList. That
 * method reloads the hands from PackListDataSource and updates the counters and button states.
 * Continue picks the hand at index numberOfGamesPlayed of the current pack and hands it to the
 * hosting activity through the PlayHandCallback set in onAttach. Image loads report back through
 * imageLoadedCallback, which moves the bitmap onto the UI thread.
 */
package net.evneza.instapoker.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.controller.BaseViewController;
import net.evneza.instapoker.controller.HandMenuViewController;
import net.evneza.instapoker.model.HandEntry;
import net.evneza.instapoker.model.HandMenuEntry;
import net.evneza.instapoker.model.PackModel;
import net.evneza.instapoker.utils.ImageLoader;
import net.evneza.instapoker.utils.Utils;

public class PowerTrainerHandMenuView extends BaseViewController implements ImageLoader.ImageLoadCallback {

    public static final String TAG ="IP-PowerTrainerHandMenuView";
    public RelativeLayout layout;
    public List<PackModel> packList = new ArrayList<PackModel>();
    public PackModel pack;
    public ListView handListView;
    public List<HandMenuEntry> handEntries = new ArrayList<>();
    /**
     * Chooses, when the layout is built, between the new-session popup and the Continue label; the
     * hand generation flow passes true.
     */
    public Boolean isNewSession = true;
    /**
     * Kept in a field because the same listener instance has to be passed to
     * removeOnBackStackChangedListener.
     */
    public FragmentManager.OnBackStackChangedListener backStackListener;

    /**
     * Set in onAttach by casting the hosting activity; Continue calls it to start the chosen hand.
     */
    public HandMenuViewController.PlayHandCallback playHandCallback;

    @Override
    public void addBackButton() {
        navBar.addBackButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                navBar.setEnabled(false);
                FragmentManager manager = activity.getFragmentManager();
                // popBackStack is asynchronous, so the entry count does not shrink while this loop
                // runs, and one pop is queued for each entry on the stack.
                for (Integer i = 0; i < manager.getBackStackEntryCount(); i++) {
                    manager.popBackStack();
                }
            }
        });
    }

    /**
     * Stores the session flag, the hand entries and the pack argument, which is what pack holds
     * after construction; onViewCreated later replaces the entries with those PackListDataSource
     * holds as current.
     */
    public PowerTrainerHandMenuView(Context context,Activity activity,PackModel pack,List<HandMenuEntry> entries,Boolean isNewSession) {
        super(context,activity);
        this.packList = packList;
        this.isNewSession = isNewSession;
        this.pack = PackListDataSource.getCurrentPackEntry();
        this.handEntries = entries;
        this.pack = pack;
    }

    /**
     * No-argument constructor so the framework can recreate the fragment; it sets no pack and no
     * entries.
     */
    public PowerTrainerHandMenuView() {};


    @Override
    public View createLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the screen only when there is no saved state; with a saved state it returns null
        // and no view is created.
        if (savedInstanceState == null) {
            layout = (RelativeLayout)inflater.inflate(R.layout.power_trainer_hand_menu_layout,
                    container, false);
            FragmentManager manager = getFragmentManager();
            // Every back stack change, such as returning from a played hand, reloads the list and
            // counters from PackListDataSource, until onDestroyView removes the listener.
            manager.addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    refreshView(PowerTrainerHandMenuView.this);
                }
            });

            // A new session gets a popup announcing the shuffle; otherwise the Continue button is
            // labelled here, although the label is set again below from the same flag.
            if (isNewSession) {
                PopUpViewMenus menus = new PopUpViewMenus("Session Shuffled", null, this.context.getString(R.string.power_train_popup_new_session));
                menus.addOkButton();
                menus.show(getFragmentManager(), "bioPopup");
            } else {
                Button continueButton = (Button) layout.findViewById(R.id.power_trainer_continue_button);
                continueButton.setText("Continue");
            }

            handListView = (ListView)layout.findViewById(R.id.power_trainer_hand_cell_layout);

            addTopBar(layout);
            navBar.setTextTitle("Power Trainer");
            addBackButton();

            // Restart starts greyed out. Below and in refreshHandList it is enabled once at least
            // one hand has been played.
            greyButton((Button)layout.findViewById(R.id.power_trainer_restart_button),false);

            // Any exception in this block is swallowed, so the Continue button setup after it
            // still runs.
            try {
                Button restartButton = (Button) layout.findViewById(R.id.power_trainer_restart_button);

                restartButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Resets the pack through PackListDataSource, then returns the screen to
                        // its unplayed look: Restart greyed, Continue enabled and labelled Start
                        // Session, counters and list reloaded.
                        new PackListDataSource(context).resetPack();
                        greyButton((Button) layout.findViewById(R.id.power_trainer_restart_button), false);
                        greyButton((Button) layout.findViewById(R.id.power_trainer_continue_button), true);
                        Button continueButton = (Button)layout.findViewById(R.id.power_trainer_continue_button);
                        continueButton.setText("Start Session");
                        TextView handCountTotalText = (TextView)layout.findViewById(R.id.power_trainer_label_hand_picker_pack_hand_count_total_number);
                        handCountTotalText.setText(SettingsDataSource.getPowerTrainerNumberPacks().toString());
                        TextView currentScoreText = (TextView)layout.findViewById(R.id.power_trainer_label_hand_picker_pack_current_score_number);
                        currentScoreText.setText(pack.getCurrentScore().toString());
                        TextView handCountText = (TextView)layout.findViewById(R.id.power_trainer_label_hand_picker_pack_hand_count_number);
                        handCountText.setText(pack.getNumberOfGamesPlayed().toString());
                        handEntries = PackListDataSource.getCurrentHandEntries();
                        handListView.setAdapter(new PowerTrainerHandSelectListAdaptor(InstaPokerActivity.instance,handEntries));
                    }
                });
                // With no hands played, Restart stays disabled; otherwise greyButton enables it.
                // For example, 0 played keeps it off and 1 played turns it on.
                if (pack.getNumberOfGamesPlayed() == 0) {
                    restartButton.setEnabled(false);
                } else {
                    greyButton(restartButton, true);
                }

                Button shuffleButton = (Button) layout.findViewById(R.id.power_trainer_shuffle_button);

                shuffleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Leaves this menu and deletes the session pack by its web name, then asks
                        // the activity to show the Power Trainer again.
                        getFragmentManager().popBackStack();
                        new PackListDataSource(context).removePackByWebName(pack.getWebName());
                        activity.showPowerTrainer();
                    }
                });

                // The total is the configured hand count from settings, not the number generated,
                // which is smaller when the selected packs hold fewer hands.
                TextView handCountTotalText = (TextView)layout.findViewById(R.id.power_trainer_label_hand_picker_pack_hand_count_total_number);
                handCountTotalText.setText(SettingsDataSource.getPowerTrainerNumberPacks().toString());
                TextView currentScoreText = (TextView)layout.findViewById(R.id.power_trainer_label_hand_picker_pack_current_score_number);
                currentScoreText.setText(pack.getCurrentScore().toString());
                TextView handCountText = (TextView)layout.findViewById(R.id.power_trainer_label_hand_picker_pack_hand_count_number);
                handCountText.setText(pack.getNumberOfGamesPlayed().toString());
            } catch (Exception e) {
            }

            Button continueButton = (Button)layout.findViewById(R.id.power_trainer_continue_button);
            continueButton.setText(isNewSession ? "Start Session" : "Continue");
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // numberOfGamesPlayed doubles as the index of the next hand: with 3 played and
                    // 10 entries, entry 3 (the fourth) becomes current and is played. Once every
                    // entry has been played, the click does nothing.
                    if (PackListDataSource.getCurrentPackEntry().getNumberOfGamesPlayed() < handEntries.size()) {
                        PackListDataSource.setCurrentHandEntry(handEntries.get(PackListDataSource.getCurrentPackEntry().getNumberOfGamesPlayed()));
                        playHandCallback.playCurrentHand(HandEntry.HandMode.HAND_POWER_TRAIN_MODE);
                    }
                }
            });

            return layout;
        }
        return null;
    }

    /**
     * The back stack listener goes with the view that createLayout built.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    /**
     * Delegates to Utils.greyButton; the code passes true where the button should be usable and
     * false where it should be greyed.
     */
    public void greyButton(Button button,Boolean enabled) {
        Utils.greyButton(button, enabled);
    }

    /**
     * Runs on every back stack change. It reloads the current hand entries into a fresh adapter
     * and refreshes the score and played count from the pack field. The button checks read the
     * current pack from PackListDataSource instead. Exceptions in this part are swallowed.
     */
    public final void refreshHandList() {
        handEntries = PackListDataSource.getCurrentHandEntries();
        handListView.setAdapter(new PowerTrainerHandSelectListAdaptor(InstaPokerActivity.instance,handEntries));
        try {
            TextView currentScoreText = (TextView)layout.findViewById(R.id.power_trainer_label_hand_picker_pack_current_score_number);
            currentScoreText.setText(pack.getCurrentScore().toString());
            TextView handCountText = (TextView)layout.findViewById(R.id.power_trainer_label_hand_picker_pack_hand_count_number);
            handCountText.setText(pack.getNumberOfGamesPlayed().toString());
            // Integers are compared with equals, so values are compared, not references. For
            // example, a pack of 10 hands with 10 played greys Continue; 9 played leaves it as it
            // is.
            if (PackListDataSource.getCurrentPackEntry().getNumberOfGamesPlayed().equals(PackListDataSource.getCurrentPackEntry().getNumberOfHands())) {
                greyButton((Button)layout.findViewById(R.id.power_trainer_continue_button),false);
            }
            // Once at least one hand is played, Restart is enabled and the label switches from
            // Start Session to Continue.
            if (PackListDataSource.getCurrentPackEntry().getNumberOfGamesPlayed() >= 1) {
                greyButton((Button)layout.findViewById(R.id.power_trainer_restart_button),true);
                Button continueButton = (Button)layout.findViewById(R.id.power_trainer_continue_button);
                continueButton.setText("Continue");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Static entry point used by the back stack listener; it only forwards to refreshHandList.
     */
    public static void refreshView(final PowerTrainerHandMenuView view) {
        view.refreshHandList();
    }


    /**
     * Carries a loaded bitmap to its ImageView so that the set happens inside run, on whatever
     * thread posts it.
     */
    public class ImageUpdateRunnable implements Runnable {
        public ImageView imageView;
        public Bitmap bitmap;

        public ImageUpdateRunnable(Bitmap bitmap,View view) {
            this.imageView = (ImageView)view;
            this.bitmap = bitmap;
        }
        @Override
        @TargetApi(16)
        public void run() {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void imageLoadedCallback(Bitmap imageBitmap,ImageView imageView) {
        // Posting through runOnUiThread keeps the view update on the UI thread, whichever thread
        // delivers the callback.
        activity.runOnUiThread(new ImageUpdateRunnable(imageBitmap,imageView));

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement PlayHandCallback and PowerTrainerPackSelectCallback,
        // or these casts throw ClassCastException at attach time.
        this.playHandCallback = (HandMenuViewController.PlayHandCallback)activity;

        PowerTrainerPackSelectView.PowerTrainerPackSelectCallback callback = (PowerTrainerPackSelectView.PowerTrainerPackSelectCallback)activity;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replaces the entries given to the constructor with the current ones from
        // PackListDataSource and shows them.
        this.handEntries = PackListDataSource.getCurrentHandEntries();
        handListView.setAdapter(new PowerTrainerHandSelectListAdaptor(InstaPokerActivity.instance,handEntries));
    }


}
