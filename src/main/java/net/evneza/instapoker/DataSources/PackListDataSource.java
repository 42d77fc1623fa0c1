/*
 * Keeps the app's pack catalogue in three shared static lists (purchased, not yet purchased,
 * bonus) plus one Power Trainer pack, and keeps them in step with the SQLite pack and pack-hand
 * tables and the remote pack API. Loading runs in background tasks: the server listing and the
 * store's purchased items are merged into the pack table first, then loadPacksFromDB rebuilds the
 * lists from that table, and a one-shot callback fires on the UI thread. A purchase goes through
 * the in-app store, or a coin deduction in bonus mode, after which the pack is fetched, saved and
 * moved into the purchased list. Gameplay methods read and write pack and hand scores through
 * four-slot arrays indexed by SCORE_LIST, and rely on currentPackEntry, currentHandEntry and
 * currentHandEntries having been set beforehand.
 */
package net.evneza.instapoker.DataSources;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.controller.ApiController;
import net.evneza.instapoker.model.GsonReturnType;
import net.evneza.instapoker.model.HandMenuEntry;
import net.evneza.instapoker.model.PackEntry;
import net.evneza.instapoker.model.PackHand;
import net.evneza.instapoker.model.PackModel;
import net.evneza.instapoker.model.billing.PurchasableItem;
import net.evneza.instapoker.model.billing.PurchasedItem;
import net.evneza.instapoker.utils.InAppPurchaseService;
import net.evneza.instapoker.utils.Invokable;
import net.evneza.instapoker.utils.Utils;
import net.evneza.instapoker.view.PackMenuLoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;

public class PackListDataSource extends DataSource {
    public static final String TAG = "IP-PackListDataSource";
    /**
     * Starts as LOADING and is assigned only in the onPostExecute of LoadPacksAsync or
     * ReloadPurchasedPacksAsync; both tasks always report LOADED, so CONNECTION_ERROR is never
     * assigned in this class.
     */
    public static loadingStatus packsLoaded = loadingStatus.LOADING;
    /**
     * One-shot hook: after a load task finishes, onPostExecute runs it on the UI thread and then
     * sets it back to null, so a caller must register it again for each load.
     */
    public static Runnable packsLoadedCallback = null;
    /**
     * The static setters and loadPacksFromDB replace these list objects outright rather than
     * changing their contents, so a reference taken earlier keeps pointing at the old list and its
     * old contents.
     */
    public static List<PackModel> purchasedPacks = Collections.synchronizedList(new ArrayList<>());
    public static List<PackModel> nonPurchasedPacks= Collections.synchronizedList(new ArrayList<>());
    public static List<PackModel> bonusPacks = Collections.synchronizedList(new ArrayList<>());
    /**
     * The hand being played; gameCompete and powerTrainHandComplete mark it completed and then
     * move it on to the next entry in currentHandEntries.
     */
    public static HandMenuEntry currentHandEntry = null;
    /**
     * Hands of the current pack, indexed by their number in queue: after a hand finishes, the
     * entry at the new games-played count becomes the next playable hand.
     */
    public static List<HandMenuEntry> currentHandEntries = new ArrayList<>();
    /**
     * Pack being viewed or played; gameCompete, powerTrainHandComplete, resetPack and
     * getPackModelExcludingHands dereference it directly, so it must be set before they run, while
     * purchaseCurrentPackFromStore returns silently when it is null.
     */
    public static PackModel currentPackEntry=null;
    /**
     * Holds an unpurchased pack whose type matched none of the free, in-app, bonus or bundle
     * branches in loadPacksFromDB; if several such rows exist, the last one in list order wins.
     */
    public static PackModel powerTrainPack=null;

    /**
     * Tells ApiController.getPack whether to fetch only a pack's preview or the full pack;
     * loadPacksFromServer fetches free packs in full on first sight and other types as previews.
     */
    public enum FetchType {
        PREVIEW,
        FULL_PACK
    }

    public static void setCurrentHandEntry(HandMenuEntry e) {
        currentHandEntry = e;
    }

    public static PackModel getPowerTrainPack() {
        return powerTrainPack;
    }

    public static void setPowerTrainPack(PackModel powerTrainPack) {
        PackListDataSource.powerTrainPack = powerTrainPack;
    }

    public static void setCurrentPackEntry(PackModel e) {
        currentPackEntry = e;
    }

    public static PackModel getCurrentPackEntry() {
        return currentPackEntry;
    }

    public static HandMenuEntry getCurrentHandEntry() {
        return currentHandEntry;
    }

    public static List<HandMenuEntry> getCurrentHandEntries () {
        return currentHandEntries;
    }

    public static void setCurrentHandEntries (List<HandMenuEntry> entries) {
        currentHandEntries = entries;
    }

    public interface PackListDataSourceCallback {
        void packLoadingComplete(List<PackModel> packs);
    }

    /**
     * Receives the pack that PurchaseCurrentPack saved, or null when the server returned nothing
     * or an exception stopped the purchase.
     */
    public interface PackPurchaseCompleteCallback {
        void packPurchaseComplete(PackModel packModel);
    }

    /**
     * Called when the store purchase started by purchaseCurrentPackAsyc reports failure; the
     * bonus-mode path never calls it.
     */
    public interface PackPurchaseFailedCallback {
        void packPurchaseFailed();
    }

    /**
     * The table name comes from a string resource, so tableName is the pack table throughout; the
     * hand table is named separately in each query that needs it.
     */
    public PackListDataSource(Context context) {
        super(context, context.getString(R.string.database_pack_table_name));
    }


    /**
     * Replaces the shared list object itself; storing null here makes the matching Async getter
     * throw.
     */
    public static void setPurchasedPacks(List<PackModel> purchasedPacks) {
        PackListDataSource.purchasedPacks = purchasedPacks;
    }

    public static void setNonPurchasedPacks(List<PackModel> nonPurchasedPacks) {
        PackListDataSource.nonPurchasedPacks = nonPurchasedPacks;
    }

    public static void setBonusPacks(List<PackModel> bonusPacks) {
        PackListDataSource.bonusPacks = bonusPacks;
    }



    public static List<PackModel> getPurchasedPacks() {
        return purchasedPacks;
    }

    /**
     * Throws a NullPointerException straight away when a setter has stored null, instead of
     * handing null to the caller; otherwise returns the live shared list.
     */
    public List<PackModel> getPurchasedPacksAsync() {
        if (PackListDataSource.purchasedPacks == null)
            throw new NullPointerException();
            return PackListDataSource.purchasedPacks;
    }


    public static List<PackModel> getNonPurchasedPacks() {
        return nonPurchasedPacks;
    }

    public List<PackModel> getNonPurchasedPacksAsync() {
        if (PackListDataSource.nonPurchasedPacks == null)
            throw new NullPointerException();
        return PackListDataSource.nonPurchasedPacks;
    }

    public static List<PackModel> getBonusPacks() {
        return bonusPacks;
    }

    public List<PackModel> getBonusPacksAsync() {
        if (PackListDataSource.bonusPacks == null)
            throw new NullPointerException();
        return PackListDataSource.bonusPacks;
    }

    /**
     * Removes the first pack with this id, searching purchasedPacks, then bonusPacks, then
     * nonPurchasedPacks, and returns its position in the list it came from, or null if no list had
     * it. That position can be passed back to the matching addPackTo method to reinsert a pack at
     * the same place. Example: purchasedPacks holds ids a, b, c and packId is b, so b is removed
     * and 1 is returned.
     */
    public static Integer removePackFromCache(String packId) {

        Integer index = 0;

        for (PackModel p : purchasedPacks) {
            if (p.getId().equals(packId)) {
                // Returning straight after the remove ends the for-each loop before its iterator
                // advances again, which on a changed list would throw
                // ConcurrentModificationException.
                purchasedPacks.remove(p);
                return index;
            }
            index++;
        }

        index = 0;
        for (PackModel p : bonusPacks) {
            if (p.getId().equals(packId)) {
                bonusPacks.remove(p);
                return index;
            }
            index++;
        }

        index = 0;
        for (PackModel p : nonPurchasedPacks) {
            if (p.getId().equals(packId)) {
                nonPurchasedPacks.remove(p);
                return index;
            }
            index++;
        }
        return null;
    }

    /**
     * Deducts the price only when the player has strictly more coins than it; with 100 coins and a
     * price of 100 nothing is deducted and false is returned.
     */
    public boolean canPurchaseBonusPack(int price) {
        ScoreDataSource mScoreDataSource = new ScoreDataSource(context);
        Integer coins = mScoreDataSource.getAvaliableCoins();
        if (coins > price) {
            mScoreDataSource.subtractCoins(price);
            return true;
        } else
            return false;
    }

    /**
     * A null position appends; otherwise the pack is inserted at that index, which must lie
     * between 0 and the list size, as it does when reinserting at the position removePackFromCache
     * returned.
     */
    public static void addPackToPurchasedPacks(Integer position, PackModel pack) {
        if (position == null) {
            PackListDataSource.purchasedPacks.add(pack);
        } else {
            PackListDataSource.purchasedPacks.add(position, pack);
        }
    }

    public static void addPackToNonPurchasedPacks(Integer position, PackModel pack) {
        if (position == null) {
            PackListDataSource.nonPurchasedPacks.add(pack);
        } else {
            PackListDataSource.nonPurchasedPacks.add(position, pack);
        }
    }

    public static void addPackToBonusPacks(Integer position, PackModel pack) {
        if (position == null) {
            PackListDataSource.bonusPacks.add(pack);
        } else {
            PackListDataSource.bonusPacks.add(position, pack);
        }
    }

    /**
     * Reads the hand from the database through a PackHandDataSource built on the activity
     * instance, so the activity must already exist.
     */
    public static PackHand getHand(String id) {
        return new PackHandDataSource(InstaPokerActivity.instance).getPackHandFromId(id);
    }

    /**
     * Records a finished normal hand. The pack's running score accumulates while the hand's score
     * is replaced, both in memory and in the score columns. Then either the next hand is unlocked
     * or the pack is marked completed. Example: pack score 40 with best 50 and newScore 15 gives
     * 55, which also becomes the best; games played goes from 2 to 3, and with 5 hands in the pack
     * the hand whose number in queue is 3 is unlocked.
     */
    public void gameCompete(Integer newScore) {
        currentPackEntry.setCurrentScore(currentPackEntry.getCurrentScore() + newScore);
        if (currentPackEntry.getCurrentScore() > currentPackEntry.getBestScore()) {
            currentPackEntry.setBestScore(currentPackEntry.getCurrentScore());
        }

        currentPackEntry.setNumberOfGamesPlayed(currentPackEntry.getNumberOfGamesPlayed() + 1);

        currentHandEntry.setState(PackHand.HandState.HAND_COMPLETED);
        currentHandEntry.setScore(newScore);
        if (currentHandEntry.getScore() > currentHandEntry.getBestScore()) {
            currentHandEntry.setBestScore(newScore);
        }
        // getScoresForPack returns null when no row has this id, so the pack row must exist here;
        // the stored running score gets newScore added and the best follows it upward.
        Integer[] pack_scores = getScoresForPack(currentPackEntry.getId());
        pack_scores[SCORE_LIST.CURRENT.index] += newScore;
        if (pack_scores[SCORE_LIST.BEST.index] < pack_scores[SCORE_LIST.CURRENT.index]) {
            pack_scores[SCORE_LIST.BEST.index] = pack_scores[SCORE_LIST.CURRENT.index];
        }
        setScoresForPack(currentPackEntry.getId(), pack_scores);

        // Unlike the pack, the hand's stored current score is overwritten with newScore rather
        // than added to; the best only ever rises.
        Integer[] hand_scores = getScoresForHand(currentHandEntry.getHandId());
        hand_scores[SCORE_LIST.CURRENT.index] = newScore;
        if (hand_scores[SCORE_LIST.BEST.index] < hand_scores[SCORE_LIST.CURRENT.index]) {
            hand_scores[SCORE_LIST.BEST.index] = hand_scores[SCORE_LIST.CURRENT.index];
        }
        setScoresForHand(currentHandEntry.getHandId(), hand_scores);

        // Persists the games-played count and the completed state of the finished hand before
        // deciding what comes next.
        SQLiteDatabase db = openWriteableDatabse();
        String GAMES_PLAYED = context.getString(R.string.database_pack_column_number_of_games_played);
        ContentValues cv = new ContentValues();
        cv.put(context.getString(R.string.database_pack_column_number_of_games_played), currentPackEntry.getNumberOfGamesPlayed());
        db.update(tableName, cv, context.getString(R.string.database_pack_column_id) + " =? ", new String[]{currentPackEntry.getId()});
        ContentValues handCV = new ContentValues();
        handCV.put(context.getString(R.string.database_pack_hand_column_state), PackHand.HandState.HAND_COMPLETED.ordinal());
        db.update(context.getString(R.string.database_pack_hand_table_name), handCV, context.getString(R.string.database_pack_hand_column_id) + " =? ", new String[]{currentHandEntry.getHandId()});

        String[] h_columns = new String[] {
                context.getString(R.string.database_pack_hand_column_state),
                context.getString(R.string.database_pack_hand_column_id)};
        String text = "currentPackEntry.getNumberOfGamesPlayed() = " + currentPackEntry.getNumberOfGamesPlayed();
        text = "currentPackEntry.getNumberOfHandsTotal() = " + currentPackEntry.getNumberOfHands();
        // Games played counts finished hands and number in queue starts at 0, so while the count
        // is below the hand total it points straight at the next hand.
        if (currentPackEntry.getNumberOfGamesPlayed() < currentPackEntry.getNumberOfHands()) {
            // Expects a hand row with this pack id and queue number and reads the first one; an
            // empty result would make getString throw.
            Cursor mCursor = db.query(context.getString(R.string.database_pack_hand_table_name),
                    h_columns,
                    context.getString(R.string.database_pack_hand_column_pack_id)+ " =? AND "+ context.getString(R.string.database_pack_hand_column_number_in_queue) + " =?",
                    new String[]{currentPackEntry.getId(),currentPackEntry.getNumberOfGamesPlayed().toString()}, null, null, null);
            mCursor.moveToFirst();
            String handId = mCursor.getString(mCursor.getColumnIndex(context.getString(R.string.database_pack_hand_column_id)));
            ContentValues hCV = new ContentValues();
            hCV.put(context.getString(R.string.database_pack_hand_column_state), PackHand.HandState.HAND_NOT_PLAYED.ordinal());
            db.update(context.getString(R.string.database_pack_hand_table_name), hCV, context.getString(R.string.database_pack_hand_column_id) + " =? ", new String[]{handId});
            // The in-memory list is indexed the same way, so the entry at the games-played index
            // becomes the new current hand.
            currentHandEntry = currentHandEntries.get(currentPackEntry.getNumberOfGamesPlayed());
            currentHandEntry.setState(PackHand.HandState.HAND_NOT_PLAYED);
            currentHandEntries.get(currentPackEntry.getNumberOfGamesPlayed()).setState(PackHand.HandState.HAND_NOT_PLAYED);
        } else {
            // Finishing a pack arms the Twitter prompt, but only when getTwitterShown reports 0.
            if (SettingsDataSource.getTwitterShown() == 0)
                SettingsDataSource.setTwitterShouldShow(true);

            // The state is changed on currentPackEntry and on any purchasedPacks entry with the
            // same id, since these may be different objects; entries in the other two lists are
            // not updated.
            currentPackEntry.setState(PackModel.PackState.PACK_COMPLETED);
            for (PackModel p : PackListDataSource.purchasedPacks) {
                if (p.getId().equals(currentPackEntry.getId())) {
                    p.setState(PackModel.PackState.PACK_COMPLETED);
                }
            }

            new PackDataSource(context).setPackState(currentPackEntry.getId(), PackModel.PackState.PACK_COMPLETED);

            ContentValues mContentValues = new ContentValues();
            // Sets the new-pack column to 0 and writes the completed state again in the same
            // update as the PackDataSource call above.
            mContentValues.put(context.getString(R.string.database_pack_column_new_pack), 0);
            mContentValues.put(context.getString(R.string.database_pack_column_state), currentPackEntry.getState().ordinal());
            db.update(tableName, mContentValues, context.getString(R.string.database_pack_column_id) + " =? ", new String[]{currentPackEntry.getId()});
            // Re-reads the scores saved above; a first score still at 0 takes the running total,
            // e.g. 0 and 120 store 120 as first, and later completions leave the 120 in place.
            Integer[] scores = getScoresForPack(currentPackEntry.getId());
            if (scores[SCORE_LIST.FIRST.ordinal()] == 0) {
                scores[SCORE_LIST.FIRST.ordinal()] = scores[SCORE_LIST.CURRENT.ordinal()];
            }
            setScoresForPack(currentPackEntry.getId(), scores);
        }
        db.close();
        // The overall score is refreshed after every finished hand, not only when a pack is
        // completed.
        ScoreDataSource mScoreDataSource = new ScoreDataSource(context);
        mScoreDataSource.updateScore();

    }

    /**
     * Records a finished Power Trainer hand. It follows gameCompete but adds newScore to the
     * hand's stored current score instead of replacing it, fills the first score of both pack and
     * hand when it is still 0, and on the last hand only sets the pack state through
     * PackDataSource, without touching the in-memory lists, the new-pack flag, the Twitter prompt
     * or the overall score. Example: hand current 10 and newScore 5 stores 15.
     */
    public void powerTrainHandComplete(Integer newScore) {
        currentPackEntry.setCurrentScore(currentPackEntry.getCurrentScore() + newScore);
        if (currentPackEntry.getCurrentScore() > currentPackEntry.getBestScore()) {
            currentPackEntry.setBestScore(currentPackEntry.getCurrentScore());
        }

        currentPackEntry.setNumberOfGamesPlayed(currentPackEntry.getNumberOfGamesPlayed() + 1);

        currentHandEntry.setState(PackHand.HandState.HAND_COMPLETED);
        currentHandEntry.setScore(newScore);
        if (currentHandEntry.getScore() > currentHandEntry.getBestScore()) {
            currentHandEntry.setBestScore(newScore);
        }
        Integer[] pack_scores = getScoresForPack(currentPackEntry.getId());
        pack_scores[SCORE_LIST.CURRENT.index] += newScore;
        if (pack_scores[SCORE_LIST.BEST.index] < pack_scores[SCORE_LIST.CURRENT.index]) {
            pack_scores[SCORE_LIST.BEST.index] = pack_scores[SCORE_LIST.CURRENT.index];
        }
        // The pack's first score takes newScore, the single hand's score, not the running total
        // computed just above.
        if (pack_scores[SCORE_LIST.FIRST.index] == 0) {
            pack_scores[SCORE_LIST.FIRST.index] = newScore;
        }
        setScoresForPack(currentPackEntry.getId(), pack_scores);

        Integer[] hand_scores = getScoresForHand(currentHandEntry.getHandId());
        hand_scores[SCORE_LIST.CURRENT.index] += newScore;
        if (hand_scores[SCORE_LIST.BEST.index] < hand_scores[SCORE_LIST.CURRENT.index]) {
            hand_scores[SCORE_LIST.BEST.index] = hand_scores[SCORE_LIST.CURRENT.index];
        }
        if (hand_scores[SCORE_LIST.FIRST.index] == 0) {
            hand_scores[SCORE_LIST.FIRST.index] = newScore;
        }
        setScoresForHand(currentHandEntry.getHandId(), hand_scores);

        SQLiteDatabase db = openWriteableDatabse();
        String GAMES_PLAYED = context.getString(R.string.database_pack_column_number_of_games_played);
        ContentValues cv = new ContentValues();
        cv.put(context.getString(R.string.database_pack_column_number_of_games_played), currentPackEntry.getNumberOfGamesPlayed());
        db.update(tableName, cv, context.getString(R.string.database_pack_column_id) + " =? ", new String[]{currentPackEntry.getId()});
        ContentValues handCV = new ContentValues();
        handCV.put(context.getString(R.string.database_pack_hand_column_state), PackHand.HandState.HAND_COMPLETED.ordinal());
        db.update(context.getString(R.string.database_pack_hand_table_name), handCV, context.getString(R.string.database_pack_hand_column_id) + " =? ", new String[]{currentHandEntry.getHandId()});

        String[] h_columns = new String[] {
                context.getString(R.string.database_pack_hand_column_state),
                context.getString(R.string.database_pack_hand_column_id)};
        // Unlocks the next hand by queue position exactly as gameCompete does.
        if (currentPackEntry.getNumberOfGamesPlayed() < currentPackEntry.getNumberOfHands()) {
            Cursor mCursor = db.query(context.getString(R.string.database_pack_hand_table_name),
                    h_columns,
                    context.getString(R.string.database_pack_hand_column_pack_id)+ " =? AND "+ context.getString(R.string.database_pack_hand_column_number_in_queue) + " =?",
                    new String[]{currentPackEntry.getId(),currentPackEntry.getNumberOfGamesPlayed().toString()}, null, null, null);
            mCursor.moveToFirst();
            String handId = mCursor.getString(mCursor.getColumnIndex(context.getString(R.string.database_pack_hand_column_id)));
            ContentValues hCV = new ContentValues();
            hCV.put(context.getString(R.string.database_pack_hand_column_state), PackHand.HandState.HAND_NOT_PLAYED.ordinal());
            db.update(context.getString(R.string.database_pack_hand_table_name), hCV, context.getString(R.string.database_pack_hand_column_id) + " =? ", new String[]{handId});
            currentHandEntry = currentHandEntries.get(currentPackEntry.getNumberOfGamesPlayed());
            currentHandEntry.setState(PackHand.HandState.HAND_NOT_PLAYED);
            currentHandEntries.get(currentPackEntry.getNumberOfGamesPlayed()).setState(PackHand.HandState.HAND_NOT_PLAYED);
        } else {
            // On the last hand the completed state goes only to the database; currentPackEntry
            // keeps its old state in memory.
            new PackDataSource(context).setPackState(currentPackEntry.getId(), PackModel.PackState.PACK_COMPLETED);
        }
        db.close();
    }

    /**
     * Counts only packs in purchasedPacks in memory; an exception during the loop, such as a
     * concurrent change to the list, ends the count early with whatever was counted so far.
     */
    public Integer getCountOfCompletedPacks() {
        Integer count = 0;
        try {
            for (PackModel p : purchasedPacks) {
                if (p.getState() == PackModel.PackState.PACK_COMPLETED) {
                    count++;
                }
            }
        } catch(Exception e) {

        }
        return count;
    }

    /**
     * Counts every pack row in the completed state, purchased or not, so the result can differ
     * from getCountOfCompletedPacks.
     */
    public Integer getCountOfCompletedPacksFromDatabase() {
        SQLiteDatabase db = openReadableDatabse();
        // States are stored as enum ordinals, so the selection argument is the ordinal written as
        // text.
        Long count = DatabaseUtils.queryNumEntries(
                db, tableName, context.getString(R.string.database_pack_column_state) + " =? "
                        , new String[]{String.valueOf(PackModel.PackState.PACK_COMPLETED.ordinal())}
        );
        db.close();
        return count.intValue();
    }

    /**
     * Reads all columns of each completed pack row into a new PackModel; the cursor is walked from
     * first to after-last, so an empty result gives an empty list.
     */
    public List<PackModel> getCompletedPackEntries() {
        List<PackModel> result = new ArrayList<PackModel>();
        SQLiteDatabase db = openReadableDatabse();
        Cursor mCursor = db.query(tableName, null, context.getString(R.string.database_pack_column_state)+ " =?"
                , new String[]{String.valueOf(PackModel.PackState.PACK_COMPLETED.ordinal())}, null, null, null);
        mCursor.moveToFirst();

        while (!(mCursor.isAfterLast())) {
            result.add(PackModel.fromCursor(mCursor));
            mCursor.moveToNext();
        }
        db.close();
        return result;
    }

    public enum loadingStatus {
        LOADED,
        LOADING,
        CONNECTION_ERROR
    }

    /**
     * Background loader that retries every two seconds until at least one of the three lists holds
     * a pack, then reports LOADED to the UI thread.
     */
    public class LoadPacksAsync extends AsyncTask<ArrayList<PurchasableItem>, String, loadingStatus> {

        @Override
        public loadingStatus doInBackground(ArrayList<PurchasableItem>... params) {

            // Keep retrying until at least one pack list is filled
            while(true) {
                // Offline, only the database is read. Online, the server listing is merged first,
                // then store purchases, and only then are the lists rebuilt from the table so the
                // rebuild sees both; an exception in any step skips the rest of that attempt.
                if (!Utils.CheckInternet()) {
                    loadPacksFromDB();
                } else {

                    try {
                        loadPacksFromServer();
                        loadPurchasedPacksFromServer();
                        loadPacksFromDB();

                    } catch(Exception e) {
                        String message = "LoadPacksAsync doInBackground exception " + e.toString();
                    }
                }
                // There is no attempt limit and no cancellation check, so with an empty table and
                // no reachable server the loop keeps retrying.
                if (!isPackListEmtpy())
                    break;
                // Tells the user a retry is coming, but only if the loading dialog is currently
                // visible.
                final PackMenuLoadingDialog loadingDialog = InstaPokerActivity.instance.getLoadingDialog();
                if (loadingDialog != null && loadingDialog.isVisible()) {
                    loadingDialog.setLoadingText("Error loading packs, retrying please wait...");
                }
                try {
                    Thread.sleep(2000);
                } catch(Exception e) {
                    String message = "LoadPacksAsync doInBackground exception " + e.toString();
                }
            }



            // LOADED is the only result, since the loop exits only once packs were found.
            return loadingStatus.LOADED;
        }


        @Override
        public void onPostExecute(loadingStatus result) {
            // Runs on the UI thread. The status is published before the callback runs so the
            // callback can read it, and the callback is cleared afterwards so it fires once per
            // registration.
            PackListDataSource.packsLoaded = result;

            try {
                if (PackListDataSource.packsLoadedCallback != null) {
                    PackListDataSource.packsLoadedCallback.run();
                }
                PackListDataSource.packsLoadedCallback = null;
            } catch (Exception e) {

            }
        }

        @Override
        public void onProgressUpdate(String... values) {
            PackMenuLoadingDialog loadingDialog = InstaPokerActivity.instance.getLoadingDialog();
            if (loadingDialog != null && loadingDialog.isVisible()) {
                // Prefixes the text with the localized loading label; only values[0] is used.
                loadingDialog.setLoadingText(   InstaPokerActivity.instance.getString(R.string.label_loading) +" "+ values[0]);
            }
        }

    }

    /**
     * Reads only the PackName columns of every pack row, in the table's default order.
     */
    public List<ApiController.PackName> getListOfPackNamesFromDatabase() {
        List<ApiController.PackName> result = new ArrayList<ApiController.PackName>();
        SQLiteDatabase db = openReadableDatabse();
        Cursor mCursor = null;
        mCursor = db.query(tableName, ApiController.PackName.columns, null, null, null, null, null);
        if (mCursor != null || mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            while (!(mCursor.isAfterLast())) {
                ApiController.PackName pack = new ApiController.PackName();
                pack.fromCursor(mCursor);
                result.add(pack);
                mCursor.moveToNext();
            }
        }

        db.close();
        return result;
    }

    /**
     * Completes a purchase in the background: it re-fetches the pack, replaces the old rows, marks
     * it purchased and moves it into purchasedPacks, then hands the result to the callback on the
     * UI thread. The fields keep the menu type and the pack chosen when the task was created.
     */
    public class PurchaseCurrentPack extends AsyncTask<PackPurchaseCompleteCallback, Void, PackModel> {
        public PackPurchaseCompleteCallback completeCallback;
        public PackEntry.MenuType menuType;
        public PackModel pack;

        public PurchaseCurrentPack(PackEntry.MenuType menuType, PackModel pack) {
            this.menuType = menuType;
            this.pack = pack;
        }

        @Override
        public PackModel doInBackground(PackPurchaseCompleteCallback... params) {
            // The callback arrives through execute, so params must hold it at index 0.
            completeCallback = params[0];

            // The web name is read from the database row with this pack's id, so that row must
            // exist.
            SQLiteDatabase db = openReadableDatabse();
            Cursor mCursor = db.query(tableName,
                    new String[]{context.getString(R.string.database_pack_column_web_name)},
                    context.getString(R.string.database_pack_column_id) + " =? ",
                    new String[]{pack.getId()}, null, null, null);
            mCursor.moveToFirst();
            String webName = mCursor.getString(mCursor.getColumnIndex(context.getString(R.string.database_pack_column_web_name)));
            db.close();
            String parameters = "";
            GsonReturnType bonusPack;
            try {
                // Store purchases send the last purchase token and JSON, URL-encoded as UTF-8,
                // together with the signature; bonus mode just fetches the full pack with an empty
                // extra argument.
                if (menuType != PackEntry.MenuType.BONUS_MODE) {
                    parameters = "&purchase_token="+URLEncoder.encode(InAppPurchaseService.lastPurchasedToken, "UTF-8") +
                            "&purchase_json="+URLEncoder.encode(InAppPurchaseService.lastPurchasedJSON, "UTF-8");
                    bonusPack = ApiController.buyPack(context, webName, parameters, InAppPurchaseService.lastPurchasedDataSignature);
                } else {
                    bonusPack = ApiController.getPack(context, webName, FetchType.FULL_PACK, "");
                }
                // With no pack from the server the old one stays.
                if (bonusPack == null)
                    return null;
                // The old rows are deleted by the web name of currentPackEntry rather than of the
                // pack field, so the two must name the same pack; savePackToDB below writes the
                // new rows.
                removePackByWebName(getCurrentPackEntry().getWebName());
                if (menuType == PackEntry.MenuType.BONUS_MODE) {
                    // Coins are taken only after the server returned the pack; the price is
                    // rounded to the nearest whole coin, e.g. 49.5 becomes 50 and 49.4 becomes 49.
                    int price = Math.round(bonusPack.pack.getPrice().floatValue());
                    ScoreDataSource mScoreDataSource = new ScoreDataSource(InstaPokerActivity.instance);
                    mScoreDataSource.subtractCoins(price);
                }
            } catch(Exception e) {
                // Any exception in this block, from encoding, the API calls or the deletion, ends
                // the task with null, which the callback then receives.
                return null;
            }
            // Bundles are not marked purchased yet; they get the flag only after loadBundlePacks
            // has loaded every member.
            if (menuType != PackEntry.MenuType.BONUS_MODE && bonusPack.pack.getPackType() != PackModel.PackType.PACK_BUNDLE)
                bonusPack.pack.setPurchased(1);
            savePackToDB(bonusPack);
            // The previous object is dropped from whichever list held it and the new one is
            // appended to purchasedPacks in every mode, bundles included, and becomes the current
            // pack.
            purchasedPacks.remove(getCurrentPackEntry());
            bonusPacks.remove(getCurrentPackEntry());
            nonPurchasedPacks.remove(getCurrentPackEntry());
            purchasedPacks.add(bonusPack.pack);
            setCurrentPackEntry(bonusPack.pack);
            // A bundle is saved a second time with the purchased flag only when every member pack
            // was loaded; otherwise its row stays unpurchased.
            if (bonusPack.pack.getPackType() == PackModel.PackType.PACK_BUNDLE) {
                if (loadBundlePacks(bonusPack.pack, parameters, InAppPurchaseService.lastPurchasedDataSignature)) {
                    bonusPack.pack.setPurchased(1);
                    savePackToDB(bonusPack);
                }
            }
            return bonusPack.pack;
        }


        @Override
        public void onPostExecute(PackModel result) {
            // Runs on the UI thread after doInBackground, which has already stored
            // completeCallback, and passes on the pack or null.
            completeCallback.packPurchaseComplete(result);
        }
    }

    /**
     * Re-syncs store purchases and rebuilds the lists, then reports LOADED like LoadPacksAsync
     * whatever happened, including when offline and nothing was done.
     */
    public class ReloadPurchasedPacksAsync extends AsyncTask<ArrayList<PurchasableItem>, Void, loadingStatus> {

        @Override
        public loadingStatus doInBackground(ArrayList<PurchasableItem>... params) {
            reloadPurchasedPacks();
            return loadingStatus.LOADED;
        }


        @Override
        public void onPostExecute(loadingStatus result) {

            // Same one-shot callback handling as in LoadPacksAsync: status first, then the
            // callback, then clearing it.
            PackListDataSource.packsLoaded = result;
            try {
                if (PackListDataSource.packsLoadedCallback != null) {
                    PackListDataSource.packsLoadedCallback.run();
                }
                PackListDataSource.packsLoadedCallback = null;
            } catch (Exception e) {

            }
        }


    }

    public void loadPacksAsync() {
        // Each call creates a new task, because an AsyncTask instance can be executed only once.
        new LoadPacksAsync().execute();
    }

    public void reloadPurchasedPacksAsync() {
        new ReloadPurchasedPacksAsync().execute();
    }

    public Boolean isPackListEmtpy() {
        // True only when all three lists are empty; the Power Trainer pack is not counted.
        if (purchasedPacks.isEmpty() && nonPurchasedPacks.isEmpty() && bonusPacks.isEmpty())
            return true;
        else return false;
    }

    /**
     * Rebuilds the three lists from the pack table, ordered by order in list ascending, filling
     * local lists first and swapping them in at the end so the shared lists are never seen
     * half-filled.
     */
    public void loadPacksFromDB() {

        List<PackModel> tempPurchasedPacks = Collections.synchronizedList(new ArrayList<>());
        List<PackModel> tempNonPurchasedPacks = Collections.synchronizedList(new ArrayList<>());
        List<PackModel> tempBonusPacks = Collections.synchronizedList(new ArrayList<>());
        SQLiteDatabase db = openReadableDatabse();
        Cursor mCursor = null;
        try {
            String orderBy = context.getString(R.string.database_pack_column_order_in_list) +" ASC";
            mCursor = db.query(tableName, PackModel.columns, null, null, null, null, orderBy);
        } catch (Exception e) {

        }

        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            while (!(mCursor.isAfterLast())) {
                PackModel temp = PackModel.fromCursor(mCursor);

                // Purchased packs go to purchasedPacks except purchased bundles, which go to no
                // list at all; unpurchased free, in-app and bundle packs go to nonPurchasedPacks,
                // unpurchased bonus packs to bonusPacks, and any other unpurchased type becomes
                // the Power Trainer pack.
                if (temp.getPurchased() == 1) {
                    if (temp.getPackType() != PackModel.PackType.PACK_BUNDLE)
                        tempPurchasedPacks.add(temp);
                }
                else if(temp.getPackType() == PackModel.PackType.PACK_FREE)
                    tempNonPurchasedPacks.add(temp);
                else if(temp.getPackType() == PackModel.PackType.PACK_INAPP)
                    tempNonPurchasedPacks.add(temp);
                else if(temp.getPackType() == PackModel.PackType.PACK_BONUS)
                    tempBonusPacks.add(temp);
                else if(temp.getPackType() == PackModel.PackType.PACK_BUNDLE) {
                    tempNonPurchasedPacks.add(temp);
                }
                else
                    setPowerTrainPack(temp);
                mCursor.moveToNext();
            }
        }

        db.close();

        // powerTrainPack is set only when a matching row is seen, so one from an earlier load
        // stays when none is found now.
        purchasedPacks = tempPurchasedPacks;
        nonPurchasedPacks = tempNonPurchasedPacks;
        bonusPacks = tempBonusPacks;
    }

    /**
     * Merges the server's pack listing into the pack table and returns the listed web names. A
     * pack's position in the listing becomes its order in list. New packs are downloaded,
     * unpurchased packs with a changed version are replaced by a fresh preview, and all others
     * keep their content with only the order updated. Unpurchased rows the server no longer lists
     * are then deleted. A null listing returns an empty list and leaves the table untouched.
     */
    public ArrayList<String> loadPacksFromServer() {
        ArrayList<String> loadedPacksNames = new ArrayList<>();
        ApiController.PackListResponse packList  = ApiController.getListOfPacks();
        if (packList == null) {
            return loadedPacksNames;
        }
        // The lowest supported version is saved from the listing; a value that is not a whole
        // number throws NumberFormatException out of this method.
        Integer supportedVersion = Integer.parseInt(packList.lowestVersion);
        String versionMessage = "supportedVersion: " + supportedVersion.toString();
        SettingsDataSource.setSupportedVersion(supportedVersion);
        int i = 0;
        for (ApiController.PackName curName : packList.packs) {
            loadedPacksNames.add(curName.getName());
            GsonReturnType returnedPack = null;
            // Looks the listed name up exactly as given, through a new PackListDataSource built on
            // the activity.
            PackModel pack = new PackListDataSource(InstaPokerActivity.instance).getPackModelFromWebNameFromDatabase(curName.getName());
            if (pack == null) {
                // Free packs are fetched in full at once; every other type only as a preview.
                if (PackModel.packTypeFromString(curName.getType()) == PackModel.PackType.PACK_FREE)
                    returnedPack = ApiController.getPack(InstaPokerActivity.instance, curName.getName(), PackListDataSource.FetchType.FULL_PACK);
                else
                    returnedPack = ApiController.getPack(InstaPokerActivity.instance, curName.getName(), PackListDataSource.FetchType.PREVIEW);
                if (returnedPack == null) {
                    String message = "loadPacksFromServer: preview fetch error for pack "+ curName.getName();
                } else {
                    returnedPack.pack.setOrderInList(i);
                    savePackToDB(returnedPack);
                    // The row is read back after saving so the dialog can show the pack's display
                    // name.
                    pack = new PackListDataSource(InstaPokerActivity.instance).getPackModelFromWebNameFromDatabase(curName.getName());
                    final PackMenuLoadingDialog loadingDialog = InstaPokerActivity.instance.getLoadingDialog();
                    if (loadingDialog != null && loadingDialog.isVisible()) {
                        loadingDialog.setLoadingText("Loaded : " + pack.getName());
                    }
                }
            }
            else if (!pack.getVersion().equals(curName.getVersion()) && pack.getPurchased() == 0) {
                // Reached only for unpurchased packs whose stored version differs from the listed
                // one; purchased packs keep their downloaded content whatever the version.
                returnedPack = ApiController.getPack(InstaPokerActivity.instance, curName.getName(), PackListDataSource.FetchType.PREVIEW);
                if (returnedPack == null) {
                    String message = "loadPacksFromServer: preview fetch error for pack "+ curName.getName();
                } else {
                    PackListDataSource packListDataSource = new PackListDataSource(InstaPokerActivity.instance);
                    // The old rows, hands included, are removed before the fresh preview is saved,
                    // so hands of the old version do not remain.
                    packListDataSource.removePackByWebName(pack.getWebName());
                    returnedPack.pack.setOrderInList(i);
                    savePackToDB(returnedPack);
                }
            } else {
                // Unchanged packs, and purchased ones, are written back with only their new
                // position.
                pack.setOrderInList(i);
                new PackDataSource(InstaPokerActivity.instance).insertOrReplace(pack);
            }
            i++;
        }
        SQLiteDatabase db = openReadableDatabse();
        Cursor mCursor = null;
        try {
            // Only unpurchased rows are candidates for removal, so bought packs stay even when the
            // server stops listing them. Example: the server lists A and B and the table has
            // unpurchased C, so C and its hands are deleted.
            mCursor = db.query(tableName, PackModel.columns, InstaPokerActivity.instance.getString(R.string.database_pack_column_purchased) + "=?", new String[]{"0"}, null, null, null);
        } catch (Exception e) {

        }
        // Drop non-purchased packs that the server no longer lists; the Power Trainer session is
        // the player's own and stays
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            while (!(mCursor.isAfterLast())) {
                PackModel temp = PackModel.fromCursor(mCursor);
                if (!loadedPacksNames.contains(temp.getWebName()) && temp.getPackType() != PackModel.PackType.PACK_POWER_TRAINER) {
                    String message = "loadPacksFromServer: missing pack" + temp.getWebName();
                    removePackByWebName(temp.getWebName());
                }
                mCursor.moveToNext();
            }
        }
        db.close();
        return loadedPacksNames;
    }

    /**
     * Makes sure every item the store reports as bought has its full pack in the table and is
     * marked purchased. The web name is the last dot-separated part of the product id,
     * upper-cased, e.g. a.b.aces gives ACES, the reverse of the id built in
     * purchaseCurrentPackFromStore. Items whose token or JSON cannot be encoded, or for which
     * buyPack returns nothing, are skipped, so one failure does not stop the rest.
     */
    public void loadPurchasedPacksFromServer() {
        List<PurchasedItem> purchasedItems = InstaPokerActivity.instance.getInAppPurchaseService().getPurchasedItemList();
        for (PurchasedItem item : purchasedItems) {
            String message = "loadPurchasedPacksFromServer: purchased pack " + item.getProductId();
            String packName = "";
            // split takes a regular expression, so the dot is escaped to split on literal dots.
            String[] productIdParts = item.getProductId().split("\\.");
            if (productIdParts != null && productIdParts.length > 0) {
                packName = productIdParts[productIdParts.length - 1].toUpperCase();
                message = "loadPurchasedPacksFromServer: purchased packName " + packName;
            }
            String purchaseParameters = "";
            try {
                purchaseParameters = "&purchase_token="+URLEncoder.encode (item.getPurchaseToken(), "UTF-8") +
                        "&purchase_json="+URLEncoder.encode (item.getPurchaseJson(), "UTF-8");
            } catch (Exception e) {
                message = "loadPurchasedPacksFromServer encode exception " + e.toString();
                continue;
            }
            String purchaseSignature = item.getPurchaseDataSignature();
            PackModel pack = new PackListDataSource(InstaPokerActivity.instance).getPackModelFromWebNameFromDatabase(packName);
            GsonReturnType returnedPack = null;
            // A pack unknown to the table is bought outright; a bundle is saved unpurchased first
            // and gets the flag only if all its members were loaded.
            if (pack == null) {
                message = "loadPurchasedPacksFromServer: not found " + packName;
                returnedPack = ApiController.buyPack(context, packName, purchaseParameters, purchaseSignature);
                if (returnedPack == null || returnedPack.pack == null) {
                    message = "loadPurchasedPacksFromServer: buy pack gets null for " + packName;
                    continue;
                }
                if (returnedPack.pack.isBundle()) {
                    savePackToDB(returnedPack);
                    if(loadBundlePacks(returnedPack.pack, purchaseParameters, purchaseSignature)) {
                        returnedPack.pack.setPurchased(1);
                        savePackToDB(returnedPack);
                    }
                    continue;
                }
                returnedPack.pack.setPurchased(1);
                savePackToDB(returnedPack);
            } else if (pack.getPurchased() !=1) {
                // A known pack not yet purchased is fetched again with the same purchase proof,
                // keeping its stored order in list.
                message = "loadPurchasedPacksFromServer: found but not downloaded " + packName;
                returnedPack = ApiController.buyPack(context, packName, purchaseParameters, purchaseSignature);
                if (returnedPack == null || returnedPack.pack == null) {
                    message = "loadPurchasedPacksFromServer: buy pack gets null for " + packName;
                    continue;
                }
                if (pack.isBundle()) {
                    returnedPack.pack.setOrderInList(pack.getOrderInList());
                    savePackToDB(returnedPack);
                    // Here the member list is read from the stored row rather than from the
                    // server's reply.
                    if(loadBundlePacks(pack, purchaseParameters, purchaseSignature)) {
                        returnedPack.pack.setPurchased(1);
                        savePackToDB(returnedPack);
                    }
                    continue;
                }
                returnedPack.pack.setPurchased(1);
                returnedPack.pack.setOrderInList(pack.getOrderInList());
                savePackToDB(returnedPack);

            } else
                message = "loadPurchasedPacksFromServer: already downloaded " + packName;
        }
    }

    /**
     * Non-bonus purchases first go through the store, and the download task runs only after the
     * store reports success; bonus mode skips the store and runs the task at once. The same task
     * instance is captured by the success Invokable.
     */
    public void purchaseCurrentPackAsyc(final PackEntry.MenuType menuType, final PackModel pack, final PackPurchaseCompleteCallback completeCallback, final PackPurchaseFailedCallback failedCallback) {
        final PurchaseCurrentPack purchaseTask = new PurchaseCurrentPack(menuType, pack);
        Invokable purchaseCompleteRunnable = new Invokable() { //Run after purchase of pack
            @Override
            public void run(Object param) {
                    purchaseTask.execute(completeCallback);
            }
        };

        Invokable purchaseFailedRunnable = new Invokable() {
            @Override
            public void run(Object param) {
                failedCallback.packPurchaseFailed();
            }
        };

        if (menuType != PackEntry.MenuType.BONUS_MODE) {
            PackListDataSource packListDataSource = new PackListDataSource(context);
            packListDataSource.purchaseCurrentPackFromStore(purchaseCompleteRunnable, purchaseFailedRunnable);
        } else {
            purchaseTask.execute(completeCallback);
        }

    }

    /**
     * Builds the store product id from the package_name string and the lower-cased web name, e.g.
     * web name ACES gives package_name followed by .aces; with no current pack or web name it
     * returns without calling either Invokable.
     */
    public void purchaseCurrentPackFromStore(Invokable onPurchaseSuccessRunnable, Invokable onPurchaseFailedRunnable) {
        if (currentPackEntry == null || currentPackEntry.getWebName() == null)
            return;
        String idString = context.getString(R.string.package_name) + "." + currentPackEntry.getWebName().toLowerCase();
        InstaPokerActivity.instance.getInAppPurchaseService().purchaseItem(idString, onPurchaseSuccessRunnable, onPurchaseFailedRunnable);

    }

    public void reloadPurchasedPacks() {
        // Offline this does nothing, and ReloadPurchasedPacksAsync still reports LOADED.
        if (Utils.CheckInternet()) {
            loadPurchasedPacksFromServer();
            loadPacksFromDB();
        }

    }

    /**
     * The bundle's member list is a JSON array of web names. Each member is fetched with the
     * bundle's proof if missing or unpurchased, and counted once it ends up purchased. Returns
     * true only if every member was counted: with 3 members and one empty reply, 2 are counted and
     * the result is false. An empty array counts 0 of 0 and returns true, and unparsable JSON
     * returns false.
     */
    public boolean loadBundlePacks(PackModel bundlePack, String purchaseParameters, String purchaseSignature) {
        JSONArray packs = null;
        GsonReturnType returnedPack;
        boolean loadedAll = false;
        try {
            packs = new JSONArray(bundlePack.getBundlePackList());
            int validated = 0;
            for (int i = 0; i < packs.length(); ++i) {
                String curPackName = (String)packs.get(i);
                PackModel pack = new PackListDataSource(InstaPokerActivity.instance).getPackModelFromWebNameFromDatabase(curPackName);
                if (pack == null) {
                    String message = "loadBundlePacks: not found " + curPackName;
                    returnedPack = ApiController.buyPack(context, curPackName, purchaseParameters, purchaseSignature);
                    if (returnedPack == null || returnedPack.pack == null) {
                        message = "loadBundlePacks: buy pack gets null for " + curPackName;
                        continue;
                    }

                    returnedPack.pack.setPurchased(1);
                    savePackToDB(returnedPack);
                    validated++;
                } else if (pack.getPurchased() !=1) {
                    String message = "loadBundlePacks: found but not downloaded " + curPackName;
                    returnedPack = ApiController.buyPack(context, curPackName, purchaseParameters, purchaseSignature);
                    if (returnedPack == null || returnedPack.pack == null) {
                        message = "loadBundlePacks: buy pack gets null for " + curPackName;
                        continue;
                    }

                    returnedPack.pack.setPurchased(1);
                    returnedPack.pack.setOrderInList(pack.getOrderInList());
                    savePackToDB(returnedPack);
                    validated++;
                } else {
                    String message = "loadBundlePacks: already downloaded " + curPackName;
                    validated++;
                }
            }
            if (validated == packs.length())
                loadedAll = true;
        } catch (JSONException e) {
            String message = "loadBundlePacks: json error " + e.toString();
            return false;
        }
        return loadedAll;
    }

    /**
     * Only asks the in-app service to fetch prices for these names; nothing is returned here.
     */
    public void loadPackPrices(ArrayList<String> packNames) {
        InAppPurchaseService inAppPurchaseService=  InstaPokerActivity.instance.getInAppPurchaseService();
        inAppPurchaseService.getPurchasableItemsPrices(packNames);
    }

    /**
     * Deletes the pack's hand rows and then its own row. The web name must match an existing row,
     * as the id is read from the first result without a check and an empty result makes getString
     * throw.
     */
    public void removePackByWebName(String webName) {
        SQLiteDatabase db = openWriteableDatabse();
        String[] rawColumns = new String[] {
                context.getString(R.string.database_pack_column_id),
        };
        Cursor mCursor = db.query(tableName, rawColumns, context.getString(R.string.database_pack_column_web_name) + " =? ", new String[]{webName}, null, null, null);
        mCursor.moveToFirst();
        String packId = mCursor.getString(mCursor.getColumnIndex(context.getString(R.string.database_pack_column_id)));
        db.delete(context.getString(R.string.database_pack_hand_table_name), context.getString(R.string.database_pack_hand_column_pack_id)+ " =?" , new String[]{packId});
        db.delete(tableName, context.getString(R.string.database_pack_column_id) + " =?", new String[]{packId});
        db.close();
    }

    /**
     * Reads the row of currentPackEntry by id with all columns, without loading its hands; returns
     * null when no row has that id.
     */
    public PackModel getPackModelExcludingHands() {
        PackModel pack;
        SQLiteDatabase db = openReadableDatabse();
        Cursor mCursor = null;
        try {
            String whereClause = context.getString(R.string.database_pack_column_id) +"=?";
            mCursor = db.query(tableName, null, whereClause, new String[]{currentPackEntry.getId()}, null, null, null);
        } catch (Exception e) {
            String message = "Could not find pack table in database " + e.toString();
        }

        if (mCursor.getCount() > 0) {
            pack = new PackModel();
            mCursor.moveToFirst();
            pack = PackModel.fromCursor(mCursor);
            PackListDataSource.this.close(db);
            return pack;
        } else {
            PackListDataSource.this.close(db);
            return null;
        }
    }

    /**
     * Returns null when no row has this id; with several matches the first row is used.
     */
    public PackModel getPackModelFromId(String packId) {
        PackModel pack = null;
        SQLiteDatabase db = openReadableDatabse();
        Cursor mCursor = null;
        mCursor = db.query(tableName, PackModel.columns, context.getString(R.string.database_pack_column_id)+ "=? ", new String[] {packId}, null, null, null);
        if (mCursor.getCount() == 0) {
            mCursor.close();
            db.close();
            return pack;
        } else if (mCursor.getCount() > 1)
        { //Error
            String message = "getPackModelFromId: Error more than one entry with id found: " + packId;
        }
        mCursor.moveToFirst();
        pack = PackModel.fromCursor(mCursor);
        db.close();
        return pack;
    }

    /**
     * Searches the in-memory lists, not the table, in the order purchased, bonus, not purchased.
     * The argument is upper-cased first, so only upper-case stored web names can match; e.g. aces
     * finds a pack named ACES.
     */
    public PackModel getPackModelFromWebName(String webName) {
        webName = webName.toUpperCase();
        for (PackModel p : PackListDataSource.purchasedPacks) {
            if (p.getWebName().equals(webName))
                return p;
        }
        for (PackModel p : PackListDataSource.bonusPacks) {
            if (p.getWebName().equals(webName))
                return p;
        }
        for (PackModel p : PackListDataSource.nonPurchasedPacks) {
            if (p.getWebName().equals(webName))
                return p;
        }
        return null;
    }
    /**
     * Database lookup by the name exactly as given, with no case change. Returns null when no row
     * matches or when any exception occurs; with several matches the first row is used.
     */
    public PackModel getPackModelFromWebNameFromDatabase(String webName) {
        PackModel pack = null;
        try {
            SQLiteDatabase db = openReadableDatabse();
            Cursor mCursor = null;
            mCursor = db.query(tableName, PackModel.columns, context.getString(R.string.database_pack_column_web_name) + "=? ", new String[]{webName}, null, null, null);
            if (mCursor.getCount() == 0) {
                mCursor.close();
                db.close();
                return pack;
            } else if (mCursor.getCount() > 1) { //Error
                String message = "getPackModelFromWebNameFromDatabase: Error more than one entry with id found: " + webName;
            }
            mCursor.moveToFirst();
            pack = PackModel.fromCursor(mCursor);
            db.close();
        } catch (Exception e) {
            String message = "Could not get pack " + webName;
            return pack;
        }
        return pack;
    }

    /**
     * Writes the pack row by insert-or-replace and then passes its hands to PackHandDataSource;
     * null input is ignored.
     */
    public void savePackToDB(GsonReturnType pack) {
        if (pack == null) {
            return;
        }
        new PackDataSource(InstaPokerActivity.instance).insertOrReplace(pack.pack);
        new PackHandDataSource(InstaPokerActivity.instance).addHandsToDatabaseAsync(pack.hands);
    }

    public void saveAllPacks(List<PackModel> packList) {
        SQLiteDatabase db = openWriteableDatabse();
        for (PackModel p :  packList) {
            ContentValues values = p.toContentValues();
            Integer sku = p.getSku();
            String[] columns = new String[] {
                    context.getString(R.string.database_pack_column_sku)};
            Cursor mCursor = db.query(tableName, columns,
                    context.getString(R.string.database_pack_column_sku) +  " = " + sku.toString(),
                    null, null, null, null);
        }
        close(db);
    }

    /**
     * Returns the hand's scores as a four-slot array indexed by SCORE_LIST, best, current, first
     * and max, or null when no row has this id.
     */
    public Integer[] getScoresForHand(String handId) {
        SQLiteDatabase db = openWriteableDatabse();
        Integer [] result = new Integer[4];
        String[] columns = new String[]{
                InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_best_score),
                InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_score),
                InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_first_score),
                InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_max_score)
        };

        Cursor mCursor = db.query(InstaPokerActivity.instance.getString(R.string.database_pack_hand_table_name), columns,
                InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_id) + " =? ",
                new String[]{handId}, null, null, null);
        if (mCursor == null || mCursor.getCount() <= 0) {
            db.close();
            return null;
        }
        mCursor.moveToFirst();
        result[SCORE_LIST.BEST.index] = mCursor.getInt(mCursor.getColumnIndex(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_best_score)));
        result[SCORE_LIST.FIRST.index] = mCursor.getInt(mCursor.getColumnIndex(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_first_score)));
        result[SCORE_LIST.CURRENT.index] = mCursor.getInt(mCursor.getColumnIndex(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_score)));
        result[SCORE_LIST.MAX.index] = mCursor.getInt(mCursor.getColumnIndex(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_max_score)));
        db.close();
        return result;
    }

    /**
     * Slot names for the score arrays. Each constant's index starts at 0 and the static block then
     * sets it to the ordinal, giving BEST 0, CURRENT 1, FIRST 2, MAX 3; the block runs after all
     * constants exist, so any use from outside sees the final values.
     */
    public enum SCORE_LIST {
        BEST ,
        CURRENT  ,
        FIRST ,
        MAX;
        public Integer index=0;
        static {
            for (SCORE_LIST e : SCORE_LIST.values()) {
                e.index=e.ordinal();
            }
        }
    }

    /**
     * Same four-slot layout as getScoresForHand, but the MAX slot is filled from the pack's bonus
     * column.
     */
    public Integer[] getScoresForPack(String packId) {
        SQLiteDatabase db = openWriteableDatabse();
        Integer [] result = new Integer[4];
        String[] columns = new String[]{
                InstaPokerActivity.instance.getString(R.string.database_pack_column_best_score),
                InstaPokerActivity.instance.getString(R.string.database_pack_column_first_score),
                InstaPokerActivity.instance.getString(R.string.database_pack_column_score),
                InstaPokerActivity.instance.getString(R.string.database_pack_column_bonus)
        };
        Cursor mCursor = db.query(tableName, columns,
                InstaPokerActivity.instance.getString(R.string.database_pack_column_id) + " =? ",
                new String[]{packId}, null, null, null);
        if (mCursor == null || mCursor.getCount() <= 0) {
            db.close();
            return null;
        }
        mCursor.moveToFirst();
        result[SCORE_LIST.BEST.index] = mCursor.getInt(mCursor.getColumnIndex(InstaPokerActivity.instance.getString(R.string.database_pack_column_best_score)));
        result[SCORE_LIST.FIRST.index] = mCursor.getInt(mCursor.getColumnIndex(InstaPokerActivity.instance.getString(R.string.database_pack_column_first_score)));
        result[SCORE_LIST.CURRENT.index] = mCursor.getInt(mCursor.getColumnIndex(InstaPokerActivity.instance.getString(R.string.database_pack_column_score)));
        result[SCORE_LIST.MAX.index] = mCursor.getInt(mCursor.getColumnIndex(InstaPokerActivity.instance.getString(R.string.database_pack_column_bonus)));
        db.close();
        return result;
    }

    /**
     * Overwrites all four score columns, so callers pass the full array obtained from
     * getScoresForHand.
     */
    public void setScoresForHand(String handId, Integer[] scores) {
        SQLiteDatabase db = openWriteableDatabse();
        ContentValues handCV = new ContentValues();
        handCV.put(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_best_score),scores[SCORE_LIST.BEST.index]);
        handCV.put(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_score),scores[SCORE_LIST.CURRENT.index]);
        handCV.put(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_max_score),scores[SCORE_LIST.MAX.index]);
        handCV.put(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_first_score),scores[SCORE_LIST.FIRST.index]);
        db.update(InstaPokerActivity.instance.getString(R.string.database_pack_hand_table_name), handCV,
                InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_id) + "=?", new String[]{handId});
        db.close();
    }

    /**
     * Mirror of getScoresForPack: MAX goes to the bonus column and all four columns are
     * overwritten.
     */
    public void setScoresForPack(String packId, Integer[] scores) {
        SQLiteDatabase db = openWriteableDatabse();
        ContentValues handCV = new ContentValues();
        handCV.put(InstaPokerActivity.instance.getString(R.string.database_pack_column_best_score),scores[SCORE_LIST.BEST.index]);
        handCV.put(InstaPokerActivity.instance.getString(R.string.database_pack_column_score),scores[SCORE_LIST.CURRENT.index]);
        handCV.put(InstaPokerActivity.instance.getString(R.string.database_pack_column_bonus),scores[SCORE_LIST.MAX.index]);
        handCV.put(InstaPokerActivity.instance.getString(R.string.database_pack_column_first_score),scores[SCORE_LIST.FIRST.index]);
        db.update(tableName,handCV,
                InstaPokerActivity.instance.getString(R.string.database_pack_column_id) + "=?", new String[]{packId});
        db.close();
    }

    /**
     * Restarts currentPackEntry: running score and games played go to 0 in memory and in the
     * table, the state becomes not played, every hand is locked with score 0, and only the hand at
     * queue position 0 is opened. Best, first and bonus scores are left as they are.
     */
    public void resetPack() {
        currentPackEntry.setCurrentScore(0);
        currentPackEntry.setNumberOfGamesPlayed(0);
        // The in-memory copy is looked for in one list chosen by purchase and type: purchased
        // packs in purchasedPacks, where the state is also reset, unpurchased in-app packs in
        // nonPurchasedPacks, and every other pack in bonusPacks.
        if (currentPackEntry.getPurchased() == 1) {
            for (PackModel p : PackListDataSource.purchasedPacks) {
                if (p.getId().equals(currentPackEntry.getId())) {
                    p.setCurrentScore(0);
                    p.setNumberOfGamesPlayed(0);
                    p.setState(PackModel.PackState.PACK_NOT_PLAYED);
                }
            }
        } else if (currentPackEntry.getPackType() == PackModel.PackType.PACK_INAPP) {
            for (PackModel p: PackListDataSource.nonPurchasedPacks) {
                if (p.getId().equals(currentPackEntry.getId())) {
                    p.setCurrentScore(0);
                    p.setNumberOfGamesPlayed(0);
                }
            }
        } else {
            for (PackModel p: PackListDataSource.bonusPacks) {
                if (p.getId().equals(currentPackEntry.getId())) {
                    p.setCurrentScore(0);
                    p.setNumberOfGamesPlayed(0);
                }
            }

        }
        for (HandMenuEntry e : currentHandEntries) {
            e.setScore(0);
            e.setState(PackHand.HandState.HAND_LOCKED);
        }
        // currentHandEntries must hold at least one entry, or get(0) throws.
        currentHandEntries.get(0).setState(PackHand.HandState.HAND_NOT_PLAYED);
        SQLiteDatabase db = openWriteableDatabse();
        ContentValues cv = new ContentValues();
        cv.put(context.getString(R.string.database_pack_column_number_of_games_played), 0);
        cv.put(context.getString(R.string.database_pack_column_score), 0);
        cv.put(context.getString(R.string.database_pack_column_state), PackModel.PackState.PACK_NOT_PLAYED.ordinal());
        db.update(tableName, cv, context.getString(R.string.database_pack_column_id) + " =? ", new String[]{currentPackEntry.getId()});
        ContentValues handCV = new ContentValues();
        handCV.put(context.getString(R.string.database_pack_hand_column_score),0);
        handCV.put(context.getString(R.string.database_pack_hand_column_state), PackHand.HandState.HAND_LOCKED.ordinal());
        // Every hand row of the pack is locked with score 0 first, then the row at queue position
        // 0 is opened; the order matters because the second update overrides the first for that
        // hand.
        db.update(context.getString(R.string.database_pack_hand_table_name), handCV, context.getString(R.string.database_pack_hand_column_pack_id) +" =? ", new String[]{currentPackEntry.getId()});
        ContentValues firstHandCV = new ContentValues();
        firstHandCV.put(context.getString(R.string.database_pack_hand_column_state), PackHand.HandState.HAND_NOT_PLAYED.ordinal());
        db.update(context.getString(R.string.database_pack_hand_table_name), firstHandCV, context.getString(R.string.database_pack_hand_column_pack_id) +" =? AND "+ context.getString(R.string.database_pack_hand_column_number_in_queue) + " =? ", new String[]{currentPackEntry.getId(),"0"});
        db.close();
    }

}
