/*
 * Plain profile of five text fields describing a player, with "unnamed" and "unknown" as defaults,
 * turned into a database row by toContentValues and rebuilt from a cursor by cursorToModel. The
 * two directions locate columns differently: writing keys values by column-name resources, while
 * reading takes positions 0 to 4.
 */
package net.evneza.instapoker.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;

import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;

public class PlayerProfile extends BaseModel {
	public String name;
	public String skill;
	public String startHand;
	public String riskTaking;
	public String description;

    public PlayerProfile(){
        name = "unnamed";
        skill = "unknown";
        startHand = "unknown";
        riskTaking = "unknown";
        description = "unknown";
    }

	public PlayerProfile(Context context) {
        name = "unnamed";
        skill = "unknown";
        startHand = "unknown";
        riskTaking = "unknown";
        description = "unknown";
	}

    /**
     * Reads the cursor's current row by position, so the query must select name, skill, start
     * hand, risk taking and description in that order. It builds and returns a new profile and
     * leaves this one unchanged.
     */
    public PlayerProfile cursorToModel(Cursor cursor){
    PlayerProfile profile = new PlayerProfile();

        profile.setName(cursor.getString(0));
        profile.setSkill(cursor.getString(1));
        profile.setStartHand(cursor.getString(2));
        profile.setRiskTaking(cursor.getString(3));
        profile.setDescription(cursor.getString(4));

        return profile;
    }

    public PlayerProfile(int id, String name, String skill, String startHand, String riskTaking, String description, Context context) {
        this.name = name;
        this.skill = skill;
        this.startHand = startHand;
        this.riskTaking = riskTaking;
        this.description = description;
    }


    public String getDescription() {
        return description;
    }
    public String getName() {
        return name;
    }
    public String getRiskTaking() {
        return riskTaking;
    }
    public String getSkill() {
        return skill;
    }
    public String getStartHand() {
        return startHand;
    }

    public void setDescription(String description) {
        this.description = description;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setRiskTaking(String riskTaking) {
        this.riskTaking = riskTaking;
    }
    public void setSkill(String skill) {
        this.skill = skill;
    }
    public void setStartHand(String startHand) {
        this.startHand = startHand;
    }

    @Override
    public void loadFromGson() {

    }

    @Override
    public void deserialize(Gson gson, String json) {

    }

    /**
     * Keys each value by its column-name resource, so unlike cursorToModel the order of the puts
     * does not matter.
     */
    public ContentValues toContentValues() {
        final Context context = InstaPokerActivity.instance;
        ContentValues values = new ContentValues();

        // Without an activity instance no column names can be resolved, so an empty set of values
        // is returned.
        if(context == null)
            return values;

        values.put(context.getString(R.string.database_player_profile_column_name), getName());
        values.put(context.getString(R.string.database_player_profile_column_skill), getSkill());
        values.put(context.getString(R.string.database_player_profile_column_start_hand), getStartHand());
        values.put(context.getString(R.string.database_player_profile_column_risk_taking), getRiskTaking());
        values.put(context.getString(R.string.database_player_profile_column_description), getDescription());


        return values;
    }
}
