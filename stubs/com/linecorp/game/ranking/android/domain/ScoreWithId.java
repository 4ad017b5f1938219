// Stand-in for the ranking service's ranked entry (com.linecorp.game.ranking.android.domain.ScoreWithId).
package com.linecorp.game.ranking.android.domain;

/**
 * Holds a mid and its best score, unchangeable.
 */
public class ScoreWithId {
    private final String mid;
    private final double curScoreBest;

    public ScoreWithId(String mid, double curScoreBest) {
        this.mid = mid;
        this.curScoreBest = curScoreBest;
    }

    public String getMid() {
        return mid;
    }

    public double getCurScoreBest() {
        return curScoreBest;
    }
}
