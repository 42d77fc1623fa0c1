/*
 * Carries the display values for one pack's score: its name, its author and four integer scores.
 * The two-argument constructor copies them out of a PackModel once. Later changes to the pack show
 * up here only if the setters are called again.
 */
package net.evneza.instapoker.model;

import android.content.Context;

public class ScoreInfoModel extends BaseModel {

    /**
     * These defaults apply when the Context-only constructor is used: both names read No Name and
     * every score is 0.
     */
    public String packName = "No Name";
    public String authorName = "No Name";
    public Integer firstScore = 0;
    public Integer bestScore = 0;
    public Integer score = 0;
    public Integer maxScore = 0;

    public ScoreInfoModel(Context context) {
    }

    public ScoreInfoModel(Context context, PackModel pack) {
        setPackName(pack.getName());
        setAuthorName(pack.getAuthor());
        setFirstScore(pack.getFirstScore());
        setBestScore(pack.getBestScore());
        // maxScore is taken from the pack's bonus value, not from a getter named for a maximum.
        setMaxScore(pack.getBonus());
        setScore(pack.getCurrentScore());
    }

    public String getAuthorName() {
        return authorName;
    }
    public Integer getBestScore() {
        return bestScore;
    }
    public Integer getFirstScore() {
        return firstScore;
    }
    public Integer getMaxScore() {
        return maxScore;
    }
    public String getPackName() {
        return packName;
    }
    public Integer getScore() {
        return score;
    }
    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }
    public void setBestScore(Integer bestScore) {
        this.bestScore = bestScore;
    }
    public void setFirstScore(Integer firstScore) {
        this.firstScore = firstScore;
    }
    public void setMaxScore(Integer maxScore) {
        this.maxScore = maxScore;
    }
    public void setPackName(String packName) {
        this.packName = packName;
    }
    public void setScore(Integer score) {
        this.score = score;
    }
}
