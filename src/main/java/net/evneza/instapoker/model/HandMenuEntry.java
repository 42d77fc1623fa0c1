/*
 * Carries the summary of one hand for a menu listing: pack and hand ids, name, image, state,
 * scores and two player cards. It converts between database rows and objects, reading a Cursor in
 * fromCursor and writing ContentValues in toContentValues, and between this entry and PackHand
 * through fromHand and toPackHand. Every column name comes from string resources through
 * InstaPokerActivity.instance, so that instance must exist before the class is loaded or these
 * methods run. State is stored as the HandState ordinal.
 */
package net.evneza.instapoker.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;

public class HandMenuEntry {

    public static final String TAG = "IP-HandMenuEntry";
    /**
     * Built once at class initialization, so InstaPokerActivity.instance must already be set. It
     * lists the hand columns in a fixed order: name, pack id, image, id, left card, right card,
     * score, state, best score, max score.
     */
    public static String[] columns = {
            InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_name),
            InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_pack_id),
            InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_image),
            InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_id),
            InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_player_left_card),
            InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_player_right_card),
            InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_score),
            InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_state),
            InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_best_score),
            InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_max_score)
    };
    @SerializedName("packid")
    @Expose
    public String packId = "undefined";
    @SerializedName("handid")
    @Expose
    public String handId = "undefined";
    @SerializedName("name")
    @Expose
    public String name = "no-name";
    @SerializedName("state")
    @Expose
    public PackHand.HandState state;
    @SerializedName("score")
    @Expose
    public Integer score;
    @SerializedName("bestScore")
    @Expose
    public Integer bestScore;
    @SerializedName("maxScore")
    @Expose
    public Integer maxScore;
    @SerializedName("playerCards")
    @Expose
    public String[] playerCards;

    /**
     * Unlike the other fields it has no Gson annotations; fromCursor and fromHand fill it.
     */
    public String image;

    /**
     * Each value is read by column name, so the cursor must include every column in columns. The
     * state column holds an ordinal and goes through setState(Integer), and the two card columns
     * are joined into a two-element array.
     */
    public static HandMenuEntry fromCursor(Cursor cursor) {
        HandMenuEntry entry = new HandMenuEntry();
        entry.setName(cursor.getString(cursor.getColumnIndex(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_name))));
        entry.setImage(cursor.getString(cursor.getColumnIndex(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_image))));
        entry.setPackId(cursor.getString(cursor.getColumnIndex(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_pack_id))));
        entry.setHandId(cursor.getString(cursor.getColumnIndex(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_id))));
        entry.setState(cursor.getInt(cursor.getColumnIndex(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_state))));
        entry.setScore(cursor.getInt(cursor.getColumnIndex(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_score))));
        entry.setBestScore(cursor.getInt(cursor.getColumnIndex(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_best_score))));
        entry.setMaxScore(cursor.getInt(cursor.getColumnIndex(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_max_score))));
        entry.setPlayerCards(new String[]{
                cursor.getString(cursor.getColumnIndex(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_player_left_card))),
                cursor.getString(cursor.getColumnIndex(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_player_right_card)))
        });
        return entry;
    }

    /**
     * Keeps the higher of the old best and the new score: with best 40, a score of 55 makes best
     * 55, while 30 leaves it at 40. bestScore must not be null, because the comparison unboxes it.
     * The hand is marked completed whatever the score.
     */
    public void completeHand(Integer score) {
        setScore(score);
        if (getBestScore() < getScore()) {
            setBestScore(score);
        }
        setState(PackHand.HandState.HAND_COMPLETED);
    }

    /**
     * References are copied, so playerCards is the same array as in the PackHand, and a change
     * through one shows in the other.
     */
    public void fromHand(PackHand hand) {
        this.packId = hand.getPackID();
        this.handId = hand.getId();
        this.name = hand.getName();
        this.state = hand.getState();
        this.score = hand.getScore();
        this.image = hand.getImage();
        this.maxScore = hand.getMaxScore();
        this.bestScore = hand.getBestScore();
        this.playerCards = hand.getPlayerCards();
    }

    public Integer getBestScore() {
        return bestScore;
    }

    public void setBestScore(Integer bestScore) {
        this.bestScore = bestScore;
    }

    public String getHandId() {
        return handId;
    }

    public void setHandId(String handId) {
        this.handId = handId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(Integer maxScore) {
        this.maxScore = maxScore;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackId() {
        return packId;
    }

    public void setPackId(String packId) {
        this.packId = packId;
    }

    public String[] getPlayerCards() {
        return playerCards;
    }

    public void setPlayerCards(String[] playerCards) {
        this.playerCards = playerCards;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public PackHand.HandState getState() {
        return state;
    }

    public void setState(PackHand.HandState state) {
        this.state = state;
    }

    /**
     * state must not be null here.
     */
    public int getStateAsInteger() {
        return state.ordinal();
    }

    /**
     * Maps a stored ordinal back to HandState, so the enum's declaration order must stay fixed
     * while rows exist; a value outside 0 to 3 throws.
     */
    public void setState(Integer state) {
        this.state = PackHand.HandState.values()[state];
    }

    /**
     * Writes all ten columns named in columns. getPlayerCards() must hold at least two entries. If
     * an IllegalStateException occurs while filling, null is returned instead of a partial set.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        try {
            contentValues.put(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_id), getHandId());
            contentValues.put(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_state), state.ordinal());
            contentValues.put(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_score), getScore());
            contentValues.put(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_best_score), getBestScore());
            contentValues.put(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_max_score), getMaxScore());
            contentValues.put(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_image), getImage());
            contentValues.put(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_pack_id), getPackId());
            contentValues.put(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_name), getName());
            contentValues.put(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_player_left_card), getPlayerCards()[0]);
            contentValues.put(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_player_right_card), getPlayerCards()[1]);
            return contentValues;
        } catch (IllegalStateException e) {
            return null;
        }
    }

    /**
     * Order matters because PackHand.setScore also updates firstScore and bestScore. With score 30
     * and best 50, setScore(30) on the fresh hand sets both firstScore and bestScore to 30, and
     * setBestScore(50) then restores 50. The fresh hand's random id is replaced by setId.
     */
    public PackHand toPackHand() {
        PackHand hand = new PackHand();
        hand.setMaxScore(getMaxScore());
        hand.setScore(getScore());
        hand.setBestScore(getBestScore());
        hand.setPackID(getPackId());
        hand.setId(getHandId());
        hand.setName(getName());
        hand.setImage(getImage());
        hand.setState(getState());
        hand.setPlayerCards(getPlayerCards());
        return hand;
    }
}
