// Stand-in for the game platform SDK's ranking request (com.linecorp.lgcore.model.LGGetSortedScoreModel):
// the score type and how many entries to return; the last value is kept as given.
package com.linecorp.lgcore.model;

public class LGGetSortedScoreModel {
    public final String txid;
    public final int scoreType;
    public final int limit;
    public final int option;

    private LGGetSortedScoreModel(String txid, int scoreType, int limit, int option) {
        this.txid = txid;
        this.scoreType = scoreType;
        this.limit = limit;
        this.option = option;
    }

    public static LGGetSortedScoreModel create(String txid, int scoreType, int limit, int option) {
        return new LGGetSortedScoreModel(txid, scoreType, limit, option);
    }
}
