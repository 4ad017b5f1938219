// Stand-in for the messenger SDK's user record (jp.line.android.sdk.model.User).
package jp.line.android.sdk.model;

public class User {
    public final String mid;
    public final String displayName;
    public final String pictureUrl;

    public User(String mid, String displayName, String pictureUrl) {
        this.mid = mid;
        this.displayName = displayName;
        this.pictureUrl = pictureUrl;
    }
}
