/*
 * Lets the user pick completed packs and builds a Power Trainer session from them. PackLoadTask
 * loads the packs off the UI thread behind a loading dialog and gives the list an adapter that
 * shares selectedPacks, whose membership row clicks toggle. Continue runs HandGenerationTask,
 * which draws random hands from the picked packs into a new pack, stores it and makes it current
 * in PackListDataSource. It then asks the hosting activity, through
 * PowerTrainerPackSelectCallback, to open the hand menu as a new session.
 */
package net.evneza.instapoker.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.evneza.instapoker.DataSources.PackDataSource;
import net.evneza.instapoker.DataSources.PackHandDataSource;
import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.controller.BaseViewController;
import net.evneza.instapoker.model.HandMenuEntry;
import net.evneza.instapoker.model.PackHand;
import net.evneza.instapoker.model.PackModel;

public class PowerTrainerPackSelectView extends BaseViewController {

    /**
     * Filled on the background thread by PackLoadTask; the row click listener indexes it by
     * position, which lines up because the adapter shows this same list.
     */
    public List<PackModel> packList;
    public ListView packListView;
    public PowerTrainerPackSelectCallback callback;
    /**
     * Shared by reference with the list adapter, so its row marks and this screen's clicks agree;
     * HandGenerationTask reads it to pool hands.
     */
    public List<PackModel> selectedPacks = new ArrayList<>();
    public DialogFragment loadingDialog = null;

    public class PackLoadTask extends AsyncTask<Void, Void, PowerTrainerPackSelectListAdaptor> {

        @Override
        public PowerTrainerPackSelectListAdaptor doInBackground(Void... voids) {
            // Only completed packs are offered for selection.
            packList = (new PackListDataSource(context)).getCompletedPackEntries();
            PowerTrainerPackSelectListAdaptor theAdaptor = new PowerTrainerPackSelectListAdaptor(InstaPokerActivity.instance,packList);
            theAdaptor.selectedPacks = selectedPacks;
            return theAdaptor;
        }
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog = new PackMenuLoadingDialog("Loading Packs Please Wait...");
            loadingDialog.show(getFragmentManager(), "dialog");
        }

        @Override
        public void onPostExecute(PowerTrainerPackSelectListAdaptor result) {
            // An empty result leaves the list without an adapter; the dialog is dismissed in both
            // cases.
            if (result.getCount() != 0) {
                packListView.setAdapter(result);
            }
            loadingDialog.dismiss();
        }
    }

    public PowerTrainerPackSelectView(Context context,Activity activity) {
        super(context,activity);

    }

    public PowerTrainerPackSelectView() {}

    @Override
    public View createLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            final RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.power_trainer_pack_list, container, false);
            packListView = (ListView)layout.findViewById(R.id.power_trainer_pack_cell_layout);
            packListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A click toggles the pack: a picked pack is removed and its row shown locked
                    // with an x, and an unpicked one is added and shown with the open background
                    // and a check.
                    if (selectedPacks.contains(packList.get(position))) {
                        view.setBackgroundResource(R.drawable.hand_cell_locked);
                        selectedPacks.remove(packList.get(position));
                        ImageView imageView = (ImageView)view.findViewById(R.id.power_train_button_selected);
                        imageView.setImageResource(R.drawable.x);
                    } else {
                        view.setBackgroundResource(R.drawable.hand_cell);
                        selectedPacks.add(packList.get(position));
                        ImageView imageView = (ImageView)view.findViewById(R.id.power_train_button_selected);
                        imageView.setImageResource(R.drawable.check);
                    }
                }
            });
            // Exceptions from starting the load are swallowed, so the top bar and the Continue
            // button are still set up.
            try {
                new PackLoadTask().execute();
            } catch (Exception e) {
            }
            addTopBar(layout);
            navBar.setTextTitle("Select Packs");
            addBackButton();
            ImageButton continueButton = (ImageButton)layout.findViewById(R.id.power_trainer_continue_button);
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With nothing picked, an alert is shown instead of generating hands.
                    if (selectedPacks.size() > 0) {
                        new HandGenerationTask().execute();
                    } else {
                        PopUpViewMenus menus = new PopUpViewMenus("Alert", null, context.getString(R.string.label_power_train_no_packs_selected));
                        menus.addOkButton();
                        menus.show(getFragmentManager(), "bioPopup");
                    }
                }
            });
            return layout;
        }
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement PowerTrainerPackSelectCallback, or this cast throws
        // ClassCastException.
        this.callback = (PowerTrainerPackSelectCallback) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        RelativeLayout rootView = (RelativeLayout)InstaPokerActivity.instance.getLayoutInflater().inflate(R.layout.hand_menu_layout,
                null);
        SettingsDataSource.setAllButtonsSounds(rootView);
    }


    /**
     * Builds a Power Trainer pack of randomly chosen hand copies from the selected packs behind a
     * loading dialog; doInBackground does the database work off the UI thread, and the hand menu
     * is opened afterwards from onPostExecute.
     */
    public class HandGenerationTask extends AsyncTask<Void, Void, Void> {

        /**
         * Separate from the screen's loadingDialog field; this one belongs only to hand
         * generation.
         */
        public PackMenuLoadingDialog loadingDialog;
        public List<HandMenuEntry> handEntries = new ArrayList<>();
        public PackModel pack = new PackModel();

        @Override
        public Void doInBackground(Void... voids) {

            // Starts with the configured hand count as the target; it is lowered below to the
            // number actually drawn.
            pack.setNumberOfHands(SettingsDataSource.getPowerTrainerNumberPacks());
            pack.setWebName(InstaPokerActivity.instance.getString(R.string.power_trainer_web_name));
            pack.setPackType(PackModel.PackType.PACK_POWER_TRAINER);

            List<HandMenuEntry> handList = new ArrayList<>();
            for (PackModel handPack : selectedPacks) {
                handList.addAll((new PackHandDataSource(context)).getHandEntriesForPackId(handPack.getId()));
            }
            Integer pos = 0;
            // Draws without replacement until the target is reached or the pool runs out. For
            // example, a target of 10 with 25 pooled hands draws 10; with 6 pooled hands it stops
            // at 6.
            while (handEntries.size() < pack.getNumberOfHands() && handList.size() > 0) {
                HandMenuEntry entry = handList.get(new Random().nextInt(handList.size()));
                handList.remove(entry);
                PackHand hand = new PackHandDataSource(context).getPackHandFromId(entry.getHandId());
                // Each draw is loaded as a full PackHand and stored as a copy. The copy is locked,
                // tied to the new pack and given a fresh random id distinct from its source. It is
                // numbered 0, 1, 2 and so on in draw order, matching its index in handEntries,
                // which the hand menu uses as play order.
                hand.setState(PackHand.HandState.HAND_LOCKED);
                hand.setPackID(pack.getId());
                hand.setId(UUID.randomUUID().toString());
                hand.setPositionInPack(pos);
                new PackHandDataSource(context).insertOrReplace(hand);
                handEntries.add(hand.toHandMenuEntry());
                pos += 1;
            }
            // Records the number actually drawn, so the pack's hand count matches the stored
            // hands.
            pack.setNumberOfHands(handEntries.size());
            (new PackDataSource(InstaPokerActivity.instance)).insertOrReplace(pack);
            // Makes the new pack and its hands current; the hand menu reads them back from
            // PackListDataSource.
            PackListDataSource.setCurrentPackEntry(pack);
            PackListDataSource.setCurrentHandEntries(handEntries);
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog = new PackMenuLoadingDialog("Generating your hand. Stand by...");
            loadingDialog.show(getFragmentManager(), "loading");
        }

        @Override
        public void onPostExecute(Void result) {
            // Exceptions while dismissing the dialog or opening the hand menu are swallowed.
            try {
                loadingDialog.dismiss();
                // isNewSession is true, so the hand menu opens with the shuffle popup and the
                // Start Session label.
                callback.showPowerTrainerHandMenu(pack, handEntries, true);

            } catch (Exception e) {
            }
        }
    }



    /**
     * Implemented by the hosting activity; onAttach here and in the hand menu casts the activity
     * to it.
     */
    public interface PowerTrainerPackSelectCallback {
        void showPowerTrainerHandMenu(PackModel pack,List<HandMenuEntry> handEntries, Boolean isNewSession);
    }
}
