/*
 * Holds one answer choice parsed from JSON: its title, note, Action, a point value and feedback
 * text.
 */
package net.evneza.instapoker.model;

import com.google.gson.annotations.SerializedName;

public class Option {
    @SerializedName("title")
    public String title;

    @SerializedName("note")
    public String note;

    @SerializedName("action")
    public Action action;

    @SerializedName("points")
    public int points;

    @SerializedName("feedback")
    public String feedback;
}
