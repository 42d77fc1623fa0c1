/*
 * Holds the setup of one poker hand as read from JSON: tournament name, blinds and ante, cards,
 * seat count, dealer seat, stacks, player names and per-player comments, plus prelude and summary
 * text. deserialize parses a JSON string into a temporary instance and copies its fields across,
 * and serialize writes the whole object with the given Gson. Several accessors fill in a default
 * when the JSON left a value out and store it back in the field, so later reads and serialization
 * see that default.
 */
package net.evneza.instapoker.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.evneza.instapoker.Positions;

public class HandInfo extends BaseModel {
    @Expose
    @SerializedName("tournament")
    public String tournamentName;
    @Expose
    @SerializedName("ante")
    public int ante;
    @Expose
    @SerializedName("blind")
    public int blind;
    @Expose
    @SerializedName("bigBlind")
    public int bigBlind;
    @Expose
    @SerializedName("cards")
    public String[] cards;
    @Expose
    @SerializedName("player-cards")
    public List<String[]> playerCards;
    @Expose
    @SerializedName("max-score")
    public int maxScore;
    @Expose
    @SerializedName("prelude")
    public String prelude;
    @Expose
    @SerializedName("summary")
    public String summary;
    @Expose
    @SerializedName("position-dealer")
    public int positionDealer;
    @Expose
    @SerializedName("number_of_players")
    public int numberOfPlayers;
    @Expose
    @SerializedName("level")
    public int level;
    @Expose
    @SerializedName("stacks")
    public List<Integer> stacks;
    @Expose
    @SerializedName("profile-comments")
    public List<String> profileComments;

    /**
     * deserialize does not fill this list; it holds whatever setPlayerModels supplies and is
     * separate from the list getAsPlayerModels builds.
     */
    public List<PlayerModel> playerModels = new ArrayList<>();

    @SerializedName("players")
    public List<String> players;

    public int ante() {
        return ante;
    }

    /**
     * A zero big blind counts as unset and becomes twice blind, stored back in the field; for
     * example, blind 50 gives 100.
     */
    public int bigBlind() {
        if (bigBlind == 0) {
            bigBlind = blind * 2;
        }
        return bigBlind;
    }

    public int blind() {
        return blind;
    }

    /**
     * Uses seat 0's cards when per-player cards exist, else the flat cards array, else a fixed
     * two-card array that is not stored. A non-null but empty playerCards list throws here.
     */
    public String[] cards() {
        if (null != playerCards) {
            return playerCards.get(0);
        } else if (null != cards) {
            return cards;
        } else {
            return new String[]{"ac", "ah"};
        }
    }

    /**
     * There is no null or range check, so playerCards must be set and playerId must be below its
     * size.
     */
    public String[] cardsForPlayer(int playerId) {
        return playerCards.get(playerId);
    }

    @Override
    public void deserialize(Gson gson, String jsonString) {

        // Copying from a temporary object keeps this instance, so existing references see the new
        // values; playerModels is left as it was.
        HandInfo tempHandInfo = gson.fromJson(jsonString, HandInfo.class);
        tournamentName = tempHandInfo.tournamentName;
        ante = tempHandInfo.ante;
        blind = tempHandInfo.blind;
        bigBlind = tempHandInfo.bigBlind;

        maxScore = tempHandInfo.maxScore;

        positionDealer = tempHandInfo.positionDealer;
        numberOfPlayers = tempHandInfo.numberOfPlayers;
        players = tempHandInfo.players;

        profileComments = tempHandInfo.profileComments;
        stacks = tempHandInfo.stacks;
        cards = tempHandInfo.cards;
        playerCards = tempHandInfo.playerCards;

        level = tempHandInfo.level;
        summary = tempHandInfo.summary;
        prelude = tempHandInfo.prelude;
    }

    /**
     * Reads the same index from players, playerCards and stacks for each seat up to
     * numberOfPlayers(), so each list needs at least that many entries, which is
     * Positions.MAX_PLAYERS when the count was 0. The result is not stored in playerModels.
     */
    public List<PlayerModel> getAsPlayerModels() {
        List<PlayerModel> models = new ArrayList<>();
        for (int i = 0; i < numberOfPlayers(); i++) {
            PlayerModel model = new PlayerModel();
            model.setName(players.get(i));
            model.setCards(Arrays.asList(playerCards.get(i)));
            model.setDealerPosition(positionDealer);
            model.setPosition(i);
            model.setStack(stacks.get(i));
            model.setState(PlayerModel.PlayerState.PLAYER_INIT);
            models.add(model);
        }
        return models;
    }

    public List<PlayerModel> getPlayerModels() {
        return playerModels;
    }

    public int maxScore() {
        return maxScore;
    }

    public int numberOfPlayers() {
        // Zero counts as unset and is replaced by Positions.MAX_PLAYERS, which is kept in the
        // field.
        if (numberOfPlayers == 0) {
            numberOfPlayers = Positions.MAX_PLAYERS;
        }
        return numberOfPlayers;
    }

    public int positionDealer() {
        return positionDealer;
    }

    public String prelude() {
        if (null == prelude) {
            prelude = "";
        }
        return prelude;
    }

    public String profileCommentForPlayer(int playerId) {
        // Without supplied comments, a list of Positions.MAX_PLAYERS empty strings is created and
        // kept; playerId must still be below its size.
        if (profileComments == null) {
            profileComments = new ArrayList<>();
            for (int i = 0; i < Positions.MAX_PLAYERS; i++) {
                profileComments.add("");
            }
        }
        return profileComments.get(playerId);
    }

    public String profileForPlayer(int playerId) {
        // Missing names become Positions.MAX_PLAYERS entries of "unknown", and getAsPlayerModels
        // then reads this same list.
        if (players == null) {
            players = new ArrayList<>();
            for (int i = 0; i < Positions.MAX_PLAYERS; i++) {
                players.add("unknown");
            }
        }
        return players.get(playerId);
    }

    public PlayerProfile profileWithName(String name) {
        // The name is looked up in the shared PlayerProfiles.playerProfiles registry, not in this
        // hand's data.
        return PlayerProfiles.playerProfiles.profileWithName(name);
    }

    @Override
    public String serialize(Gson gson) {
        return gson.toJson(this, HandInfo.class);
    }

    public void setPlayerModels(List<PlayerModel> playerModels) {
        this.playerModels = playerModels;
    }

    public Integer stackForPlayer(int playerId) {
        if (stacks == null) {
            stacks = new ArrayList<>();
            for (int i = 0; i < Positions.MAX_PLAYERS; i++) {
                stacks.add(0);
            }
        }
        return stacks.get(playerId);
    }

    public String summary() {
        if (summary == null) {
            summary = "";
        }
        return summary;
    }

    public String tournament() {
        return tournamentName;
    }

    public ContentValues toContentValues() {
        return null;
    }

    public BaseModel cursorToModel(Cursor cursor) {
        return null;
    }

    @Override
    public void loadFromGson() {

    }
}
