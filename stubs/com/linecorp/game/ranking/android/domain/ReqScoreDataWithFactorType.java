// Stand-in for the ranking service's score to set (com.linecorp.game.ranking.android.domain
// .ReqScoreDataWithFactorType).
package com.linecorp.game.ranking.android.domain;

public class ReqScoreDataWithFactorType {
    public final int scoreType;
    public final int factorType;
    public final double score;

    public ReqScoreDataWithFactorType(int scoreType, int factorType, double score) {
        this.scoreType = scoreType;
        this.factorType = factorType;
        this.score = score;
    }
}
