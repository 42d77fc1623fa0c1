/*
 * Shows the hands of the current pack in a list, either to play them in order or, in practice
 * mode, to replay only the completed ones. createLayout inflates the screen, puts a loading
 * adapter in the list and registers a back-stack listener that calls refreshView. It also wires
 * row taps and, in play mode, the continue and restart buttons. onViewCreated then either starts
 * HandsLoader, which reads the pack's hands on a worker thread and fills the list, or rebuilds the
 * list from the hands already stored in PackListDataSource. Playing a hand means setting
 * PackListDataSource's current hand entry and then calling the host activity's PlayHandCallback,
 * which onAttach requires.
 */
package net.evneza.instapoker.controller;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

import net.evneza.instapoker.DataSources.PackHandDataSource;
import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.model.HandEntry;
import net.evneza.instapoker.model.HandMenuEntry;
import net.evneza.instapoker.model.PackHand;
import net.evneza.instapoker.model.PackModel;
import net.evneza.instapoker.utils.Invokable;
import net.evneza.instapoker.utils.Utils;
import net.evneza.instapoker.view.HandViewRowAdaptor;
import net.evneza.instapoker.view.HandViewRowLoadingAdaptor;
import net.evneza.instapoker.view.PackMenuLoadingDialog;
import net.evneza.instapoker.view.PopUpViewMenus;

public class HandMenuViewController extends BaseViewController {
    public static String TAG = "IP-HandMenuViewController";
    /**
     * Hands backing the list, in row order, so row taps and playNextHand index straight into it.
     * HandsLoader assigns it on a worker thread; onViewCreated and refreshView take it from
     * PackListDataSource.
     */
    public List<HandMenuEntry> handEntries;
    public PackModel currentPack = null;
    public ListView handList;
    /**
     * Created in onViewCreated before HandsLoader starts; HandsLoader dismisses it by posting to
     * the main thread.
     */
    public DialogFragment loadingDialog = null;
    public RelativeLayout rootLayout;
    /**
     * Registered in createLayout and removed in onDestroy, or earlier when createLayout replaces
     * it with a new one.
     */
    public FragmentManager.OnBackStackChangedListener backStackListener = null;
    /**
     * Set to true before the first load starts, so a later onViewCreated on the same instance
     * rebuilds the list from stored entries instead of loading again.
     */
    public Boolean handsLoaded = false;
    public HandEntry.HandMode mode;
    /**
     * Bundle key under which onSaveInstanceState stores the mode's enum name for createLayout and
     * onViewCreated to restore.
     */
    public String handModeKey = "handMode";

    public ImageButton restartButton;
    public ImageButton continueButton;
    public PlayHandCallback playHandCallback;
    public HomeViewController.HomeScreenButtonCallback homeCallback;

    public ImageButton continueImageButton;

    public HandMenuViewController() {
    }

    public static String getLogTag() {
        return TAG;
    }

    /**
     * Implemented by the host activity; onAttach casts the activity to it.
     */
    public interface PlayHandCallback {
        void playCurrentHand(HandEntry.HandMode mode);
        void showInfoView();
        void resetHands(HandEntry.HandMode mode);
    }

    /**
     * The pack is read from PackListDataSource once, at construction; createLayout and
     * onViewCreated read it again when restoring from a Bundle.
     */
    public HandMenuViewController(Context context, HandEntry.HandMode mode, Activity activity) {
        super(context, activity);
        currentPack = PackListDataSource.getCurrentPackEntry();
        this.mode = mode;
    }

    @Override
    public void addBackButton() {
        // Pops this screen off the back stack. If the pack menu fragment is still held, it is
        // shown again with a fade. Otherwise a second entry is popped and the home callback starts
        // the play-now flow instead.
        navBar.addBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the bar first keeps repeated taps from popping more entries while the
                // first pop is still pending.
                navBar.setEnabled(false);
                FragmentManager fManager = getFragmentManager();
                fManager.popBackStack();
                Fragment prevFragment = fManager.findFragmentByTag(PackMenuViewController.class.getSimpleName());
                FragmentTransaction transaction = fManager.beginTransaction();
                if (prevFragment == null) {
                    getFragmentManager().popBackStack();
                    homeCallback.playNowSelected();
                }
                else {
                    transaction.show(prevFragment);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.commit();
                }
            }
        });
    }

    public void showInfo() {
        playHandCallback.showInfoView();
    }

    /**
     * The count of games played doubles as the index of the next hand. With a 10-hand pack and 3
     * games played it plays handEntries.get(3), the fourth hand; with 10 played it shows the
     * pack-finished screen instead.
     */
    public void playNextHand() {
        if (currentPack.getNumberOfGamesPlayed() >= currentPack.getNumberOfHands()) {
            activity.showPackFinishedFragment();
            return;
        }

        // An empty list returns without playing. The index assumes the list holds the whole pack
        // in order, as it does in play mode, where nothing is filtered out.
        if (handEntries.size() > 0) {
            PackListDataSource.setCurrentHandEntry(handEntries.get(currentPack.getNumberOfGamesPlayed()));
        } else {
            return;
        }

        playHandCallback.playCurrentHand(mode);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The activity must implement both interfaces; if either cast fails, a new
            // ClassCastException is thrown with the activity's name in its message.
            playHandCallback = (PlayHandCallback) activity;
            homeCallback = (HomeViewController.HomeScreenButtonCallback)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PlayHandCallback");
        }

    }

    /**
     * Loads the pack's hands and builds their adapter in doInBackground; onPostExecute then
     * installs the adapter on the UI thread.
     */
    public class HandsLoader extends AsyncTask<Void, Void, HandViewRowAdaptor> {

        @Override
        public HandViewRowAdaptor doInBackground(Void... params) {
            HandViewRowAdaptor adaptor = null;
            String TAG = getLogTag();
            PackHandDataSource handSource = new PackHandDataSource(context);
            // The loaded list is stored in PackListDataSource too, so refreshView and a later
            // onViewCreated can rebuild the list without another load.
            handEntries = handSource.getHandEntriesForPackId(currentPack.getId());
            PackListDataSource.setCurrentHandEntries(handEntries);
            // Practice mode keeps only completed hands, removing the rest through the iterator
            // because removing from the list directly during the loop would throw
            // ConcurrentModificationException.
            if (mode == HandEntry.HandMode.HAND_PRACTICE_MODE) {
                Iterator<HandMenuEntry> iterator = handEntries.iterator();
                while (iterator.hasNext()) {
                    HandMenuEntry row = iterator.next();
                    if (row.getState() != PackHand.HandState.HAND_COMPLETED)
                        iterator.remove();
                }
            }
            adaptor = new HandViewRowAdaptor(InstaPokerActivity.instance, handEntries, mode);

            // send message to UI thread to dismiss
            // dialog
            Handler handler = new Handler(Looper.getMainLooper());
            // The loading dialog is a view and must be touched on the main thread, so its
            // dismissal is posted to the main looper rather than done here.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String TAG = getLogTag();
                    loadingDialog.dismiss();
                }
            });
            return adaptor;
        }
        @Override
        public void onPreExecute() {
            String TAG = getLogTag();
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(HandViewRowAdaptor adaptor) {
            String TAG = getLogTag();
            // In practice mode with no completed hands the header switches to the no-packs
            // message. A failed lookup is caught so the adapter below is still set.
            if (mode == HandEntry.HandMode.HAND_PRACTICE_MODE && adaptor != null && adaptor.getCount() == 0) {
                try {
                    TextView practiceText = (TextView) rootLayout.findViewById(R.id.label_hand_picker_practice_text);
                    practiceText.setText(R.string.practice_header_no_packs);
                } catch (Exception e) {
                    TAG = getLogTag();
                    String message = "HandsLoader onPostExecute exception " + e.toString();
                }
            }
            // Runs on the UI thread, replacing the loading adapter that createLayout put in place.
            handList.setAdapter(adaptor);
        }
    }

    /**
     * Static entry point used by the back-stack listener created in createLayout.
     */
    public static void refreshOnBackStack(HandMenuViewController controller) {
        controller.refreshView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (backStackListener != null) {
                getFragmentManager().removeOnBackStackChangedListener(backStackListener);
                backStackListener = null;
            }
        } catch (Exception e) {
            String message = "onDestroy exception: " + e.toString();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        try {
            // Stored by enum name so HandMode.valueOf can restore it. A failure, such as a null
            // mode, is swallowed.
            savedInstanceState.putString(handModeKey, mode.name());
        } catch (Exception e) {

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Does nothing when restartedApp is set, matching createLayout, which then skips all
        // wiring.
        if (!restartedApp) {
            if (savedInstanceState != null) {
                mode = HandEntry.HandMode.valueOf(savedInstanceState.getString(handModeKey));
                currentPack = PackListDataSource.getCurrentPackEntry();
            }

            // First time only: shows the dialog and runs the loader on THREAD_POOL_EXECUTOR, so it
            // does not queue behind other AsyncTasks on the default serial executor.
            if (!handsLoaded) {
                loadingDialog = new PackMenuLoadingDialog("Please wait while Hands Load...");
                loadingDialog.show(getFragmentManager(), "dialog");
                handsLoaded = true;
                HandsLoader loader = new HandsLoader();
                loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Later views reuse the stored entries directly, with no dialog and no reload.
                handEntries = PackListDataSource.getCurrentHandEntries();
                HandViewRowAdaptor adaptor = new HandViewRowAdaptor(InstaPokerActivity.instance, handEntries, mode);
                handList.setAdapter(adaptor);
            }
        }
    }

    /**
     * Called after each back-stack change. It rebuilds the list from the stored entries, then
     * updates the scores, the continue label and the button states from the pack's progress. Any
     * failure in the view updates, such as a missing view or a null score, is caught, and the new
     * adapter stays in place.
     */
    public final void refreshView() {
        handEntries = PackListDataSource.getCurrentHandEntries();
        HandViewRowAdaptor adaptor = new HandViewRowAdaptor(InstaPokerActivity.instance, handEntries, mode);
        handList.setAdapter(adaptor);
        try {
            ((TextView)rootLayout.findViewById(R.id.label_hand_picker_pack_current_score_number)).setText(currentPack.getCurrentScore().toString());
            ((TextView)rootLayout.findViewById(R.id.label_hand_picker_pack_best_score_number)).setText(currentPack.getBestScore().toString());
            // The label reads "Start Pack" when no game has been played and "Continue" otherwise;
            // the block at the end sets it again by the same rule.
            if (currentPack.getNumberOfGamesPlayed() == 0) {
                ((TextView) rootLayout.findViewById(R.id.hand_menu_continue_text)).setText("Start Pack");
            } else {
                ((TextView) rootLayout.findViewById(R.id.hand_menu_continue_text)).setText("Continue");
            }
            // Once games played equals the pack's hand count, the continue button is disabled and
            // greyed with the false flag, the same flag createLayout uses for the unavailable
            // restart button.
            if (PackListDataSource.getCurrentPackEntry().getNumberOfGamesPlayed() == PackListDataSource.getCurrentPackEntry().getNumberOfHands()) {
                continueImageButton.setEnabled(false);
                Utils.greyButton((ImageButton) rootLayout.findViewById(R.id.continue_button), (TextView) rootLayout.findViewById(R.id.hand_menu_continue_text), false);

            }
            // Restart turns available, with the true flag, once at least one game has been played.
            if (PackListDataSource.getCurrentPackEntry().getNumberOfGamesPlayed() >= 1L) {
                Utils.greyButton((ImageButton) rootLayout.findViewById(R.id.restart_button), (TextView) rootLayout.findViewById(R.id.hand_menu_restart_text), true);
                ((TextView) rootLayout.findViewById(R.id.hand_menu_continue_text)).setText("Continue");
            } else {
                ((TextView) rootLayout.findViewById(R.id.hand_menu_continue_text)).setText("Start Pack");
            }
        } catch (Exception e) {
            String message = "Could not change scores e= " + e.toString();
        }
    }

    /**
     * Restores mode and pack from the Bundle before any view is built. When restartedApp is set,
     * the layout is returned inflated but with no views or listeners wired.
     */
    @Override
    public RelativeLayout createLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentPack = PackListDataSource.getCurrentPackEntry();
            mode = HandEntry.HandMode.valueOf(savedInstanceState.getString(handModeKey));
        }
        final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.hand_menu_layout, container, false);
        if (!restartedApp) {
            handList = (ListView) layout.findViewById(R.id.hand_cell_layout);
            // Placeholder adapter until HandsLoader or onViewCreated sets the real one.
            handList.setAdapter(new HandViewRowLoadingAdaptor(context));
            // A view created again replaces the listener of the view before it.
            if (backStackListener != null) {
                getFragmentManager().removeOnBackStackChangedListener(backStackListener);
            }
            // Refreshes on every back-stack change, for example on returning from a played hand,
            // so scores and progress are current.
            backStackListener = new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    refreshOnBackStack(HandMenuViewController.this);
                }
            };

            getFragmentManager().addOnBackStackChangedListener(backStackListener);

            handList.setOnItemClickListener(
                    new ListView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // let's start playing when user clicks specific hand
                            if ((handEntries.get(position).getState() != PackHand.HandState.HAND_LOCKED)) {
                                if (HandMenuViewController.this.mode == HandEntry.HandMode.HAND_PRACTICE_MODE) {
                                    PackListDataSource.setCurrentHandEntry(handEntries.get(position));
                                    playHandCallback.playCurrentHand(HandMenuViewController.this.mode);
                                } else if (view.getId() <= currentPack.getNumberOfGamesPlayed()) {
                                    // The popup passes itself to the invokable, which just
                                    // dismisses it.
                                    Invokable invokable = new Invokable() {
                                        @Override
                                        public void run(Object obj) {
                                            DialogFragment fragment = (DialogFragment) obj;
                                            fragment.dismiss();

                                        }
                                    };
                                    PopUpViewMenus popUp = null;
                                    // The alert text depends on whether any game has been played
                                    // yet, to match the start or continue label.
                                    if (PackListDataSource.getCurrentPackEntry().getNumberOfGamesPlayed() == 0) {
                                        popUp = new PopUpViewMenus("Alert", null, context.getString(R.string.label_hand_picker_popup_press_start_text), invokable);

                                    } else {
                                        popUp = new PopUpViewMenus("Alert", null, context.getString(R.string.label_hand_picker_popup_press_continue_text), invokable);
                                    }
                                    popUp.addOkButton("Ok");
                                    popUp.show(getFragmentManager(), "popup");
                                }
                            }
                        }
                    }
            );

            // Kept so refreshView and HandsLoader can find views after this method returns.
            rootLayout = layout;
            addTopBar(layout);
            navBar.showInfoButton(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showInfo();
                }
            });
            navBar.setTextTitle(currentPack.getName());
            addBackButton();

            continueImageButton = (ImageButton) layout.findViewById(R.id.continue_button);

            restartButton = (ImageButton) layout.findViewById(R.id.restart_button);

            // Restart starts out greyed; refreshView makes it available once a hand has been
            // played.
            Utils.greyButton((ImageButton) rootLayout.findViewById(R.id.restart_button), (TextView) layout.findViewById(R.id.hand_menu_restart_text), false);

            // Only play mode gets the button handlers and score labels; practice mode hides the
            // score and button containers and shows the practice text instead.
            if (mode == HandEntry.HandMode.HAND_PLAY_MODE) {

                continueButton = (ImageButton) layout.findViewById(R.id.continue_button);
                continueButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        playNextHand();
                    }
                });

                restartButton = (ImageButton) layout.findViewById(R.id.restart_button);
                restartButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Runs when the user confirms the restart popup. It resets the pack
                        // through the data source and shows the scores now held by currentPack. It
                        // then reloads the hands with a new HandsLoader, closes the popup and sets
                        // continue available and restart greyed.
                        Invokable invokable = new Invokable() {
                            @Override
                            public void run(Object object) {
                                PackListDataSource dataSource = new PackListDataSource(context);
                                dataSource.resetPack();
                                ((TextView)layout.findViewById(R.id.label_hand_picker_pack_current_score_number)).setText(currentPack.getCurrentScore().toString());
                                ((TextView)layout.findViewById(R.id.label_hand_picker_pack_best_score_number)).setText(currentPack.getBestScore().toString());
                                ((ListView)layout.findViewById(R.id.hand_cell_layout)).setEmptyView(null);
                                HandsLoader loader = new HandsLoader();
                                // Unlike onViewCreated, this load uses plain execute, the default
                                // serial executor.
                                loader.execute();
                                ((PopUpViewMenus)object).dismiss();
                                Utils.greyButton((ImageButton)layout.findViewById(R.id.continue_button), (TextView)layout.findViewById(R.id.hand_menu_continue_text), true);
                                Utils.greyButton((ImageButton) layout.findViewById(R.id.restart_button), (TextView)layout.findViewById(R.id.hand_menu_restart_text), false);
                            }
                        };
                        PopUpViewMenus popUp = new PopUpViewMenus(InstaPokerActivity.instance.getString(R.string.label_restart_hand_pack_popup_title), null,
                                InstaPokerActivity.instance.getString(R.string.label_restart_hand_pack_popup_body),
                                invokable);
                        // Two buttons: the first runs the reset invokable above.
                        popUp.addOkButton("I'm sure");
                        popUp.addCancelButton("No way");
                        popUp.show(getFragmentManager(), "popup");
                    }
                });

                ((TextView)layout.findViewById(R.id.label_hand_picker_layout_current_score_total_possible)).setText(currentPack.getBonus().toString());
                ((TextView)layout.findViewById(R.id.label_hand_picker_layout_best_score_total_possible)).setText(currentPack.getBonus().toString());
                ((TextView)layout.findViewById(R.id.label_hand_picker_pack_current_score_number)).setText(currentPack.getCurrentScore().toString());
                ((TextView)layout.findViewById(R.id.label_hand_picker_pack_best_score_number)).setText(currentPack.getBestScore().toString());
            } else {

                ((LinearLayout)layout.findViewById(R.id.hand_view_score_container)).setVisibility(View.GONE);
                ((LinearLayout)layout.findViewById(R.id.hand_menu_buttons_container)).setVisibility(View.GONE);
                ((TextView)layout.findViewById(R.id.label_hand_picker_practice_text)).setVisibility(View.VISIBLE);
            }
        }

        // The same layout is returned whether or not restartedApp skipped the wiring.
        return layout;
    }
}
