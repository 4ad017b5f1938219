// Stand-in for the game platform SDK's friends page request (com.linecorp.lgcore.model
// .LGGetFriendsRequestModel).
package com.linecorp.lgcore.model;

public class LGGetFriendsRequestModel {
    public final int start;
    public final int count;

    private LGGetFriendsRequestModel(int start, int count) {
        this.start = start;
        this.count = count;
    }

    public static LGGetFriendsRequestModel create(int start, int count) {
        return new LGGetFriendsRequestModel(start, count);
    }
}
