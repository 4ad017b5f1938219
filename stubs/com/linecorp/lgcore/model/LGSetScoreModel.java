// Stand-in for the game platform SDK's score update (com.linecorp.lgcore.model.LGSetScoreModel).
package com.linecorp.lgcore.model;

import com.linecorp.game.ranking.android.domain.ReqScoreDataWithFactorType;

import java.util.List;

public class LGSetScoreModel {
    public final String txid;
    public final List<ReqScoreDataWithFactorType> scores;

    private LGSetScoreModel(String txid, List<ReqScoreDataWithFactorType> scores) {
        this.txid = txid;
        this.scores = scores;
    }

    public static LGSetScoreModel create(String txid, List<ReqScoreDataWithFactorType> scores) {
        return new LGSetScoreModel(txid, scores);
    }
}
