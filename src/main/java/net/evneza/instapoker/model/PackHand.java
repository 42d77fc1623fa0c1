/*
 * Represents one hand inside a pack: the ActionSet and HandInfo that define play, plus progress
 * fields such as state, scores, last played time and position in the pack. It is built from a JSON
 * object keyed by hand file name through deserialize, or from a database row through fromCursor.
 * toContentValues writes the row back, storing HandInfo and ActionSet as JSON text and state as
 * its ordinal, and toHandMenuEntry produces the lighter menu view. Column names come from string
 * resources through InstaPokerActivity.instance.
 */
package net.evneza.instapoker.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.UUID;

import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;

public class PackHand extends BaseModel implements JsonDeserializer<PackHand> {
    @Expose
    @SerializedName("action-set")
    public ActionSet actionSet = new ActionSet();

    @Expose
    @SerializedName("hand-info")
    public HandInfo handInfo = new HandInfo();

    @Expose
    @SerializedName("hand-file")
    public String handFile = "Undefined";

    /**
     * Each new instance gets a random UUID until setId or fromCursor replaces it.
     */
    @Expose
    @SerializedName("id")
    public String id = UUID.randomUUID().toString();

    public String name = "Unnamed";
    public HandState state = HandState.HAND_LOCKED;

    /**
     * All score fields start at 0, which setScore treats as no first score recorded yet.
     */
    public Integer score = 0;
    public Integer firstScore = 0;
    public Integer maxScore = 0;
    public Integer bestScore = 0;
    public String lastPlayed = "Never";
    public String packID = null;
    public String[] playerCards;
    public Integer positionInPack = -1;
    public String image = "undefined";

    /**
     * Creates a default hand and fills it from the cursor's current row.
     */
    public static PackHand fromCursor(Cursor cursor, Context context) {
        PackHand hand = new PackHand();
        hand.fromCursor(cursor);
        return hand;
    }

    public ActionSet getActionSet() {
        return actionSet;
    }

    public void setActionSet(ActionSet actionSet) {
        this.actionSet = actionSet;
    }

    public Integer getBestScore() {
        return bestScore;
    }

    public void setBestScore(Integer bestScore) {
        this.bestScore = bestScore;
    }

    public Integer getFirstScore() {
        return firstScore;
    }

    public void setFirstScore(Integer score) {
        this.firstScore = score;
    }

    public String getHandFile() {
        return handFile;
    }

    public void setHandFile(String file) {
        this.handFile = file;
    }

    public HandInfo getHandInfo() {
        return handInfo;
    }

    public void setHandInfo(HandInfo handInfo) {
        this.handInfo = handInfo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLastPlayed() {
        return lastPlayed;
    }

    public void setLastPlayed(String lastPlayed) {
        this.lastPlayed = lastPlayed;
    }

    public Integer getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(Integer score) {
        this.maxScore = score;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackID() {
        return packID;
    }

    public void setPackID(String packID) {
        this.packID = packID;
    }

    public String[] getPlayerCards() {
        return playerCards;
    }

    public void setPlayerCards(String[] playerCards) {
        this.playerCards = playerCards;
    }

    public Integer getPositionInPack() {
        return positionInPack;
    }

    public void setPositionInPack(Integer positionInPack) {
        this.positionInPack = positionInPack;
    }

    public Integer getScore() {
        return score;
    }

    /**
     * Along with the score, this records firstScore while it is still 0 and raises bestScore when
     * it is beaten. Starting from zeros, setScore(20) gives first 20 and best 20, setScore(35)
     * then gives best 35 with first still 20, and setScore(10) changes neither. A score of 0
     * leaves firstScore at 0, so the next nonzero score becomes the first. score must not be null,
     * because the comparison unboxes it.
     */
    public void setScore(Integer score) {
        this.score = score;
        if (firstScore == 0) {
            firstScore = score;
        }
        if (bestScore < score) {
            bestScore = score;
        }
    }

    public HandState getState() {
        return state;
    }

    public void setState(HandState state) {
        this.state = state;
    }

    /**
     * Only null counts as missing, so the default 0 reports true.
     */
    public boolean hasFirstScore() {
        return firstScore != null;
    }

    /**
     * Returns the hand to HAND_LOCKED and leaves the scores alone.
     */
    public void resetState() {
        state = HandState.HAND_LOCKED;
    }

    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        Context context = InstaPokerActivity.instance;
        try {
            contentValues.put(context.getString(R.string.database_pack_hand_column_id), id);
            contentValues.put(context.getString(R.string.database_pack_hand_column_state), state.ordinal());
            contentValues.put(context.getString(R.string.database_pack_hand_column_score), score);
            contentValues.put(context.getString(R.string.database_pack_hand_column_first_score), firstScore);
            contentValues.put(context.getString(R.string.database_pack_hand_column_best_score), bestScore);
            contentValues.put(context.getString(R.string.database_pack_hand_column_max_score), maxScore);

            contentValues.put(context.getString(R.string.database_pack_hand_column_last_played), lastPlayed);
            contentValues.put(context.getString(R.string.database_pack_hand_column_hand_info), new Gson().toJson(handInfo));
            contentValues.put(context.getString(R.string.database_pack_hand_column_action_set), new Gson().toJson(actionSet));
            contentValues.put(context.getString(R.string.database_pack_hand_column_file_name), handFile);

            contentValues.put(context.getString(R.string.database_pack_hand_column_pack_id), getPackID());
            contentValues.put(context.getString(R.string.database_pack_hand_column_name), getName());
            contentValues.put(context.getString(R.string.database_pack_hand_column_image), getImage());

            contentValues.put(context.getString(R.string.database_pack_hand_column_player_left_card), getPlayerCards()[0]);
            contentValues.put(context.getString(R.string.database_pack_hand_column_player_right_card), getPlayerCards()[1]);


            contentValues.put(context.getString(R.string.database_pack_hand_column_number_in_queue), positionInPack);
        } catch (IllegalStateException e) {
            return contentValues;
        }
        return contentValues;
    }

    public HandMenuEntry toHandMenuEntry() {
        HandMenuEntry entry = new HandMenuEntry();
        entry.fromHand(this);
        return entry;
    }

    /**
     * Expects an object whose keys are hand file names, each mapping to an object with action-set
     * and hand-info. Every key overwrites the same hand, so the result holds the last key's data,
     * and an empty object yields a default hand. Nested parts go through a separate Gson rather
     * than the passed context, so adapters registered on the outer Gson do not apply to them.
     */
    @Override
    public PackHand deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject jObject = json.getAsJsonObject();
        PackHand hand = new PackHand();

        Gson gSon = new GsonBuilder().create();

        //Get the whole hand as map first
        for (Map.Entry<String, JsonElement> entry : jObject.entrySet()) {
            hand.handFile = entry.getKey();
            JsonObject packHandAsJsonObject = entry.getValue().getAsJsonObject();
            hand.actionSet = gSon.fromJson(packHandAsJsonObject.get("action-set"), ActionSet.class);
            hand.handInfo = gSon.fromJson(packHandAsJsonObject.get("hand-info"), HandInfo.class);
            // The name comes from the tournament and the cards from seat 0, so hand-info must
            // contain player-cards or cardsForPlayer fails.
            hand.name = hand.handInfo.tournament();
            hand.setPlayerCards(hand.handInfo.cardsForPlayer(0));
        }
        return hand;
    }

    /**
     * Does the same as the overload that takes the cursor first.
     */
    public static PackHand fromCursor(Context context, Cursor cursor) {
        PackHand hand = new PackHand();
        hand.fromCursor(cursor);
        return hand;
    }

    /**
     * Order matters: setScore runs first and derives firstScore and bestScore, and then the stored
     * first and best columns overwrite them, so the row's values win. The hand_info column must
     * hold HandInfo JSON with player-cards, because playerCards comes from seat 0 of that parsed
     * HandInfo and not from the card columns.
     */
    public void fromCursor(Cursor cursor) {

        Context context = InstaPokerActivity.instance;
        setId(cursor.getString(cursor.getColumnIndex(context.getString(R.string.database_pack_hand_column_id))));
        setState(HandState.values()[cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_hand_column_state)))]);
        setScore(cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_hand_column_score))));
        setFirstScore(cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_hand_column_first_score))));
        setBestScore(cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_hand_column_best_score))));
        setMaxScore(cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_hand_column_max_score))));
        setLastPlayed(cursor.getString(cursor.getColumnIndex(context.getString(R.string.database_pack_hand_column_last_played))));
        setHandInfo(new Gson().fromJson(cursor.getString(cursor.getColumnIndex(context.getString(R.string.database_pack_hand_column_hand_info))), HandInfo.class));
        setActionSet(new Gson().fromJson(cursor.getString(cursor.getColumnIndex(context.getString(R.string.database_pack_hand_column_action_set))), ActionSet.class));

        setPackID(cursor.getString(cursor.getColumnIndex(context.getString(R.string.database_pack_hand_column_pack_id))));
        setImage(cursor.getString(cursor.getColumnIndex(context.getString(R.string.database_pack_hand_column_image))));
        setPositionInPack(cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_hand_column_number_in_queue))));
        setPlayerCards(getHandInfo().cardsForPlayer(0));
        setName(cursor.getString(cursor.getColumnIndex(context.getString(R.string.database_pack_hand_column_name))));
        setHandFile(cursor.getString(cursor.getColumnIndex(context.getString(R.string.database_pack_hand_column_file_name))));
    }

    /**
     * Stored by ordinal, so new values belong at the end and existing ones must keep their order.
     */
    public enum HandState {
        HAND_LOCKED, HAND_NOT_PLAYED, HAND_PLAYED, HAND_COMPLETED
    }
}
