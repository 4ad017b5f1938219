// Stand-in for the messenger SDK's page of users (jp.line.android.sdk.model.Users): this page and the
// total number of users.
package jp.line.android.sdk.model;

import java.util.List;

public class Users {
    public final int count;
    public final int total;
    public final List<User> userList;

    public Users(int total, List<User> userList) {
        this.count = userList.size();
        this.total = total;
        this.userList = userList;
    }
}
